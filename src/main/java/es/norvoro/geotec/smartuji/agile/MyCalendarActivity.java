package es.norvoro.geotec.smartuji.agile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.esri.core.geometry.Point;

import es.norvoro.geotec.AgileUsers.Tasks.UserAppliedConferences;
import es.norvoro.geotec.agile.calendar.Event;
import es.norvoro.geotec.agile.calendar.Schedule;
import es.norvoro.geotec.agile.calendar.ScheduleDay;
import es.norvoro.geotec.smartuji.CartographicNavigation.ActivityLibrarySmartUJI;
import es.norvoro.geotec.smartuji.R;

import java.util.ArrayList;
import java.util.List;

import utils.GSONUtil;

/**
 * Shows the user's calendar as a pager of day pages (Tuesday to Friday). It always finishes
 * through toMap, which hands the conferences JSON back with result code 525.
 */
public class MyCalendarActivity extends ActivityLibrarySmartUJI {

	/**
	 * Static so that the static fragment class and the pager adapter can read it. setCalendar
	 * replaces it, and iniCalendarData(Schedule) overwrites it.
	 */
	static Schedule horario;
	/**
	 * Static because DummySectionFragment reads it directly. It is filled in onCreate and
	 * serialized back in toMap, so deletions made here reach the caller.
	 */
	static UserAppliedConferences userConfernces;

	SectPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	List<Point> pointsL = new ArrayList<Point>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The day pages are not restored: the adapter builds them again once the programme loads.
		super.onCreate(null);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Must run before setContentView; Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_fragm);
		FinderAgile finder = new FinderAgile("", this);
		finder.executeForTheCalendar();

		String strJson;
		// The launching intent must carry a bundle "b" with a "myConferences" JSON string. Neither
		// is checked for null before use.
		strJson = getIntent().getBundleExtra("b").getString("myConferences");
		userConfernces = GSONUtil.fromJSON(UserAppliedConferences.class, strJson);
		// Guards get(0), which would throw on an empty list.
		if (userConfernces.getConferences().size() != 0)
			Log.d("myConf",
					userConfernces.getConferences().get(0).getShortDescription());

		TextView t = (TextView) findViewById(R.id.tvTit);
		t.setText("My Calendar");

		ImageButton btnClose = (ImageButton) findViewById(R.id.closeCal);
		btnClose.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setAndFinish();
			}
		});

	}

	/**
	 * Only Tuesday to Friday (case-insensitive) are added; any other day name is skipped. horario
	 * must already be non-null here.
	 */
	public void iniCalendarData(FinderAgileResult[] results) {

		for (FinderAgileResult i : results) {
			Event e = new Event(i.getString_ID(), i.getNameSession(),
					i.getH_ini(), i.getM_ini(), i.getH_fin(), i.getM_fin(),
					i.getDescriptionSession(), 0, 0, i.getCodeRoom(), "");

			if (i.getDay().equalsIgnoreCase("Tuesday"))
				horario.addEvent(e, 3, 6, 2014);
			else if (i.getDay().equalsIgnoreCase("Wednesday"))
				horario.addEvent(e, 4, 6, 2014);
			else if (i.getDay().equalsIgnoreCase("Thursday"))
				horario.addEvent(e, 5, 6, 2014);
			else if (i.getDay().equalsIgnoreCase("Friday"))
				horario.addEvent(e, 6, 6, 2014);
		}
	}

	@Override
	public void onBackPressed() {
		setAndFinish();
	}

	/**
	 * Builds a fresh schedule and then rebuilds the pager so the pages reflect it.
	 */
	@Override
	public void setCalendar(FinderAgileResult[] result) {
		horario = new Schedule();
		horario.iniCalendarData(result);
		chargeCalendar();
	}

	@Override
	public Schedule getCalendar() {
		return horario;
	}

	/**
	 * Only stores the schedule. The pager is not rebuilt until chargeCalendar runs.
	 */
	public void iniCalendarData(Schedule schedule) {
		horario = schedule;
	}

	/**
	 * Creates a new adapter on every call. Page positions are 0-based, while button numbers passed
	 * to disablePagerButton are 1-based.
	 */
	public void chargeCalendar() {
		// Create the adapter that will return a fragment for each day of the
		// schedule.
		mSectionsPagerAdapter = new SectPagerAdapter(this,
				getSupportFragmentManager());

		// Set up the ViewPager with the sections adapter.
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		// Inicilitzar el botó de Martes com disabled (ja que la primera pàgina
		// que ens apareix del viewpager és dimartes.
		setButtonPage(1);

		// Quan canviem de pàgina, cridem al mètode per a disablejar el seu
		// botó.
		mViewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					public void onPageScrollStateChanged(int state) {
					}

					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					}

					// position is the 0-based page, so page 0 maps to button 1 (Tuesday).
					public void onPageSelected(int position) {
						// Cridem al mètode per a disablejar el botó de la pàgina
						// en la que ens trobem
						disablePagerButton(position + 1);
					}
				});
	}

	/**
	 * Binds the four day buttons to pages 0 to 3 and then disables button `disabled` (1 to 4). Any
	 * other value leaves the buttons and title unchanged.
	 */
	public void setButtonPage(final int disabled) {
		Button bp1 = (Button) findViewById(R.id.tueButton);
		Button bp2 = (Button) findViewById(R.id.wedButton);
		Button bp3 = (Button) findViewById(R.id.thuButton);
		Button bp4 = (Button) findViewById(R.id.friButton);

		bp1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mViewPager.setCurrentItem(0, true);
				disablePagerButton(1);
			}
		});

		bp2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mViewPager.setCurrentItem(1, true);
				disablePagerButton(2);
			}
		});

		bp3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mViewPager.setCurrentItem(2, true);
				disablePagerButton(3);
			}
		});

		bp4.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mViewPager.setCurrentItem(3, true);
				disablePagerButton(4);
			}
		});
		// Runs after the listeners are bound so the initial state matches the current page.
		disablePagerButton(disabled);
	}

	// Aquest mètode s'executa cada vegada que canvia la pàgina del viewpager
	// i quan es pulsa un dels botons dels dies.
	public void disablePagerButton(int disabled) {
		// 1 to 4 map to Tuesday to Friday. Any other value changes nothing, not even the title.
		Button bp1 = (Button) findViewById(R.id.tueButton);
		Button bp2 = (Button) findViewById(R.id.wedButton);
		Button bp3 = (Button) findViewById(R.id.thuButton);
		Button bp4 = (Button) findViewById(R.id.friButton);
		TextView title = (TextView) findViewById(R.id.calendarTitle);

		// A la pàgina actual la disablo, la resta las activo.
		if (disabled == 1) {
			bp1.setEnabled(false);
			bp2.setEnabled(true);
			bp3.setEnabled(true);
			bp4.setEnabled(true);
			title.setText("Tuesday");
		} else if (disabled == 2) {
			bp1.setEnabled(true);
			bp2.setEnabled(false);
			bp3.setEnabled(true);
			bp4.setEnabled(true);
			title.setText("Wednesday");
		} else if (disabled == 3) {
			bp1.setEnabled(true);
			bp2.setEnabled(true);
			bp3.setEnabled(false);
			bp4.setEnabled(true);
			title.setText("Thursday");
		} else if (disabled == 4) {
			bp1.setEnabled(true);
			bp2.setEnabled(true);
			bp3.setEnabled(true);
			bp4.setEnabled(false);
			title.setText("Friday");
		}
	}

	/**
	 * Returns to the caller with result code 525. The current conferences JSON is always included,
	 * whichever path led here.
	 */
	public void toMap(String location, Point point, int floor) {
		Intent i = new Intent();
		i.putExtra("location", location);
		i.putExtra("point", point);
		i.putExtra("floor", floor);
		String strJson = GSONUtil.toJson(userConfernces).toString();
		i.putExtra("myConferences", strJson);
		setResult(525, i);
		finish();

	}

	public void setAndFinish() {
		// Closing and Back use an empty location, a null point and floor 10, so the conferences
		// still go back without a map target.
		toMap("", null, 10);
	}

	/**
	 * viewEvent(Activity activity, int day, int eventNum) This function shows
	 * an event on a popup dialog
	 * 
	 * @param activity
	 * @param day
	 * @param eventNum
	 */
	public void viewEvent(Activity activity, int day, int eventNum) {
		// Primero obtenemos una instancia del XML layout
		final Dialog searchDialog = new Dialog(activity, R.style.DialogTheme);

		// El evento devuelto por el schedule
		Event aux = horario.getEventOfDay(day, eventNum);

		// Separar el nombre y descripcion en dos strings (por cada side event)
		String[] splitedLocat = aux.getLocName().split("\\$");
		// split takes a regex, so "$" must be escaped. Unescaped, it matches only the end of input
		// and splits nothing.
		String[] splitedDesc = aux.getDescription().split("\\$");
		String shortLocat = aux.getLocName();
		String shortDesc = aux.getDescription();
		// For SESSION types only parts 0, 6 and 9 of the location and parts 0, 7 and 15 of the
		// description are kept. The location therefore needs at least 10 parts and the description
		// at least 16, or indexing throws.
		if (aux.getType().contains("SESSION")) {
			shortLocat = "";
			shortDesc = "";
			String[] auxLoc = new String[3];
			String[] auxDesc = new String[3];

			auxLoc[0] = splitedLocat[0];
			auxDesc[0] = splitedDesc[0];
			shortLocat += auxLoc[0] + "$";
			shortDesc += auxDesc[0] + "$";

			auxLoc[1] = splitedLocat[6];
			auxDesc[1] = splitedDesc[7];
			shortLocat += auxLoc[1] + "$";
			shortDesc += auxDesc[1] + "$";

			auxLoc[2] = splitedLocat[9];
			auxDesc[2] = splitedDesc[15];
			shortLocat += auxLoc[2] + "$";
			shortDesc += auxDesc[2] + "$";

		}
		// Then we'll obtain a layout inflater to inflate the layout from XML
		LayoutInflater inflater = activity.getLayoutInflater();
		// The inflated layout is returned as a view object, we can use it to get
		// subviews
		View radioBLayout = inflater.inflate(R.layout.dialog_event, null);

		// We'll set it as the content of our dialog
		searchDialog.setContentView(radioBLayout);

		// Now that we have a dialog object, we can get a reference to each of
		// the subviews and set them up
		TextView title = (TextView) searchDialog.findViewById(R.id.TextTitleDialog);
		title.setText(aux.getType());

		TextView time = (TextView) searchDialog.findViewById(R.id.TextTime);
		time.setText(aux.getTimeToString());

		// Each "$" becomes an HTML line break before rendering, e.g. "A$B$" becomes "A<br />B<br
		// />".
		Spanned auxiliar = Html.fromHtml(shortLocat.replaceAll("\\$", "<br />"));
		TextView loc = (TextView) searchDialog.findViewById(R.id.TextLocation);
		loc.setText(auxiliar);

		TextView inf = (TextView) searchDialog.findViewById(R.id.TextInfo1);
		inf.setText(Html.fromHtml(shortDesc.replaceAll("\\$", "<br />")));

		TextView dia = (TextView) searchDialog.findViewById(R.id.textDay);
		// Day index 0 to 3 maps to the labels. Other values leave the layout's own text.
		if (day == 0) {
			dia.setText("Tue 3");
		} else if (day == 1) {
			dia.setText("Wed 4");
		} else if (day == 2) {
			dia.setText("Thu 5");
		} else if (day == 3) {
			dia.setText("Fri 6");
		}

		searchDialog.show();

	}

	/**
	 * viewEvent(Activity a, int d, int eNum, String titl, String locat, String
	 * inform) This function shows a sideEvent on a popup dialog
	 * 
	 * @param a
	 * @param d
	 * @param eNum
	 * @param titl
	 * @param locat
	 * @param inform
	 */

	public void viewEvent(Activity a, int d, int eNum, String titl, String locat, String inform) {
		// Primero obtenemos una instancia del XML layout
		final Dialog searchDialog = new Dialog(a, R.style.DialogTheme);
		// El evento devuelto por el schedule
		Event aux = horario.getEventOfDay(d, eNum);

		// Then we'll obtain a layout inflater to inflate the layout from XML
		LayoutInflater inflater = a.getLayoutInflater();
		// The inflated layout is returned as a view object, we can use it to get
		// subviews
		View radioBLayout = inflater.inflate(R.layout.dialog_event, null);
		// We'll set it as the content of our dialog
		searchDialog.setContentView(radioBLayout);

		// Now that we have a dialog object, we can get a reference to each of
		// the subviews and set them up
		TextView title = (TextView) searchDialog.findViewById(R.id.TextTitleDialog);
		title.setText(titl);

		TextView time = (TextView) searchDialog.findViewById(R.id.TextTime);
		// The looked-up event supplies only the time. Title, location and info come from the
		// arguments.
		time.setText(aux.getTimeToString());

		TextView loc = (TextView) searchDialog.findViewById(R.id.TextLocation);
		loc.setText(locat);

		TextView inf = (TextView) searchDialog.findViewById(R.id.TextInfo1);
		// Unlike the location, the info is rendered as HTML, with a blank line between
		// "$"-separated parts.
		inf.setText(Html.fromHtml(inform.replaceAll("\\$", "<br /><br />")));


		TextView dia = (TextView) searchDialog.findViewById(R.id.textDay);
		if (d == 0) {
			dia.setText("Tue 3");
		} else if (d == 1) {
			dia.setText("Wed 4");
		} else if (d == 2) {
			dia.setText("Thu 5");
		} else if (d == 3) {
			dia.setText("Fri 6");
		}

		searchDialog.show();
	}

	public class SectPagerAdapter extends FragmentPagerAdapter {
		MyCalendarActivity cActivity;
		public SectPagerAdapter(MyCalendarActivity activity,
				FragmentManager fragmentManager) {
			super(fragmentManager);
			cActivity = activity;
		}

		@Override
		public Fragment getItem(int position) {
			// getItem is called to instantiate the fragment for the given page.
			// Return a DummySectionFragment (defined as a static inner class
			// below).
			DummySectionFragment fragment = DummySectionFragment.newInstance(
					horario.getCompleteDay(position), cActivity);
			Bundle args = new Bundle();
			// 1-based section number; the fragment subtracts 1 to get the 0-based day index.
			args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getCount() {
			// One page per day of the schedule.
			return horario.getDaysCount();
		}

		@Override
		public CharSequence getPageTitle(int position) {

			return horario.getDayName(position + 1);

		}

	}

	/**
	 * A fragment representing one day of the calendar, showing its events.
	 */
	public static class DummySectionFragment extends Fragment {

		ScheduleDay sDay;
		MyCalendarActivity actOfFragment;

		public DummySectionFragment() {
		}

		public static DummySectionFragment newInstance(ScheduleDay d,
				MyCalendarActivity act) {
			DummySectionFragment fragment = new DummySectionFragment();
			fragment.setScheduleDay(d);
			fragment.setActivity(act);
			return fragment;
		}

		public void setScheduleDay(ScheduleDay scheduleDay) {
			sDay = scheduleDay;
		}

		public void setActivity(MyCalendarActivity act) {
			actOfFragment = act;
		}

		/**
		 * The fragment argument representing the section number for a fragment.
		 */
		public static final String ARG_SECTION_NUMBER = "section_number";

		String ttl;
		String stl;
		String ds;
		String ty;
		String sh;
		String lc;
		String tm;
		int os;
		int po, fl;
		String au;
		String room;

		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			// find the root view

			Event aux;
			View rootView = inflater.inflate(R.layout.fragment_calendar,
					container, false);
			System.out.println("----EventNumber: " + sDay.getNumEvents());
			// Walks events from last to first and inserts each row at index 0, so the first event
			// ends up at the top.
			for (int i = (sDay.getNumEvents() - 1); i >= 0; i--) {
				aux = sDay.getEvent(i);
				ttl = aux.getName();
				stl = aux.getId();
				lc = aux.getLocName();
				tm = aux.getTimeToString();
				ds = aux.getDescription();
				ty = aux.getType();
				sh = aux.getStrShortDescription();
				os = aux.getOrderSession();
				po = i;
				fl = aux.getFloor();
				au = aux.getAuthor();

				// creamos el layout para los eventos
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View v = vi.inflate(R.layout.results_row, null);

				// set the title
				TextView title = (TextView) v.findViewById(R.id.TextTitle);
				if (!ty.contains("POSTER")) {
					title.setText(ty);
				} else {
					title.setText("COFFEE BREAK");
				}

				// set the time
				TextView time = (TextView) v.findViewById(R.id.TextTime);
				time.setText(tm);
				int esa = 0;
				String sAux = "", s;
				boolean pintar;
				String[] strSdes = aux.getShortDescription();
				boolean generales = false;
				
				// buildHorizontalBar runs once per painted side event, and once for the general
				// events; each call appends its own full set of frames to the row.
				for (int j = 0; j < aux.getNumSideEvents(); j++) {
					s = strSdes[j];
					
					// Relies on userConfernces having been set in onCreate before any page is
					// built.
					if (MyCalendarActivity.userConfernces.isInMyConferences(s)) {
						// esa keeps the index of the last matching side event and stays 0 if none
						// matched.
						esa = j;
						pintar = true;
						if (s.contains("SESSION")) {

							// A SESSION id equal to the previous match is not painted again. Only
							// the immediately preceding match is compared.
							if (s.equals(sAux))
								pintar = false;
							else
								pintar = true;
						} else
							pintar = true;
						sAux = s;

					} else
						pintar = false;
					
					if (pintar || !generales)
						buildHorizontalBar(v, aux, getArguments().getInt(
								ARG_SECTION_NUMBER) - 1, i, pintar, esa);
					generales = generales || !pintar;
				}

				ImageButton btn = (ImageButton) v
						.findViewById(R.id.ResultButton);

				// The listener is a non-static inner class of the activity, so it is created
				// through actOfFragment. It needs actOfFragment to be non-null.
				SeeEventOnClickListener ev = this.actOfFragment.new SeeEventOnClickListener(
						actOfFragment, getArguments().getInt(
								ARG_SECTION_NUMBER) - 1, i);
				btn.setOnClickListener(ev);

				View insertPoint = rootView.findViewById(R.id.GalleryMenu);
				((ViewGroup) insertPoint).addView(v, 0,
						new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
			}

			return rootView;
		}

		/*
		 * buildHorizontalBar(View v, Event e, int day, int eventNum,boolean
		 * ocultar, int indexSideEvent) This function builds the horizontal bar
		 * with the side events of an event. En las sesiones solo se usan las
		 * tres sesiones paralelas. Si ocultar es true solo se muestra el side
		 * event de indice indexSideEvent; si es false solo se muestran los
		 * eventos generales (registro, cafe, cena...) sin boton de borrar.
		 */
		public void buildHorizontalBar(View v, Event e, int day, int eventNum,
				boolean ocultar, int indexSideEvent) {
			Event aux = e;
			// construir un array de string con los nombres de los eventos
			String[] locArray = new String[e.getNumSideEvents()];
			String[] shortArray = new String[e.getNumSideEvents()];
			for (int i = 0; i < e.getNumSideEvents(); i++) {
				// Side events are numbered from 1 in Event, but the arrays here are 0-based.
				locArray[i] = e.getLocation(i + 1).getName();
				shortArray[i] = e.getId(i + 1);

			}

			LinearLayout ll = (LinearLayout) v.findViewById(R.id.GalleryMenu);
			FrameLayout RT = (FrameLayout) v.findViewById(R.id.eventRowTitle);
			FrameLayout sideEvents[] = new FrameLayout[e.getNumSideEvents()];
			RT.setBackgroundColor(Color.parseColor(getAgileColor(aux.getType())));

			// These types keep one frame per side event; only SESSION is reduced below.
			if (e.getShortD().contains("CLOSING")
					|| e.getShortD().contains("PAPERS")
					|| e.getShortD().contains("POSTER")) {
			} else if (e.getShortD().contains("SESSION")) {
				// A SESSION shows three frames, taken from side events 1, 5 and 9 (j*4+1). This
				// needs at least 10 side events.
				sideEvents = new FrameLayout[3];
				String auxStrArray[] = new String[3];
				String auxStrArraySubs[] = new String[3];
				for (int j = 0; j < sideEvents.length; j++) {
					auxStrArray[j] = locArray[j * 4 + 1];
					auxStrArraySubs[j] = shortArray[j * 4 + 1];
				}
				locArray = auxStrArray;
				shortArray = auxStrArraySubs;
				// Maps a side-event index onto the three frames: 0 to 3 becomes 0, 4 to 7 becomes
				// 1, 8 to 11 becomes 2. For example, 6 becomes 1, the frame built from side event
				// 5. Values of 12 or more pass through unchanged.
				if (indexSideEvent <= 3)
					indexSideEvent = 0;
				else if (indexSideEvent > 3 && indexSideEvent <= 7)
					indexSideEvent = 1;
				else if (indexSideEvent > 7 && indexSideEvent < 12)
					indexSideEvent = 2;

			}

			for (int j = 0; j < sideEvents.length; j++) {
				// sideEvents[j] corresponde a un layout con(Titulo evento y Lugar)
				LayoutInflater vi = (LayoutInflater) getActivity()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				sideEvents[j] = (FrameLayout) vi.inflate(R.layout.event_row_mycal,
						null);

				// set the subtitle
				TextView subtitleText = (TextView) sideEvents[j]
						.findViewById(R.id.TextSubTitle);
				TextView locationText = (TextView) sideEvents[j]
						.findViewById(R.id.TextLocation);
				ImageView eventA = (ImageView) sideEvents[j]
						.findViewById(R.id.eventDescButton);
				ImageButton eventC = (ImageButton) sideEvents[j]
						.findViewById(R.id.GoToButton);

				

				// These location names get no go-to-map button.
				if (locArray[j].equalsIgnoreCase("-")
						|| locArray[j].equalsIgnoreCase("HOTEL VORAMAR")
						|| locArray[j].equalsIgnoreCase("CLUB NÁUTICO")) {
					eventC.setVisibility(View.GONE);
				}

				System.out.println("j :" + j);
				System.out.println("shortArray[j]:" + shortArray[j]);
				Log.d("short description My Cal", shortArray[j]);
				System.out.println("e.getNumSideEvents() :"
						+ e.getNumSideEvents());
				String sTitle;
				// Only the displayed title changes; the checks and the delete listener below still
				// use the raw id.
				if (shortArray[j].equalsIgnoreCase("MULTIFUNCTION"))
					sTitle = "REGISTRATION";
				else
					sTitle = shortArray[j];
				subtitleText.setText(sTitle);
				locationText.setText(locArray[j]);

				SeeSideEventOnClickListener ev = this.actOfFragment.new SeeSideEventOnClickListener(
						actOfFragment, day, eventNum, sTitle, locArray[j], aux.getStrNamePonens());
				eventA.setOnClickListener(ev);

				ImageButton imgDelete = (ImageButton) sideEvents[j]
						.findViewById(R.id.btnDeleteMyCal);
				imgDelete.setOnClickListener(this.actOfFragment.new deleteElementMyCalClickList(
						shortArray[j], sideEvents[j], sideEvents));

				// The side event this frame shows: slot j*4+2 for a SESSION group, else j+1.
				int slot = (sideEvents.length < e.getNumSideEvents()) ? j * 4 + 2 : j + 1;
				ToMapOnClickListener toMap = this.actOfFragment.new ToMapOnClickListener(
						locArray[j], aux.getPoint(slot), aux.getFloor(slot));
				eventC.setOnClickListener(toMap);
				// ocultamos las celdas de las conferencias que no hemos
				// cogido, dejando visibles las que si
				if (ocultar) {
					// el evento pertenece a mis conferencias: solo se muestra
					// el side event elegido
					if (indexSideEvent == j)
						sideEvents[j].setVisibility(View.VISIBLE);
					else
						sideEvents[j].setVisibility(View.GONE);

				} else if (shortArray[j].equals("MULTIFUNCTION")
						|| shortArray[j].contains("COFFEE")
						|| shortArray[j].contains("REGISTRATION")
						|| shortArray[j].contains("DINNER")
						|| shortArray[j].contains("FREE")
						|| shortArray[j].contains("PHD")
						|| shortArray[j].contains("DISCOVERING")
						|| shortArray[j].contains("OPENING")) {
					// General events stay visible, but without a delete button.
					imgDelete.setVisibility(View.GONE);
					sideEvents[j].setVisibility(View.VISIBLE);
				}

				else {
					// Side events outside the user's conferences are hidden, though still added to
					// the layout.
					sideEvents[j].setVisibility(View.GONE);

				}
				ll.addView(sideEvents[j]);
			}

		}

		private String getAgileColor(String txt) {
			String col;

			// First match wins, so order matters. "POSTER SESSION" contains "POST" and takes the
			// second colour before "SE" is checked. Each value is #AARRGGBB with alpha aa.
			if (txt.contains("PL") || txt.contains("KE") || txt.contains("CLO")
					|| txt.contains("OPE")) {
				col = "#aa98E600";
			} else if (txt.contains("REG") || txt.contains("COF") || txt.contains("POST")) {
				col = "#aaF57AB6";
			} else {
				if (txt.contains("SE")) {
					col = "#aaFF0000";
				} else if (txt.contains("WO")) {
					col = "#aaA900E6";
				} else if (txt.contains("CA") || txt.contains("LU")) {
					col = "#aaFFCF32";
				} else if (txt.contains("ME")) {
					col = "#aaFFAA00";
				} else if (txt.contains("OT")) {
					col = "#aa73FFDF";
				} else {
					col = "#aa879693";
				}
			}
			return col;
		}

		private boolean hasFavoriteButton(String txt) {

			// Checked before the exclusion group, so any text containing "KE" returns true even if
			// it also contains "PL".
			if (txt.contains("KE"))
				return true;
			if (txt.contains("PL") || txt.contains("CLO") || txt.contains("OPE")) {
				return false;
			} else if (txt.contains("REG") || txt.contains("COF")
					|| txt.contains("POST")) {
				return false;
			} else {
				if (txt.contains("SE")) {
					return true;
				} else if (txt.contains("WO")) {
					return true;
				} else if (txt.contains("CA") || txt.contains("LU")) {
					return false;
				} else if (txt.contains("ME")) {
					return false;
				} else if (txt.contains("OT")) {
					return false;
				} else {
					return false;
				}

			}

		}
	}

	/****************************************** CLASES ************************************/

	/*
	 * Clase SeeEVentOnClickListener
	 */

	public class SeeEventOnClickListener implements View.OnClickListener {
		int day;
		int eventNum;
		MyCalendarActivity act;

		public SeeEventOnClickListener(MyCalendarActivity c, int d, int e) {
			act = c;
			day = d;
			eventNum = e;

		}

		public void onClick(View v) {
			viewEvent(act, day, eventNum);

		}
	}

	/*
	 * SeeSideEventOnClickListener es la clase que define la funcion que se
	 * ejecuta cuando se pulsa el i de informacion en el evento
	 */
	public class SeeSideEventOnClickListener implements View.OnClickListener {
		int day;
		int eNum;
		String title;
		String loc;
		String inf;
		MyCalendarActivity act;

		public SeeSideEventOnClickListener(MyCalendarActivity c, int d,
				int num, String titl, String locat, String inform) {
			act = c;
			day = d;
			eNum = num;
			title = titl;
			loc = locat;
			inf = inform;

		}

		public void onClick(View v) {
			viewEvent(act, day, eNum, title, loc, inf);

		}
	}

	/*
	 * ToMapOnClickListener es la clase que define la funcion que se ejecuta
	 * cuando se pulsa el ir al mapa del evento
	 */

	public class ToMapOnClickListener implements View.OnClickListener {
		Point point;
		String location;
		int floor;

		public ToMapOnClickListener(String location, Point p, int f) {
			this.location = location;
			this.point = p;
			this.floor = f;

		}

		public void onClick(View v) {
			toMap(location, this.point, floor);

		}
	}

	/*
	 * deleteElementMyCalClickList es la clase que define la funcion que se
	 * ejecuta cuando se pulsa el boton borrar el elemnto de mi calendario
	 */

	public class deleteElementMyCalClickList implements View.OnClickListener {
		String desc;
		FrameLayout[] frames;
		FrameLayout ll;

		public deleteElementMyCalClickList(String descript, FrameLayout ll, FrameLayout[] fram) {
			desc = descript;
			this.ll = ll;
			this.frames = fram;

		}

		public void onClick(View v) {
			// Removes the entry from the shared conference list, so the JSON returned by toMap no
			// longer contains it.
			userConfernces.deleteElementConference(desc);
			ll.setVisibility(View.GONE);

			// frames is the array filled in buildHorizontalBar's loop, so every entry exists by
			// the time a click arrives.
			for (int i = 0; i < frames.length; i++) {
				TextView t = (TextView) frames[i]
						.findViewById(R.id.TextSubTitle);
				String s = (String) t.getText();
				Log.d("comparar", s);
				// Substring test: any frame whose subtitle appears inside desc is hidden too, not
				// only exact matches.
				if (desc.contains(s)) {

					frames[i].setVisibility(View.GONE);
				}
			}

		}
	}
}
