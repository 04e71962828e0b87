/*
 * Drives the map screen under Robolectric against the local users server, which is reset before
 * each test so user u1 starts with two favourites and two recents. Helpers open the favourites or
 * recents list through the options menu and return a laid-out row, read which drawable a recents
 * star was built from, and synthesize finger slides over a favourite row. Tests cover adding,
 * removing and swiping favourites, choosing entries to move the map, and how the Preferences
 * result codes act back on the lists and the activity.
 */
package es.norvoro.smartuji.base;

import es.norvoro.Waiting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import es.norvoro.smartuji.optionsAct.PreferencesActivity;
import host.UsersServer;

/** Favourites and recents of the map screen (seed user u1), and the Preferences screen. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	/**
	 * Built fresh in start for every test, and the server reset restores the stored lists, so no
	 * state carries over between tests.
	 */
	private SmartUJIBaseActivity a;

	@Before
	public void start() throws Exception {
		UsersServer.start();
		UsersServer.reset();
		Intent intent = new Intent().putExtra("userId", "u1").putExtra("name", "Ana").putExtra("profile_pic_url", "");
		// setup runs create through resume and visible, so views can be clicked at once; the lists
		// arrive asynchronously from the server, hence the wait.
		a = Robolectric.buildActivity(SmartUJIBaseActivity.class, intent).setup().get();
		Waiting.until(() -> a.favList.size() == 2 && a.historyList.size() == 2);
	}


	/** Shows the list (menu item) and answers its row n. */
	private View row(int menuId, int listId, int n) {
		Shadows.shadowOf(a).clickMenuItem(menuId);
		ShadowLooper.idleMainLooper();
		// The looper idle lets the list lay out its rows first; getChildAt counts visible
		// children, so n equals the adapter position only while the list is scrolled to the top.
		return ((ListView) a.findViewById(listId)).getChildAt(n);
	}

	private View recentStar(int n) {
		return row(R.id.recents, R.id.listRecents, n).findViewById(R.id.drawer_icon);
	}

	private int starArt(int n) {
		// Returns the resource id the star's background was inflated from; tests expect
		// R.drawable.favorites for a place already in favourites and R.drawable.addfavorites2 for
		// one that is not.
		return Shadows.shadowOf(recentStar(n).getBackground()).getCreatedFromResId();
	}

	private String historyTop() {
		return a.historyList.get(0).getDescrip();
	}

	@Test
	public void shortInfoBarAndInfoDialogAddTheShownPlaceOnceAndTheRecentsStarsShowIt() throws Exception {
		// Recents row 1 is JA1101 at the start; its bookmark shows that place in the short info
		// bar, and the second press of the add button must not add it again, so the count goes
		// from 2 to 3.
		row(R.id.recents, R.id.listRecents, 1).findViewById(R.id.bookmarkRec).performClick();
		a.findViewById(R.id.btnAddFavorites).performClick();
		a.findViewById(R.id.btnAddFavorites).performClick();
		assertEquals(3, a.favList.size());
		assertEquals("JA1101", a.favList.get(2).getDescrip());

		// The popup answers and moves the place to the top of the recents; then its dialog can open.
		Waiting.until(() -> historyTop().equals("JA1101"));
		// With JA1101 now at the top, the former first recent, Cafeteria, sits in row 1; showing
		// it moves it up without growing the recents beyond two.
		row(R.id.recents, R.id.listRecents, 1).findViewById(R.id.bookmarkRec).performClick();
		Waiting.until(() -> historyTop().equals("Cafeteria"));
		assertEquals(2, a.historyList.size());
		a.findViewById(R.id.btnShortInfoMore).performClick();
		View dialogAdd = ShadowDialog.getLatestDialog().findViewById(R.id.btnAddFavInfo);
		dialogAdd.performClick();
		dialogAdd.performClick();
		assertEquals(4, a.favList.size());
		assertEquals("Cafeteria", a.favList.get(3).getDescrip());
		// Both recents are now favourites, so each star shows the favourite art and stops taking
		// clicks.
		for (int i = 0; i < 2; i++) {
			assertEquals(R.drawable.favorites, starArt(i));
			assertFalse(recentStar(i).isClickable());
		}
	}

	@Test
	public void removeButtonAndSwipeRemoveAFavouriteAndItsRecentsStarTurnsBack() throws Exception {
		assertEquals(R.drawable.addfavorites2, starArt(0));
		// Clicking the star of a recent that is not a favourite appends that place after the two
		// seed favourites, at index 2.
		recentStar(0).performClick();
		assertEquals("Cafeteria", a.favList.get(2).getDescrip());
		assertEquals(R.drawable.favorites, starArt(0));

		row(R.id.favorites, R.id.listFavorites, 2).findViewById(R.id.btn_remFav).performClick();
		assertFalse(a.isInFavourites("Cafeteria"));
		assertEquals(R.drawable.addfavorites2, starArt(0));
		assertTrue(recentStar(0).isClickable());

		// A finger slides along the first favourite's row (TD1201); it slides out, then goes.
		slide(0, 20, 200);
		// The slid row is still listed right after the finger lifts; it goes only after the
		// slide-out, which the 1200 ms of looper time covers.
		assertEquals(2, a.favList.size());
		ShadowLooper.idleMainLooper(1200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals(1, a.favList.size());
		assertEquals("HC", a.favList.get(0).getDescrip());
	}

	/** A finger slides dx pixels along favourite row n from x (in 200 ms) and lifts. */
	private void slide(int n, int x, int dx) {
		// Window coordinates of the row, so events sent to the decor view travel the whole touch
		// path down to the row.
		int[] at = new int[2];
		row(R.id.favorites, R.id.listFavorites, n).getLocationInWindow(at);
		View window = a.getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		// Eleven events 20 ms apart: DOWN at x, nine MOVEs, UP at x + dx; for x = 20 and dx = 200
		// the finger passes 20, 40, ..., 220 pixels from the row's left edge, 20 pixels below its
		// top.
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
					at[0] + x + dx * i / 10, at[1] + 20, 0));
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	@Test
	public void aRightToLeftSwipeAlsoRemovesButAShortSlideIsATapThatGoesThere() throws Exception {
		// Slides favourites row 1 leftwards from 250 to 50 pixels, which removes it and leaves
		// TD1201 alone.
		slide(1, 250, -200);
		ShadowLooper.idleMainLooper(1200, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals("TD1201", a.favList.get(0).getDescrip());
		assertEquals(1, a.favList.size());
		// A 60 pixel slide is handled as a tap: the row stays, the favourites list hides and the
		// map shows TD1201.
		slide(0, 20, 60);
		assertEquals(1, a.favList.size());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.listFavorites).getVisibility());
		assertEquals("TD1201", ((TextView) a.findViewById(R.id.tvInfoShort)).getText().toString());
		Waiting.until(() -> historyTop().equals("TD1201"));
	}

	@Test
	public void choosingAFavouriteOrARecentHidesTheListsAndGoesToItsPointAndFloor() throws Exception {
		// Each case holds the menu item, list, row button, place name, expected map centre x and
		// y, and floor.
		Object[][] cases = { { R.id.favorites, R.id.listFavorites, R.id.bookmarkBtn, "TD1201", -7425.0, 4865150.0, 2 },
				{ R.id.recents, R.id.listRecents, R.id.bookmarkRec, "JA1101", -8025.0, 4864900.0, 1 } };
		for (Object[] c : cases) {
			// row also shows the list before returning, and the row's parent is the list itself.
			ListView list = (ListView) row((int) c[0], (int) c[1], 0).getParent();
			for (int i = 0; i < list.getChildCount(); i++) // the shown TD1201 may have joined the recents
				if (((TextView) list.getChildAt(i).findViewById(R.id.drawer_itemName)).getText().toString().equals(c[3]))
					list.getChildAt(i).findViewById((int) c[2]).performClick();
			assertEquals(View.INVISIBLE, a.findViewById(R.id.listFavorites).getVisibility());
			assertEquals(View.INVISIBLE, a.findViewById(R.id.listRecents).getVisibility());
			assertEquals((double) c[4], a.map.getMap().getCenter().getX(), 1);
			assertEquals((double) c[5], a.map.getMap().getCenter().getY(), 1);
			assertEquals(c[6], a.map.getCurrentFloor());
			assertEquals(c[3], ((TextView) a.findViewById(R.id.tvInfoShort)).getText().toString());
			assertEquals(View.VISIBLE, a.findViewById(R.id.shortInfoLayout).getVisibility());
			Waiting.until(() -> historyTop().equals(c[3])); // the map services answered: nothing left running
		}
	}

	/** Opens Preferences from drawer row 3, presses one of its buttons; answers the closed screen. */
	private Activity preferences(int button) {
		((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, 3, 3);
		// Drawer row 3 is expected to start Preferences; the activity is then built from that very
		// intent.
		Intent started = Shadows.shadowOf(a).getNextStartedActivity();
		assertEquals(PreferencesActivity.class.getName(), started.getComponent().getClassName());
		Activity p = Robolectric.buildActivity(PreferencesActivity.class, started).setup().get();
		p.findViewById(button).performClick();
		assertTrue(p.isFinishing());
		// Hands the Preferences result code back to the map screen without data, as the platform
		// would on return, so the map screen reacts to the button pressed.
		Shadows.shadowOf(a).receiveResult(started, Shadows.shadowOf(p).getResultCode(), null);
		return p;
	}

	@Test
	public void preferencesClearHistoryEmptiesAndPostsTheListsRevokeAlsoFinishesWith300CloseJustCloses() throws Exception {
		// True only once the map screen has posted both lists empty to the server.
		BooleanSupplier posted = () -> UsersServer.user("u1").contains("\"favorites\":{\"entries\":[]}")
				&& UsersServer.user("u1").contains("\"history\":{\"entries\":[]}");
		// Close answers RESULT_CANCELED and leaves the favourites untouched.
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(preferences(R.id.closePreferences)).getResultCode());
		assertEquals(2, a.favList.size());

		// Result 510 empties both lists locally and on the server while the map screen stays open.
		assertEquals(510, Shadows.shadowOf(preferences(R.id.btn_clearHist)).getResultCode());
		assertTrue(a.favList.isEmpty() && a.historyList.isEmpty());
		assertEquals(0, ((ListView) a.findViewById(R.id.listFavorites)).getAdapter().getCount());
		assertFalse(a.isFinishing());
		Waiting.until(posted);

		// Reseeding the server makes the posted check fail again until revoke posts anew; without
		// it the check would already hold from the clear.
		UsersServer.reset();
		// Revoke answers 300, which makes the map screen post the lists and finish with the same
		// code.
		assertEquals(300, Shadows.shadowOf(preferences(R.id.btn_revoke)).getResultCode());
		assertTrue(a.isFinishing());
		assertEquals(300, Shadows.shadowOf(a).getResultCode());
		Waiting.until(posted);
	}
}
