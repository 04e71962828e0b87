/*
 * Exercises the conference features reached from the map screen: FinderAgile search and programme
 * loading, room lookup, and posting then reading back a conference user through the users server.
 * Each test builds a fresh map screen with user extras and starts a task. It then polls with
 * Waiting.until for a dialog, the calendar or the user to appear, because the tasks answer
 * asynchronously.
 */
package es.norvoro.geotec.smartuji.agile;

import es.norvoro.Waiting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import es.norvoro.geotec.AgileUsers.Tasks.GetAgileUserTask;
import es.norvoro.geotec.AgileUsers.Tasks.PostAgileUserTask;
import es.norvoro.geotec.AgileUsers.Tasks.UserAppliedConference;
import es.norvoro.geotec.smartuji.R;
import es.norvoro.geotec.smartuji.agile.users.AgileUser;
import es.norvoro.smartuji.base.SmartUJIBaseActivity;
import host.UsersServer;

/** Conference search, room information and the conference user, through the map screen's callbacks. */
@RunWith(RobolectricTestRunner.class)
public class ConferenceSearchTest {

	private SmartUJIBaseActivity activity;

	@Before
	public void start() {
		Intent intent = new Intent().putExtra("userId", "u1").putExtra("name", "Ana").putExtra("profile_pic_url", "");
		activity = Robolectric.buildActivity(SmartUJIBaseActivity.class, intent).setup().get();
	}


	private static ViewGroup shownList(int id) throws InterruptedException {
		// The latest dialog may not be showing yet, or may be another dialog without the list, so
		// the wait checks both before returning the view.
		Waiting.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null);
		return (ViewGroup) ShadowDialog.getLatestDialog().findViewById(id);
	}

	@Test
	public void searchListsTheTalksFoundAndChoosingOneGoesToItsRoomAndFloor() throws Exception {
		new FinderAgile("spatial", activity).execute();
		ViewGroup found = shownList(R.id.llResultsAgile);
		// Four talks match "spatial", the first of them in room TD1102.
		assertEquals(4, found.getChildCount());
		assertEquals("TD1102", ((TextView) found.getChildAt(0).findViewById(R.id.tvRoomFinder)).getText().toString());

		// The dialog is kept before the click, because choosing a result closes it and moves the
		// map.
		Dialog d = ShadowDialog.getLatestDialog();
		found.getChildAt(0).performClick();
		assertFalse(d.isShowing());
		// The map centre is compared within half a unit of the room's point; the floor shown
		// becomes 1.
		assertEquals(-7375, activity.map.getMap().getCenter().getX(), 0.5);
		assertEquals(4865175, activity.map.getMap().getCenter().getY(), 0.5);
		assertEquals(1, activity.map.getCurrentFloor());
	}

	@Test
	public void theProgrammeLoadsThroughAFinderMadeWithTheScreenOnly() throws Exception {
		// A finder built from the screen alone loads the programme into the screen's calendar
		// instead of searching.
		new FinderAgile(activity).executeForTheCalendar();
		Waiting.until(() -> activity.getCalendar() != null);
		assertEquals(4, activity.getCalendar().getDaysCount());
	}

	@Test
	public void aRoomShowsWhatHappensInIt() throws Exception {
		activity.searchAgileRoom("TD1301");
		ViewGroup talks = shownList(R.id.llInfoRoom);
		// The room dialog lists five lines, and the second one names the keynote held there.
		assertEquals(5, talks.getChildCount());
		assertTrue(((TextView) talks.getChildAt(1)).getText().toString().contains("KEYNOTE 1"));
	}

	@Test
	public void theConferenceUserPostedIsLoadedBack() throws Exception {
		UsersServer.start();
		// Reset runs before posting, so the user read back is the one this test stored.
		UsersServer.reset();
		AgileUser user = new AgileUser();
		user.setUserId("u1");
		user.getMyCalendar().add(new UserAppliedConference("KEYNOTE 1", 0));
		new PostAgileUserTask(user).execute();
		new GetAgileUserTask("u1", activity).execute();
		// The get task hands the loaded user to the screen's conferenceUser field; the test waits
		// until it is set.
		Waiting.until(() -> activity.conferenceUser != null);
		assertEquals("KEYNOTE 1", activity.conferenceUser.getMyCalendar().get(0).getShortDescription());
	}
}
