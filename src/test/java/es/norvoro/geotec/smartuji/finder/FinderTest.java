/*
 * Tests the map screen's finder dialog. People are searched through the locations server and
 * spaces through the map service, and choosing a result moves the map and opens a popup. Before
 * each test the users and locations servers are started, a fresh screen is built and the search
 * menu item is clicked, and the dialog it opens is kept. search sets the spinner and text, clears
 * the earlier outputs, clicks the search button and waits for either a result count or a toast.
 */
package es.norvoro.geotec.smartuji.finder;

import es.norvoro.Waiting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import es.norvoro.smartuji.base.R;
import es.norvoro.smartuji.base.SmartUJIBaseActivity;
import host.LocationsServer;
import host.UsersServer;

/** The finder of the map screen: people through the locations server, spaces through the map service. */
@RunWith(RobolectricTestRunner.class)
public class FinderTest {

	private SmartUJIBaseActivity activity;
	/**
	 * Kept apart because later popups replace it as the latest dialog.
	 */
	private Dialog finder;

	@Before
	public void start() throws Exception {
		UsersServer.start();
		LocationsServer.start();
		Intent intent = new Intent().putExtra("userId", "u1").putExtra("name", "Ana").putExtra("profile_pic_url", "");
		activity = Robolectric.buildActivity(SmartUJIBaseActivity.class, intent).setup().get();
		Shadows.shadowOf(activity).clickMenuItem(R.id.search);
		finder = ShadowDialog.getLatestDialog();
	}

	@After
	public void restart() throws Exception {
		// Started again after every test so that the stop in one test never reaches the next.
		LocationsServer.start();
	}


	/** Searches with spinner row option-1 and waits for the answer; returns the results area. */
	private ViewGroup search(int option, String text) throws InterruptedException {
		((Spinner) finder.findViewById(R.id.spinnerText)).setSelection(option - 1);
		// Clearing the count and the toasts first means the wait below ends only on this search's
		// answer, not on an earlier one.
		TextView number = (TextView) finder.findViewById(R.id.tvNumberResults);
		number.setText("");
		ShadowToast.reset();
		((TextView) finder.findViewById(R.id.finderText)).setText(text);
		finder.findViewById(R.id.finder_btn_dialog).performClick();
		// Ends when a count appears, including "0", or when any toast shows, such as the
		// unreachable-server message.
		Waiting.until(() -> number.length() > 0 || ShadowToast.getTextOfLatestToast() != null);
		return (ViewGroup) finder.findViewById(R.id.llResultsUJI);
	}

	private static String title(ViewGroup results, int i) {
		return ((TextView) results.getChildAt(i).findViewById(R.id.tvDescriptionFinder)).getText().toString();
	}

	private String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** The short-info bar's finder button opens the finder on the place shown, of the same kind. */
	private void assertFinderFromShortBar(int option, String text) {
		activity.findViewById(R.id.btnFinderShortInfo).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Reopened from the short bar, the spinner stands at row option-1 and the text field holds
		// the place's name.
		assertEquals(option - 1, ((Spinner) d.findViewById(R.id.spinnerText)).getSelectedItemPosition());
		assertEquals(text, text(d, R.id.finderText));
	}

	@Test
	public void officesSearchListsThePeopleWithTheirCount() throws Exception {
		// Option 1, spinner row 0, finds three people for "td1", and the count view shows the same
		// number.
		ViewGroup results = search(1, "td1");
		assertEquals("3", text(finder, R.id.tvNumberResults));
		assertEquals(3, results.getChildCount());
		assertEquals("Marta Soler Vidal", title(results, 0));
	}

	@Test
	public void eachOptionSearchesItsOwnFieldAndSpacesTravelAsPercent20() throws Exception {
		// Each case is {option, text, the one expected name}. The option 3 text contains a space,
		// which has to survive encoding in the request.
		String[][] cases = { { "2", "ibarra", "Jorge Ibarra Puig" }, { "3", "72 8103", "Lucia Ferrer Mas" },
				{ "4", "librarian", "Pablo Navarro Gil" }, { "5", "emarti", "Elena Marti Roca" } };
		for (String[] c : cases) {
			ViewGroup results = search(Integer.parseInt(c[0]), c[1]);
			// c[1] serves as the failure message, naming the text that failed.
			assertEquals(c[1], 1, results.getChildCount());
			assertEquals(c[2], title(results, 0));
		}
	}

	@Test
	public void choosingASpaceMovesTheMapToItsFloorWithItsPopup() throws Exception {
		// Option 6 searches spaces; "td12" matches two, and the second is TD1202.
		ViewGroup results = search(6, "td12");
		assertEquals(2, results.getChildCount());
		assertEquals("TD1202", title(results, 1));
		results.getChildAt(1).performClick();
		// Idling runs the map move posted by the click before the floor and the short bar are
		// checked.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.map.isInteriorVisible());
		assertEquals(2, activity.map.getCurrentFloor());
		assertEquals("TD1202", ((TextView) activity.findViewById(R.id.tvInfoShort)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shortInfoLayout).getVisibility());
		// The short bar reopens the finder as a space search on the space's code.
		assertFinderFromShortBar(6, "TD1202");
	}

	@Test
	public void choosingAPersonFindsTheOfficeAndShowsThePersonsPopup() throws Exception {
		search(2, "navarro").getChildAt(0).performClick();
		// The office lookup runs asynchronously, so the wait lasts until a dialog other than the
		// finder holds the person's name view.
		Waiting.until(() -> ShadowDialog.getLatestDialog() != finder
				&& ShadowDialog.getLatestDialog().findViewById(R.id.tvPerName) != null);
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("Pablo Navarro Gil", text(popup, R.id.tvPerName));
		assertEquals("964 72 9201", text(popup, R.id.tvPerTlf));
		assertEquals("pnavarro@example.org", text(popup, R.id.tvPerMail));
		assertEquals("JA1101", text(popup, R.id.tvIntName));
		assertTrue(activity.map.isInteriorVisible());
		assertEquals(1, activity.map.getCurrentFloor());
		// For a person, the short bar reopens option 2 with the full name.
		assertFinderFromShortBar(2, "Pablo Navarro Gil");
	}

	@Test
	public void noResultsSaysSoForPeopleAndSpaces() throws Exception {
		String none = activity.getString(R.string.noResuls);
		// Option 1 (people) and option 6 (spaces) report no results in the same way: a count of
		// "0", the no-results view shown, and a toast with the noResuls string.
		for (int option : new int[] { 1, 6 }) {
			assertEquals(0, search(option, "zz9").getChildCount());
			assertEquals("0", text(finder, R.id.tvNumberResults));
			assertEquals(View.VISIBLE, finder.findViewById(R.id.tvNoResUJI).getVisibility());
			assertEquals(none, ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void emptyTextSendsNoRequest() {
		((TextView) finder.findViewById(R.id.finderText)).setText("  ");
		finder.findViewById(R.id.finder_btn_dialog).performClick();
		ShadowLooper.idleMainLooper();
		// The progress dialog is never created, so nothing was sent.
		assertNull(activity.progressDialog);
	}

	@Test
	public void locationsServerUnreachableGivesAMessage() throws Exception {
		// The server stays stopped for this test and is started again in @After.
		LocationsServer.stop();
		search(2, "soler");
		assertEquals("The locations server cannot be reached", ShadowToast.getTextOfLatestToast());
		// The finder stays open after the failure.
		assertTrue(finder.isShowing());
	}
}
