/*
 * Holds the events of one day, month and year in insertion order. Schedule finds a day with isDate
 * and appends through its live list.
 */
package es.norvoro.geotec.agile.calendar;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDay {
	private List<Event> activities;
	private int day;
	private int month;
	private int year;

	public ScheduleDay() {
		activities = new ArrayList<Event>();
		year = 2014;
		month = 1;
		day = 1;
	}

	public ScheduleDay(int d, int m, int y) {
		activities = new ArrayList<Event>();
		setDate(d, m, y);
	}
	
	/**
	 * Shares the other day's list rather than copying it, so an event added to either day shows up
	 * in both.
	 */
	public ScheduleDay(ScheduleDay d){
		activities = d.getEventsList();
		year = d.getYear();
		month = d.getMonth();
		day = d.getDay();
	}
	
	public int getNumEvents(){
		return activities.size();
	}
	
	public Event getEvent(int i){
		return activities.get(i);
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	/**
	 * Joins day, month and year with "/" and no zero padding.
	 */
	public String getDate() {
		return day + "/" + month + "/" + year;
	}

	public boolean isDate(int d, int m, int y) {
		return (d == day) & (m == month) & (y == year);
	}

	public void addEvent(Event newEvent) {
		activities.add(newEvent);
	}

	public void setDate(int d, int m, int y) {
		year = y;
		month = m;
		day = d;
	}

	public List<Event> getEventsList() {
		return activities;
	}

	public int getEventsCount() {
		return activities.size();
	}

}
