package host;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the indoor localization web service (IndoorNavigationWebServices/services/Localization)
 * that WebServiceLocalizationTask calls. Listens on the address of the system property ips.host, port 8080.
 *
 * POST .../localizePositionB (full search): form field json holds the fingerprint that
 * LocalizationFingerprint.toString() writes; the estimate is the nearest reference point of
 * stubs/data/radiomap.json in signal space (Euclidean distance in dBm over the access points either side
 * heard, an unheard one counting as -100 dBm).
 * POST .../localizePositionBPT (partial search): the same fields plus positionjson (the last estimate, a
 * BuildingPointExt) and lasttime (milliseconds since it): only the reference points that a walker (2 units
 * a second, plus 5) can have reached from the last estimate are candidates; when none is, or the last
 * estimate failed, it searches in full.
 * A fingerprint that hears no access point of the radio map gets x 0, y 0, floor -1, building -1.
 * The answer is a SOAP-like XML document whose return element holds the URL-encoded BuildingPointExt JSON.
 */
public final class IndoorServer {

	static final int PORT = 8080;
	private static final double UNHEARD = -100;

	private final int building;
	private final List<RefPoint> points = new ArrayList<>();
	/**
	 * Where the running server and the form fields of the last request of each kind are kept: JVM-wide,
	 * as Robolectric loads this class once per sandbox.
	 */
	private static final String RUNNING = "host.IndoorServer.running", RECEIVED = "host.IndoorServer.received";

	private static final class RefPoint {
		double x, y;
		int floor;
		Map<String, Double> rss = new HashMap<>();
	}

	IndoorServer(String radioMapFile) throws IOException {
		JsonObject map;
		try (Reader r = Files.newBufferedReader(Paths.get(radioMapFile), StandardCharsets.UTF_8)) {
			map = JsonParser.parseReader(r).getAsJsonObject();
		}
		building = map.get("building").getAsInt();
		for (JsonElement e : map.getAsJsonArray("points")) {
			JsonObject o = e.getAsJsonObject();
			RefPoint p = new RefPoint();
			p.x = o.get("x").getAsDouble();
			p.y = o.get("y").getAsDouble();
			p.floor = o.get("floor").getAsInt();
			for (Map.Entry<String, JsonElement> s : o.getAsJsonObject("rss").entrySet()) {
				p.rss.put(s.getKey().toLowerCase(), s.getValue().getAsDouble());
			}
			points.add(p);
		}
	}

	/** Starts the server on ips.host:8080 once per JVM; does nothing when ips.host is not set. */
	public static void start() {
		String host = System.getProperty("ips.host");
		synchronized (System.getProperties()) {
			if (host == null || System.getProperties().get(RUNNING) != null) {
				return;
			}
			try {
				IndoorServer s = new IndoorServer("stubs/data/radiomap.json");
				HttpServer server = HttpServer.create(new InetSocketAddress(host, PORT), 0);
				server.createContext("/", s::handle);
				server.start();
				System.getProperties().put(RUNNING, server);
				System.getProperties().put(RECEIVED, new ConcurrentHashMap<String, Map<String, String>>());
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Map<String, String>> received() {
		return (Map<String, Map<String, String>>) System.getProperties().get(RECEIVED);
	}

	/** The form fields of the last request to localizePositionB or localizePositionBPT (op), or null. */
	public static Map<String, String> lastRequest(String op) {
		return received().get(op);
	}

	/** Forgets the requests received. */
	public static void forget() {
		received().clear();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String op = path.substring(path.lastIndexOf('/') + 1);
		int status = 200;
		String body;
		try {
			if (!ex.getRequestMethod().equals("POST")
					|| !(op.equals("localizePositionB") || op.equals("localizePositionBPT"))) {
				status = 404;
				body = "not found";
			} else {
				Map<String, String> form = form(readAll(ex.getRequestBody()));
				JsonObject estimate = op.equals("localizePositionBPT")
						? localize(form.get("json"), form.get("positionjson"), form.get("lasttime"))
						: localize(form.get("json"), null, null);
				received().put(op, form);
				body = soap(op, estimate.toString());
			}
		} catch (RuntimeException e) {
			status = 400;
			body = "bad request: " + e;
		}
		byte[] out = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", status == 200 ? "text/xml; charset=UTF-8" : "text/plain");
		ex.sendResponseHeaders(status, out.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(out);
		}
	}

	/** The estimate for a fingerprint; lastJson and lastTime are given by partial requests. */
	JsonObject localize(String fingerprintJson, String lastJson, String lastTime) {
		Map<String, Double> heard = new HashMap<>();
		for (JsonElement e : JsonParser.parseString(fingerprintJson).getAsJsonObject().getAsJsonArray("listOfRSS")) {
			JsonObject r = e.getAsJsonObject();
			heard.put(r.get("mac").getAsString().toLowerCase(), r.get("intensity").getAsDouble());
		}
		Set<String> known = new HashSet<>();
		points.forEach(p -> known.addAll(p.rss.keySet()));
		known.retainAll(heard.keySet());
		if (known.isEmpty()) {
			return point(0, 0, -1, -1);
		}
		List<RefPoint> candidates = points;
		if (lastJson != null) {
			JsonObject last = JsonParser.parseString(lastJson).getAsJsonObject();
			if (last.has("floor") && last.get("floor").getAsInt() >= 0) {
				double reach = 5 + 2 * Long.parseLong(lastTime.trim()) / 1000.0;
				double lx = last.get("x").getAsDouble(), ly = last.get("y").getAsDouble();
				List<RefPoint> near = new ArrayList<>();
				for (RefPoint p : points) {
					if (Math.hypot(p.x - lx, p.y - ly) <= reach) {
						near.add(p);
					}
				}
				if (!near.isEmpty()) {
					candidates = near;
				}
			}
		}
		RefPoint best = null;
		double bestDistance = Double.MAX_VALUE;
		for (RefPoint p : candidates) {
			Set<String> macs = new HashSet<>(p.rss.keySet());
			macs.addAll(heard.keySet());
			double d = 0;
			for (String mac : macs) {
				double diff = p.rss.getOrDefault(mac, UNHEARD) - heard.getOrDefault(mac, UNHEARD);
				d += diff * diff;
			}
			if (d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return point(best.x, best.y, best.floor, building);
	}

	private static JsonObject point(double x, double y, int floor, int building) {
		JsonObject o = new JsonObject();
		o.addProperty("x", x);
		o.addProperty("y", y);
		o.addProperty("floor", floor);
		o.addProperty("building", building);
		return o;
	}

	private static String soap(String op, String json) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ "<ns:" + op + "Response xmlns:ns=\"http://localization.indoornavigation.example\">"
				+ "<ns:return>" + URLEncoder.encode(json, StandardCharsets.UTF_8) + "</ns:return>"
				+ "</ns:" + op + "Response></soapenv:Body></soapenv:Envelope>";
	}

	private static Map<String, String> form(String body) {
		Map<String, String> fields = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		if (!fields.containsKey("json")) {
			throw new IllegalArgumentException("no json field");
		}
		return fields;
	}

	private static String readAll(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		in.transferTo(b);
		return b.toString(StandardCharsets.UTF_8);
	}
}
