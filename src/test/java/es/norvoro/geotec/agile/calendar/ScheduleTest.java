/*
 * Unit test of Schedule.iniCalendarData on FinderAgileResult rows. Each row's weekday picks a
 * conference day, and rows of one day with the same start and end times merge into a single Event
 * whose locations are joined with $.
 */
package es.norvoro.geotec.agile.calendar;

import static org.junit.Assert.assertEquals;

import es.norvoro.geotec.smartuji.agile.FinderAgileResult;

import org.junit.Test;

public class ScheduleTest {

	/**
	 * The session name, id and description are built from the room, so rows that merge can still
	 * be told apart.
	 */
	private static FinderAgileResult row(String day, int h, int m, int eh, int em, String room) {
		FinderAgileResult r = new FinderAgileResult();
		r.setDay(day);
		r.setH_ini(h);
		r.setM_ini(m);
		r.setH_fin(eh);
		r.setM_fin(em);
		r.setCodeRoom(room);
		r.setNameSession("SESSION IN " + room);
		r.setTypeSession("SESSION");
		r.setString_ID("P-" + room);
		r.setDescriptionSession("TALK IN " + room);
		return r;
	}

	@Test
	public void groupsTalksOfTheSameSlotAndMapsWeekdaysToTheConferenceDates() {
		Schedule s = new Schedule();
		s.iniCalendarData(new FinderAgileResult[] {
				row("Wednesday", 11, 0, 12, 30, "TD1101"),
				row("Wednesday", 9, 0, 9, 30, "TD1301"),
				row("wednesday", 11, 0, 12, 30, "TD1102"),
				row("Friday", 12, 0, 12, 30, "TD1301"),
				row("Sunday", 10, 0, 11, 0, "TD1001"),
				row("Tuesday", 9, 0, 13, 0, "TD1001") });

		// Sunday is not a conference day; days keep the order they first appear in.
		assertEquals(3, s.getDaysCount());
		// getDayName counts days from 1, while getEventsCountOfDay and getEventOfDay count from 0,
		// so day 0 is the first listed day, Wednesday.
		assertEquals("4/6/2014", s.getDayName(1));
		assertEquals("6/6/2014", s.getDayName(2));
		assertEquals("3/6/2014", s.getDayName(3));

		// The two 11:00-12:30 talks on Wednesday share one event; the opening stays apart.
		assertEquals(2, s.getEventsCountOfDay(0));
		Event session = s.getEventOfDay(0, 0);
		assertEquals(2, session.getNumSideEvents());
		// The lowercase wednesday row joins the Wednesday slot too, so weekday matching ignores
		// case; every location ends with $.
		assertEquals("TD1101$TD1102$", session.getLocName());
		// The 9:00 talk is the second event even though it starts earlier, so events keep the
		// input order rather than time order.
		assertEquals(1, s.getEventOfDay(0, 1).getNumSideEvents());
	}
}
