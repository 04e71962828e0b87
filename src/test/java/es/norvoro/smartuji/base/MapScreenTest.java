/*
 * Checks the life cycle of the map screen for a signed-in user under Robolectric against the local
 * users server: start builds the activity only through create, so a test can inspect it before
 * driving start, postCreate, resume and visible itself. The server is reset before each test and
 * restarted afterwards, since one test stops it. Tests cover button locking until the information
 * layer loads, the lists and the drawer, working without the server, the About and Help screens,
 * and the result codes and posts on logout and exit.
 */
package es.norvoro.smartuji.base;

import es.norvoro.Waiting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import es.norvoro.smartuji.optionsAct.AboutActivity;
import es.norvoro.smartuji.optionsAct.HelpActivity;
import host.UsersServer;

/** The map screen of a signed-in user: start, lists from the users server, drawer, exit. */
@RunWith(RobolectricTestRunner.class)
public class MapScreenTest {

	private ActivityController<SmartUJIBaseActivity> controller;
	private SmartUJIBaseActivity activity;

	@Before
	public void servers() throws Exception {
		UsersServer.start();
		UsersServer.reset();
	}

	@After
	public void restart() throws Exception {
		// Restarts the server in case the test stopped it, so later tests find it running.
		UsersServer.start();
	}

	private void start() {
		Intent intent = new Intent().putExtra("userId", "u1").putExtra("name", "Ana")
				.putExtra("profile_pic_url", "");
		controller = Robolectric.buildActivity(SmartUJIBaseActivity.class, intent);
		// Only create runs here, so the buttons can be checked before the layers load.
		activity = controller.create().get();
	}


	private void waitForLists() throws InterruptedException {
		Waiting.until(() -> activity.favList.size() == 2 && activity.historyList.size() == 2);
	}

	@Test
	public void opensWithLockedButtonsThatUnlockWhenTheInfoLayerHasLoaded() throws Exception {
		start();
		View poi = activity.findViewById(R.id.POIbutton);
		View routing = activity.findViewById(R.id.RoutingButton);
		View layers = activity.findViewById(R.id.LayerButton);
		// Right after create all three buttons are locked, while the map already holds its layers.
		assertFalse(poi.isEnabled() || routing.isEnabled() || layers.isEnabled());
		assertTrue(activity.map.getMap().getLayers().length > 0);

		controller.start().postCreate(null).resume().visible();
		// The buttons unlock asynchronously once the information layer has loaded, hence the wait
		// after the remaining life cycle steps.
		Waiting.until(() -> poi.isEnabled() && routing.isEnabled() && layers.isEnabled());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.FloorBar).getVisibility());
		// The compass is a single child view, and it is shown.
		assertEquals(1, ((android.view.ViewGroup) activity.findViewById(R.id.layoutcompass)).getChildCount());
		assertTrue(((android.view.ViewGroup) activity.findViewById(R.id.layoutcompass)).getChildAt(0).isShown());
	}

	@Test
	public void showsTheUsersFavouritesAndRecentsAndNameInTheDrawer() throws Exception {
		start();
		controller.start().postCreate(null).resume().visible();
		waitForLists();
		ListView fav = (ListView) activity.findViewById(R.id.listFavorites);
		ListView rec = (ListView) activity.findViewById(R.id.listRecents);
		// Each adapter holds the seed user's two entries.
		assertEquals(2, fav.getAdapter().getCount());
		assertEquals(2, rec.getAdapter().getCount());

		// Each menu item shows its list and hides the other; the map item hides both.
		Shadows.shadowOf(activity).clickMenuItem(R.id.favorites);
		assertEquals(View.VISIBLE, fav.getVisibility());
		assertEquals(View.INVISIBLE, rec.getVisibility());
		Shadows.shadowOf(activity).clickMenuItem(R.id.recents);
		assertEquals(View.VISIBLE, rec.getVisibility());
		Shadows.shadowOf(activity).clickMenuItem(R.id.map);
		assertEquals(View.INVISIBLE, rec.getVisibility());
		assertEquals(View.INVISIBLE, fav.getVisibility());

		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Row 0 of the drawer is the user header; getView with no recycled view builds it fresh.
		View row0 = drawer.getAdapter().getView(0, null, drawer);
		assertEquals("Ana", ((TextView) row0.findViewById(R.id.tvUserName)).getText().toString());
	}

	@Test
	public void withTheUsersServerStoppedSaysSoAndTheScreenStillWorks() throws Exception {
		// Stopped before the activity starts, so the list request fails; the @After method brings
		// the server back.
		UsersServer.stop();
		start();
		controller.start().postCreate(null).resume().visible();
		String expected = activity.getString(R.string.failConectSmartUs);
		// The failure is reported by a toast, yet the map still loads and routing answers as
		// usual.
		Waiting.until(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		View routing = activity.findViewById(R.id.RoutingButton);
		Waiting.until(routing::isEnabled);
		routing.performClick();
		assertEquals(activity.getString(R.string.RutaNeedFirstPto), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void drawerOpensAboutAndHelpWhichClose() throws Exception {
		start();
		controller.start().postCreate(null).resume().visible();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Drawer rows 1 and 2 open About and Help; each is built from its started intent and
		// closed with its own button.
		int[] rows = { 1, 2 };
		Class<?>[] screens = { AboutActivity.class, HelpActivity.class };
		int[] closes = { R.id.closeAbout, R.id.closeHelp };
		for (int i = 0; i < rows.length; i++) {
			drawer.performItemClick(null, rows[i], rows[i]);
			Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			android.app.Activity screen = Robolectric.buildActivity(
					screens[i].asSubclass(android.app.Activity.class), started).setup().get();
			screen.findViewById(closes[i]).performClick();
			assertTrue(screen.isFinishing());
		}
		// The map screen stays open throughout.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void logoutPostsBothListsAndFinishesWith200() throws Exception {
		start();
		controller.start().postCreate(null).resume().visible();
		waitForLists();
		// Edits made before logout, dropping HC at index 1 and emptying the recents, so the post
		// can be told apart from the seed data.
		activity.favList.remove(1);
		activity.historyList.clear();
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
		// Row 4 logs out: the screen finishes with 200 and posts both lists.
		drawer.performItemClick(null, 4, 4);
		assertTrue(activity.isFinishing());
		assertEquals(200, Shadows.shadowOf(activity).getResultCode());
		// The server's copy must show the empty recents and no longer contain the removed HC
		// favourite.
		Waiting.until(() -> UsersServer.user("u1").contains("\"history\":{\"entries\":[]}")
				&& !UsersServer.user("u1").contains("\"HC\""));
	}

	@Test
	public void backWithNoRouteAsksToExitAndYesPostsAndFinishesWith100() throws Exception {
		start();
		controller.start().postCreate(null).resume().visible();
		waitForLists();
		activity.favList.clear();
		// With no route, back asks to exit instead of clearing anything.
		activity.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertNotNull(dialog);
		assertEquals(activity.getString(R.string.exit),
				Shadows.shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the looper lets the dialog's click handling run before the finish is checked.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		// Exit answers 100 and posts the emptied favourites.
		assertEquals(100, Shadows.shadowOf(activity).getResultCode());
		Waiting.until(() -> UsersServer.user("u1").contains("\"favorites\":{\"entries\":[]}"));
	}
}
