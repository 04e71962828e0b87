/*
 * Serves as the base activity that the map screens extend. Popup, finder and positioning callbacks
 * first store the chosen place in the short* fields through a setXInfo method, then a
 * showShortPopupX call shows that place in the short-info bar and moves it to the top of the
 * recents. The bar's route, favourite and more-info buttons, and the full-information dialogs, all
 * read those same short* fields. The map, the two entry lists and their adapters are never
 * assigned in this class, yet the list, map and finder methods use them, so a subclass must set
 * them before any of those methods run.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import es.norvoro.geotec.SmartUsers.HistoryEntry;
import es.norvoro.geotec.SmartUsers.SmartUser;
import es.norvoro.geotec.agile.calendar.Schedule;
import es.norvoro.geotec.smartuji.FavRecLists.AdapterFav;
import es.norvoro.geotec.smartuji.FavRecLists.AdapterHistory;
import es.norvoro.geotec.smartuji.R;
import es.norvoro.geotec.smartuji.agile.FinderAgile;
import es.norvoro.geotec.smartuji.agile.FinderAgileResult;
import es.norvoro.geotec.smartuji.agile.users.AgileUser;
import es.norvoro.geotec.smartuji.finder.Person;
import es.norvoro.geotec.smartuji.finder.asyncPositioningFinder;
import es.norvoro.geotec.smartuji.finder.utilFinder;
import es.norvoro.geotec.smartuji.gui.TextAndImage;
import es.norvoro.geotec.smartuji.gui.calcRouteDialog;

import java.util.List;
import java.util.Map;

/**
 * Base activity of the map screens: it keeps the map, the favourites and recents lists of the
 * signed-in user, the short-info bar of the place shown last with its full-information dialogs,
 * the finder dialog, and the callbacks of the popups, finder and conference tasks.
 */
public class ActivityLibrarySmartUJI extends FragmentActivity implements TextWatcher {

	/** Kinds of place kept in a HistoryEntry and shown in the short-info bar. */
	public static final int TYPE_FACILITY = 0;
	public static final int TYPE_BUILDING = 1;
	public static final int TYPE_INTERIOR = 2;
	public static final int TYPE_PERSON = 3;

	/** Finder search kinds, in the order of the spinner: option = position + 1. */
	private static final String[] FINDER_OPTIONS = { "Offices", "People", "Telephones", "Titles",
			"Mails", "Spaces" };
	/**
	 * This is the option number of "Spaces", so its spinner index is FINDER_SPACES - 1 = 5.
	 */
	public static final int FINDER_SPACES = 6;

	/**
	 * Most methods call this map directly, so it must be set before any popup, list or finder
	 * action.
	 */
	public Mapa map;
	/**
	 * queryPlace replaces this with a new Popups each time it runs.
	 */
	public Popups _popups;
	public calcRouteDialog layoutCalcRoute;

	/**
	 * Entries are unique by description, because addItemToFavList skips a description that is
	 * already present.
	 */
	public List<HistoryEntry> favList;
	/**
	 * The most recent entry comes first, and each description appears at most once, because
	 * addItemToHistory removes the earlier copy.
	 */
	public List<HistoryEntry> historyList;
	public ListView favListView;
	public ListView historyListView;
	public AdapterFav adapterFav;
	public AdapterHistory adapterHistory;

	/**
	 * setSmartUser replaces this whole object with the user parsed from the server.
	 */
	public SmartUser sUser;
	public AgileUser conferenceUser;
	/**
	 * This is null until setCalendar runs.
	 */
	private Schedule calendar;

	public Menu _menu;
	public CharSequence mTitle;

	/** Destination and facility id that launchAR hands to the AR application. */
	public Point pointToGoAR = new Point();
	/**
	 * Set only for a facility, where it takes shortInfo[3], the OBJECTID. For any other type it is
	 * set to empty.
	 */
	public String objectIDToAR = "";

	/** True when the finder was opened from the short-info bar of a place shown on the map. */
	public boolean finderFromMap = false;
	/**
	 * OfficesTask creates and shows this dialog before its request, and dismisses it after the
	 * results are handed back.
	 */
	public ProgressDialog progressDialog;

	/**
	 * An empty array, so lockAllButtons and unlockAllButtons do nothing until setAllbuttons is
	 * called.
	 */
	private ImageButton[] allButtons = new ImageButton[0];
	private LinearLayout compassLayout;
	private MenuItem menuMap, menuFav, menuRec, menuFind;
	/**
	 * These stay null until setLists runs. showMapOnly checks them before using them.
	 */
	private ListView recentsLayout, favLayout;

	// Short-info bar and the place it shows
	private LinearLayout shortInfoLayout;
	private TextView tvShortInfo;
	private ImageView ivShortFacType;
	/**
	 * Holds the attribute array of the current place; its layout depends on shortType, as each
	 * setter's comment shows. It is null for a place chosen from the lists until its popup
	 * answers.
	 */
	private String[] shortInfo;
	private String shortDescrip;
	private Point shortPoint;
	private int shortFloor;
	private int shortType;
	/**
	 * Only setBuilingInfo sets this, and the dialog reads it only for buildings.
	 */
	private Bitmap shortPhoto;
	private Person shortPerson;

	/**
	 * Holds the most recent finder dialog. finderResults looks up views in it, so results can only
	 * be shown after launchFinder has run.
	 */
	private Dialog finderDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The signed-in user is known from the intent until the users server sends the lists.
		sUser = new SmartUser();
		// If the intent has no "userId" extra, getStringExtra returns null.
		sUser.setUserId(getIntent().getStringExtra("userId"));
	}

	// ---------------------------------------------------------------- buttons and layout

	/** Keeps the compass layout and shows it. */
	public void setLayout(LinearLayout compassLay) {
		compassLayout = compassLay;
		compassLayout.setVisibility(View.VISIBLE);
	}

	/** The buttons that lockAllButtons and unlockAllButtons act on. */
	public void setAllbuttons(ImageButton[] btns) {
		// The array is kept as given, and the lock and unlock methods walk this same reference.
		allButtons = btns;
	}

	public void lockButtons(ImageButton[] btns) {
		for (ImageButton b : btns)
			b.setEnabled(false);
	}

	public void unLockButtons(ImageButton[] btns) {
		for (ImageButton b : btns)
			b.setEnabled(true);
	}

	public void lockAllButtons() {
		lockButtons(allButtons);
	}

	public void unlockAllButtons() {
		unLockButtons(allButtons);
	}

	public void setMenuMap(MenuItem iMap, MenuItem iFav, MenuItem iRec, MenuItem iFind) {
		menuMap = iMap;
		menuFav = iFav;
		menuRec = iRec;
		menuFind = iFind;
	}

	/** The recents and favourites lists start hidden; the menu shows one of them. */
	public void setLists(ListView recents, ListView fav) {
		recentsLayout = recents;
		favLayout = fav;
		// INVISIBLE hides the lists but keeps their space in the layout, unlike makeInvisible,
		// which uses GONE.
		recentsLayout.setVisibility(View.INVISIBLE);
		favLayout.setVisibility(View.INVISIBLE);
	}

	public void setActivityOnMap() {
		// This needs map to be assigned already.
		map.setActivity(this);
	}

	/**
	 * Computes the route to the end point set; the map screen's own method serves. Here it does
	 * nothing, for screens without routes.
	 */
	protected void routingButton(boolean formButton) {
	}

	public void makeInvisible(View v) {
		v.setVisibility(View.GONE);
	}

	/** Hides both lists and marks the map item of the menu. */
	private void showMapOnly() {
		// Only recentsLayout is checked, because setLists always sets both lists together.
		if (recentsLayout != null) {
			recentsLayout.setVisibility(View.INVISIBLE);
			favLayout.setVisibility(View.INVISIBLE);
		}
		// Only menuMap is checked, so setMenuMap must be given all four items.
		if (menuMap != null) {
			menuMap.setIcon(R.drawable.map_on);
			menuFav.setIcon(R.drawable.favorites);
			menuRec.setIcon(R.drawable.recents);
			menuFind.setIcon(R.drawable.icon_search);
		}
	}

	// ---------------------------------------------------------------- short-info bar

	public void setShortInfo(LinearLayout shortInfoPopup, TextView tvShortInfo,
			ImageView ivShortFacType, ImageButton ibFinderShort, ImageButton btnFav) {
		this.shortInfoLayout = shortInfoPopup;
		this.tvShortInfo = tvShortInfo;
		this.ivShortFacType = ivShortFacType;
		ibFinderShort.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// launchFinder reads this flag to fill in the search with the place shown in the
				// bar.
				finderFromMap = true;
				launchFinder();
			}
		});
		// The bar starts hidden. Each setXInfo and showShortPopupX pair shows it again.
		setVisibilityShortInfoPopup(false);
	}

	public void setVisibilityShortInfoPopup(boolean visible) {
		shortInfoLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/** Keeps the place that the short-info bar and its buttons refer to. */
	private void setShortPlace(int type, String descrip, Point pt, int floor) {
		// shortInfo is left as it is, so callers set or clear it before calling this.
		shortType = type;
		shortDescrip = descrip;
		shortPoint = pt;
		shortFloor = floor;
	}

	/** Shows the kept place in the short-info bar and adds it to the recents. */
	private void showShortPlace(int image) {
		tvShortInfo.setText(shortDescrip);
		ivShortFacType.setImageResource(image);
		setVisibilityShortInfoPopup(true);
		// The coordinates are narrowed from double to float to fit HistoryEntry.
		addItemToHistory(shortDescrip, (float) shortPoint.getX(), (float) shortPoint.getY(),
				shortFloor, shortType, false);
	}

	/** Sets the shown place as the route's end point and computes the route. */
	private void routeToShortPlace() {
		// The end point goes into the map first, then the AR target is recorded, then
		// routingButton(true) computes the route. In this class routingButton does nothing.
		map.insertEndPoint(shortPoint, shortFloor);
		pointToGoAR = new Point(shortPoint.getX(), shortPoint.getY());
		objectIDToAR = (shortType == TYPE_FACILITY) ? shortInfo[3] : "";
		routingButton(true);
	}

	private void addShortPlaceToFavourites() {
		// The entry is added to the favourites first, then the recents are redrawn so that their
		// star shows the change.
		addItemToFavList(shortDescrip, (float) shortPoint.getX(), (float) shortPoint.getY(),
				shortFloor, shortType, false);
		setFavouritesInHistory(shortDescrip, true);
	}

	protected OnClickListener addFavouritesShortPopup = new OnClickListener() {
		public void onClick(View v) {
			addShortPlaceToFavourites();
		}
	};

	protected OnClickListener rutaShortPopup = new OnClickListener() {
		public void onClick(View v) {
			// The bar is hidden before routing starts.
			setVisibilityShortInfoPopup(false);
			routeToShortPlace();
		}
	};

	protected OnClickListener moreInfoShortPopup = new OnClickListener() {
		public void onClick(View v) {
			// A place chosen from the lists has its information only once queryPlace answered.
			if (shortInfo == null)
				return;
			// Any type outside the four constants leaves this click with no effect.
			switch (shortType) {
			case TYPE_FACILITY:
				showInfoFacility();
				break;
			case TYPE_BUILDING:
				showInfoBuilding();
				break;
			case TYPE_INTERIOR:
				showInfoInterior();
				break;
			case TYPE_PERSON:
				showInfoPerson();
				break;
			}
		}
	};

	// ---------------------------------------------------------------- popup callbacks

	/** strInfo: NAME, BUILDING, RuleID, OBJECTID of the facility. */
	public void setFacilityInfo(String[] strInfo, Point pt) {
		shortInfo = strInfo;
		// The floor is the current floor only when the interior view is on, otherwise 0. For
		// example, a facility tapped on floor 2 with interiors visible is kept with floor 2.
		setShortPlace(TYPE_FACILITY, strInfo[0], pt, map.isInteriorVisible() ? map.getCurrentFloor() : 0);
	}

	public void showShortPopupFacility() {
		showShortPlace(R.drawable.info_point2x);
	}

	/** strInterior: SPACEID, BUILDING, SPACETYPE, FLOOR of the interior space. */
	public void setInteriorInfo(String[] strInterior, Point pt) {
		shortInfo = strInterior;
		// The floor comes from the FLOOR text. Integer.parseInt throws NumberFormatException if
		// that text is not a number.
		setShortPlace(TYPE_INTERIOR, strInterior[0], pt, Integer.parseInt(strInterior[3]));
	}

	public void showShortPopupInterior() {
		showShortPlace(R.drawable.more_point2x);
	}

	/** desc: area, FLOORCOUNT, BLDGTYPE, PhotoLink, Link, BUILDINGID; photo is null if not loaded. */
	public void setBuilingInfo(Bitmap photo, String[] desc, Point pt) {
		shortInfo = desc;
		shortPhoto = photo;
		// The building is described by desc[5], the BUILDINGID, and buildings always take floor 0.
		setShortPlace(TYPE_BUILDING, desc[5], pt, 0);
	}

	public void showShortPopupBuilding() {
		showShortPlace(R.drawable.faculties_point2x);
	}

	private Dialog infoDialog(int layout) {
		// Every full-information dialog is built here, without a title and with a see-through
		// black background.
		Dialog d = new Dialog(this, R.style.DialogTheme);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.setContentView(layout);
		ColorDrawable dialogColor = new ColorDrawable(Color.BLACK);
		// An alpha of 210 out of 255 makes the background about 82% opaque.
		dialogColor.setAlpha(210);
		d.getWindow().setBackgroundDrawable(dialogColor);
		return d;
	}

	private void setText(Dialog d, int id, String text) {
		((TextView) d.findViewById(id)).setText(text);
	}

	/** Wires a close button, and optionally the route and add-to-favourites buttons. */
	private void wireInfoButtons(final Dialog d, int close, int route, int addFav) {
		// The close button is always wired. A route or favourite id of 0 means the dialog has no
		// such button.
		d.findViewById(close).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		});
		if (route != 0) {
			d.findViewById(route).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The dialog and the bar both close before routing, the same as
					// rutaShortPopup.
					d.dismiss();
					setVisibilityShortInfoPopup(false);
					routeToShortPlace();
				}
			});
		}
		if (addFav != 0) {
			d.findViewById(addFav).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Adding to the favourites leaves the dialog open.
					addShortPlaceToFavourites();
				}
			});
		}
	}

	private void showInfoFacility() {
		Dialog d = infoDialog(R.layout.info_facility);
		setText(d, R.id.tvFacName, shortInfo[0]);
		setText(d, R.id.tvFacBuild, shortInfo[1]);
		setText(d, R.id.tvFacType, shortInfo[2]);
		wireInfoButtons(d, R.id.btnCloseFacInfo, R.id.btnRutaFacInfo, R.id.btnAddFavInfo);
		d.show();
	}

	private void showInfoBuilding() {
		Dialog d = infoDialog(R.layout.infobuilding);
		// The title is the BUILDINGID. PhotoLink (index 3) is not shown, only the loaded photo.
		setText(d, R.id.tvTituloBuildInfo, shortInfo[5]);
		setText(d, R.id.tvArea, shortInfo[0]);
		setText(d, R.id.tvPlantas, shortInfo[1]);
		setText(d, R.id.tvUso, shortInfo[2]);
		setText(d, R.id.tvURL, shortInfo[4]);
		if (shortPhoto != null)
			((ImageView) d.findViewById(R.id.imgBuild)).setImageBitmap(shortPhoto);
		// Buildings get no route button.
		wireInfoButtons(d, R.id.btnCloseBuildInfo, 0, R.id.btnAddFavInfo);
		d.show();
	}

	private void showInfoInterior() {
		showInteriorDialog(infoDialog(R.layout.info_interior));
	}

	/** Fills the interior space's fields (also in the person's dialog), wires its buttons and shows it. */
	private void showInteriorDialog(Dialog d) {
		// The person's layout must use these same view ids, because showInfoPerson passes its
		// dialog here too.
		setText(d, R.id.tvIntName, shortInfo[0]);
		setText(d, R.id.tvIntBuild, shortInfo[1]);
		setText(d, R.id.tvIntType, shortInfo[2]);
		setText(d, R.id.tvIntFloor, shortInfo[3]);
		wireInfoButtons(d, R.id.btnCloseIntInfo, R.id.btnRutaIntInfo, R.id.btnAddFavInfo);
		d.show();
	}

	private void showInfoPerson() {
		Dialog d = infoDialog(R.layout.info_interior_persona);
		// The person's fields are filled first. The office's space fields and buttons are then
		// filled by showInteriorDialog, from the shortInfo that setPersonInfo stored.
		setText(d, R.id.tvPerName, shortPerson.getName());
		setText(d, R.id.tvPerTlf, shortPerson.getTelephone());
		setText(d, R.id.tvPerMail, shortPerson.getMail());
		showInteriorDialog(d);
	}

	// ---------------------------------------------------------------- favourites and recents

	/** Fills the lists with the user that the users server sent (GetSmartUserTask). */
	public void setSmartUser(JsonObject res) {
		// The parsed user replaces sUser. The list objects are kept and refilled rather than
		// replaced.
		sUser = new Gson().fromJson(res, SmartUser.class);
		favList.clear();
		// A favourites or history list that comes back null leaves the matching list empty.
		if (sUser.getFavorites().getList() != null)
			favList.addAll(sUser.getFavorites().getList());
		historyList.clear();
		if (sUser.getHistory().getList() != null)
			historyList.addAll(sUser.getHistory().getList());
		adapterFav.notifyDataSetChanged();
		adapterHistory.notifyDataSetChanged();
	}

	public boolean isInFavourites(String descrip) {
		// The match is an exact, case-sensitive equals on the description. Coordinates are not
		// compared.
		for (HistoryEntry e : favList) {
			if (e.getDescrip().equals(descrip))
				return true;
		}
		return false;
	}

	/** Adds a place to the favourites once: a second add of the same description adds nothing. */
	public void addItemToFavList(String descrip, float x, float y, int floor, int type, boolean route) {
		// The toast appears only when an entry is really added.
		if (!isInFavourites(descrip)) {
			favList.add(new HistoryEntry(descrip, x, y, floor, type, route));
			adapterFav.notifyDataSetChanged();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.addFav),
					Toast.LENGTH_SHORT).show();
		}
	}

	/** A place shown goes to the top of the recents, once. */
	public void addItemToHistory(String descrip, float x, float y, int floor, int type, boolean route) {
		// The earlier copy with the same description is removed. Only one can exist, so the loop
		// stops at the first match. For example, recents A, B, C with B shown again become B, A,
		// C.
		for (int i = 0; i < historyList.size(); i++) {
			if (historyList.get(i).getDescrip().equals(descrip)) {
				historyList.remove(i);
				break;
			}
		}
		historyList.add(0, new HistoryEntry(descrip, x, y, floor, type, route));
		adapterHistory.notifyDataSetChanged();
	}

	/**
	 * The star of a recent entry is drawn from isInFavourites, so redrawing the recents is enough
	 * to show that the entry became (or stopped being) a favourite.
	 */
	public void setFavouritesInHistory(String descrip, boolean isFavourite) {
		adapterHistory.notifyDataSetChanged();
	}

	public void DeleteItem(int position) {
		// position indexes favList. An index out of range throws IndexOutOfBoundsException.
		favList.remove(position);
		adapterFav.notifyDataSetChanged();
	}

	public void AskDeleteItem(final int position) {
		// The description is read before the dialog opens, so it is still known after the entry
		// has been removed.
		final String descrip = favList.get(position).getDescrip();
		new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.quieresBorrar))
				.setPositiveButton(getResources().getString(R.string.affirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								DeleteItem(position);
								// The recents are redrawn after the delete so the entry's star
								// disappears.
								setFavouritesInHistory(descrip, false);
							}
						})
				.setNegativeButton(getResources().getString(R.string.negat),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						}).create().show();
	}

	/** Goes to a favourite (fromFav) or recent entry: the lists hide and the map moves there. */
	public void SelectBookItem(int position, boolean fromFav) {
		// fromFav chooses whether position indexes favList or historyList.
		HistoryEntry e = fromFav ? favList.get(position) : historyList.get(position);
		showMapOnly();
		Point pt = new Point(e.getX(), e.getY());
		// Clearing shortInfo makes the more-info button do nothing until the popup from queryPlace
		// sets it again.
		shortInfo = null;
		setShortPlace(e.getType(), e.getDescrip(), pt, e.getFloor());
		// The map moves to the entry's floor and point with the value 1128, before the bar shows
		// the description.
		map.zoomToAndSetFLoor(e.getFloor(), pt, 1128);
		tvShortInfo.setText(e.getDescrip());
		setVisibilityShortInfoPopup(true);
		queryPlace(e.getType(), pt, e.getFloor());
	}

	/**
	 * Asks the map services for the place at pt again, so that its popup (and its full
	 * information) follows. A person is not looked up again.
	 */
	private void queryPlace(int type, Point pt, int floor) {
		// Each lookup builds a new Popups. Its answer comes back through the matching setXInfo and
		// showShortPopupX pair.
		_popups = new Popups(getApplicationContext(), this);
		SpatialReference sr = map.getSpatialReference();
		// A facility is searched within a buffer of 3 around pt, in the map's spatial reference.
		// The interior flag and the floor are passed along with it.
		if (type == TYPE_FACILITY)
			_popups.showPopupInfo(pt, GeometryEngine.buffer(pt, sr, 3, null), sr, map.isInteriorVisible(), floor);
		else if (type == TYPE_BUILDING)
			_popups.showPopupBuilding(pt, sr);
		else if (type == TYPE_INTERIOR)
			_popups.showPopupInterior(pt, sr, floor);
	}

	// ---------------------------------------------------------------- finder

	/** Opens the finder dialog: a search kind, a text, and the results below. */
	public void launchFinder() {
		// Each call builds a new dialog and replaces finderDialog, so the results go to the most
		// recent one.
		finderDialog = new Dialog(this, R.style.DialogTheme);
		finderDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		finderDialog.setContentView(R.layout.dialog_finder);

		final Spinner spinner = (Spinner) finderDialog.findViewById(R.id.spinnerText);
		// The icons follow the order of FINDER_OPTIONS, and buildList pairs the two by index.
		int[] icons = { R.drawable.faculties_point2x, R.drawable.marker,
				R.drawable.info_point2x, R.drawable.business_point2x, R.drawable.more_point2x,
				R.drawable.finder };
		final List<TextAndImage> options = new TextAndImage("", 0).buildList(FINDER_OPTIONS, icons);
		// getView and getDropDownView both use spinnerRow, so the closed spinner and its drop-down
		// show the same row.
		spinner.setAdapter(new ArrayAdapter<TextAndImage>(this, R.layout.spinner_row, options) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return spinnerRow(position, convertView, parent, options);
			}

			@Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				return spinnerRow(position, convertView, parent, options);
			}
		});

		final EditText finderText = (EditText) finderDialog.findViewById(R.id.finderText);
		// This activity's TextWatcher methods are empty, so typing has no effect until the search
		// button is pressed.
		finderText.addTextChangedListener(this);
		// From the short-info bar, the search starts with the place shown.
		if (finderFromMap && shortDescrip != null) {
			finderText.setText(shortDescrip);
			// An interior place selects Spaces (index 5) and a person selects People (index 1).
			// Any other type keeps the spinner's first option.
			if (shortType == TYPE_INTERIOR)
				spinner.setSelection(FINDER_SPACES - 1);
			else if (shortType == TYPE_PERSON)
				spinner.setSelection(1);
		}

		finderDialog.findViewById(R.id.finder_btn_dialog).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Surrounding spaces are trimmed off, and an empty text starts no query.
				String text = finderText.getText().toString().trim();
				if (text.length() == 0)
					return;
				// The option number is the position plus 1. For example, Spaces at position 5
				// gives 6, which is FINDER_SPACES. Results come back through setResult for spaces
				// and through setPersonsResult for people, the latter via OfficesTask.
				new utilFinder().makeQuery(ActivityLibrarySmartUJI.this,
						spinner.getSelectedItemPosition() + 1, text);
			}
		});
		finderDialog.findViewById(R.id.closeFinder).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finderDialog.dismiss();
			}
		});
		finderDialog.show();
	}

	private View spinnerRow(int position, View convertView, ViewGroup parent, List<TextAndImage> options) {
		View row = convertView;
		// An existing row is reused when one is given, and only a missing row is inflated.
		if (row == null)
			row = getLayoutInflater().inflate(R.layout.spinner_row, parent, false);
		((TextView) row.findViewById(R.id.textView1)).setText(options.get(position).getText());
		((ImageView) row.findViewById(R.id.img_iconClass)).setImageResource(options.get(position).getResourceId());
		return row;
	}

	/** Clears the results area of the finder and says how many results there are. */
	private LinearLayout finderResults(int count) {
		LinearLayout results = (LinearLayout) finderDialog.findViewById(R.id.llResultsUJI);
		// Results from the previous search are removed before the new ones are added.
		results.removeAllViews();
		TextView number = (TextView) finderDialog.findViewById(R.id.tvNumberResults);
		TextView none = (TextView) finderDialog.findViewById(R.id.tvNoResUJI);
		number.setText(String.valueOf(count));
		// A count of 0 shows the no-results text and also a toast.
		none.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
		if (count == 0)
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.noResuls),
					Toast.LENGTH_SHORT).show();
		return results;
	}

	private View finderRow(LinearLayout results, String title, String detail, OnClickListener choose) {
		// The row is inflated without attaching it to the parent, so that addView adds it exactly
		// once.
		View row = LayoutInflater.from(this).inflate(R.layout.finderresults, results, false);
		((TextView) row.findViewById(R.id.tvDescriptionFinder)).setText(title);
		((TextView) row.findViewById(R.id.tvFloorFinder)).setText(detail);
		row.setOnClickListener(choose);
		results.addView(row);
		return row;
	}

	/** Spaces found by SpacesTask; null when the map service could not answer. */
	public void setResult(FeatureSet result) {
		// A null result, or one without graphics, becomes an empty array, which takes the
		// no-results path.
		Graphic[] grs = (result == null || result.getGraphics() == null) ? new Graphic[0] : result.getGraphics();
		LinearLayout results = finderResults(grs.length);
		for (final Graphic g : grs) {
			final Map<String, Object> att = g.getAttributes();
			// The title is the SPACEID. The detail reads "SPACETYPE - floor label FLOOR".
			finderRow(results, (String) att.get("SPACEID"), att.get("SPACETYPE") + " - "
					+ getResources().getString(R.string.infoFloor) + " " + att.get("FLOOR"),
					new OnClickListener() {
						public void onClick(View v) {
							finderDialog.dismiss();
							Envelope env = new Envelope();
							((Polygon) g.getGeometry()).queryEnvelope(env);
							Point pt = env.getCenter();
							// The fifth element is null. setInteriorInfo only reads indices 0 to
							// 3.
							String[] strInterior = { (String) att.get("SPACEID"),
									(String) att.get("BUILDING"), (String) att.get("SPACETYPE"),
									(String) att.get("FLOOR"), null };
							map.zoomToAndSetFLoor(Integer.parseInt(strInterior[3]), pt, 564);
							// A chosen space follows the same path as an interior tapped on the
							// map, so it also goes to the recents.
							setInteriorInfo(strInterior, pt);
							showShortPopupInterior();
						}
					});
		}
	}

	/** People found by OfficesTask; null when the locations server could not be reached. */
	public void setPersonsResult(List<Person> people) {
		// If the server could not be reached, the previous results stay and only a toast is shown.
		if (people == null) {
			Toast.makeText(getApplicationContext(), "The locations server cannot be reached",
					Toast.LENGTH_LONG).show();
			return;
		}
		LinearLayout results = finderResults(people.size());
		for (final Person p : people) {
			finderRow(results, p.getName(), p.getOffice() + "  " + p.getTelephone(),
					new OnClickListener() {
						public void onClick(View v) {
							finderDialog.dismiss();
							// Each choice creates a new finder. It locates the person's office by
							// its code and then calls back into this activity.
							asyncPositioningFinder finder = new asyncPositioningFinder();
							finder.setMap(map);
							finder.setActivity(ActivityLibrarySmartUJI.this);
							finder.setPerson(p);
							finder.getPositionFromOffice(p.getOffice());
						}
					});
		}
	}

	/** The person's office was found at pt (asyncPositioningFinder). */
	public void preparePersonInfo(Point pt, Person per) {
		shortPerson = per;
		// The person is kept so that setPersonInfo and showInfoPerson can use it. The current
		// floor is then drawn in full again.
		map.viewFloorComplete(map.getCurrentFloor());
	}

	/** strInterior: SPACEID, BUILDING, SPACETYPE, FLOOR of the person's office. */
	public void setPersonInfo(String[] strInterior, Point pt, Person per) {
		shortPerson = per;
		shortInfo = strInterior;
		// The bar shows the person's name, and the floor is parsed from the office's FLOOR text.
		setShortPlace(TYPE_PERSON, per.getName(), pt, Integer.parseInt(strInterior[3]));
		showShortPlace(R.drawable.marker);
		// The person's dialog opens straight away, without waiting for the more-info button.
		showInfoPerson();
	}

	// ---------------------------------------------------------------- conference

	public void setConferenceUser(AgileUser user) {
		conferenceUser = user;
	}

	public void setCalendar(FinderAgileResult[] results) {
		// Each call builds a new Schedule and replaces the previous one.
		calendar = new Schedule();
		calendar.iniCalendarData(results);
	}

	public Schedule getCalendar() {
		return calendar;
	}

	/** Looks up what happens in a conference room; the result comes to showPopupInfoAgile. */
	public void searchAgileRoom(String roomID) {
		new FinderAgile(this).searchByRoom(roomID);
	}

	/** Shows the sessions held in one room. */
	public void showPopupInfoAgile(FinderAgileResult[] results) {
		final Dialog d = infoDialog(R.layout.info_room);
		// The heading takes the room code of the first result.
		setText(d, R.id.tvRoom, results[0].getCodeRoom());
		LinearLayout list = (LinearLayout) d.findViewById(R.id.llInfoRoom);
		for (FinderAgileResult r : results) {
			TextView tv = new TextView(this);
			// Each session is shown as "day start-end  session name".
			tv.setText(r.getDay() + " " + r.getTimeInicial() + "-" + r.getTimeFinal() + "  "
					+ r.getNameSession());
			list.addView(tv);
		}
		d.findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}

	/** Lists the sessions found by the conference finder; choosing one goes to its room. */
	public void showAgileResultList(FinderAgileResult[] results) {
		final Dialog d = infoDialog(R.layout.dialog_finder_agile);
		LinearLayout list = (LinearLayout) d.findViewById(R.id.llResultsAgile);
		setText(d, R.id.tvNumberResults, String.valueOf(results.length));
		// If there are no sessions, a toast is shown and the empty dialog still opens.
		if (results.length == 0)
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.noResuls),
					Toast.LENGTH_SHORT).show();
		for (final FinderAgileResult r : results) {
			View row = LayoutInflater.from(this).inflate(R.layout.finder_result_sesion, list, false);
			((TextView) row.findViewById(R.id.tvNameSessionFinder)).setText(r.getNameSession());
			((TextView) row.findViewById(R.id.tvTypeSession)).setText(r.getTypeSession());
			((TextView) row.findViewById(R.id.tvRoomFinder)).setText(r.getCodeRoom());
			((TextView) row.findViewById(R.id.tvDay)).setText(r.getDay());
			((TextView) row.findViewById(R.id.tvTimeIni)).setText(r.getTimeInicial());
			((TextView) row.findViewById(R.id.tvTimeFin)).setText(r.getTimeFinal());
			row.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					d.dismiss();
					// Choosing a session closes the list and moves the map to its room's floor and
					// point, passing the value 564.
					map.zoomToAndSetFLoor(r.getFloor(), r.getPoint(), 564);
				}
			});
			list.addView(row);
		}
		d.findViewById(R.id.closeFinder).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				d.dismiss();
			}
		});
		d.show();
	}

	// ---------------------------------------------------------------- TextWatcher (finder text)

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
