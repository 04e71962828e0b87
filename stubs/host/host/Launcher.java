package host;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stand-in for the phone: starts the stand-in servers, launches one activity under Robolectric with
 * an Intent holding the given extras, then reads typed commands from standard input, one a line,
 * until "quit" or end of input. Started by stubs/run; see the README for the commands.
 *
 * Extras: key=value (a String; the same key given again, or key[]=value, makes a String[]), key:int=, key:long=,
 * key:float=, key:double=, key:bool= for typed values, and bundle.key=value to put key into the
 * Bundle extra "bundle".
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	private static final String APP_PACKAGE = "es.norvoro.smartuji.base";

	/** Activities started and not finished, the top last. */
	private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	private final Deque<Integer> requestCodes = new ArrayDeque<>();
	private int toastsSeen;
	private Activity lastFinished;

	public static void main(String[] args) {
		System.setProperty("launcher.args", String.join("\u0000", args));
		Result result = new JUnitCore().run(Launcher.class);
		result.getFailures().forEach(f -> System.out.println("launcher failed: " + f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Servers.startAll();
		// The device's id (Speech sends it to the speech server)
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "5a1d0e2c7b9f3a64");
		String[] args = System.getProperty("launcher.args", "").split("\u0000");
		String activityClass = "es.norvoro.smartuji.base.SmartUJIBaseActivity";
		List<String> extras = new ArrayList<>();
		for (String a : args) {
			if (a.isEmpty()) {
				continue;
			}
			if (a.contains("=")) {
				extras.add(a);
			} else {
				activityClass = a;
			}
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(activityClass));
		putExtras(intent, extras);
		Phone.setUp();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// "install" lines at the top of the input take effect before the activity starts
		String line = in.readLine();
		for (; line != null && line.trim().startsWith("install "); line = in.readLine()) {
			install(line.trim().split("\\s+")[1]);
		}
		launch(intent, -1);
		idle(0);
		System.out.println("started " + activityClass);

		for (; line != null; line = in.readLine()) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			if (line.equals("quit")) {
				break;
			}
			System.out.println("> " + line);
			try {
				command(line.split("\\s+", 3));
			} catch (Exception | AssertionError e) {
				System.out.println("error: " + e);
			}
			idle(0);
			follow();
			System.out.flush();
		}
	}

	private void command(String[] c) throws Exception {
		if (stack.isEmpty() && !c[0].equals("result") && !c[0].equals("wait")) {
			System.out.println("no activity left");
			return;
		}
		switch (c[0]) {
		case "screen":
			screen();
			break;
		case "shot":
			shot(c[1]);
			break;
		case "tap":
			touch(Float.parseFloat(c[1]), Float.parseFloat(c[2]), false);
			break;
		case "longpress":
			touch(Float.parseFloat(c[1]), Float.parseFloat(c[2]), true);
			break;
		case "swipe":
			String[] xy = (c[1] + " " + c[2]).split("\\s+");
			swipe(Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), Float.parseFloat(xy[2]), Float.parseFloat(xy[3]));
			break;
		case "click":
			View v = find(c[1]);
			if (!v.performClick()) {
				System.out.println("(no click listener on " + c[1] + ")");
			}
			break;
		case "item":
			item(Integer.parseInt(c[1]));
			break;
		case "menu":
			Shadows.shadowOf(top()).clickMenuItem(
					top().getResources().getIdentifier(c[1], "id", APP_PACKAGE));
			break;
		case "drawer":
			drawer(Integer.parseInt(c[1]));
			break;
		case "type":
			((TextView) find(c[1])).setText(c.length > 2 ? c[2] : "");
			break;
		case "back":
			back();
			break;
		case "wait":
			idle(Long.parseLong(c[1]));
			break;
		case "result":
			result();
			break;
		case "install":
			install(c[1]);
			break;
		case "pinch":
			String[] xyf = c[1].concat(" ").concat(c[2]).split("\\s+");
			pinch(Float.parseFloat(xyf[0]), Float.parseFloat(xyf[1]), Float.parseFloat(xyf[2]));
			break;
		case "gps":
			Phone.gps(Double.parseDouble(c[1]), Double.parseDouble(c[2]));
			break;
		case "wifi":
			Phone.wifi(words(c));
			break;
		case "sensor":
			String[] w = words(c);
			float[] values = new float[w.length - 1];
			for (int i = 0; i < values.length; i++) {
				values[i] = Float.parseFloat(w[i + 1]);
			}
			Phone.sensor(w[0], values);
			break;
		case "mic":
			Microphone.wav(java.nio.file.Paths.get(c[1])).use();
			System.out.println("microphone plays " + c[1]);
			break;
		default:
			System.out.println("unknown command: " + c[0]);
		}
	}

	/** The command's arguments, each on its own. */
	private static String[] words(String[] c) {
		return String.join(" ", java.util.Arrays.copyOfRange(c, 1, c.length)).trim().split("\\s+");
	}

	// ---- activities -------------------------------------------------------------------------

	private void launch(Intent intent, int requestCode) {
		@SuppressWarnings("unchecked")
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				(Class<? extends Activity>) classOf(intent), intent);
		if (!stack.isEmpty()) {
			stack.peekLast().pause();
		}
		stack.addLast(controller);
		requestCodes.addLast(requestCode);
		controller.setup();
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	private Activity top() {
		return stack.peekLast().get();
	}

	/** Starts the activities that the top one started, and returns from the ones that finished. */
	private void follow() {
		for (boolean changed = true; changed && !stack.isEmpty();) {
			changed = false;
			ShadowActivity shadow = Shadows.shadowOf(top());
			ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
			if (started != null) {
				Intent i = started.intent;
				if (i.getComponent() != null && classOf(i) != null) {
					System.out.println("started activity " + i.getComponent().getClassName());
					launch(i, started.requestCode);
					idle(0);
				} else {
					System.out.println("started intent " + i + " extras " + describe(i.getExtras()));
				}
				changed = true;
			} else if (top().isFinishing()) {
				ActivityController<? extends Activity> done = stack.removeLast();
				int requestCode = requestCodes.removeLast();
				lastFinished = done.get();
				ShadowActivity s = Shadows.shadowOf(lastFinished);
				System.out.println("finished " + lastFinished.getClass().getName() + " result " + s.getResultCode());
				done.pause().stop().destroy();
				if (!stack.isEmpty()) {
					if (requestCode >= 0) {
						Shadows.shadowOf(top()).receiveResult(done.getIntent(), s.getResultCode(), s.getResultIntent());
					}
					stack.peekLast().resume();
					idle(0);
				}
				changed = true;
			}
		}
		if (stack.isEmpty()) {
			System.out.println("no activity left");
		}
	}

	private void result() {
		Activity a = stack.isEmpty() || !top().isFinishing() ? lastFinished : top();
		if (a == null) {
			System.out.println("running, no result yet");
			return;
		}
		ShadowActivity s = Shadows.shadowOf(a);
		Intent data = s.getResultIntent();
		System.out.println("result " + a.getClass().getSimpleName() + " " + s.getResultCode()
				+ " extras " + (data == null ? "{}" : describe(data.getExtras())));
	}

	// ---- windows and views ------------------------------------------------------------------

	@SuppressWarnings("unchecked")
	private static List<View> windows() throws Exception {
		Field f = WindowManagerGlobal.class.getDeclaredField("mViews");
		f.setAccessible(true);
		List<View> all = new ArrayList<>((List<View>) f.get(WindowManagerGlobal.getInstance()));
		all.removeIf(v -> !v.isShown() && v.getVisibility() != View.VISIBLE);
		return all;
	}

	private View topWindow() throws Exception {
		List<View> w = windows();
		return w.isEmpty() ? top().getWindow().getDecorView() : w.get(w.size() - 1);
	}

	private View find(String idName) throws Exception {
		View found = findIn(topWindow(), idName);
		if (found == null) {
			found = findIn(top().getWindow().getDecorView(), idName);
		}
		if (found == null) {
			throw new IllegalArgumentException("no visible view " + idName);
		}
		return found;
	}

	private static View findIn(View v, String idName) {
		if (!onScreen(v)) {
			return null;
		}
		if (idName.equals(idName(v))) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View r = findIn(g.getChildAt(i), idName);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** Shown, and not scrolled out of sight (as the pages of a ViewPager are). */
	private static boolean onScreen(View v) {
		return v.isShown() && (v.getWidth() == 0 || v.getGlobalVisibleRect(new android.graphics.Rect()));
	}

	private static String idName(View v) {
		if (v.getId() == View.NO_ID) {
			return null;
		}
		try {
			return v.getResources().getResourceEntryName(v.getId());
		} catch (RuntimeException e) {
			return null;
		}
	}

	private void screen() throws Exception {
		View w = topWindow();
		System.out.println("window " + w.getClass().getSimpleName() + " of " + top().getClass().getSimpleName()
				+ " (" + windows().size() + " windows)");
		dump(w, 1);
		List<?> toasts = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (int i = toastsSeen; i < toasts.size(); i++) {
			Field text = ShadowToast.class.getDeclaredField("text");
			text.setAccessible(true);
			System.out.println("toast: " + text.get(org.robolectric.shadow.api.Shadow.extract(toasts.get(i))));
		}
		toastsSeen = toasts.size();
	}

	private static void dump(View v, int depth) {
		if (v.getVisibility() != View.VISIBLE || !onScreen(v)) {
			return;
		}
		StringBuilder b = new StringBuilder("  ".repeat(depth));
		String id = idName(v);
		b.append(id == null ? "-" : id).append(' ').append(v.getClass().getSimpleName());
		int[] at = new int[2];
		v.getLocationInWindow(at);
		b.append(" @").append(at[0]).append(',').append(at[1]).append(' ').append(v.getWidth()).append('x').append(v.getHeight());
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			b.append(" \"").append(((TextView) v).getText().toString().replace('\n', ' ')).append('"');
		}
		if (v instanceof ImageView && v.getContentDescription() != null) {
			b.append(" [").append(v.getContentDescription()).append(']');
		}
		if (v.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
			b.append(String.format(" bg #%08X", ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor()));
		}
		if (!v.isEnabled()) {
			b.append(" disabled");
		}
		if (v.isSelected()) {
			b.append(" selected");
		}
		if (v instanceof Checkable && ((Checkable) v).isChecked()) {
			b.append(" checked");
		}
		if (v instanceof com.esri.android.map.MapView) {
			com.esri.android.map.MapView m = (com.esri.android.map.MapView) v;
			b.append(String.format(" scale %.0f, centre %.0f %.0f", m.getScale(), m.getCenter().getX(), m.getCenter().getY()));
		}
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			b.append(" items ").append(((AdapterView<?>) v).getAdapter().getCount());
		}
		System.out.println(b);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				dump(g.getChildAt(i), depth + 1);
			}
		}
	}

	private void shot(String file) throws Exception {
		View w = topWindow();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w.getWidth()), Math.max(1, w.getHeight()), Bitmap.Config.ARGB_8888);
		w.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
	}

	private void item(int n) throws Exception {
		AdapterView<?> list = firstAdapterView(topWindow());
		if (list == null) {
			throw new IllegalArgumentException("no list shown");
		}
		if (list instanceof AbsListView) {
			View row = list.getChildAt(n - list.getFirstVisiblePosition());
			if (!list.performItemClick(row, n, list.getAdapter().getItemId(n))) {
				// Rows that handle their own clicks: the first part of the row that listens is pressed.
				View part = firstListening(row);
				if (part != null) {
					part.performClick();
				}
			}
		} else {
			list.setSelection(n);
		}
	}

	private static View firstListening(View v) {
		if (v == null || v.hasOnClickListeners()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = firstListening(((ViewGroup) v).getChildAt(i));
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	private static AdapterView<?> firstAdapterView(View v) {
		if (!v.isShown()) {
			return null;
		}
		if (v instanceof AdapterView) {
			return (AdapterView<?>) v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				AdapterView<?> r = firstAdapterView(g.getChildAt(i));
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	/** Opens the navigation drawer and chooses its row n. */
	private void drawer(int n) throws Exception {
		View root = top().getWindow().getDecorView();
		android.support.v4.widget.DrawerLayout layout = findDrawerLayout(root);
		if (layout == null) {
			throw new IllegalArgumentException("no drawer");
		}
		layout.openDrawer(android.view.Gravity.START);
		idle(0);
		for (int i = 1; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) instanceof AdapterView) {
				AdapterView<?> list = (AdapterView<?>) layout.getChildAt(i);
				list.performItemClick(list.getChildAt(n - list.getFirstVisiblePosition()), n, list.getAdapter().getItemId(n));
				return;
			}
		}
		throw new IllegalArgumentException("no drawer list");
	}

	private static android.support.v4.widget.DrawerLayout findDrawerLayout(View v) {
		if (v instanceof android.support.v4.widget.DrawerLayout) {
			return (android.support.v4.widget.DrawerLayout) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				android.support.v4.widget.DrawerLayout r = findDrawerLayout(((ViewGroup) v).getChildAt(i));
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	private void touch(float x, float y, boolean longPress) throws Exception {
		View w = topWindow();
		long down = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		if (longPress) {
			ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
		} else {
			ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		long up = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(down, up, MotionEvent.ACTION_UP, x, y, 0));
		// A single tap is confirmed once the double-tap timeout has passed.
		ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** A finger moves from (x1, y1) to (x2, y2) in ten steps of 20 ms, then lifts. */
	private void swipe(float x1, float y1, float x2, float y2) throws Exception {
		View w = topWindow();
		long down = SystemClock.uptimeMillis();
		w.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x1, y1, 0));
		for (int i = 1; i <= 10; i++) {
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			w.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), i < 10 ? MotionEvent.ACTION_MOVE
					: MotionEvent.ACTION_UP, x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
		}
		ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** Registers an application (package pkg, launcher activity pkg.Main) with the package manager. */
	private static void install(String pkg) {
		android.content.ComponentName main = new android.content.ComponentName(pkg, pkg + ".Main");
		org.robolectric.shadows.ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new android.content.pm.ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		pm.installPackage(info);
		pm.addActivityIfNotPresent(main);
		android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
		System.out.println("installed " + pkg);
	}

	/** Two fingers around (cx, cy) on the map spread apart (factor above 1 zooms in) or close in. */
	private void pinch(float cx, float cy, float factor) throws Exception {
		View map = findMap(topWindow());
		if (map == null) {
			throw new IllegalArgumentException("no map shown");
		}
		float d = 40;
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, 1, cx, cy, d));
		map.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, d));
		map.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_MOVE, 2, cx, cy, d * factor));
		map.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, d * factor));
		map.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_UP, 1, cx, cy, d * factor));
	}

	private static MotionEvent fingers(long down, int action, int count, float cx, float cy, float d) {
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = i == 0 ? cx - d : cx + d;
			coords[i].y = cy;
		}
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static View findMap(View v) {
		if (v instanceof com.esri.android.map.MapView && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = findMap(((ViewGroup) v).getChildAt(i));
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	private void back() throws Exception {
		View w = topWindow();
		if (w != top().getWindow().getDecorView()) {
			for (Dialog d : dialogs()) {
				if (d.isShowing() && d.getWindow().getDecorView() == w) {
					// the Back key, as the phone sends it: the dialog's key listener sees it first
					d.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
					d.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
					return;
				}
			}
		}
		top().onBackPressed();
	}

	private static List<Dialog> dialogs() {
		List<Dialog> shown = new ArrayList<>();
		for (Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			shown.add(d);
		}
		return shown;
	}

	// ---- time ---------------------------------------------------------------------------------

	/** Lets real time pass (background tasks run) while the main looper runs what falls due and the screen is drawn. */
	private static void idle(long millis) {
		long end = System.currentTimeMillis() + millis;
		ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
		do {
			looper.idle();
			drawScreen();
			if (millis > 0) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
				looper.idleFor(Duration.ofMillis(20));
			}
		} while (System.currentTimeMillis() < end);
		looper.idle();
	}

	private static final Map<View, Bitmap> screens = new java.util.WeakHashMap<>();

	/**
	 * Draws each window that has changed, as a phone's screen does every frame: what advances on drawing
	 * (a pager's page change, other scrolls) moves on with the clock.
	 */
	private static void drawScreen() {
		try {
			for (View w : windows()) {
				if (w.getWidth() == 0 || w.getHeight() == 0 || !w.isDirty()) {
					continue;
				}
				Bitmap b = screens.get(w);
				if (b == null || b.getWidth() != w.getWidth() || b.getHeight() != w.getHeight()) {
					b = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
					screens.put(w, b);
				}
				w.draw(new Canvas(b));
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- extras -------------------------------------------------------------------------------

	static void putExtras(Intent intent, List<String> extras) {
		Map<String, List<String>> strings = new LinkedHashMap<>();
		List<String> arrays = new ArrayList<>();
		Map<String, Bundle> bundles = new LinkedHashMap<>();
		for (String e : extras) {
			int eq = e.indexOf('=');
			String key = e.substring(0, eq);
			String value = e.substring(eq + 1);
			Bundle target = null;
			int dot = key.indexOf('.');
			if (dot > 0) {
				target = bundles.computeIfAbsent(key.substring(0, dot), k -> new Bundle());
				key = key.substring(dot + 1);
			}
			String type = "";
			int colon = key.indexOf(':');
			if (colon > 0) {
				type = key.substring(colon + 1);
				key = key.substring(0, colon);
			}
			Bundle b = target != null ? target : new Bundle();
			switch (type) {
			case "int":
				b.putInt(key, Integer.parseInt(value));
				break;
			case "long":
				b.putLong(key, Long.parseLong(value));
				break;
			case "float":
				b.putFloat(key, Float.parseFloat(value));
				break;
			case "double":
				b.putDouble(key, Double.parseDouble(value));
				break;
			case "bool":
				b.putBoolean(key, Boolean.parseBoolean(value));
				break;
			default:
				if (key.endsWith("[]")) {
					key = key.substring(0, key.length() - 2);
					arrays.add(key);
				}
				if (target == null) {
					strings.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
					continue;
				}
				b.putString(key, value);
			}
			if (target == null) {
				intent.putExtras(b);
			}
		}
		strings.forEach((k, v) -> {
			if (v.size() == 1 && !arrays.contains(k)) {
				intent.putExtra(k, v.get(0));
			} else {
				intent.putExtra(k, v.toArray(new String[0]));
			}
		});
		bundles.forEach(intent::putExtra);
	}

	private static String describe(Bundle b) {
		if (b == null) {
			return "{}";
		}
		StringBuilder s = new StringBuilder("{");
		for (String k : b.keySet()) {
			Object v = b.get(k);
			s.append(s.length() > 1 ? ", " : "").append(k).append('=')
					.append(v instanceof Object[] ? java.util.Arrays.toString((Object[]) v) : String.valueOf(v));
		}
		return s.append('}').toString();
	}
}
