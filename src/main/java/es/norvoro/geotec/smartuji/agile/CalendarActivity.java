/*
 * Shows a four-day conference programme in a swipeable pager and lets the user open event details,
 * save talks to a personal list and jump to a venue on the map. onCreate parses the user's saved
 * talks from the launching intent and calls FinderAgile.executeForTheCalendar. setCalendar builds
 * the shared Schedule, and chargeCalendar attaches SectPagerAdapter, which makes one
 * DummySectionFragment per day. Each fragment draws a row per event with a strip of side events,
 * and their buttons call back into the activity through the inner listener classes. The schedule
 * and the saved list sit in static fields so the static fragment class can reach them. The close
 * button, the back key and the map buttons all leave through toMap, which returns the saved list
 * to the caller.
 */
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

import es.norvoro.geotec.AgileUsers.Tasks.UserAppliedConference;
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
 * Host of the programme pager; the listener classes at the end are inner classes, so each needs an
 * instance of this activity as its outer object.
 */
public class CalendarActivity extends ActivityLibrarySmartUJI {
	/**
	 * Replaced by a new adapter each time chargeCalendar runs.
	 */
	SectPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;
	/**
	 * Static so the static fragment class and the adapter read the same schedule; it is null until
	 * setCalendar or iniCalendarData(Schedule) assigns it, and the adapter, viewEvent and
	 * iniCalendarData(results) all dereference it.
	 */
	static Schedule horario;
	List<Point> pointsL = new ArrayList<Point>();
	/**
	 * The user's saved talks: parsed in onCreate, extended by addToMyCalendar and
	 * buildHorizontalBar, and serialized back to the caller in toMap.
	 */
	static UserAppliedConferences userConfernces;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The day pages are not restored: the adapter builds them again once the programme loads.
		super.onCreate(null);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_fragm);
		
		// No adapter is set here; the pages appear only when setCalendar builds the schedule and
		// calls chargeCalendar.
		FinderAgile finder = new FinderAgile("", this);
		finder.executeForTheCalendar();
		
		// The launching intent must carry a bundle "b" holding a "myConferences" JSON string; the
		// parsed list replaces the static one on every onCreate.
		String strJson = getIntent().getBundleExtra("b").getString("myConferences");
		userConfernces = GSONUtil.fromJSON(UserAppliedConferences.class, strJson);
		// Only element 0 is logged, and the size check keeps an empty list from throwing.
		if (userConfernces.getConferences().size()!=0){
			Log.d("myConf", userConfernces.getConferences().get(0).getShortDescription());
		}
	    
		TextView tv = (TextView) findViewById(R.id.tvTit);
		tv.setText("Calendar");

		//Set Button to close the Calendar
		ImageButton btnClose = (ImageButton) findViewById(R.id.closeCal);
		// Closing returns the saved list just as the back key does.
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setAndFinish();
			}
		});
	}

	/**
	 * Turns finder results into Events and files each under one of four fixed days by its day
	 * name; a result naming any other day is skipped. horario must already be non-null, because
	 * nothing here creates it.
	 */
	public void iniCalendarData(FinderAgileResult[] results)
	{
		for(FinderAgileResult i:results)
		{
			Event e = new Event(i.getString_ID(),i.getNameSession(), i.getH_ini(), i.getM_ini(), i.getH_fin(), i.getM_fin(), i.getDescriptionSession(),
					0, 0, i.getCodeRoom(), "");
			// The match ignores case, so a day reading "friday" still takes the Friday branch.
			if(i.getDay().equalsIgnoreCase("Tuesday"))
				horario.addEvent(e, 3, 6, 2014);
			else if(i.getDay().equalsIgnoreCase("Wednesday"))
				horario.addEvent(e, 4, 6, 2014);
			else if(i.getDay().equalsIgnoreCase("Thursday"))
				horario.addEvent(e, 5, 6, 2014);
			else if(i.getDay().equalsIgnoreCase("Friday"))
				horario.addEvent(e, 6, 6, 2014);
		}
	}
	


	@Override
	public void onBackPressed() {
		// Routed through setAndFinish so the saved list reaches the caller instead of being
		// dropped with a plain finish.
		setAndFinish();
	}

	@Override
	public void setCalendar(FinderAgileResult[] result) {
		// The schedule is filled by Schedule.iniCalendarData, not by this activity's method of the
		// same name, and the pager is rebuilt only afterwards because the adapter reads horario
		// for every page.
		horario = new Schedule();
		horario.iniCalendarData(result);
		chargeCalendar();
	}

	@Override
	public Schedule getCalendar() {
		return horario;
	}

	public void iniCalendarData(Schedule c)
	{
		// Swaps in a ready schedule without calling chargeCalendar, so the pager shows the new
		// days only after chargeCalendar runs again.
		horario = c;
	}

	public void chargeCalendar(){
		// A fresh adapter is built over the current horario, and Tuesday (button 1) is marked as
		// current to match page 0.
		mSectionsPagerAdapter = new SectPagerAdapter(this, getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		setButtonPage(1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			public void onPageScrollStateChanged(int state) {
			}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			public void onPageSelected(int position) {
				// Positions are 0-based and button numbers 1-based, so swiping to position 2 calls
				// disablePagerButton(3) and disables the Thursday button.
				disablePagerButton(position+1);
			}
		});
	}

	/**
	 * Wires the four day buttons to pages 0 to 3 with smooth scrolling, then marks button disabled
	 * (1 to 4) as current. Each call sets the listeners again, replacing earlier ones.
	 */
	public void setButtonPage(final int disabled){
		Button bp1=(Button) findViewById(R.id.tueButton);
		Button bp2=(Button) findViewById(R.id.wedButton);
		Button bp3=(Button) findViewById(R.id.thuButton);
		Button bp4=(Button) findViewById(R.id.friButton);
		bp1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mViewPager.setCurrentItem(0,true);
				disablePagerButton(1);
			}
		});
		bp2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mViewPager.setCurrentItem(1,true);
				disablePagerButton(2);
			}
		});
		bp3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mViewPager.setCurrentItem(2,true);
				disablePagerButton(3);
			}
		});
		bp4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mViewPager.setCurrentItem(3,true);
				disablePagerButton(4);
			}
		});
		disablePagerButton(disabled);
	}

	/**
	 * Disables the current day's button so it cannot be pressed again, enables the other three and
	 * shows the day name in the header. A value outside 1 to 4 matches no branch and leaves the
	 * buttons and title as they were.
	 */
	public void disablePagerButton(final int disabled){
		Button bp1=(Button) findViewById(R.id.tueButton);
		Button  bp2=(Button) findViewById(R.id.wedButton);
		Button  bp3=(Button) findViewById(R.id.thuButton);
		Button  bp4=(Button) findViewById(R.id.friButton);
		TextView title = (TextView) findViewById(R.id.calendarTitle);

		if(disabled==1){
			bp1.setEnabled(false);
			bp2.setEnabled(true);
			bp3.setEnabled(true);
			bp4.setEnabled(true);
			title.setText("Tuesday");
		}
		else if(disabled==2){
			bp1.setEnabled(true);
			bp2.setEnabled(false);
			bp3.setEnabled(true);
			bp4.setEnabled(true);
			title.setText("Wednesday");
		}
		else if(disabled==3){
			bp1.setEnabled(true);
			bp2.setEnabled(true);
			bp3.setEnabled(false);
			bp4.setEnabled(true);
			title.setText("Thursday");
		}
		else if(disabled==4){
			bp1.setEnabled(true);
			bp2.setEnabled(true);
			bp3.setEnabled(true);
			bp4.setEnabled(false);
			title.setText("Friday");
		}
	}

	/**
	 * Ends the activity with result code 515 and returns the location, point and floor. The saved
	 * list is re-serialized under the same "myConferences" key that onCreate read, so the caller
	 * gets every talk added here.
	 */
	public void toMap(String location,Point p,int f)
	{
		Intent i = new Intent();
		i.putExtra("location",location);
		i.putExtra("point",p);
		i.putExtra("floor",f);
	    String strJson = GSONUtil.toJson(userConfernces).toString();
	    i.putExtra("myConferences", strJson);
		setResult(515,i);
		finish();
	}
	
	public void setAndFinish()
	{
		// An exit with no destination: empty location, null point and floor 10, so the caller
		// receives only the saved list.
		toMap("", null, 10);
	}
	
/**
 * Opens the detail dialog for event eventNum of the 0-based day. For SESSION types only a few
 * parts are kept after splitting on '$': location parts 0, 6 and 9 and description parts 0, 7 and
 * 15. Such events need at least ten location parts and sixteen description parts.
 */
public void viewEvent(Activity a, int day, int eventNum)
{
	Dialog searchDialog = new Dialog(a,R.style.DialogTheme);
	Event aux= horario.getEventOfDay(day, eventNum);
	String[] splitedLocat = aux.getLocName().split("\\$");
	String[] splitedDesc = aux.getDescription().split("\\$");
	// Any type other than SESSION keeps its full location and description strings.
	String shortLocat =aux.getLocName();
	String shortDesc  =aux.getDescription();
	if (aux.getType().contains("SESSION"))
	{
		String[] auxLoc=new String[3];
		String[] auxDesc=new String[3];
		shortLocat="";
		shortDesc="";
		auxLoc[0]= splitedLocat[0];
		auxDesc[0]= splitedDesc[0];
		// Each kept part is followed by '$', so three parts "a", "b" and "c" become "a$b$c$",
		// which renders as three lines with a trailing break.
		shortLocat=shortLocat+auxLoc[0]+"$";
		shortDesc=shortDesc+auxDesc[0]+"$";
		auxLoc[1]= splitedLocat[6];
		auxDesc[1]= splitedDesc[7];
		shortLocat=shortLocat+auxLoc[1]+"$";
		shortDesc=shortDesc+auxDesc[1]+"$";
		auxLoc[2]= splitedLocat[9];
		auxDesc[2]= splitedDesc[15];
		shortLocat=shortLocat+auxLoc[2]+"$";
		shortDesc=shortDesc+auxDesc[2]+"$";
	}
	LayoutInflater inflater = a.getLayoutInflater();     
	View radioBLayout = inflater.inflate(R.layout.dialog_event, null);
	searchDialog.setContentView(radioBLayout); 


	TextView title = (TextView) searchDialog.findViewById(R.id.TextTitleDialog);
	title.setText(aux.getType());

	TextView time = (TextView) searchDialog.findViewById(R.id.TextTime);
	time.setText(aux.getTimeToString());

	// The '$' separators become HTML line breaks before rendering, and Html.fromHtml also
	// interprets any markup already in the text.
	Spanned auxiliar=Html.fromHtml(shortLocat.replaceAll("\\$","<br />"));
	TextView loc = (TextView) searchDialog.findViewById(R.id.TextLocation);
	loc.setText(auxiliar);

	TextView inf = (TextView) searchDialog.findViewById(R.id.TextInfo1);
	inf.setText(Html.fromHtml(shortDesc.replaceAll("\\$", "<br />")));

	TextView dia = (TextView) searchDialog.findViewById(R.id.textDay);
	// Only days 0 to 3 have labels; any other value leaves textDay as the layout set it.
	if (day == 0){
		dia.setText("Tue 3");
	}
	else if (day == 1){
		dia.setText("Wed 4");
	}
	else if (day == 2){
		dia.setText("Thu 5");
	}
	else if (day == 3){
		dia.setText("Fri 6");
	}
	searchDialog.show();
}

/**
 * Variant used by side-event buttons: title, location and info come from the caller, and only the
 * time is read from the schedule. The location is shown as plain text, while each '$' in info
 * becomes a double break, so the '$'-joined names from buildHorizontalBar each get their own
 * paragraph.
 */
public void viewEvent(Activity a, int d, int eNum, String titl, String locat,String inform)
{
	Dialog searchDialog = new Dialog(a,R.style.DialogTheme);
	LayoutInflater inflater = a.getLayoutInflater();     
	Event aux= horario.getEventOfDay(d, eNum);
	View radioBLayout = inflater.inflate(R.layout.dialog_event, null);
	searchDialog.setContentView(radioBLayout); 


	TextView title = (TextView) searchDialog.findViewById(R.id.TextTitleDialog);
	title.setText(titl);

	TextView time = (TextView) searchDialog.findViewById(R.id.TextTime);
	time.setText(aux.getTimeToString());

	TextView loc = (TextView) searchDialog.findViewById(R.id.TextLocation);
	loc.setText(locat);

	TextView inf = (TextView) searchDialog.findViewById(R.id.TextInfo1);
	inf.setText(Html.fromHtml(inform.replaceAll("\\$", "<br /><br />")));

	TextView dia = (TextView) searchDialog.findViewById(R.id.textDay);
	if (d == 0){
		dia.setText("Tue 3");
	}
	else if (d == 1){
		dia.setText("Wed 4");
	}
	else if (d == 2){
		dia.setText("Thu 5");
	}
	else if (d == 3){
		dia.setText("Fri 6");
	}
	searchDialog.show();
}


public void addToMyCalendar(String shortDesc, int order, View v)
{
	// Adds the talk only when no entry with the same order and short description is stored, so
	// repeated taps add nothing; it then passes the clicked view to makeInvisible. The entry stays
	// in the static list until toMap serializes it back.
	UserAppliedConference aux=new UserAppliedConference(shortDesc, (order));
	System.out.println("To Add: "+shortDesc+","+order+";");
	
	if (userConfernces.isInMyConferences(order, shortDesc)==false)
	{System.out.println("Added: "+shortDesc+","+order+";");
		userConfernces.addElement(aux);
		makeInvisible(v);
	}
}

/**
 * One page of the pager, listing one day's events. sDay and actOfFragment are plain fields set
 * only by newInstance, and the section number comes from arguments that SectPagerAdapter.getItem
 * sets, so the fragment works only when built there.
 */
public static class DummySectionFragment extends Fragment {
	public static DummySectionFragment newInstance(ScheduleDay d, CalendarActivity act) {
		DummySectionFragment fragment = new DummySectionFragment();
		fragment.setScheduleDay(d);
		fragment.setActivity(act);
		return fragment;
	}
	CalendarActivity actOfFragment;
	
	public void setScheduleDay(ScheduleDay scheduleDay) {
		sDay=scheduleDay;
	}
	public void setActivity(CalendarActivity act) {
		actOfFragment=act;
	}
	public static final String ARG_SECTION_NUMBER = "section_number";
	/**
	 * Overwritten for each event in onCreateView; after the loop they hold the values of event 0.
	 */
	String ttl,lc,tm,ds,ty,stl,sh,au,room;
	int os,po,fl;
	ScheduleDay sDay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_calendar, container, false);

		System.out.println("----EventNumber: "+sDay.getNumEvents());
		// Events are walked from last to first and each row goes in at index 0, so the list ends
		// in schedule order. With three events, row 2 goes in first, row 1 is put above it, then
		// row 0 on top.
		for (int i=sDay.getNumEvents()-1;i>=0; i--){
			Event aux=sDay.getEvent(i);
			ttl=aux.getName();  		stl=aux.getId();
			lc=aux.getLocName();  		tm=aux.getTimeToString();
			ds=aux.getDescription();	ty=aux.getType();
			sh=aux.getStrShortDescription();
			os=aux.getOrderSession();
			po=i;
			fl=aux.getFloor();
			au=aux.getAuthor();
			
			LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View v = vi.inflate(R.layout.results_row, null);

			TextView title = (TextView) v.findViewById(R.id.TextTitle);
			// Any type containing POSTER is shown with the coffee-break label; every other type
			// shows its own text.
			if (!ty.contains("POSTER"))
				title.setText(ty);
			else
				title.setText("COFFEE BREAK");

			TextView time = (TextView) v.findViewById(R.id.TextTime);
			time.setText(tm);

			// ARG_SECTION_NUMBER is 1-based, so subtracting 1 gives the 0-based day index that
			// viewEvent's day labels use.
			buildHorizontalBar(v,aux,(getArguments().getInt(ARG_SECTION_NUMBER)-1),i);
			
			ImageButton btn = (ImageButton) v.findViewById(R.id.ResultButton);
			// The listener needs an enclosing CalendarActivity, hence the qualified new on
			// actOfFragment.
			View.OnClickListener event = actOfFragment.new SeeEventOnClickListener(actOfFragment, getArguments().getInt(ARG_SECTION_NUMBER)-1, i);
			btn.setOnClickListener(event);

			View insertPoint = rootView.findViewById(R.id.GalleryMenu);
			((ViewGroup) insertPoint).addView(v, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return rootView;
	}
	
	public void makeInvisible(View v)
	{
		v.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	public void buildHorizontalBar(View v, Event e,int day, int eventNum)
	{
		Event aux = e;
		String[] locArray= new String[e.getNumSideEvents()];
		String[] shortArray= new String[e.getNumSideEvents()];
		String[] infoArray= new String[e.getNumSideEvents()];
		for(int i=0; i<e.getNumSideEvents();i++){
			locArray[i]=e.getLocation(i+1).getName();
			shortArray[i]=e.getId(i+1);
			infoArray[i]=e.getNamePonen(i+1);
		}

		LinearLayout ll =(LinearLayout) v.findViewById(R.id.GalleryMenu);
		FrameLayout RT=(FrameLayout) v.findViewById(R.id.eventRowTitle);
		FrameLayout[] sideEvents=new FrameLayout[e.getNumSideEvents()];
		// The title strip's colour comes from the event type through getAgileColor.
		RT.setBackgroundColor(Color.parseColor(getAgileColor(aux.getType())));

		// Types that match none of the four words also keep every side event, because only the
		// SESSION branch resizes sideEvents.
		if (e.getShortD().contains("CLOSING") || e.getShortD().contains("PAPERS") || e.getShortD().contains("POSTER"))
		{
			// Closing, paper and poster rows keep all their side events
		}
		else
		{
			if (e.getShortD().contains("SESSION"))
			{
				// A session shows three side events, each grouping four talks
				sideEvents=new FrameLayout[3];
				String[] auxStrArray=new String[3];
				String[] auxStrArraySubs=new String[3];
				String[] auxInfo=new String[3];
				// Group j takes its location and id from array index j*4+1 and joins the four
				// names at j*4 to j*4+3 with '$'. For j=1 that is location index 5 and names 4 to
				// 7, so a SESSION needs at least twelve side events.
				for (int j=0; j<sideEvents.length;j++){
					auxStrArray[j]=locArray[j*4+1];
					auxStrArraySubs[j]=shortArray[j*4+1];
					auxInfo[j]=infoArray[j*4]+"$"+infoArray[j*4+1]+"$"+infoArray[j*4+2]+"$"+infoArray[j*4+3];
				}
				infoArray = auxInfo;
				locArray  = auxStrArray;
				shortArray= auxStrArraySubs;
			}
		}
		for (int j=0; j<sideEvents.length;j++){
			LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			sideEvents[j] = (FrameLayout) vi.inflate(R.layout.event_row, null);

			TextView subtitleText = (TextView) sideEvents[j].findViewById(R.id.TextSubTitle);
			TextView locationText = (TextView) sideEvents[j].findViewById(R.id.TextLocation);
			ImageView eventA = (ImageView) sideEvents[j].findViewById(R.id.eventDescButton);
			ImageButton eventB = (ImageButton) sideEvents[j].findViewById(R.id.AddEventButton);
			ImageButton eventC = (ImageButton) sideEvents[j].findViewById(R.id.GoToButton);
			//Desaparecer el boton de alarma, -o por si no se ve el evento-
			if ((aux.getType().contains("COFFE")) || (aux.getType().contains("LUNCH")) ||
					(aux.getType().contains("DINNER")) || aux.getType().contains("-") || aux.getType().contains("REG"))
				eventB.setVisibility(View.INVISIBLE);
			//Desaparecer el puntero de donde ir -o por si no se ve el evento-
			if ((locArray[j].equalsIgnoreCase("-")) || 
					(locArray[j].equalsIgnoreCase("HOTEL VORAMAR")) || 
					(locArray[j].equalsIgnoreCase("CLUB N\u00c1UTICO"))){
				// The map button is disabled as well as made transparent, so the invisible button
				// cannot still be tapped.
				eventC.setEnabled(false);
				eventC.setBackgroundResource(R.drawable.trans);
			}
			System.out.println("j :"+j);
			System.out.println("shortArray[j]:"+shortArray[j]);
			System.out.println("e.getNumSideEvents() :"+e.getNumSideEvents());
			String sTitle;
			
			// MULTIFUNCTION ids are shown as REGISTRATION, and this same label becomes the title
			// of the detail dialog.
			if (shortArray[j].equalsIgnoreCase("MULTIFUNCTION")) sTitle="REGISTRATION";
			else sTitle=shortArray[j];
			
			subtitleText.setText(sTitle);

			locationText.setText(locArray[j]);

			// The info icon opens the side-event dialog with the row's 0-based day and event index
			// plus this frame's title, location and info.
			View.OnClickListener event = actOfFragment.new SeeSideEventOnClickListener(actOfFragment, day,eventNum, sTitle, locArray[j],infoArray[j]);

			eventA.setOnClickListener(event);
			


			// The side event this frame shows: slot j*4+2 for a SESSION group (array index j*4+1), else j+1.
			int slot = (sideEvents.length < e.getNumSideEvents()) ? j*4+2 : j+1;
			// Matching on the description alone decides whether the talk is already saved. If the
			// exact order and description pair is missing, it is added so that later pair lookups
			// such as addToMyCalendar's find it; the add button is hidden in either case.
			if (userConfernces.isInMyConferences(e.getShortDesc(slot)))
			{
				if (!userConfernces.isInMyConferences(e.getOrderSession(slot), e.getShortDesc(slot)))
					userConfernces.addElement(new UserAppliedConference(e.getShortDesc(slot), e.getOrderSession(slot)));
				makeInvisible(eventB);
			}
			else
			{
					// Otherwise a tap saves this slot's description and order.
					eventB.setOnClickListener(actOfFragment.new AddToMyCalendarOnClickListener(actOfFragment, e.getShortDesc(slot), e.getOrderSession(slot), eventB));
			}
			
			// The map button carries this slot's point and floor; toMap ends the activity with
			// them.
			eventC.setOnClickListener(actOfFragment.new ToMapOnClickListener(locArray[j], aux.getPoint(slot), aux.getFloor(slot)));

			ll.addView(sideEvents[j]);
		}
	}

	//Devuelve el color que le corresponde a la ponencia
	private String getAgileColor(String txt){
		// Tests substrings in a fixed order and the first hit wins, so the order settles overlaps.
		// "CLOSING" matches CLO at once, "WORKSHOP" passes every earlier test and lands on WO, and
		// a type holding both POST and SE gets the POST colour. Each value is an #AARRGGBB string
		// for Color.parseColor, and all share the same alpha.
		String answ;
		/* Plenary PL, KEYNOTE KE, CLOSING CLO, OPENING OPE */
		if (((txt.contains("PL")) || (txt.contains("KE")) || (txt.contains("CLO")) || (txt.contains("OPE")))){
			answ="#aa98E600";
		}
		/* Registration REG, COFFEE COF, POSTER POST */
		else if (((txt.contains("REG")) || (txt.contains("COF")) || (txt.contains("POST"))))
		{
			answ="#aaF57AB6";
		}
		/* SESSION	SE		Color:#aaFF0000 Rojo  */		
		/* WORKSHOP	WO		Color:#aaA900E6  */		
		else if (((txt.contains("SE")) || (txt.contains("WO"))))
		{
			if (txt.contains("SE"))
				answ="#aaFF0000";
			else
				answ="#aaA900E6";
		}
		/* CAPDELCAVALL CA, Lunch LU */
		else if ((txt.contains("CA") || txt.contains("LU"))){
			answ="#aaFFCF32";
		}
		/* MEETING ME */
		else if ((txt.contains("ME"))){
			answ="#aaFFAA00";
		}
		/* OTHER OT */
		else if ((txt.contains("OT"))){
			answ="#aa73FFDF";
		}
		else {
			answ="#aa879693";
		}
		return  answ;
	}
	
	private boolean hasFavoriteButton(String txt){
		// Uses the same ordered substring tests as getAgileColor. The result is true only for
		// types containing KE, or SE or WO once the earlier false cases are ruled out, so
		// "KEYNOTE" gives true while "PLENARY SESSION" stops at PL and gives false.
		boolean answ;
		/* EVENTO	CODIGO  tiene boton */
		/* KEYNOTE  KE		true  */
		if (txt.contains("KE")){
			answ=true;
		}
		/* Plenary PL, CLOSING CLO, OPENING OPE		false */
		else if (((txt.contains("PL")) || (txt.contains("CLO")) || (txt.contains("OPE")))){
			answ=false;
		}
		/* Registration REG		false  */		
		else if (((txt.contains("REG")) || (txt.contains("COF")) || (txt.contains("POST"))))
		{
			answ=false;
		}
		/* SESSION	SE		true  */		
		/* WORKSHOP	WO		true  */		
		else if (((txt.contains("SE")) || (txt.contains("WO"))))
		{
			answ=true;
		}
		/* CAPDELCAVALL	CA, Lunch LU		false */		
		else if ((txt.contains("CA") || txt.contains("LU"))){
			answ=false;
		}
		/* MEETING	ME		false  */		
		else if ((txt.contains("ME"))){
			answ=false;
		}
		/* OTHER	OT		false   */		
		else if ((txt.contains("OT"))){
			answ=false;
		}
		else {
			answ=false;
		}
		return  answ;
	}
}

/**
 * Pager adapter over the static horario; it must not be created before horario is set, because
 * getItem and getCount read it.
 */
public class SectPagerAdapter extends FragmentPagerAdapter {
	CalendarActivity cActivity;
	
	public SectPagerAdapter(CalendarActivity a, FragmentManager fragmentManager) {
		super(fragmentManager);
		cActivity = a;
	}
	@Override
	public Fragment getItem(int position) {
		// getItem is called to instantiate the fragment for the given page.
		DummySectionFragment fragment = DummySectionFragment.newInstance(horario.getCompleteDay(position), cActivity);
		Bundle args = new Bundle();
		// The section number is stored 1-based, and the fragment subtracts 1 to get the day index
		// it passes to buildHorizontalBar and to the listeners.
		args.putInt(DummySectionFragment.ARG_SECTION_NUMBER, position + 1);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getCount() {
		return horario.getDaysCount();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// getDayName takes a 1-based day, unlike getCompleteDay, so position 0 asks for day 1.
		return horario.getDayName(position +1);
	}
}

//Calls back to viewEvent to see the event
public class SeeEventOnClickListener implements View.OnClickListener {
	/**
	 * Holds the 0-based day and event index, and a tap opens viewEvent on the enclosing activity
	 * with act as the dialog's owner.
	 */
	CalendarActivity act;
	int day,eventNum;
	
	public SeeEventOnClickListener(CalendarActivity c, int d, int e) {
		act=c;
		day=d;
		eventNum=e;
	}

	@Override	
	public void onClick(View v) {
		viewEvent(act, day, eventNum);
	}
}

public class SeeSideEventOnClickListener implements View.OnClickListener {
	/**
	 * Captures the dialog's title, location and info when the row is built, so a later tap shows
	 * those values.
	 */
	CalendarActivity act;
 int day, eNum;
 String title, loc, inf;

 	public SeeSideEventOnClickListener(CalendarActivity c, int d, int num, String titl, String locat,String inform) {
 		act=c;
 		day=d;
 		eNum=num;
 		title=titl;
 		loc=locat;
 		inf=inform;
 	}
 	
 	@Override
 	public void onClick(View v) {
 		viewEvent( act, day, eNum, title, loc, inf);
 	}
}

public class AddToMyCalendarOnClickListener implements View.OnClickListener {
	CalendarActivity act;
	/**
	 * onClick passes its own parameter, the clicked add button, rather than this field; in
	 * buildHorizontalBar both are the same view.
	 */
	View v;
	String s;
	int o;
	
	public AddToMyCalendarOnClickListener(CalendarActivity c, String shortDesc, int order, View vi) {
		act=c;
		o=order;
		s=shortDesc;
		v=vi;
	}

	@Override
	public void onClick(View v) {
		addToMyCalendar(s, o, v);
	}
	
}

public class ToMapOnClickListener implements View.OnClickListener {
    /**
     * Captures location, point and floor when the row is built; a tap hands them to toMap, which
     * ends the activity.
     */
    String location;
	int floor;
	Point point;

    
    public ToMapOnClickListener(String location, Point p, int f) {
         this.location = location;
        point=p;
        floor=f;
    }

	@Override
	public void onClick(View v) {
		toMap(location, point, floor);
	}
	
}

}
