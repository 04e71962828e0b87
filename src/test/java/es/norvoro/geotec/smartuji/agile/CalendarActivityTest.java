/*
 * Drives CalendarActivity and MyCalendarActivity under Robolectric. Each screen is started with a
 * Bundle under the extra "b" that holds the user's conferences as JSON, and the helpers wait until
 * the day pager has an adapter before any view is read. The static helpers are shared with
 * MyCalendarActivityTest: frames finds a day's fragment by its section_number argument and a row
 * by its title, then returns that row's inner gallery of event frames. The tests click buttons and
 * then read the result code and the result intent extras the screen finishes with.
 */
package es.norvoro.geotec.smartuji.agile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.esri.core.geometry.Point;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import es.norvoro.geotec.smartuji.R;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

	/** Starts the screen with my conferences and waits until the programme from the map service is shown. */
	static <T extends FragmentActivity> T start(Class<T> screen, String myConferences) throws Exception {
		Bundle b = new Bundle();
		// The screen reads the conferences from this bundle, not from a top-level extra.
		b.putString("myConferences", myConferences);
		return loaded(Robolectric.buildActivity(screen, new Intent().putExtra("b", b)).setup().get());
	}

	static <T extends FragmentActivity> T loaded(T a) throws Exception {
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Polls up to 500 times, 10 ms apart (about five seconds), idling the main looper each
		// time so posted work runs. If the adapter never appears, the loop ends without failing
		// and the later view lookups fail instead.
		for (int i = 0; i < 500 && pager.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// One more idle after the loop lets work posted during its last pass run too.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** The side-event frames of the row titled title on the page of day (0 = Tuesday). */
	static ViewGroup frames(FragmentActivity a, int day, String title) {
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// Pages are numbered from 1 in section_number, so day 0 matches section 1. Fragments
			// of other days are skipped.
			if (f.getArguments().getInt("section_number") != day + 1) continue;
			// The outer list of rows and each row's gallery of frames both use the id GalleryMenu.
			// The outer one is looked up in the fragment's view, the inner one in the row.
			ViewGroup rows = (ViewGroup) f.getView().findViewById(R.id.GalleryMenu);
			for (int i = 0; i < rows.getChildCount(); i++)
				if (text(rows.getChildAt(i), R.id.TextTitle).equals(title))
					return (ViewGroup) rows.getChildAt(i).findViewById(R.id.GalleryMenu);
		}
		// Reached when no fragment of that day has a row with that title.
		throw new AssertionError("no row " + title);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String dialogText(int id) {
		// Reads whichever dialog opened last, so it must be called right after the click that
		// opens the dialog wanted.
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void showsOnePagePerDayFromTuesdayAndTheDayButtonsFollowThePage() throws Exception {
		CalendarActivity a = start(CalendarActivity.class, "{\"conferences\":[]}");
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// Four day pages, starting on Tuesday. The first page's title is its date string as the
		// adapter formats it.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("3/6/2014", pager.getAdapter().getPageTitle(0));
		assertEquals("Tuesday", text(a.getWindow().getDecorView(), R.id.calendarTitle));
		// The button of the day shown is disabled and the others are enabled. A day button's click
		// moves the pager and swaps which button is disabled.
		assertFalse(a.findViewById(R.id.tueButton).isEnabled());
		assertEquals("REGISTRATION", text(frames(a, 0, "REGISTRATION").getChildAt(0), R.id.TextSubTitle));

		a.findViewById(R.id.thuButton).performClick();
		// Thursday is index 2, counting from Tuesday at 0.
		assertEquals(2, pager.getCurrentItem());
		assertEquals("Thursday", text(a.getWindow().getDecorView(), R.id.calendarTitle));
		assertFalse(a.findViewById(R.id.thuButton).isEnabled());
		assertTrue(a.findViewById(R.id.tueButton).isEnabled());
	}

	@Test
	public void aSessionShowsThreeRoomsOfFourTalksAndTheInfoButtonsOpenTheEventDialog() throws Exception {
		CalendarActivity a = start(CalendarActivity.class, "{\"conferences\":[]}");
		ViewGroup session = frames(a, 1, "SESSION");
		// The Wednesday session row holds three room frames; the second one, index 1, is session
		// 1B.
		assertEquals(3, session.getChildCount());
		assertEquals("SESSION 1B SPATIAL ANALYSIS", text(session.getChildAt(1), R.id.TextSubTitle));
		assertEquals("TD1102", text(session.getChildAt(1), R.id.TextLocation));

		session.getChildAt(1).findViewById(R.id.eventDescButton).performClick();
		assertEquals("SESSION 1B SPATIAL ANALYSIS", dialogText(R.id.TextTitleDialog));
		// Start and end times are shown on two lines.
		assertEquals("11:00\n12:30", dialogText(R.id.TextTime));
		assertEquals("Wed 4", dialogText(R.id.textDay));
		String talks = dialogText(R.id.TextInfo1);
		assertTrue(talks, talks.contains("SPATIAL ANALYSIS PAPER 1") && talks.contains("SPATIAL ANALYSIS PAPER 4"));

		((View) session.getParent().getParent()).findViewById(R.id.ResultButton).performClick();
		assertEquals("SESSION", dialogText(R.id.TextTitleDialog));
		// trim drops surrounding whitespace, such as a newline after the last room.
		assertEquals("TD1101\nTD1102\nTD1103", dialogText(R.id.TextLocation).trim());
	}

	@Test
	public void addHidesTheButtonAndGoToMapReturnsThePlaceAndMyConferences() throws Exception {
		CalendarActivity a = start(CalendarActivity.class,
				"{\"conferences\":[{\"shortDescription\":\"KEYNOTE 1\",\"orderSession\":0}]}");
		// An event already in myConferences is shown with its add button hidden.
		assertEquals(View.GONE, frames(a, 1, "KEYNOTE").findViewById(R.id.AddEventButton).getVisibility());

		View room = frames(a, 1, "SESSION").getChildAt(1);
		View add = room.findViewById(R.id.AddEventButton);
		add.performClick();
		// Adding hides the button on that frame at once.
		assertEquals(View.GONE, add.getVisibility());

		room.findViewById(R.id.GoToButton).performClick();
		assertTrue(a.isFinishing());
		// Going to a room finishes the screen with code 515. The result carries the room code, its
		// point and floor, and myConferences now including the talk just added.
		assertEquals(515, shadowOf(a).getResultCode());
		Intent result = shadowOf(a).getResultIntent();
		assertEquals("TD1102", result.getStringExtra("location"));
		Point p = (Point) result.getSerializableExtra("point");
		assertEquals(-7375, p.getX(), 0);
		assertEquals(4865175, p.getY(), 0);
		assertEquals(1, result.getIntExtra("floor", -1));
		String mine = result.getStringExtra("myConferences");
		assertTrue(mine, mine.contains("\"shortDescription\":\"SESSION 1B SPATIAL ANALYSIS\""));
	}

	@Test
	public void closeReturnsMyConferencesWith515() throws Exception {
		CalendarActivity a = start(CalendarActivity.class, "{\"conferences\":[{\"shortDescription\":\"LUNCH\",\"orderSession\":0}]}");
		a.findViewById(R.id.closeCal).performClick();
		assertTrue(a.isFinishing());
		assertEquals(515, shadowOf(a).getResultCode());
		// Closing without choosing a place returns an empty location rather than no extra.
		assertEquals("", shadowOf(a).getResultIntent().getStringExtra("location"));
		assertTrue(shadowOf(a).getResultIntent().getStringExtra("myConferences").contains("LUNCH"));
	}

	@Test
	public void aTalkAlreadyMineIsReturnedOnceAfterItsPageIsBuiltAgain() throws Exception {
		CalendarActivity a = start(CalendarActivity.class, "{\"conferences\":[{\"shortDescription\":\"KEYNOTE 1\",\"orderSession\":0}]}");
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		// With the pager's default offscreen limit of one page, jumping to page 3 and back makes
		// the Wednesday page be built again.
		pager.setCurrentItem(3, false);
		pager.setCurrentItem(1, false);
		a.findViewById(R.id.closeCal).performClick();
		String mine = shadowOf(a).getResultIntent().getStringExtra("myConferences");
		// split gives two pieces when the text occurs once and is not at the end; a duplicated
		// entry would give three.
		assertEquals(mine, 2, mine.split("KEYNOTE 1").length);
	}

	@Test
	public void bothCalendarsBuildTheirDayPagesAgainWhenTheScreenIsRecreated() throws Exception {
		Bundle b = new Bundle();
		b.putString("myConferences", "{\"conferences\":[]}");
		// The same check runs for both screens, sharing one start bundle.
		for (Class<? extends FragmentActivity> screen : Arrays.asList(CalendarActivity.class, MyCalendarActivity.class)) {
			ActivityController<? extends FragmentActivity> c = Robolectric.buildActivity(screen, new Intent().putExtra("b", b)).setup();
			loaded(c.get());
			// recreate replaces the activity, so c.get() afterwards is the new instance, and its
			// pages are waited for again before the row is read.
			c.recreate();
			assertEquals("REGISTRATION", text(frames(loaded(c.get()), 0, "REGISTRATION").getChildAt(0), R.id.TextSubTitle));
		}
	}
}
