/*
 * Keeps a list of calendar days, each holding its events, filled either from an XML resource or
 * from an array of search results. Both loaders pass each Event to addEvent, which merges it into
 * any event of that day with the same formatted time, or else appends it to the day. A new day is
 * created at the end of the list. Day lookups by index are 0-based except getDayName.
 */
package es.norvoro.geotec.agile.calendar;

import android.content.res.XmlResourceParser;

import es.norvoro.geotec.smartuji.agile.FinderAgileResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Schedule {
	private List<ScheduleDay> daySchedule;

	public Schedule() {
		daySchedule = new ArrayList<ScheduleDay>();
	}

	/**
	 * Visits every day, copying each into a new list that then replaces daySchedule. A merge
	 * passes the new event's newest-session values to addSideEvent, but getDescription returns the
	 * joined form, so "Talk" is stored as "Talk$". If several events share the time, the new event
	 * is merged into each of them. When none matches, the event's id is overwritten with its name
	 * before it is appended.
	 */
	public void addEvent(Event e, int d, int m, int y) {
		List<ScheduleDay> daysList = new ArrayList<ScheduleDay>();
		ScheduleDay day = new ScheduleDay(d, m, y);
		boolean added = false;
		for (ScheduleDay i : daySchedule) {
			if (i.isDate(d, m, y)) {
				for (Event j : i.getEventsList()) {
					if (j.getTimeToString().equalsIgnoreCase(e.getTimeToString())) {
						// Relabels the first session of the existing event with the event's own
						// name.
						j.setId(1, j.getName());
						j.addSideEvent(e.getName(), e.getLocation(), e.getDescription(),
								e.getShortDesc(), e.getOrderSession(),
								e.getPoint(), e.getFloor(), e.getAuthor(), e.getNamePonen());
						added = true;
					}
				}
				if (!added) {
					e.setId(e.getName());
					i.addEvent(e);
					added = true;
				}
			}
			daysList.add(i);
		}

		if (!added) {
			day.addEvent(e);
			daysList.add(day);
		}

		daySchedule = daysList;
	}

	public void addSingleEvent(String i, String nm, int h, int min, int eh,
			int emin, String de, double x, double y, String n, String desc,
			String shortd, int order, int d, int m, int year) {
		Event ev = new Event(i, nm, h, min, eh, emin, de, x, y, n, desc, shortd,
				order);
		addEvent(ev, d, m, year);
	}

	/**
	 * Returns the day's live list, or null when no day has that date.
	 */
	public List<Event> getEventList(int d, int m, int y) {
		for (ScheduleDay i : daySchedule) {
			if (i.isDate(d, m, y)) {
				return i.getEventsList();
			}
		}
		
		return null;
	}

	public int getEventsCountOfDay(int i) {
		return daySchedule.get(i).getEventsCount();
	}

	public Event getEventOfDay(int day, int event) {
		return daySchedule.get(day).getEventsList().get(event);
	}

	public int getDaysCount() {
		return daySchedule.size();
	}

	/**
	 * Takes a 1-based index, unlike getEventsCountOfDay, getEventOfDay and getCompleteDay.
	 */
	public String getDayName(int i) {
		return daySchedule.get(i - 1).getDate();
	}

	/**
	 * Each recognised start tag reads the next parser event as its text. The date tags set values
	 * that stay in force for all later events until they change. A description tag completes the
	 * working Event, adds it and starts a new one, so any tags that follow it belong to the next
	 * event. Parser and I/O errors are printed and stop the loop, keeping events already added.
	 */
	public void fillFromXml(XmlResourceParser xrp) {

		Event auxE = new Event();
		int year = 2000;
		int month = 1;
		int day = 1;

		try {
			xrp.next();
			int eventType = xrp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG) {
					if (xrp.getName().equalsIgnoreCase("name")) {
						xrp.next();
						auxE.setName(xrp.getText());
					} else if (xrp.getName().equalsIgnoreCase("id")) {
						xrp.next();
						auxE.setId(xrp.getText());
					} else if (xrp.getName().equalsIgnoreCase("year")) {
						xrp.next();
						year = Integer.parseInt(xrp.getText());
					} else if (xrp.getName().equalsIgnoreCase("month")) {
						xrp.next();
						month = Integer.parseInt(xrp.getText());
					} else if (xrp.getName().equalsIgnoreCase("day")) {
						xrp.next();
						day = Integer.parseInt(xrp.getText());
					} else if (xrp.getName().equalsIgnoreCase("starthour")) {
						xrp.next();
						auxE.setStartHour(Integer.parseInt(xrp.getText()));
					} else if (xrp.getName().equalsIgnoreCase("startminute")) {
						xrp.next();
						auxE.setStartMinute(Integer.parseInt(xrp.getText()));
					} else if (xrp.getName().equalsIgnoreCase("endhour")) {
						xrp.next();
						auxE.setEndHour(Integer.parseInt(xrp.getText()));
					} else if (xrp.getName().equalsIgnoreCase("endminute")) {
						xrp.next();
						auxE.setEndMinute(Integer.parseInt(xrp.getText()));
					} else if (xrp.getName().equalsIgnoreCase("location")) {
						xrp.next();
						auxE.setLocation(xrp.getText(), "");
					} else if (xrp.getName().equalsIgnoreCase("description")) {
						// the description tag closes an event
						xrp.next();
						auxE.setDescription(xrp.getText());
						this.addEvent(auxE, day, month, year);
						auxE = new Event();
					}
				}
				eventType = xrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds one event per result, with zero coordinates and the room code as the location name.
	 * The weekday names Tuesday to Friday map to fixed dates; results with any other day name are
	 * not added.
	 */
	public void iniCalendarData(FinderAgileResult results[]) {
		Event e;

		for (FinderAgileResult i : results) {
			e = new Event(i.getString_ID(), i.getNameSession(),
					i.getH_ini(), i.getM_ini(),
					i.getH_fin(), i.getM_fin(), i.getDescriptionSession(), 0,
					0, i.getCodeRoom(), "");
			e.setType(i.getTypeSession());
			e.setShortD((i.getShortDesc()));
			e.setAuthor(i.getAuthorsStr());
			e.setPoint(i.getPoint());
			e.setFloor(i.getFloor());
			e.setOrder(i.getOrderSession());
			e.setNamePonen(i.getNamePonence());
			e.setShortDescription(i.getShortDesc());
			if (i.getDay().equalsIgnoreCase("Tuesday")) {
				this.addEvent(e, 3, 6, 2014);
			} else if (i.getDay().equalsIgnoreCase("Wednesday")) {
				this.addEvent(e, 4, 6, 2014);
			} else if (i.getDay().equalsIgnoreCase("Thursday")) {
				this.addEvent(e, 5, 6, 2014);
			} else if (i.getDay().equalsIgnoreCase("Friday")) {
				this.addEvent(e, 6, 6, 2014);
			}
		}
	}

	public ScheduleDay getCompleteDay(int i) {
		return daySchedule.get(i);
	}

}
