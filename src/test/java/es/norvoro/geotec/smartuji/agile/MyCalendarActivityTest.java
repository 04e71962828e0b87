/*
 * Checks MyCalendarActivity, which shows the user's own talks plus general events, using the
 * start, frames and text helpers of CalendarActivityTest. shown collects, row by row on the
 * Wednesday page, the subtitles of the frames left visible. A hidden frame stands for an event not
 * in the user's calendar. Delete hides a frame and drops the talk from the myConferences JSON that
 * is returned with result code 525 on back. The second test builds a day fragment straight from a
 * Schedule to check a row holding several general events.
 */
package es.norvoro.geotec.smartuji.agile;

import static es.norvoro.geotec.smartuji.agile.CalendarActivityTest.frames;
import static es.norvoro.geotec.smartuji.agile.CalendarActivityTest.start;
import static es.norvoro.geotec.smartuji.agile.CalendarActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import es.norvoro.geotec.agile.calendar.Schedule;
import es.norvoro.geotec.smartuji.R;

@RunWith(RobolectricTestRunner.class)
public class MyCalendarActivityTest {

	private static List<String> shown(MyCalendarActivity a, String... rows) {
		List<String> out = new ArrayList<String>();
		for (String row : rows) {
			// Day 1 is Wednesday; a row missing from that page fails through frames.
			ViewGroup frames = frames(a, 1, row);
			for (int i = 0; i < frames.getChildCount(); i++)
				if (frames.getChildAt(i).getVisibility() == View.VISIBLE)
					out.add(text(frames.getChildAt(i), R.id.TextSubTitle));
		}
		return out;
	}

	@Test
	public void showsOnlyMyTalksAndGeneralEventsAndDeleteTakesTheTalkOutOfTheReturnedList() throws Exception {
		// The two talks of session 1B that the calendar adds share their short description.
		MyCalendarActivity a = start(MyCalendarActivity.class, "{\"conferences\":["
				+ "{\"shortDescription\":\"KEYNOTE 1\",\"orderSession\":0},"
				+ "{\"shortDescription\":\"SESSION 1B SPATIAL ANALYSIS\",\"orderSession\":1},"
				+ "{\"shortDescription\":\"SESSION 1B SPATIAL ANALYSIS\",\"orderSession\":2}]}");
		// LUNCH is asked for but has no visible frame, so four entries remain. COFFEE BREAK is
		// shown although it is not in myConferences, because it is a general event.
		assertEquals(Arrays.asList("OPENING", "KEYNOTE 1", "COFFEE BREAK", "SESSION 1B SPATIAL ANALYSIS"),
				shown(a, "OPENING", "KEYNOTE", "COFFEE BREAK", "SESSION", "LUNCH"));
		// General events get no delete button.
		assertEquals(View.GONE, frames(a, 1, "COFFEE BREAK").findViewById(R.id.btnDeleteMyCal).getVisibility());

		View session = null;
		ViewGroup frames = frames(a, 1, "SESSION");
		// The last visible frame of the session row is kept. Only one is visible, matching the
		// single session entry in the list above.
		for (int i = 0; i < frames.getChildCount(); i++)
			if (frames.getChildAt(i).getVisibility() == View.VISIBLE) session = frames.getChildAt(i);
		session.findViewById(R.id.btnDeleteMyCal).performClick();
		// Delete hides the frame at once.
		assertEquals(View.GONE, session.getVisibility());

		a.onBackPressed();
		assertTrue(a.isFinishing());
		assertEquals(525, shadowOf(a).getResultCode());
		String mine = shadowOf(a).getResultIntent().getStringExtra("myConferences");
		// Two entries carry that description, yet one delete leaves neither of them in the
		// returned JSON.
		assertFalse(mine, mine.contains("SESSION 1B"));
		assertTrue(mine, mine.contains("KEYNOTE 1"));
	}

	private static FinderAgileResult at9(String name) {
		// A Tuesday 9-to-10 event in room TD1001 of type REGISTRATION, with every name set to the
		// given text.
		FinderAgileResult r = new FinderAgileResult();
		r.setDay("Tuesday");
		r.setH_ini(9);
		r.setH_fin(10);
		r.setString_ID(name);
		r.setNameSession(name);
		r.setNamePonence(name);
		r.setShortDesc(name);
		r.setTypeSession("REGISTRATION");
		r.setDescriptionSession(name);
		r.setCodeRoom("TD1001");
		return r;
	}

	@Test
	public void generalEventsSharingARowAreShownOnceEach() throws Exception {
		MyCalendarActivity a = start(MyCalendarActivity.class, "{\"conferences\":[]}");
		Schedule s = new Schedule();
		// Both events fall at the same hour of the first day, so getCompleteDay(0) puts them in
		// one row.
		s.iniCalendarData(new FinderAgileResult[] { at9("MULTIFUNCTION"), at9("COFFEE BREAK") });
		MyCalendarActivity.DummySectionFragment f = MyCalendarActivity.DummySectionFragment.newInstance(s.getCompleteDay(0), a);
		Bundle args = new Bundle();
		// Section 1 marks the first day, matching how frames identifies pages.
		args.putInt(MyCalendarActivity.DummySectionFragment.ARG_SECTION_NUMBER, 1);
		f.setArguments(args);
		// Added by tag without a container; commitNow runs the transaction synchronously, so the
		// fragment's view exists on the next line.
		a.getSupportFragmentManager().beginTransaction().add(f, "row").commitNow();

		ViewGroup rows = (ViewGroup) f.getView().findViewById(R.id.GalleryMenu);
		ViewGroup frames = (ViewGroup) rows.getChildAt(0).findViewById(R.id.GalleryMenu);
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < frames.getChildCount(); i++)
			if (frames.getChildAt(i).getVisibility() == View.VISIBLE)
				shown.add(text(frames.getChildAt(i), R.id.TextSubTitle));
		// Each event appears once, in order, instead of one being repeated or left out.
		assertEquals(Arrays.asList("REGISTRATION", "COFFEE BREAK"), shown);
	}
}
