/*
 * Represents one row of the conference program: a talk or session with its day, start and end
 * times, room, map point, floor, authors and descriptive texts. It also records which of its
 * fields contain the user's search text. searchedBY derives the match flags from searchedText;
 * isSession reruns it, while the isSearchedBy getters only return the last run's values. The full
 * constructor also builds a Joda Interval from the day name and times. The no-arg path used by
 * FinderAgile leaves that interval null. getPositionsSearchedText and getSpanFromText locate the
 * search text in any string and highlight it for display.
 */
package es.norvoro.geotec.smartuji.agile;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;

import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.LocalDateTime;

public class FinderAgileResult {
	
	public static final int SEARCHED_BY_AUTHOR = 0;
	public static final int SEARCHED_BY_NAME_PONENCE = 10;
	public static final int SEARCHED_BY_NAMESESSION = 20;
	public static final int SEARCHED_BY_DESCRIPTIONSESSION = 30;
	public static final int SEARCHED_BY_TYPESSESSION = 40;
	public static final int SEARCHED_BY_CODEROOM = 50;
	
	private String String_ID,day,shortDesc;
	
	private Interval interval;
	
	
	/**
	 * Eleven slots matching AUTOR1 to AUTOR11; getAuthorsStr joins every slot, nulls included.
	 */
	private String[] authors = new String[11];
	
	/**
	 * searchedText starts empty, and String.contains("") is true, so until setSearchedText is
	 * called every non-null field counts as a match.
	 */
	private String namePonence,nameSession,descriptionSession,typeSession,codeRoom,searchedText = "",hashTag;

	/**
	 * Match flags as of the last searchedBY run; the getters below do not recompute them.
	 */
	private boolean searchedByAuthor = false;
	private boolean searchedByNameSes = false;
	private boolean searchedByNamePone = false;
	private boolean searchedByDesc = false;
	private boolean searchedByType = false;
	private boolean searchedByCodeRoom = false;
	private int searchBY,orderSession,floor,h_ini,m_ini,h_fin,m_fin;
	
	private Point point;
	
	/**
	 * True when the match came from session, speaker, description, type or author fields; a match
	 * on the room code alone gives false.
	 */
	private boolean isSession;
	
	public FinderAgileResult(){
	}

	public FinderAgileResult(Point point, int floor, String[] authors,
			String namePonence, String nameSession, int orderSession, String descriptionSession,
			String typeSession, String codeRoom,String hashTag,int h_ini,int m_ini,int h_fin,int m_fin, String day){
		// The match flags are computed while searchedText is still empty. day must be a weekday
		// name parseable in the default locale, otherwise Joda throws while building the interval.
		super();

		this.point = point;
		this.floor = floor;
		this.authors = authors;
		this.namePonence = namePonence;
		this.nameSession = nameSession;
		this.orderSession = orderSession;
		this.descriptionSession = descriptionSession;
		this.typeSession = typeSession;
		this.codeRoom = codeRoom;
		this.hashTag = hashTag;
		this.h_ini = h_ini;
		this.m_ini = m_ini;
		this.h_fin = h_fin;
		this.m_fin = m_fin;
		this.day = day;
		searchedBY();
		interval = getIntervalForFields(day,h_ini,h_fin,m_ini,m_fin);
	}

	public String getShortDesc() {
		return shortDesc;
	}

	public void setShortDesc(String shortDesc) {
		this.shortDesc = shortDesc;
	}

	public Interval getInterval() {
		// Null for objects built by the no-arg constructor unless setInterval is called, because
		// only the full constructor computes it.
		return interval;
	}

	public void setInterval(Interval interval) {
		this.interval = interval;
	}

	public boolean isSearchedByAuthor() {
		// Call isSession first to refresh this after setSearchedText.
		return searchedByAuthor;
	}
	

	public boolean isSearchedByNameSes() {
		return searchedByNameSes;
	}

	public boolean isSearchedByNamePone() {
		return searchedByNamePone;
	}

	public boolean isSearchedByDesc() {
		return searchedByDesc;
	}

	public boolean isSearchedByType() {
		return searchedByType;
	}

	public boolean isSearchedByCodeRoom() {
		return searchedByCodeRoom;
	}

	private Interval getIntervalForFields(String day, int initHour, int endHour,int initMin,int endMin){
		
		// Seconds and milliseconds come from the current time and are kept in both ends.
		LocalDateTime now = DateTime.now().toLocalDateTime();
		
		// Junio del año actual
		LocalDateTime eventStartDate = now.monthOfYear().setCopy(6).dayOfMonth().withMinimumValue().plusDays(6).dayOfWeek().setCopy(day);
		DateTime dateBegin = eventStartDate.hourOfDay().setCopy(initHour).minuteOfHour().setCopy(initMin).toDateTime();
		DateTime dateEnd = eventStartDate.hourOfDay().setCopy(endHour).minuteOfHour().setCopy(endMin).toDateTime();
		
		// Interval throws IllegalArgumentException if the end is before the start, e.g. 10:30 to
		// 10:15.
		return new Interval(dateBegin,dateEnd);
	}
	
	/**
	 * Flags are cleared, then set for the current searchedText. Order matters: a room match sets
	 * isSession false, but a later author match sets it back to true.
	 */
	private void searchedBY(){
		// Clears every flag first, so a changed searchedText leaves no stale matches.
		isSession = searchedByAuthor = searchedByNameSes = searchedByNamePone = searchedByDesc = searchedByType = searchedByCodeRoom = false;
		
		if(nameSession != null && nameSession.contains(searchedText)){
			isSession = true;
			this.searchedByNameSes = true;
		}
		
		if(namePonence != null){
			if(namePonence.contains(searchedText)){
				isSession = true;
				this.searchedByNamePone = true;
			}	
		}
		
		if(descriptionSession != null){
			if(descriptionSession.contains(searchedText)){
				isSession = true;
				this.searchedByDesc = true;
			}
		}

		
		if(typeSession != null){
			if(typeSession.contains(searchedText)){
				isSession = true;
				this.searchedByType = true;
			}
		}
		
		if(codeRoom != null){
			// For example, a search for "A1" that appears only in codeRoom ends with isSession
			// false.
			if(codeRoom.contains(searchedText)){
				isSession = false;
				this.searchedByCodeRoom = true;
			}
		}
		
		// Null slots are skipped, and a single matching author is enough.
		for(int i=0;i<authors.length;i++){
			String author = authors[i];
			if(author != null){
				if(author.contains(searchedText)){
					isSession = true;
					this.searchedByAuthor = true;
				}
			}

		}
	}
	
	public boolean isSession(){
		// Recomputes before returning, which also refreshes the values seen by the isSearchedBy
		// getters.
		searchedBY();
		return isSession;
	}
	public String getString_ID() {
		return String_ID;
	}

	public void setString_ID(String string_ID) {
		String_ID = string_ID;
	}

	public String getSearchedText() {
		return searchedText;
	}

	public void setSearchedText(String searchedText) {
		this.searchedText = searchedText;
	}

	public Point getPoint() {
		return point;
	}

	public void setPoint(Point point) {
		this.point = point;
	}

	public int getFloor() {
		return floor;
	}

	public void setFloor(int floor) {
		this.floor = floor;
	}

	public String[] getAuthors() {
		return authors;
	}
	
	/**
	 * Joins all slots with commas and ends with a period; null slots print as "null", e.g.
	 * {"A","B",null} gives "A,B,null.". An empty array gives "".
	 */
	public String getAuthorsStr(){
		String aux = "";
		
		for(int i=0;i<authors.length;i++){
			String author = authors[i];
			if(i != authors.length-1){
				aux += author + ",";
			}else{
				aux += author + ".";
			}
		}
		return aux;
	}

	public void setAuthors(String[] authors) {
		this.authors = authors;
	}

	public String getNamePonence() {
		return namePonence;
	}

	public void setNamePonence(String namePonence) {
		this.namePonence = namePonence;
	}

	public String getNameSession() {
		return nameSession;
	}
	
	/**
	 * Tests every window of the search text's length, so overlapping hits count, e.g. "AA" in
	 * "AAA" gives [0, 1]. The comparison is case-sensitive, and completeText must not be null.
	 */
	public List<Integer> getPositionsSearchedText(String completeText){
		String s = this.searchedText;
		String subStringAux;
		int lengthOfSearchText = this.searchedText.length();
		
		ArrayList<Integer> indexes = new ArrayList<Integer>();
		
		for(int i = 0;i<completeText.length();i++){
		    if(i+lengthOfSearchText <= completeText.length()){
		      subStringAux = completeText.substring(i, i+lengthOfSearchText);
		      if(s.equals(subStringAux)){
		        indexes.add(i);
		      }
		    }
		  }
		
		return indexes;
	}
	
	/**
	 * Adds one background span per hit, so overlapping hits get overlapping spans. The color
	 * string has eight hex digits, so Color.parseColor reads it as ARGB with partial alpha.
	 */
	public SpannableString getSpanFromText(String text){
		List<Integer> positSearchedText = getPositionsSearchedText(text);
		int lengthOfSearchText = searchedText.length();
		
		SpannableString spn = new SpannableString(text);
		
		for(int i=0;i < positSearchedText.size();i++){
			int j = positSearchedText.get(i);
			 BackgroundColorSpan backGr = new BackgroundColorSpan(Color.parseColor("#CC7875C6"));
			 spn.setSpan(backGr, j, j+lengthOfSearchText, Spannable.SPAN_MARK_POINT);
		}
		
		return spn;
	}

	public void setNameSession(String nameSession) {
		this.nameSession = nameSession;
	}
	
	/**
	 * Only values 1 to 4 get an ordinal; 0, which FinderAgile stores for a missing ORDERSESSION,
	 * gives an empty string like any other value.
	 */
	public String getOrderString(){
		String o = "";
		switch (orderSession) {
		case 1:
			o = "1st";
			break;
		case 2:
			o = "2nd";
			break;
		case 3:
			o = "3rd";

			break;
		case 4:
			o = "4th"; 
			break;
		default:
			break;
		}
		
		return o;
	}

	public int getOrderSession() {
		return orderSession;
	}

	public void setOrderSession(int orderSession) {
		this.orderSession = orderSession;
	}

	public String getDescriptionSession() {
		return descriptionSession;
	}

	public void setDescriptionSession(String descriptionSession) {
		this.descriptionSession = descriptionSession;
	}

	public String getTypeSession() {
		return typeSession;
	}

	public void setTypeSession(String typeSession) {
		this.typeSession = typeSession;
	}

	public String getCodeRoom() {
		return codeRoom;
	}

	public void setCodeRoom(String codeRoom) {
		this.codeRoom = codeRoom;
	}
	
	public String getHashTag() {
		return hashTag;
	}

	public void setHashTag(String hashTag) {
		this.hashTag = hashTag;
	}

	/**
	 * Pads only a zero minute, so 9 and 0 give "9:00", while 9 and 5 give "9:5".
	 */
	public String getTimeInicial(){
		String time = getH_ini() + ":" + getM_ini();
		if(getM_ini() == 0){
			time += "0";
		}
		return time;
	}
	
	public String getTimeFinal(){
		String time = getH_fin() + ":" + getM_fin();
		if(getM_fin() == 0){
			time += "0";
		}
		return time;
	}
	public int getH_ini() {
		return h_ini;
	}

	public void setH_ini(int h_ini) {
		this.h_ini = h_ini;
	}

	public int getM_ini() {
		return m_ini;
	}

	public void setM_ini(int m_ini) {
		this.m_ini = m_ini;
	}

	public int getH_fin() {
		return h_fin;
	}

	public void setH_fin(int h_fin) {
		this.h_fin = h_fin;
	}

	public int getM_fin() {
		return m_fin;
	}

	public void setM_fin(int m_fin) {
		this.m_fin = m_fin;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}
	/**
	 * Ignores this instance and compares the two arguments. Both need non-null room codes and
	 * session names, equal speaker names (two nulls count as equal), equal session names and equal
	 * room codes. Day and times are not compared, so the same talk at two times counts as the
	 * same.
	 */
	public boolean areTheSameWithOtherTimeTable(FinderAgileResult r,FinderAgileResult r2){
		return r != null &&
			   r2 != null && 
			   r.getCodeRoom() != null && 
			   r2.getCodeRoom() != null && 
			   r.getNameSession() != null && 
			   r2.getNameSession() != null && 
			   (r.getNamePonence() == null ? r2.getNamePonence() == null : r.getNamePonence().equals(r2.getNamePonence())) && 
			   r.getNameSession().equals(r2.getNameSession()) && 
			   r.getCodeRoom().equals(r2.getCodeRoom());
	}
}
