/*
 * Checks FinderAgileResult's search matching and highlighting on plain objects, without a screen.
 * A talk is filled through setters, or through the full constructor, and given a searched text;
 * isSession and the isSearchedBy flags then report which fields hold that text. Every case calls
 * isSession before reading the flags, and the lower-case case calls it only for that order.
 * getPositionsSearchedText and getSpanFromText locate and highlight each occurrence.
 */
package es.norvoro.geotec.smartuji.agile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinderAgileResultTest {

	private static FinderAgileResult talk(String searched) {
		FinderAgileResult r = new FinderAgileResult();
		r.setCodeRoom("TD1101");
		r.setNameSession("INDOOR NAVIGATION");
		r.setNamePonence("INDOOR NAVIGATION PAPER 1");
		// The authors array ends in null, so matching has to get past a null author.
		r.setAuthors(new String[] { "MARTA PUIG", "PERE VIDAL", null });
		r.setSearchedText(searched);
		return r;
	}

	@Test
	public void searchFlagsSayWhichFieldsHoldTheText() {
		// "TD11" matches only the room code, and a room-only match does not count as a session
		// match.
		FinderAgileResult byRoom = talk("TD11");
		assertFalse(byRoom.isSession());
		assertTrue(byRoom.isSearchedByCodeRoom());
		assertFalse(byRoom.isSearchedByNameSes());
		assertFalse(byRoom.isSearchedByAuthor());

		// "NAVIGATION" is in both the session name and the talk name, so both flags are set.
		FinderAgileResult byName = talk("NAVIGATION");
		assertTrue(byName.isSession());
		assertTrue(byName.isSearchedByNameSes());
		assertTrue(byName.isSearchedByNamePone());
		assertFalse(byName.isSearchedByCodeRoom());

		FinderAgileResult byAuthor = talk("VIDAL");
		assertTrue(byAuthor.isSession());
		assertTrue(byAuthor.isSearchedByAuthor());
		assertFalse(byAuthor.isSearchedByNameSes());
		// The search text is upper-cased before it gets here: lower case finds nothing.
		FinderAgileResult lower = talk("vidal");
		lower.isSession();
		assertFalse(lower.isSearchedByAuthor());
		// Built whole before the text is set: the flags follow the text set afterwards.
		FinderAgileResult whole = new FinderAgileResult(null, 1, new String[] { "MARTA PUIG" }, "INDOOR NAVIGATION PAPER 1",
				"INDOOR NAVIGATION", 1, "", "SESSION", "TD1101", "", 11, 0, 12, 30, "Wednesday");
		whole.setSearchedText("TD11");
		assertFalse(whole.isSession());
		assertTrue(whole.isSearchedByCodeRoom());
		assertFalse(whole.isSearchedByNameSes());
		assertFalse(whole.isSearchedByAuthor());
	}

	@Test
	public void highlightsEveryOccurrenceOfTheSearchedText() {
		FinderAgileResult r = talk("AA");
		// Matches may overlap: "AA" is found at 0 and at 1 in "AAA".
		assertEquals(java.util.Arrays.asList(0, 1), r.getPositionsSearchedText("AAA"));

		// In "XAAXAA" the text is found at 1 and 4, and each span is two characters long.
		SpannableString s = r.getSpanFromText("XAAXAA");
		BackgroundColorSpan[] spans = s.getSpans(0, s.length(), BackgroundColorSpan.class);
		int[] starts = new int[spans.length];
		for (int i = 0; i < spans.length; i++) {
			starts[i] = s.getSpanStart(spans[i]);
			assertEquals(starts[i] + 2, s.getSpanEnd(spans[i]));
		}
		// The starts are sorted because getSpans does not promise any order.
		java.util.Arrays.sort(starts);
		assertArrayEquals(new int[] { 1, 4 }, starts);
	}
}
