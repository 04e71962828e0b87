/*
 * Tests Schedule.fillFromXml on a programme document built in memory. A dynamic proxy lets a plain
 * XmlPullParser pass as the XmlResourceParser the method takes, so no compiled resource is needed.
 */
package es.norvoro.geotec.agile.calendar;

import static org.junit.Assert.assertEquals;

import android.content.res.XmlResourceParser;

import org.junit.Test;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.StringReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public class ScheduleXmlTest {

	/**
	 * The date fragment is inserted as given, so an event can carry a full year, month and day,
	 * only a day, or no date at all.
	 */
	private static String event(String date, String id, String name, int h, int m, int eh, int em, String room) {
		return "<event>" + date + "<id>" + id + "</id><name>" + name + "</name><starthour>" + h
				+ "</starthour><startminute>" + m + "</startminute><endhour>" + eh + "</endhour><endminute>"
				+ em + "</endminute><location>" + room + "</location><description>About " + name
				+ "</description></event>\n";
	}

	/** An XmlResourceParser over a string, as a compiled res/xml file would give. */
	private static XmlResourceParser parser(String xml) throws Exception {
		// The proxy forwards each call to p by reflection, so only XmlPullParser methods can be
		// served, since that is the only interface p implements.
		XmlPullParser p = XmlPullParserFactory.newInstance().newPullParser();
		p.setInput(new StringReader(xml));
		return (XmlResourceParser) Proxy.newProxyInstance(XmlResourceParser.class.getClassLoader(),
				new Class<?>[] { XmlResourceParser.class }, (proxy, method, args) -> {
					try {
						return method.invoke(p, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	@Test
	public void buildsDaysAndEventsFromTheProgrammeXml() throws Exception {
		Schedule s = new Schedule();
		s.fillFromXml(parser("<?xml version=\"1.0\"?>\n<programme>\n"
				+ event("<year>2014</year><month>6</month><day>4</day>", "K1", "Keynote", 9, 0, 10, 0, "TD1001")
				+ event("", "S1", "Session A", 11, 0, 12, 30, "TD1101")
				+ event("", "S2", "Session B", 11, 0, 12, 30, "TD1102")
				+ event("<day>5</day>", "C1", "Closing", 13, 15, 14, 0, "TD1001")
				+ "</programme>\n"));

		// The date carries over from one event to the next until a day tag changes it.
		assertEquals(2, s.getDaysCount());
		assertEquals("4/6/2014", s.getDayName(1));
		assertEquals("5/6/2014", s.getDayName(2));
		// The dateless Session A and B fall on the first day with the Keynote; the Closing's day
		// tag alone opens the second day.
		assertEquals(2, s.getEventsCountOfDay(0));
		Event keynote = s.getEventOfDay(0, 0);
		assertEquals("Keynote", keynote.getName());
		// Hours and minutes are padded to two digits and start and end are on separate lines: 9,
		// 0, 10, 0 gives 09:00 and 10:00.
		assertEquals("09:00\n10:00", keynote.getTimeToString());
		assertEquals("TD1001$", keynote.getLocName());
		// The description, like the location list, ends with $.
		assertEquals("About Keynote$", keynote.getDescription());
		// Two sessions at the same time share one event.
		Event sessions = s.getEventOfDay(0, 1);
		assertEquals("TD1101$TD1102$", sessions.getLocName());
		// The merged event keeps the name of the first session.
		assertEquals("Session A", sessions.getName());
		assertEquals(1, s.getEventsCountOfDay(1));
		// 13, 15, 14, 0 gives 13:15 and 14:00.
		assertEquals("13:15\n14:00", s.getEventOfDay(1, 0).getTimeToString());
	}
}
