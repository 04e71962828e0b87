/*
 * Runs the main campus map screen: it builds the map, floor bar, compass, side drawer, favourite
 * and recent lists, and the indoor Wi-Fi positioning, then drives routing between chosen points
 * and hands off to external QR and AR apps. onCreate sets up views and helpers in a fixed order,
 * because later steps read fields that earlier steps fill. The buttons stay locked until the map's
 * info layer reports loaded; that status callback unlocks them and applies any extras the
 * launching intent carried. Routing reads shared flags (which positioning system is on, whether a
 * route is pending, whether a QR position exists) to decide where the route starts. Layer
 * visibility travels between this screen, its layer dialog and the AR app as a dash-terminated
 * string of layer names.
 */
package es.norvoro.smartuji.base;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.LocationDisplayManager.AutoPanMode;
import com.esri.android.map.MapView;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnPinchListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnStatusChangedListener;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.example.naivelocalizationapplication.CaptureMap;

import es.norvoro.geotec.SmartUsers.Tasks.GetSmartUserTask;
import es.norvoro.geotec.SmartUsers.Tasks.PostSmartUserTask;
import es.norvoro.geotec.smartuji.CartographicNavigation.Compass;
import es.norvoro.geotec.smartuji.CartographicNavigation.FloorSelection;
import es.norvoro.geotec.smartuji.CartographicNavigation.Mapa;
import es.norvoro.geotec.smartuji.CartographicNavigation.Popups;
import es.norvoro.geotec.smartuji.CartographicNavigation.ZoomControler;
import es.norvoro.geotec.smartuji.CartographicNavigation.asyncPositioningQR;
import es.norvoro.geotec.smartuji.CartographicNavigation.intersectBuildingTask;
import es.norvoro.geotec.smartuji.FavRecLists.AdapterFav;
import es.norvoro.geotec.smartuji.FavRecLists.AdapterHistory;
import es.norvoro.geotec.smartuji.gui.calcRouteDialog;
import es.norvoro.perception.indoornavigation.sensorslistener.DeviceSensorsListener;
import es.norvoro.perception.indoornavigation.wifireceivers.WifiReceiverLocalization;
import es.norvoro.smartuji.drawer.CustomDrawerAdapter;
import es.norvoro.smartuji.drawer.DrawerItem;
import es.norvoro.smartuji.optionsAct.AboutActivity;
import es.norvoro.smartuji.optionsAct.HelpActivity;
import es.norvoro.smartuji.optionsAct.PreferencesActivity;

import java.util.ArrayList;
import java.util.List;

public class SmartUJIBaseActivity extends CaptureMap {

	/**
	 * Request codes for launching the QR and AR apps; the values handled on return are the
	 * RESULT_* codes below.
	 */
	public static final int INTENT_QR_REQUEST = 100;
	public static final int INTENT_RA_REQUEST = 105;

	/**
	 * Matched in onActivityResult against resultCode, not requestCode, so any returning activity
	 * that sets one of these codes triggers its branch.
	 */
	public static final int RESULT_QR = 500;
	public static final int RESULT_AR = 505;
	public static final int RESULT_CLEARHIST = 510;

	/**
	 * True only after myLocation(true) has started the location display; routingButton uses it to
	 * take the route start from the GPS point, and setPositioningSystem uses it to preselect the
	 * GPS radio.
	 */
	boolean isEnableGPS = false ;
	
	/**
	 * Set when a QR office code is resolved and cleared once routingButton has used it to build a
	 * route, so one scan feeds one route.
	 */
	boolean isPositionByQR = false ;

	/**
	 * Computed once in onCreate by scanning installed packages; installing either app later is not
	 * seen until the activity is created again.
	 */
	boolean isQrInstalled = false ;
	boolean isRAInstalled = false ;

	/**
	 * Marks that a route has been requested and is being shown; set by every branch that starts a
	 * route calculation.
	 */
	Boolean _isRouteActive = false ;
	/**
	 * Counts GPS fixes that caused a zoom; the listener zooms only while it is 0, and each
	 * confirmation of the positioning dialog resets it so the next first fix zooms again.
	 */
	int intZoomGPS = 0 ;
	/**
	 * Pending-route flag: set when a route was asked for but no start position exists yet; the GPS
	 * listener or ipsOn finishes the route and clears it.
	 */
	Boolean _calcularRuta = false;
	/**
	 * Says which positioning system the pending route should use; the two are set as a pair from
	 * the dialog choice and never both true.
	 */
	Boolean _calcularRutaGPS = false;
	Boolean _calcularRutaIPS = false;
	/**
	 * Holds the most recent Interesting Points dialog; closeMenu, backMenu, showOptionChoosed and
	 * the key listener all look up views through this field rather than through their own
	 * argument.
	 */
	Dialog dialog;
	/**
	 * Holds the positioning-system dialog; its OK handler reads the radio buttons back through
	 * this field.
	 */
	Dialog positDialog;

	// Layers list
	String strLayers[] = new String[2];

	// ListView
	ListView listLong;
	/**
	 * Drawer entries in fixed order; SelectItem switches on the list position, so reordering this
	 * list changes what each tap does.
	 */
	List<DrawerItem> dataList;
	ListView mDrawerList;
	DrawerLayout mDrawerLayout;
	CustomDrawerAdapter adapter;

	/**
	 * The POI, routing and layer buttons, kept together so they can be locked as a group until the
	 * info layer has loaded.
	 */
	ImageButton buttons[] = new ImageButton[3];

	/**
	 * Dash-terminated layer names, for example "Nearby Facilities-Sports-"; sent to the AR app and
	 * parsed back by setConfigFromAr.
	 */
	String activeModes; // Storing the active modes selected

	/**
	 * Links the drawer to the action bar home icon; it must be synced in onPostCreate and told
	 * about configuration changes.
	 */
	ActionBarDrawerToggle mDrawerToggle ;

	// wifi
	boolean wasEnabled;

	// Compass
	Compass mCompass;

	/**
	 * Floor button controller; created in setButtons and passed into Mapa in setMap, so setButtons
	 * must run first.
	 */
	FloorSelection FButtons;

	// ZoomControler
	ZoomControler ZButtons;

	/**
	 * Resolves a scanned office code to a map position; it gets the map in setMap, before any QR
	 * result can arrive.
	 */
	asyncPositioningQR positionQR;

	/**
	 * Assigned each time myLocation runs; it is never read where isEnableGPS is true unless
	 * myLocation has assigned it first.
	 */
	LocationDisplayManager _locationService;

	Spinner _spinnerApps;

	/**
	 * Tests a long-pressed indoor point against the buildings; the last argument it receives is 0
	 * for a route end point and 1 for a start point.
	 */
	intersectBuildingTask intersectBuilding = new intersectBuildingTask();

	/**
	 * Sets up the screen in dependency order: content view before any findViewById, floor buttons
	 * and the route progress layout before the map that takes them, the map before the listeners
	 * that reference it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* Action bar overlaying the content, full screen window */
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// Window features and flags are set before setContentView, which Android requires for
		// requestWindowFeature to take effect.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// BugSense
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");

		// Setting the content of the activity
		setContentView(R.layout.activity_navigate);

		BugSenseHandler.startSession(this);

		// Recents and favourites lists
		setRecents();
		setFav();

		// User LogIn
		setLogInInfo();

		// set layout
		setButtons();
		setLayoutCalcRoute();

		// check app
		isQrInstalled = checkQRDependency();
		// Both app checks are cached here so launchQR and launchAR only read booleans instead of
		// scanning packages on every tap.
		isRAInstalled = checkRADependency();

		setMap();

		setListsToLibrary();

		// Starts indoor positioning support, including switching Wi-Fi on; onDestroy switches it
		// off and unregisters the sensor listener.
		setIndoor();

		setDrawer();

		setShortInfo();

		setLocationButton();

		// A single tap opens an info popup for what lies under the finger; a long press offers to
		// use the point as a route start or end.
		map.setTapListener(new OnSingleTapListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public void onSingleTap(float x, float y) {
				showPopup(x, y);
			}
		});

		map.setLongPressListener(new OnLongPressListener() {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean onLongPress(float x, float y) {
				showActionPointMenu(x, y);
				return false;
			}
		});

		// This listener is where the buttons are unlocked and the intent parameters are applied,
		// once the info layer has loaded.
		map.getMap().setOnStatusChangedListener(mapStatus);

	}

	/**
	 * True only when the launching intent carries neither extra that applyParameters acts on,
	 * "modesFromAR" or "location".
	 */
	private boolean isFirstLauncher() {
		return !(getIntent().hasExtra("modesFromAR") || getIntent().hasExtra(
				"location"));
	}

	/**
	 * Builds the floor controller first, since setMap needs it, then wires the toggle and routing
	 * buttons and locks the three main buttons until the map's info layer is ready.
	 */
	private void setButtons() {

		setFloorButtons();
		setSPoiToggleButton();

		// POIbutton
		ImageButton togglePOIs = (ImageButton) findViewById(R.id.POIbutton);
		// Starts selected to match the general info layer being shown, so the first tap of the
		// toggle hides it.
		togglePOIs.setSelected(true);

		// See Path Button
		ImageButton seePathButton = (ImageButton) findViewById(R.id.btn_seePath);

		// Routing Button
		ImageButton routingButton = (ImageButton) findViewById(R.id.RoutingButton);

		ImageButton layersButton = (ImageButton) findViewById(R.id.LayerButton);

		routingButton.setOnClickListener(routing);
		seePathButton.setOnClickListener(seePathRoute);

		buttons[0] = togglePOIs;
		buttons[1] = routingButton;
		buttons[2] = layersButton;

		// Unlocked by mapStatus on the info layer's LAYER_LOADED event; taps before then cannot
		// act on layers that are not there yet.
		lockButtons(buttons);

		ImageButton btnPOIMode = (ImageButton) findViewById(R.id.btnPOIMode);

		// Compass
		LinearLayout compassLay = (LinearLayout) findViewById(R.id.layoutcompass);
		setLayout(compassLay);

		// Location
		ImageButton locBtn = (ImageButton) findViewById(R.id.LocationButton);

		btnPOIMode.setOnClickListener(launchAR);

		// All five buttons go to the superclass together, including the AR and location buttons
		// that are never locked here.
		ImageButton btns[] = { buttons[0], buttons[1], buttons[2], btnPOIMode,
				locBtn };
		setAllbuttons(btns);
	}

	/**
	 * Applies what the launching intent asked for: an AR return restores layer modes and possibly
	 * a route, and a QR return sets the user's position from an office code. It runs from
	 * mapStatus because both need the info layer loaded.
	 */
	private void applyParameters() {

		Intent intentExt = getIntent();

		Bundle extras = getIntent().getExtras();

		Log.d("applyParameters", "entra");

		// An AR launch sends the modes string and four coordinate strings; the coordinates are
		// parsed as floats only when a route is to be drawn.
		if (intentExt.hasExtra("modesFromAR")) { // Busqueda
			Log.d("applyParameters", "parameters from AR -> CHILD");
			activeModes = extras.getString("modesFromAR");

			String startingPointX = extras.getString("startingPointX");
			String startingPointY = extras.getString("startingPointY");
			String endingPointX = extras.getString("endingPointX");
			String endingPointY = extras.getString("endingPointY");

			Log.d("MODES POI", activeModes);
			Log.d("POINTS Base", "sX " + startingPointX + " sY "
					+ startingPointY + " eX " + endingPointX + " eY "
					+ endingPointY);

			setConfigFromAr(activeModes);

			// An empty starting X means the AR app had no route, so any route on the map is
			// removed and the see-path button is turned off and disabled.
			if (!startingPointX.equals("")) {
				setRouteFromAR(startingPointX, startingPointY, endingPointX,
						endingPointY);
			} else {
				setSelectedSeeRoute(false);
				setEnabledSeeRoute(false);
				map.removeRoute();
			}
		} else {

			if (intentExt.hasExtra("location")) { // QR
				Log.d("applyParameters", "parameters from QR -> CHILD");

				if (extras.isEmpty()) {
					Log.d("QRFinish", "empty");
				} else {
					// "none" means the scanner returned no location; any other value is treated as
					// an office code.
					if (!extras.getString("location").equals("none")) {
						getPositionByOfficeQR(extras.getString("location"));
						Log.d("QRFinish", extras.getString("location"));
					}
				}
			} else {
				// NO AR PARAMETERS (QR + RA)
				Log.d("applyParameters", "NO parameters from AR");
			}
		}

	}

	/**
	 * With any extras present, fetches the signed-in user's data in the background using the
	 * "userId" extra.
	 */
	private void setLogInInfo() {
		Bundle logInInfo = getIntent().getExtras();
		if (!logInInfo.isEmpty()) {
			new GetSmartUserTask(logInInfo.getString("userId"), this)
					.execute();
		}
	}

	/**
	 * Hands the four tab items to the superclass; it reads _menu, so it is called only after
	 * onCreateOptionsMenu has stored the menu.
	 */
	private void setMenuToLibrary() {

		MenuItem iMap = _menu.findItem(R.id.map);
		MenuItem iFav = _menu.findItem(R.id.favorites);
		MenuItem iRec = _menu.findItem(R.id.recents);
		MenuItem iFind = _menu.findItem(R.id.search);

		setMenuMap(iMap, iFav, iRec, iFind);
	}

	private void setListsToLibrary() {

		ListView RecentsLayout = (ListView) findViewById(R.id.listRecents);
		ListView FavLayout = (ListView) findViewById(R.id.listFavorites);

		setLists(RecentsLayout, FavLayout);

	}

	/**
	 * Chooses tile layers to suit the screen, builds the Mapa wrapper with the floor bar and route
	 * progress layout, and hooks up the compass, pinch handling and QR positioning.
	 */
	private void setMap() {

		// SurfaceView
		LinearLayout llFloorSelection = (LinearLayout) findViewById(R.id.FloorBar);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		String buildLayers[], infoLayers[];
		buildLayers = getResources().getStringArray(R.array.layerBuilding);
		infoLayers = getResources().getStringArray(R.array.layerServices);

		// Cast to float before dividing; with ints, 800 / 480 would give 1 and the 1.7 test below
		// would always pass.
		float aspectRatio = (float) metrics.heightPixels / metrics.widthPixels;
		strLayers[0] = buildLayers[0];
		strLayers[1] = infoLayers[0];
		// Worked example: 480x800 at density 1.5 gives ratio 1.667, so index 1 of both arrays is
		// used; 720x1280 at density 2.0 fails the density test and keeps index 0.
		if (metrics.scaledDensity <= 1.5 && aspectRatio < 1.7) { // Adapt the
																	// tilemap
																	// to the
																	// device
																	// where is
																	// running
			strLayers[0] = buildLayers[1];
			strLayers[1] = infoLayers[1];
		}
		// Mapa receives FButtons and layoutCalcRoute, which is why setButtons and
		// setLayoutCalcRoute run before setMap in onCreate.
		map = new Mapa((MapView) findViewById(R.id.map),
				getApplicationContext(), FButtons, llFloorSelection,
				layoutCalcRoute, strLayers);

		// Capturando la escala
		map.setScaleListener();
		map.getMap().setAllowRotationByPinch(true);
		map.getMap().enableWrapAround(true);

		// Compass
		mCompass = new Compass(this, null, map.getMap());
		// The compass sits in its own layout; tapping that layout resets the rotation through
		// compassListener.
		LinearLayout l = (LinearLayout) findViewById(R.id.layoutcompass);
		l.addView(mCompass);
		l.setOnClickListener(compassListener);

		map.setScaleListener();

		setEnabledSeeRoute(false);

		// The building test needs the map to convert points and read layers, so it is given the
		// map as soon as the map exists.
		intersectBuilding.setMap(map);

		// Starts at the map's initial extent; a GPS fix later zooms to the user once.
		map.zoomToMap();

		// Setting the lastMode displayed when launched (Nearby Facilities by
		// default)
		activeModes = "Nearby Facilities-";

		// Pinch listener
		map.getMap().setOnPinchListener(new OnPinchListener() {

			private static final long serialVersionUID = 1L;

			@Override
			public void prePointersUp(float x1, float y1, float x2,
					float y2, double factor) {
			}

			@Override
			public void prePointersMove(float x1, float y1, float x2,
					float y2, double factor) {
			}

			@Override
			public void prePointersDown(float x1, float y1, float x2,
					float y2, double factor) {
			}

			@Override
			public void postPointersUp(float x1, float y1, float x2,
					float y2, double factor) {
			}

			@Override
			public void postPointersMove(float x1, float y1, float x2,
					float y2, double factor) {
				// Rotating the map by pinch only updates the compass and the user's heading marker
				// while the pointers move, which keeps both in step with the view.
				mCompass.setRotationAngle(map.getMap().getRotationAngle());
				map.setAzimuthUserPoint();
			}

			@Override
			public void postPointersDown(float x1, float y1, float x2,
					float y2, double factor) {
			}
		});

		positionQR = new asyncPositioningQR();
		positionQR.setMap(map);
		// Registers this activity with the map so map code can call back into it.
		setActivityOnMap();
	}

	/**
	 * Logs every map status event; only the info layer's LAYER_LOADED event unlocks the buttons
	 * and applies intent parameters. Sources are compared by identity with the map and its info
	 * layer.
	 */
	private OnStatusChangedListener mapStatus = new OnStatusChangedListener() {
		private static final long serialVersionUID = 1L;

		public void onStatusChanged(Object source, STATUS status) {
			Log.i("STATUS MAP 1", "status:" + status.toString());
			Log.i("STATUS MAP 1", "SOURCE:" + source.toString());

			if (STATUS.INITIALIZED == status && source == map.getMap()) {

				Log.i("STATUS MAP 2", "status:" + status.toString());
				Log.i("STATUS MAP 2", "SOURCE:" + source.toString());
			}

			if (STATUS.LAYER_LOADED == status
					&& source == map.getInfoLayer()) {

				Log.i("STATUS MAP 3", "status:" + status.toString());
				Log.i("STATUS MAP 3", "SOURCE:" + source.toString());
				unLockButtons(buttons);

				applyParameters();
			}

		}
	};

	/**
	 * Opens the QR scanner app by its launch intent with CLEAR_TOP; without the app a toast is
	 * shown instead.
	 */
	public void launchQR() {

		if (isQrInstalled) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					"es.norvoro.perception.ar");

			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}

		} else {
			Toast.makeText(getApplicationContext(), "No esta instalada",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns true on an exact package-name match while walking the list of installed
	 * applications, and false if none matches.
	 */
	private boolean checkQRDependency() {
		List<ApplicationInfo> packages;
		PackageManager pm;
		// get a list of installed apps.
		pm = getPackageManager();
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals("es.norvoro.perception.ar"))
				return true;
		}
		return false;
	}

	/**
	 * Same scan as checkQRDependency, for the AR app's package.
	 */
	private boolean checkRADependency() {
		List<ApplicationInfo> packages;
		PackageManager pm;
		// get a list of installed apps.
		pm = getPackageManager();
		packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals("com.metaio.SmartUjiAR"))
				return true;
		}
		return false;
	}

	/**
	 * Any code other than "error" goes to positionQR, and the flag tells the next routing request
	 * that a QR-based start position is available.
	 */
	public void getPositionByOfficeQR(String coded_office) {

		Log.i("QR return", coded_office);

		if (!coded_office.equals("error")) {
			positionQR.getPositionFromOffice(coded_office);
			isPositionByQR = true;
		}
	}

	/**
	 * Fills the superclass fields that indoor localization uses: the sensor listener, the Wi-Fi
	 * manager, a receiver created with sent-index 1, and the server host, port and two service
	 * paths.
	 */
	public void setIndoor() {
		mainContext = this;

		deviceSensors = new DeviceSensorsListener(this);
		myWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		indexLocSent = 1;
		receiverWifi = new WifiReceiverLocalization(myWifiManager, this,
				deviceSensors, indexLocSent);

		// The host comes from the "ips.host" system property and falls back to the given default
		// when that property is unset.
		IP = System.getProperty("ips.host", "203.0.113.10");
		port = 8080;
		servicePathFull = "IndoorNavigationWebServices/services/Localization/localizePositionB";
		servicePathPartial = "IndoorNavigationWebServices/services/Localization/localizePositionBPT";

		// Switches Wi-Fi on so that scans can run when indoor positioning is chosen.
		encenderWiFi();
	}

	/**
	 * Starts favourites as an empty list bound to its adapter; the list is uploaded on exit by
	 * postDataAndFinish and can be cleared by clearDataAndFinish.
	 */
	private void setFav() {

		// Se crea el arrayList según el layout
		favList = new ArrayList<>();

		// Instanciando los componentes con los que trabajaremos
		favListView = (ListView) findViewById(R.id.listFavorites);

		adapterFav = new AdapterFav(this, map, R.layout.items_fav, favList);
		favListView.setAdapter(adapterFav);

	}

	/**
	 * Same pattern as setFav, for the history list; it is uploaded to "/history" on exit.
	 */
	private void setRecents() {

		// Se crea el arrayList según el layout
		historyList = new ArrayList<>();

		// Instanciando los componentes con los que trabajaremos
		historyListView = (ListView) findViewById(R.id.listRecents);

		adapterHistory = new AdapterHistory(this, R.layout.items_recent,
				historyList);
		historyListView.setAdapter(adapterHistory);

	}

	/**
	 * Builds the drawer with a fixed order that SelectItem depends on: 0 user entry, 1 about, 2
	 * help, 3 preferences, 4 log out.
	 */
	private void setDrawer() {
		dataList = new ArrayList<DrawerItem>();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		dataList.add(buildLogInDrawer());
		dataList.add(new DrawerItem("Acerca de", R.drawable.trans));
		dataList.add(new DrawerItem("Ayuda", R.drawable.trans));
		dataList.add(new DrawerItem("Preferencias", R.drawable.trans));
		dataList.add(new DrawerItem("Log Out", R.drawable.trans));

		adapter = new CustomDrawerAdapter(this, R.layout.custom_drawer_item,
				dataList);

		mDrawerList.setAdapter(adapter);

		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

		// The open and close callbacks are left empty; the toggle is used only to drive the home
		// icon and open or close the drawer.
		mDrawerToggle = new ActionBarDrawerToggle(
				this, /* host Activity */
				mDrawerLayout, /* DrawerLayout object */
				R.drawable.options, /* nav drawer icon to replace 'Up' caret */
				R.string.drawer_open, /* "open drawer" description */
				R.string.drawer_close /* "close drawer" description */
		) {

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
			}

			/**
			 * Called when a drawer has settled in a completely open state.
			 */
			public void onDrawerOpened(View drawerView) {
			}
		};

		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// Home-as-up must be enabled for the toggle's icon to act as the drawer button.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		getActionBar().setIcon(R.drawable.trans);
		getActionBar().setLogo(R.drawable.trans);
	}

	/**
	 * Builds the user entry from the "name" and "profile_pic_url" extras; it returns null when the
	 * intent has no extras.
	 */
	private DrawerItem buildLogInDrawer() {
		Bundle logInInfo = getIntent().getExtras();
		return (!logInInfo.isEmpty()) ? new DrawerItem(logInInfo
				.getString("name"), 0, logInInfo.getString("profile_pic_url"))
				: null;
	}

	/**
	 * Wraps the progress layout that routing methods show while a route is being calculated.
	 */
	public void setLayoutCalcRoute() {

		RelativeLayout rel = (RelativeLayout) findViewById(R.id.rlPbCalcRoute);

		layoutCalcRoute = new calcRouteDialog(rel, this);
	}

	/**
	 * Passes the tapped position straight to SelectItem.
	 */
	private class DrawerItemClickListener implements
			ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position,
				long id) {
			SelectItem(position);
		}
	}

	/**
	 * Collects the short info popup's views and gives them to the superclass; the add-favourite,
	 * route and more-info listeners come from the superclass.
	 */
	public void setShortInfo() {

		LinearLayout shortInfoPopup = (LinearLayout) findViewById(R.id.shortInfoLayout);

		TextView tvShortInfo = (TextView) findViewById(R.id.tvInfoShort);
		ImageView ivShortFacType = (ImageView) findViewById(R.id.imgFacilityType);

		ImageButton ibFinderShort = (ImageButton) findViewById(R.id.btnFinderShortInfo);
		ImageButton routeShortInfo = (ImageButton) findViewById(R.id.btnRouteShortInfo);
		ImageButton moreInfoShortInfo = (ImageButton) findViewById(R.id.btnShortInfoMore);

		ImageButton btnFav = (ImageButton) findViewById(R.id.btnAddFavorites);
		btnFav.setOnClickListener(addFavouritesShortPopup);

		setShortInfo(shortInfoPopup, tvShortInfo, ivShortFacType,
				ibFinderShort, btnFav);
		routeShortInfo.setOnClickListener(rutaShortPopup);
		moreInfoShortInfo.setOnClickListener(moreInfoShortPopup);
	}

	/**
	 * Long-press menu whose item order follows R.array.actionsPoint: 0 sets the route end, 1 sets
	 * the start. Indoors the point takes the current floor and is also checked against the
	 * buildings; outdoors floor 0 is used.
	 */
	private void showActionPointMenu(final float x, final float y) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this,
				R.style.myDialogStyle);
		builder.setTitle(getResources().getString(R.string.longClickTit));
		builder.setItems(R.array.actionsPoint,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						int floor;

						switch (which) {

						case 0: // Routing Final Point
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.RutaPtoFin),
									Toast.LENGTH_SHORT).show();

							if (map.isInteriorVisible()) {

								floor = map.getCurrentFloor();
								map.insertEndPoint(x, y);
								Point pt = map.getMap().toMapPoint(
										new Point(x, y));
								intersectBuilding
										.intersectsWithABuilding(pt, floor, map
												.getMap().getSpatialReference(),
												0);
							} else {
								floor = 0;
								map.insertEndPoint(x, y, floor);
							}

							// Stores the destination so launchAR can send it; the facility id is
							// cleared because a tapped point has none, and launchAR then sends
							// "empty".
							pointToGoAR = map.getMap()
									.toMapPoint(new Point(x, y));
							objectIDToAR = "";

							// Called with false so that, without a start point, no toast or
							// positioning dialog interrupts; the route is built only if a start
							// point or an active positioning system is already there.
							routingButton(false);

							break;

						case 1: // Routing Departure Point
							Toast.makeText(getApplicationContext(),
									getResources().getString(R.string.RutaPtoIni),
									Toast.LENGTH_SHORT).show();

							if (map.isInteriorVisible()) {

								floor = map.getCurrentFloor();
								map.insertStartPoint(x, y);
								Point pt = map.getMap().toMapPoint(
										new Point(x, y));
								intersectBuilding
										.intersectsWithABuilding(pt, floor, map
												.getMap().getSpatialReference(),
												1);
							} else {
								floor = 0;
								map.insertStartPoint(x, y, floor);
							}

							routingButton(false);
							break;

						default:
							break;
						}
					}

				});

		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Hides any short info, then, if the map has loaded, shows one of three popups: facilities
	 * near the tap when facility layers and InfoLayers are visible, otherwise a building popup
	 * outdoors or an interior popup on the current floor.
	 */
	public void showPopup(float x, float y) {

		int dist;
		setVisibilityShortInfoPopup(false);

		// A new Popups helper is created on every tap, so no popup state carries over from the
		// previous tap.
		_popups = new Popups(getApplicationContext(), this);
		Point pt = map.getMap().toMapPoint(new Point(x, y));
		SpatialReference sr = map.getSpatialReference();

		if (map.getMap().isLoaded()) {

			if (map.isAnyFacilityVisible()
					&& map.isILayerVisible("InfoLayers")) {

				int floor = 0;
				if (map.isInteriorVisible()) {
					floor = map.getCurrentFloor();
				}

				if (map.getMap().getScale() < 2257
						&& map.getMap().getScale() >= 1128) {
				}
				// Search radius in the units of the map's spatial reference: scale 800 gives 3,
				// scale 5000 gives 10, so zoomed-in taps search a tighter area.
				if (map.getMap().getScale() < 1128) {
					dist = 3;
				} else {
					dist = 10;
				}

				// Buscamos en un buffer de tamaño 'dist','dist' en el punto (x,
				// y)
				Polygon pol = GeometryEngine.buffer(pt, sr, dist, null);
				_popups.showPopupInfo(pt, pol, sr, map.isInteriorVisible(),
						floor);
			} else if (!map.isInteriorVisible()) {
				_popups.showPopupBuilding(pt, sr);
			} else {
				_popups.showPopupInterior(pt, sr, map.getCurrentFloor());
			}
		}
	}

	/**
	 * Keeps the button's selected state and the general info layer's visibility in step; each tap
	 * flips both.
	 */
	private void setSPoiToggleButton() {
		final ImageButton poiToggle = (ImageButton) findViewById(R.id.POIbutton);

		poiToggle.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				if (poiToggle.isSelected() == true) {
					poiToggle.setSelected(false);
					map.setVisibleInfoGeneral(false);
				} else {
					poiToggle.setSelected(true);
					map.setVisibleInfoGeneral(true);
				}
			}
		});
	}

	/**
	 * The eight ids run from the S floor to floor 6 and pair by index with floorListeners, which
	 * select floors -1 to 6; both arrays must keep the same order.
	 */
	private void setFloorButtons() {

		int fIdentifiers[] = { R.id.FloorSButton, R.id.Floor0Button,
				R.id.Floor1Button, R.id.Floor2Button, R.id.Floor3Button,
				R.id.Floor4Button, R.id.Floor5Button, R.id.Floor6Button };

		Drawable dr = getResources().getDrawable(R.drawable.user_floor);
		Drawable drtr = getResources().getDrawable(R.drawable.trans);

		// Instantiating de FloorSelection class
		FButtons = new FloorSelection(this, map, fIdentifiers, floorListeners,
				dr, drtr);

		LinearLayout llFloorSelection = (LinearLayout) findViewById(R.id.FloorBar);
		// The floor bar starts hidden.
		llFloorSelection.setVisibility(View.INVISIBLE);
	}

	/**
	 * Flips the route and both end markers together with the see-path button's selected state,
	 * which launchAR also reads.
	 */
	private void seePathButton() {
		if (isSelectedSeePath()) {
			map.setVisibleRoute(false);
			map.setVisibleEndPoint(false);
			map.setVisibleStartPoint(false);
			setSelectedSeeRoute(false);
		} else {
			setSelectedSeeRoute(true);
			map.setVisibleRoute(true);
			map.setVisibleEndPoint(true);
			map.setVisibleStartPoint(true);
		}

	}

	/**
	 * Starts a route only when an end point exists. The start comes, in order, from a placed start
	 * point, a QR position, a GPS fix or indoor positioning; if none is available and the call
	 * came from the button, the route is marked pending and the positioning dialog opens.
	 */
	protected void routingButton(boolean formButton) {

		if (map.hasFinalPoint()) {

			if (map.hasInitialPoint()) {
				map.setVisibleRoute(true);
				map.setVisibleEndPoint(true);
				map.setVisibleStartPoint(true);
				map.calcRoute();
				layoutCalcRoute.setVisibleProgBarLayout();
				// Buttons stay locked while the route is calculated; the progress layout is shown
				// in the same step.
				lockAllButtons();
				setEnabledSeeRoute(true);
				setSelectedSeeRoute(true);
				_calcularRuta = false;
				_isRouteActive = true;
				map.activeDesactiveRoutes(true);
			} else {
				// Only a button press opens the dialog; a long-press call with no positioning
				// simply does nothing further.
				if (!isEnableGPS && !isEnableIPS && !isPositionByQR
						&& formButton) {

					Log.e("No estan habilitados ni GPS ni", " IPS");

					_calcularRuta = true;
					setPositioningSystem();
				} else {
					// A QR position is used only on a button press, and the flag is cleared
					// afterwards so the next route does not reuse a stale scan.
					if (isPositionByQR && formButton) {
						map.setVisibleRoute(true);
						map.setVisibleEndPoint(true);
						map.setVisibleStartPoint(true);
						map.calcRouteIPS();
						layoutCalcRoute.setVisibleProgBarLayout();
						lockAllButtons();
						setEnabledSeeRoute(true);
						setSelectedSeeRoute(true);
						_calcularRuta = false;
						_isRouteActive = true;
						map.activeDesactiveRoutes(true);

						isPositionByQR = false;
					} else {
						// _locationService is assigned before isEnableGPS becomes true, so the
						// null check here only asks whether a fix exists yet.
						if (isEnableGPS && _locationService.getPoint() == null) {
							// No GPS fix yet: the GPS listener computes the route at the first fix.
							_calcularRuta = true;
						} else if (isEnableGPS) {
							Log.e("Esta enable el ", "GPS");

							// The GPS start is placed on floor 0, the same floor used for outdoor
							// points.
							map.insertStartGPS(_locationService.getPoint()
									.getX(), _locationService.getPoint().getY(),
									0);

							map.setVisibleRoute(true);
							map.setVisibleEndPoint(true);
							map.setVisibleStartPoint(true);
							map.calcRouteGPS();

							layoutCalcRoute.setVisibleProgBarLayout();
							lockAllButtons();
							setEnabledSeeRoute(true);
							setSelectedSeeRoute(true);
							_isRouteActive = true;
							_calcularRuta = false;

							map.activeDesactiveRoutes(true);

						} else { // IPS
							if (isEnableIPS) {
								Log.e("Esta enable el ", "IPS");

								map.setVisibleRoute(true);
								map.setVisibleEndPoint(true);
								map.setVisibleStartPoint(true);
								map.calcRouteIPS();
								layoutCalcRoute.setVisibleProgBarLayout();
								lockAllButtons();
								setEnabledSeeRoute(true);
								setSelectedSeeRoute(true);
								_calcularRuta = false;
								_isRouteActive = true;

								map.activeDesactiveRoutes(true);
							}
						}
					}
				}
			}
		} else if (formButton) {
			Toast.makeText(getApplicationContext(),
					getResources().getString(R.string.RutaNeedFirstPto),
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Plain setter for the active-route flag; ipsOff uses it to clear that flag when indoor
	 * positioning stops.
	 */
	public void setRouteActive(boolean b) {
		_isRouteActive = b;
	}

	/**
	 * These helpers look the button up on each call, so the button itself holds the state; the
	 * see-path button's selected and enabled states record whether a route is shown.
	 */
	public void setEnableRouteButton(boolean enabled) {
		ImageButton routingB = (ImageButton) findViewById(R.id.RoutingButton);
		routingB.setEnabled(enabled);
	}

	public void setSelectedRoutingBtn(boolean b) {
		ImageButton btnRoute = (ImageButton) findViewById(R.id.RoutingButton);
		btnRoute.setSelected(b);
	}

	public boolean isSelectedSeePath() {
		ImageButton btnSeePath = (ImageButton) findViewById(R.id.btn_seePath);
		return btnSeePath.isSelected();
	}

	public void setSelectedSeeRoute(boolean selected) {
		ImageButton btnSeePath = (ImageButton) findViewById(R.id.btn_seePath);
		btnSeePath.setSelected(selected);
	}

	public void setEnabledSeeRoute(boolean clickable) {
		ImageButton btnSeePath = (ImageButton) findViewById(R.id.btn_seePath);
		btnSeePath.setEnabled(clickable);
	}

	public boolean isEnabledSeeRoute() {
		ImageButton btnSeePath = (ImageButton) findViewById(R.id.btn_seePath);
		return btnSeePath.isEnabled();
	}

	// View.OnClickListeners
	private OnClickListener compassListener = new OnClickListener() {
		// Resets both the map and the compass to 0 degrees so the map returns to north-up.
		public void onClick(View v) {
			map.getMap().setRotationAngle(0.0);
			mCompass.setRotationAngle(0.0);
		}
	};

	private OnClickListener seePathRoute = new OnClickListener() {
		public void onClick(View v) {
			seePathButton();
		}
	};

	private OnClickListener routing = new OnClickListener() {
		public void onClick(View v) {
			routingButton(true);
		}
	};

	/**
	 * Lets other code move the floor bar selection to a given floor.
	 */
	public void selectCurrentFloor(int floor) {
		FButtons.selectFloor(map, floor);
	}

	/**
	 * Built as a field initializer, so it exists before onCreate passes it to FloorSelection;
	 * entry i selects floor i - 1.
	 */
	private OnClickListener[] floorListeners = {

			new OnClickListener() {
				public void onClick(View v) {
					FButtons.selectFloor(map, -1);
				}
			}, new OnClickListener() {
				public void onClick(View v) {
					FButtons.selectFloor(map, 0);
				}
			}, new OnClickListener() {
				public void onClick(View v) {
					FButtons.selectFloor(map, 1);
				}
			}, new OnClickListener() {
				public void onClick(View v) {
					FButtons.selectFloor(map, 2);
				}
			}, new OnClickListener() {
				public void onClick(View v) {
					FButtons.selectFloor(map, 3);
				}
			}, new OnClickListener() {
				public void onClick(View v) {
					FButtons.selectFloor(map, 4);
				}
			}, new OnClickListener() {
				public void onClick(View v) {
					FButtons.selectFloor(map, 5);
				}
			}, new OnClickListener() {
				public void onClick(View v) {
					FButtons.selectFloor(map, 6);
				}
			} };

	/**
	 * The location button only opens the positioning dialog; the choice takes effect when OK is
	 * pressed.
	 */
	private OnClickListener location = new OnClickListener() {
		public void onClick(View v) {

			setPositioningSystem();
		}
	};

	/**
	 * Builds the positioning dialog anew on each call and preselects the radio from current state,
	 * with GPS checked before indoor. On OK, the chosen system is started and the other stopped,
	 * with the pending-route flags set so the started system can finish a waiting route.
	 */
	private void setPositioningSystem() {

		positDialog = new Dialog(this, R.style.DialogTheme);
		positDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		positDialog.setContentView(R.layout.possystemselector);

		ColorDrawable dialogColor = new ColorDrawable(Color.BLACK);
		// Alpha 210 of 255 makes the black backdrop about 82 percent opaque, the same backdrop as
		// the layer dialog.
		dialogColor.setAlpha(210);
		positDialog.getWindow().setBackgroundDrawable(dialogColor);

		RadioButton rbGPS = (RadioButton) positDialog.findViewById(R.id.rbGPS);
		RadioButton rbIPS = (RadioButton) positDialog
				.findViewById(R.id.rbIndoorPS);
		RadioButton rbNoPS = (RadioButton) positDialog
				.findViewById(R.id.rbNoPS);

		if (isEnableGPS) {

			rbGPS.setChecked(true);
			rbIPS.setChecked(false);
			rbNoPS.setChecked(false);
		} else if (isEnableIPS) {

			rbGPS.setChecked(false);
			rbIPS.setChecked(true);
			rbNoPS.setChecked(false);
		} else {
			rbGPS.setChecked(false);
			rbIPS.setChecked(false);
			rbNoPS.setChecked(true);
		}

		Button btnOk = (Button) positDialog.findViewById(R.id.btnOkLayers);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				RadioButton rbGPS = (RadioButton) positDialog
						.findViewById(R.id.rbGPS);
				RadioButton rbIPS = (RadioButton) positDialog
						.findViewById(R.id.rbIndoorPS);

				if (rbGPS.isChecked()) {
					_calcularRutaGPS = true;
					_calcularRutaIPS = false;
					myLocation(true);
					intZoomGPS = 0;
					ipsOff();
				} else if (rbIPS.isChecked()) {
					_calcularRutaGPS = false;
					_calcularRutaIPS = true;
					// The flags are set before ipsOn because ipsOn reads them to decide whether to
					// start the pending route.
					ipsOn();
					intZoomGPS = 0;
					myLocation(false);
				} else {
					myLocation(false);
					_calcularRutaGPS = false;
					_calcularRutaIPS = false;
					intZoomGPS = 0;
					ipsOff();
					// With no positioning chosen, the user marker is removed; a pending route
					// cannot start, so the toast tells the user and _calcularRuta stays set.
					map.deleteUserLocation();

					if (_calcularRuta) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.PositErrorDisable),
								Toast.LENGTH_SHORT).show();
					}
				}

				positDialog.dismiss();
			}
		});

		positDialog.show();

	}

	/**
	 * Starts indoor positioning. When a route is pending for indoor use, setRouteAct(true)
	 * requests it and the route UI is put in calculating state; both flags are cleared either way.
	 * GPS is stopped so only one system feeds the user position.
	 */
	private void ipsOn() {
		if (_calcularRuta && _calcularRutaIPS) {
			Log.e("Va a Calcular ruta IPS", "true");
			setRouteAct(true);
			layoutCalcRoute.setVisibleProgBarLayout();
			lockAllButtons();
			setEnabledSeeRoute(true);
			setSelectedSeeRoute(true);
			_isRouteActive = true;
			_calcularRuta = false;
			_calcularRutaIPS = false;
		} else {
			Log.e("No calcular la ruta IPS", "");
			setRouteAct(false);
			_calcularRuta = false;
			_calcularRutaIPS = false;
		}

		map.activeInteriorLocation();
		receiverWifi.startFirstScan();
		myLocation(false);
		
		// Set last, after the interior location and the first Wi-Fi scan have started.
		isEnableIPS = true;
	}

	/**
	 * Clears indoor state on the map as well as the flags, so switching to GPS or to none leaves
	 * no indoor marker or counters behind.
	 */
	private void ipsOff() {
		isEnableIPS = false;
		setRouteActive(false);
		map.removeInteriorLocation();
		map.cleanButtonsIPS();
		map.setZeroContIndoorPos();
	}

	/**
	 * Configures and starts the location display on every call; with true it installs a listener
	 * and marks GPS on, with false it marks GPS off and stops the display.
	 */
	public void myLocation(boolean b) {

		PictureMarkerSymbol userLocationSymb = new PictureMarkerSymbol(
				map.getMap().getContext(), getApplicationContext()
						.getResources().getDrawable(
								R.drawable.icon_map_userpos2));

		_locationService = map.getLocationService();
		_locationService.setAutoPanMode(AutoPanMode.OFF);
		_locationService.setAccuracyCircleOn(true);
		_locationService.setAllowNetworkLocation(true);

		// Each symbol setter is wrapped on its own so that a failure in one still lets the others
		// be applied.
		try {
			_locationService.setHeadingSymbol(userLocationSymb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			_locationService.setCourseSymbol(userLocationSymb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			_locationService.setDefaultSymbol(userLocationSymb);
		} catch (Exception e) {
			e.printStackTrace();
		}
		_locationService.setOpacity(2.5f);

		_locationService.start();

		if (b) {
			isEnableGPS = true;
			_locationService.setLocationListener(new LocationListener() {

				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.gpsAbl), Toast.LENGTH_SHORT).show();
				}

				public void onProviderDisabled(String provider) {
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.gpsDisabl), Toast.LENGTH_SHORT).show();
					
				}

				@Override
				public void onLocationChanged(Location location) {

					// The listener reads the display manager's point rather than the Location
					// argument, the same source routingButton uses for the GPS start.
					Point point = _locationService.getPoint();

					map.insertUserLocation(point.getX(), point.getY(), 0);

					// Until a route exists, the first fix completes a pending GPS route and zooms
					// once to scale 6000; after a route is calculated, fixes only log their
					// accuracy.
					if (!map.isRouteCalculated()) {
						if (_calcularRuta) {
							if (_calcularRutaGPS) {

								map.insertUserLocation(point.getX(),
										point.getY(), 0);
								map.insertStartGPS(point.getX(), point.getY(), 0);

								map.setVisibleRoute(true);
								map.setVisibleEndPoint(true);
								map.setVisibleStartPoint(true);
								map.calcRouteGPS();

								layoutCalcRoute.setVisibleProgBarLayout();
								lockAllButtons();
								setSelectedRoutingBtn(true);

								map.activeDesactiveRoutes(true);
								_isRouteActive = true;
								_calcularRuta = false;
								_calcularRutaGPS = false;
							}
						}
						// intZoomGPS stops later fixes from zooming again, so the user can pan
						// away freely.
						if (intZoomGPS == 0) {

							map.zoomToScale(point, 6000);
							intZoomGPS++;
						}
					} else {
						Log.e("Accuracy ", String.valueOf(_locationService
								.getLocation().getAccuracy()));
					}
				}
			});
		} else {

			isEnableGPS = false;
			_locationService.stop();
		}
	}

	public void setLocationButton() {
		ImageButton locB = (ImageButton) findViewById(R.id.LocationButton);

		locB.setOnClickListener(location);
	}

	// View.OnClickListener interesting POI dialog
	private OnClickListener closeMenu = new OnClickListener() {

		// Rebuilds activeModes and layer visibility from the dialog's three menus. A row counts as
		// chosen when its background is the selected drawable; for example, choosing Business and
		// Sports gives "Business-Sports-".
		public void onClick(View v) {
			// Re setting the activeModes
			String modes = "";
			boolean allFac = false, allMob = false;

			LinearLayout menu = (LinearLayout) dialog
					.findViewById(R.id.infomenu);
			int size = menu.getChildCount();

			for (int i = 0; i < size; i++) {
				LinearLayout option = (LinearLayout) menu.getChildAt(i);
				TextView optionText = (TextView) option.getChildAt(1);
				String value = (String) optionText.getText();

				// Selection is stored only as the row background, so comparing drawable constant
				// states is how the chosen state is read back.
				if (option
						.getBackground()
						.getConstantState()
						.equals(getResources()
								.getDrawable(R.drawable.translineselected)
								.getConstantState())) {

					map.setIVisibleLayer(value, true);
					modes += value + "-";
				} else
					if (value.equals("Containers")) {
					map.setIVisibleLayer(value, false);
				}
			}

			menu = (LinearLayout) dialog.findViewById(R.id.infomenuFacilities);
			size = menu.getChildCount();

			for (int i = 0; i < size; i++) {
				LinearLayout option = (LinearLayout) menu.getChildAt(i);
				TextView optionText = (TextView) option.getChildAt(1);
				String value = (String) optionText.getText();

				if (option
						.getBackground()
						.getConstantState()
						.equals(getResources()
								.getDrawable(R.drawable.translineselected)
								.getConstantState())) {
					if (value.equals("All Facilities")) {
						Log.e("Layers All Facility ON ", value);
						map.setVisibleAllFacilities(true);
						// An "All" choice is recorded under its Nearby name, which setConfigFromAr
						// turns back into the all-layers call.
						value = "Nearby Facilities";
						allFac = true;
					} else {
						Log.e("Layers Facility ON", value);
						map.setIVisibleLayer(value, true);
					}
					modes += value + "-";

				} else {
					if (value.equals("All Facilities")) {
						Log.e("Layers All Facility OFF", value);
						map.setVisibleAllFacilities(false);
					} else {
						// Once "All Facilities" has been applied, later unselected rows in the
						// loop leave their layers visible instead of hiding what it showed.
						if (!allFac) {
							Log.e("Layers Facility OFF ", value);
							map.setIVisibleLayer(value, false);
						}
					}
				}
			}

			menu = (LinearLayout) dialog.findViewById(R.id.infomenuMobility);
			size = menu.getChildCount();

			for (int i = 0; i < size; i++) {
				LinearLayout option = (LinearLayout) menu.getChildAt(i);
				TextView optionText = (TextView) option.getChildAt(1);
				String value = (String) optionText.getText();

				if (option
						.getBackground()
						.getConstantState()
						.equals(getResources()
								.getDrawable(R.drawable.translineselected)
								.getConstantState())) {

					if (value.equals("All Mobility")) {
						Log.e("Layers All Mobility ON ", value);
						map.setVisibleAllMobility(true);
						value = "Nearby Mobility";
						allMob = true;
					} else {
						Log.e("Layers Mobility ON", value);
						map.setIVisibleLayer(value, true);
					}
					modes += value + "-";
				} else {
					if (value.equals("All Mobility")) {
						Log.e("Layers All Mobility OFF", value);
						map.setVisibleAllMobility(false);
					} else {
						if (!allMob) {
							Log.e("Layers Mobility OFF", value);
							map.setIVisibleLayer(value, false);
						}
					}

				}
			}

			// Only replaced once all three menus have been read, so a partial string is never left
			// behind.
			activeModes = modes;

			dialog.dismiss();
		}
	};

	// View.OnClickListener interesting POI dialog
	private OnClickListener backMenu = new OnClickListener() {

		// The facilities back button is told apart by id; any other caller is treated as the
		// mobility back button. Either way the submenu is hidden and the main menu shown again.
		public void onClick(View v) {

			int id = v.getId(); // Back button

			ImageButton backBtnfacilities = (ImageButton) dialog
					.findViewById(R.id.backdialogFacilities);

			if (id == backBtnfacilities.getId()) {
				FrameLayout headerOff = (FrameLayout) dialog
						.findViewById(R.id.infobarFacilities);
				headerOff.setVisibility(View.INVISIBLE);

				ScrollView bodyOff = (ScrollView) dialog
						.findViewById(R.id.scrollViewFacilities);
				bodyOff.setVisibility(View.INVISIBLE);

			} else {
				FrameLayout headerOff = (FrameLayout) dialog
						.findViewById(R.id.infobarMobility);
				headerOff.setVisibility(View.INVISIBLE);

				ScrollView bodyOff = (ScrollView) dialog
						.findViewById(R.id.scrollViewMobility);
				bodyOff.setVisibility(View.INVISIBLE);

			}

			FrameLayout headerOn = (FrameLayout) dialog
					.findViewById(R.id.infobar);
			headerOn.setVisibility(View.VISIBLE);

			ScrollView bodyOn = (ScrollView) dialog
					.findViewById(R.id.scrollViewPoints);
			bodyOn.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Handles taps on option rows. "Facilities" and "Mobility" open their submenus; any other row
	 * toggles its selected background. Choosing an "All" row clears the rest of its submenu, and
	 * choosing a single row clears the submenu's first row.
	 */
	private OnClickListener showOptionChoosed = new OnClickListener() {

		@Override
		public void onClick(View v) {

			int id = v.getId();
			LinearLayout option = (LinearLayout) dialog.findViewById(id);
			TextView optionText = (TextView) option.getChildAt(1);
			String value = (String) optionText.getText();

			if (value.equals("Facilities") || value.equals("Mobility")) {

				FrameLayout headerOff = (FrameLayout) dialog
						.findViewById(R.id.infobar);
				headerOff.setVisibility(View.INVISIBLE);
				ScrollView bodyOff = (ScrollView) dialog
						.findViewById(R.id.scrollViewPoints);
				bodyOff.setVisibility(View.INVISIBLE);

				if (value.equals("Facilities")) {
					FrameLayout headerOn = (FrameLayout) dialog
							.findViewById(R.id.infobarFacilities);
					headerOn.setVisibility(View.VISIBLE);

					ScrollView bodyOn = (ScrollView) dialog
							.findViewById(R.id.scrollViewFacilities);
					bodyOn.setVisibility(View.VISIBLE);
				} else {
					FrameLayout headerOn = (FrameLayout) dialog
							.findViewById(R.id.infobarMobility);
					headerOn.setVisibility(View.VISIBLE);

					ScrollView bodyOn = (ScrollView) dialog
							.findViewById(R.id.scrollViewMobility);
					bodyOn.setVisibility(View.VISIBLE);
				}

			} else if (option.getBackground().getConstantState()
					.equals(getResources().getDrawable(R.drawable.transline)
							.getConstantState())) {

				if (!value.equals("All Facilities")
						&& !value.equals("All Mobility")) {

					option.setBackgroundResource(R.drawable.translineselected);

					// Only the visible submenu's first row is cleared, which keeps a single choice
					// and the "All" choice from being selected together.
					if (dialog.findViewById(R.id.scrollViewFacilities)
							.getVisibility() == View.VISIBLE) {

						LinearLayout infoMenuFacilities = (LinearLayout) dialog
								.findViewById(R.id.option1Facilities);

						infoMenuFacilities
								.setBackgroundResource(R.drawable.transline);

					} else {
						if (dialog.findViewById(R.id.scrollViewMobility)
								.getVisibility() == View.VISIBLE) {
							LinearLayout infoMenuMobility = (LinearLayout) dialog
									.findViewById(R.id.option1Mobility);

							infoMenuMobility
									.setBackgroundResource(R.drawable.transline);

						}
					}

				} else {
					LinearLayout infoMenuFacilities;

					if (value.equals("All Facilities")) {
						infoMenuFacilities = (LinearLayout) dialog
								.findViewById(R.id.infomenuFacilities);
						int sizeFacilities = infoMenuFacilities.getChildCount();
						for (int i = 0; i < sizeFacilities; i++) {
							LinearLayout optionFacilities = (LinearLayout) infoMenuFacilities
									.getChildAt(i);
							optionFacilities
									.setBackgroundResource(R.drawable.transline);
						}
					} else {
						LinearLayout infoMenuMobility = (LinearLayout) dialog
								.findViewById(R.id.infomenuMobility);
						int sizeMobility = infoMenuMobility.getChildCount();
						for (int i = 0; i < sizeMobility; i++) {
							LinearLayout optionMobility = (LinearLayout) infoMenuMobility
									.getChildAt(i);
							optionMobility
									.setBackgroundResource(R.drawable.transline);
						}
					}
					option.setBackgroundResource(R.drawable.translineselected);
				}
			} else {
				// A row that was already selected is set back to the plain background.
				option.setBackgroundResource(R.drawable.transline);
			}

		}

	};

	private OnClickListener launchAR = new OnClickListener() {
		public void onClick(View v) {
			launchAR();
		}

	};

	// View.OnClickListener interesting POI dialog
	public void onButtonInfoClick(View v) {
		// Builds the Interesting Points dialog afresh and marks each row selected when its layer
		// is visible now, so closeMenu reads back the current state if nothing is changed.
		dialog = new Dialog(this, R.style.DialogTheme);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.interestingpoints);

		TextView tvTitle = (TextView) dialog.findViewById(R.id.textView1);
		tvTitle.setText("Interesting Points");

		ColorDrawable dialogColor = new ColorDrawable(Color.BLACK);
		dialogColor.setAlpha(210);
		dialog.getWindow().setBackgroundDrawable(dialogColor);

		ImageButton closeBtn = (ImageButton) dialog
				.findViewById(R.id.closedialog);
		closeBtn.setOnClickListener(closeMenu);

		ImageButton backBtnfacilities = (ImageButton) dialog
				.findViewById(R.id.backdialogFacilities);
		backBtnfacilities.setOnClickListener(backMenu);

		ImageButton backBtnMobility = (ImageButton) dialog
				.findViewById(R.id.backdialogMobility);
		backBtnMobility.setOnClickListener(backMenu);

		// Containers
		LinearLayout llContainer = (LinearLayout) dialog
				.findViewById(R.id.option4);
		if (map.isILayerVisible("Containers")) {
			llContainer.setBackgroundResource(R.drawable.translineselected);
		}

		// Info and advice
		LinearLayout llInfo = (LinearLayout) dialog
				.findViewById(R.id.option2Facilities);
		if (map.isILayerVisible("Information and Advice")) {
			llInfo.setBackgroundResource(R.drawable.translineselected);
		}

		// Business
		LinearLayout llBusiness = (LinearLayout) dialog
				.findViewById(R.id.option3Facilities);
		if (map.isILayerVisible("Business")) {
			llBusiness.setBackgroundResource(R.drawable.translineselected);
		}

		// Restoration
		LinearLayout llRestoration = (LinearLayout) dialog
				.findViewById(R.id.option4Facilities);
		if (map.isILayerVisible("Restoration")) {
			llRestoration.setBackgroundResource(R.drawable.translineselected);
		}

		// Sports
		LinearLayout llSports = (LinearLayout) dialog
				.findViewById(R.id.option5Facilities);
		if (map.isILayerVisible("Sports")) {
			llSports.setBackgroundResource(R.drawable.translineselected);
		}

		// Laboratories and Technology
		LinearLayout llLab = (LinearLayout) dialog
				.findViewById(R.id.option6Facilities);
		if (map.isILayerVisible("Laboratories and Technology")) {
			llLab.setBackgroundResource(R.drawable.translineselected);
		}

		// Culture, Health and Wellness
		LinearLayout llCulture = (LinearLayout) dialog
				.findViewById(R.id.option7Facilities);
		if (map.isILayerVisible("Culture, Health and Wellness")) {
			llCulture.setBackgroundResource(R.drawable.translineselected);
		}

		LinearLayout llTransports = (LinearLayout) dialog
				.findViewById(R.id.option2Mobility);
		if (map.isILayerVisible("Transports")) {
			llTransports.setBackgroundResource(R.drawable.translineselected);
		}

		LinearLayout llDown = (LinearLayout) dialog
				.findViewById(R.id.option3Mobility);
		if (map.isILayerVisible("Download Area")) {
			llDown.setBackgroundResource(R.drawable.translineselected);
		}

		LinearLayout llBike = (LinearLayout) dialog
				.findViewById(R.id.option4Mobility);
		if (map.isILayerVisible("Bike Parking")) {
			llBike.setBackgroundResource(R.drawable.translineselected);
		}

		LinearLayout llHandi = (LinearLayout) dialog
				.findViewById(R.id.option5Mobility);
		if (map.isILayerVisible("Handicapped Parking")) {
			llHandi.setBackgroundResource(R.drawable.translineselected);
		}

		LinearLayout infoMenu = (LinearLayout) dialog
				.findViewById(R.id.infomenu);
		int size = infoMenu.getChildCount();

		// Every row of all three menus shares one handler, which tells rows apart by their text.
		for (int i = 0; i < size; i++) {
			LinearLayout option = (LinearLayout) infoMenu.getChildAt(i);
			option.setOnClickListener(showOptionChoosed);
		}

		LinearLayout infoMenuFacilities = (LinearLayout) dialog
				.findViewById(R.id.infomenuFacilities);
		int sizeFacilities = infoMenuFacilities.getChildCount();

		for (int i = 0; i < sizeFacilities; i++) {
			LinearLayout optionFacilities = (LinearLayout) infoMenuFacilities
					.getChildAt(i);
			optionFacilities.setOnClickListener(showOptionChoosed);
		}

		LinearLayout infoMenuMobility = (LinearLayout) dialog
				.findViewById(R.id.infomenuMobility);
		int sizeMobility = infoMenuMobility.getChildCount();

		for (int i = 0; i < sizeMobility; i++) {
			LinearLayout optionMobility = (LinearLayout) infoMenuMobility
					.getChildAt(i);
			optionMobility.setOnClickListener(showOptionChoosed);
		}

		dialog.show();
		dialog.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				// Back on key-down closes the dialog from the main menu or returns from a submenu.
				// The listener returns true for every key, so all key events are consumed here.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					// Exec the back option
					switch (event.getAction()) {

					case KeyEvent.ACTION_DOWN:
						if (SmartUJIBaseActivity.this.dialog.findViewById(
								R.id.infobar).isShown()) {

							ImageButton backButton = (ImageButton) SmartUJIBaseActivity.this.dialog
									.findViewById(R.id.closedialog);
							backButton.performClick();
						} else {
							if (SmartUJIBaseActivity.this.dialog.findViewById(
									R.id.infobarFacilities).isShown()) {
								ImageButton backButton = (ImageButton) SmartUJIBaseActivity.this.dialog
										.findViewById(R.id.backdialogFacilities);
								backButton.performClick();
							} else {
								if (SmartUJIBaseActivity.this.dialog.findViewById(
										R.id.infobarMobility).isShown()) {
									ImageButton backButton = (ImageButton) SmartUJIBaseActivity.this.dialog
											.findViewById(R.id.backdialogMobility);
									backButton.performClick();

								}
							}
						}
						break;
					}
				}
				return true;
			}
		});

	}

	/**
	 * Syncing after onRestoreInstanceState keeps the drawer icon matching the drawer's restored
	 * state.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		mDrawerToggle.syncState();
	}

	@Override
	protected void onDestroy() {

		// Undoes setIndoor: Wi-Fi is switched off and the sensor listener removed before the
		// analytics session closes and the superclass is destroyed.
		apagarWiFi();
		((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(deviceSensors);
		BugSenseHandler.closeSession(this);
		isEnableIPS = false ;
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Branches on resultCode. The AR branch repeats applyParameters' AR handling, QR sets the
		// position, revoke passes the result on and wipes server data before finishing, and
		// clear-history wipes the lists but keeps the screen open.
		switch (resultCode) {
		case RESULT_AR:

			if (data.getExtras().isEmpty()) {
				Log.d("MAPS-ARFinish", "empty");
			} else {
				activeModes = data.getExtras().getString("modesFromAR");

				String startingPointX = data.getExtras().getString(
						"startingPointX");
				String startingPointY = data.getExtras().getString(
						"startingPointY");
				String endingPointX = data.getExtras().getString("endingPointX");
				String endingPointY = data.getExtras().getString("endingPointY");

				Log.d("POINTS Base",
						"sX " + startingPointX + " sY " + startingPointY
								+ " eX " + endingPointX + " eY " + endingPointY);

				setConfigFromAr(activeModes);

				if (!startingPointX.equals("")) {
					setRouteFromAR(startingPointX, startingPointY,
							endingPointX, endingPointY);
				} else {
					setSelectedSeeRoute(false);
					setEnabledSeeRoute(false);
					map.removeRoute();
				}

			}
			break;
		case RESULT_QR:
			if (data.getExtras().isEmpty()) {
				Log.d("QRFinish", "empty");
			} else {
				Log.d("QRFinish", data.getExtras().getString("location"));
				getPositionByOfficeQR(data.getExtras().getString("location"));
			}
			break;
		case PreferencesActivity.RESULT_REVOKE:
			setResult(PreferencesActivity.RESULT_REVOKE, new Intent());
			clearDataAndFinish(true);
			break;
		case RESULT_CLEARHIST:
			clearDataAndFinish(false);
			break;
		}
	}

	/**
	 * Parses the four coordinates as floats, so a non-numeric string throws NumberFormatException.
	 * The destination is written into the existing pointToGoAR, both points go on floor 0, and a
	 * route is calculated as in routingButton.
	 */
	protected void setRouteFromAR(String x1, String y1, String x2, String y2) {

		float startX = Float.parseFloat(x1);
		float startY = Float.parseFloat(y1);
		float endX = Float.parseFloat(x2);
		float endY = Float.parseFloat(y2);

		pointToGoAR.setX(endX);
		pointToGoAR.setY(endY);

		map.insertRAStartPoint(startX, startY, 0);
		map.insertRAEndPoint(endX, endY, 0);

		setSelectedSeeRoute(true);
		map.setVisibleRoute(true);
		map.setVisibleEndPoint(true);
		map.setVisibleStartPoint(true);
		map.calcRoute();

		layoutCalcRoute.setVisibleProgBarLayout();

		setEnabledSeeRoute(true);
		setSelectedSeeRoute(true);
		_calcularRuta = false;

		_isRouteActive = true;

		map.activeDesactiveRoutes(true);

	}

	// Facilities and Mobility
	protected void setConfigFromAr(String modes) {

		// Hides all layers, then turns on each name that ends in a dash. Example: "Nearby
		// Facilities-Sports-Buildings-" shows all facilities and Sports and skips Buildings; any
		// text after the last dash is ignored.
		int endPos = 0; // Position of the end of the name of the item
		int cant = 0; // position of the current char which search '-'
		String name;

		map.setVisibleAllFacilities(false);
		map.setVisibleAllMobility(false);
		map.setIVisibleLayer("Containers", false);

		// An empty string leaves every layer hidden, which matches a return from AR with no modes.
		if (!modes.equals("")) {
			while (modes.indexOf("-", cant) != -1) {
				endPos = modes.indexOf("-", cant);
				name = modes.substring(cant, endPos);
				// The next search starts just past the dash, so each name is read once.
				cant = endPos + 1; // Setting the beginning to the next item
									// name

				if (name.equals("Nearby Facilities")) {
					map.setVisibleAllFacilities(true);
				} else if (name.equals("Nearby Mobility")) {
					map.setVisibleAllMobility(true);
				} else if (!(name.equals("Buildings"))) {
					map.setIVisibleLayer(name, true);
				}
			}
		}
	}

	// AR
	protected void launchAR() {

		// Sends activeModes plus a destination to the AR app. The coordinates and facility id are
		// sent only when the see-path button is selected; blank values become "empty", and a real
		// id is prefixed with "F", so "12" becomes "F12".
		if (isRAInstalled) {
			Intent intent = getPackageManager().getLaunchIntentForPackage(
					"com.metaio.SmartUjiAR");

			if (intent != null) {
				intent.putExtra("value", activeModes);
				// LOCATION BY TAP
				String valueX = "";
				String valueY = "";
				String idAR = "";
				ImageButton pathToggle = (ImageButton) findViewById(R.id.btn_seePath);

				if (pathToggle.isSelected()) { // Only send the location if the
												// botton who shows the route is
												// pressed
					valueX = Double.toString(pointToGoAR.getX());
					valueY = Double.toString(pointToGoAR.getY());
					idAR = objectIDToAR;
				}
				if (valueX.equals(""))
					valueX = "empty";
				if (valueY.equals(""))
					valueY = "empty";
				if (idAR.equals(""))
					idAR = "empty";
				else
					idAR = "F" + idAR;
				intent.putExtra("valueX", valueX);
				intent.putExtra("valueY", valueY);
				intent.putExtra("facilityIDToAR", idAR);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		} else {
			Toast.makeText(getApplicationContext(),
					"La aplicación de RA no está instalada", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The map view is paused and resumed together with the activity.
		map.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		map.unpause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The drawer toggle is told about the change, then the map's angle offset is updated from
		// the display's new orientation.
		mDrawerToggle.onConfigurationChanged(newConfig);

		WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display mDisplay = mWindowManager.getDefaultDisplay();
		map.setAngleOffsetByMobileOrientation(mDisplay.getOrientation());
	}

	@Override
	public void onBackPressed() {

		// With a route on the map, Back clears the route and its progress layout instead of
		// leaving; otherwise it asks for confirmation.
		if (map.isRouteCalculated()) {
			map.setNotVisibleProgBarLayout();
			setSelectedSeeRoute(false);
			setEnabledSeeRoute(false);
			map.removeRoute();
		} else {

			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					getApplicationContext().getResources().getString(
							R.string.exit)).setCancelable(false).setPositiveButton(
					getApplicationContext().getResources().getString(
							R.string.si), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							// Exit uploads the lists and finishes with result 100.
							postDataAndFinish(100);
						}
					}).setNegativeButton(
					getApplicationContext().getResources().getString(
							R.string.no), new DialogInterface.OnClickListener() {
						public void onClick(final DialogInterface dialog,
								final int id) {
							dialog.cancel();
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * Starts two background uploads, favourites to "/favorites" and history to "/history", then
	 * sets the result and finishes; the activity does not wait for the uploads.
	 */
	private void postDataAndFinish(int result) {
		new PostSmartUserTask(favList, sUser.getUserId())
				.execute("/favorites");
		new PostSmartUserTask(historyList, sUser.getUserId())
				.execute("/history");
		setResult(result, new Intent());
		finish();
	}

	/**
	 * Overwrites both lists on the server with empty lists. Then it either finishes or clears the
	 * local lists and refreshes both adapters, so the screen matches the server.
	 */
	private void clearDataAndFinish(boolean doFinish) {
		new PostSmartUserTask(new ArrayList<>(), sUser.getUserId())
				.execute("/favorites");
		new PostSmartUserTask(new ArrayList<>(), sUser.getUserId())
				.execute("/history");
		if (doFinish)
			finish();
		else {
			favList.clear();
			adapterFav.notifyDataSetChanged();
			historyList.clear();
			adapterHistory.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		// _menu must be stored before setMenuToLibrary runs, because that method reads items from
		// it.
		_menu = menu;
		setMenuToLibrary();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Acts on drawer positions 1 to 4; position 0, the user entry, has no action. Preferences is
	 * started for a result so a revoke comes back through onActivityResult, and log out uploads
	 * the lists and finishes with 200.
	 */
	public void SelectItem(int position) {

		switch (position) {
		case 1:
			mDrawerLayout.closeDrawer(mDrawerList);
			Intent intent = new Intent(getApplicationContext(),
					AboutActivity.class);
			startActivity(intent);
			break;

		case 2:
			mDrawerLayout.closeDrawer(mDrawerList);
			Intent intent2 = new Intent(getApplicationContext(),
					HelpActivity.class);
			startActivity(intent2);
			break;

		case 3:
			mDrawerLayout.closeDrawer(mDrawerList);
			Intent intent3 = new Intent(getApplicationContext(),
					PreferencesActivity.class);
			startActivityForResult(intent3, 10);
			break;
			
		case 4:
			mDrawerLayout.closeDrawer(mDrawerList);
			setResult(200, new Intent());
			postDataAndFinish(200);
			break;
		}

		// Unchecks the tapped row so no drawer item stays highlighted.
		mDrawerList.setItemChecked(position, false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The drawer toggle gets the first chance, so the home icon opens the drawer and nothing
		// else handles it.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		// Get lists from xml
		ListView RecentsLayout = (ListView) findViewById(R.id.listRecents);
		ListView FavLayout = (ListView) findViewById(R.id.listFavorites);

		// Handle item selection
		switch (item.getItemId()) {
		// The tabs work like radio buttons: the tapped tab gets its "on" icon, the others are
		// reset, and the recents and favourites lists are shown or hidden to match.
		case R.id.map:

			item.setIcon(R.drawable.map_on);

			_menu.findItem(R.id.recents).setIcon(R.drawable.recents);

			_menu.findItem(R.id.favorites).setIcon(R.drawable.favorites);

			_menu.findItem(R.id.search).setIcon(R.drawable.icon_search);

			// Desactivo recents y favoritos
			// Borro las listas
			RecentsLayout.setVisibility(View.INVISIBLE);
			FavLayout.setVisibility(View.INVISIBLE);
			break;

		case R.id.recents:

			item.setIcon(R.drawable.recents_on);

			_menu.findItem(R.id.map).setIcon(R.drawable.map);

			_menu.findItem(R.id.favorites).setIcon(R.drawable.favorites);

			_menu.findItem(R.id.search).setIcon(R.drawable.icon_search);

			// Show recents, hide favorites
			RecentsLayout.setVisibility(View.VISIBLE);
			FavLayout.setVisibility(View.INVISIBLE);
			break;

		case R.id.favorites:

			item.setIcon(R.drawable.favorites_on);

			_menu.findItem(R.id.map).setIcon(R.drawable.map);

			_menu.findItem(R.id.recents).setIcon(R.drawable.recents);

			_menu.findItem(R.id.search).setIcon(R.drawable.icon_search);
			// Desactivo map y recents

			RecentsLayout.setVisibility(View.INVISIBLE);
			FavLayout.setVisibility(View.VISIBLE);
			break;

		case R.id.qrcapture:

			launchQR();

			break;

		case R.id.search:

			item.setIcon(R.drawable.icon_search_on);

			_menu.findItem(R.id.recents).setIcon(R.drawable.recents);

			_menu.findItem(R.id.favorites).setIcon(R.drawable.favorites);

			_menu.findItem(R.id.map).setIcon(R.drawable.map);

			// Cleared before launching the finder, so the finder knows it was opened from the menu
			// rather than from the map.
			finderFromMap = false;
			launchFinder();

			break;

		default:
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void setTitle(CharSequence title) {
		// The title is stored in mTitle but the action bar shows an empty title.
		mTitle = title;
		getActionBar().setTitle("");
	}

	/**
	 * Empty text-watcher callbacks; typing triggers no action here.
	 */
	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

}
