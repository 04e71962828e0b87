// Part of the plain stand-in for the ArcGIS Runtime for Android map SDK (com.esri.*): not an SDK class.
// Reads the map services' contents from the data files stubs/data/arcgis/<path after /rest/services/>.json
// (directory overridable with the system property arcgis.data). Layout of a file:
//   {"sameAs": "Other/MapServer"}            (the whole service is another file), or
//   {"fullExtent": [xmin, ymin, xmax, ymax],  (optional)
//    "layers": [{"id": 0, "name": "...", "parentLayerId": -1, "defaultVisibility": true,
//                "sameAs": "Other/MapServer/3",   (optional: this sublayer is another file's sublayer)
//                "from": "Other/MapServer/1", "filter": {"FLOOR": "2"},  (optional: a filtered view)
//                "features": [{"attributes": {...}, "geometry": {"x":..,"y":..} | {"paths": [[[x,y],..]]}
//                                                             | {"rings": [[[x,y],..]]}}]}]}
// Whole JSON numbers become Integer attributes, others Double; coordinates are Web Mercator.
package com.esri.core.map;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.MultiPath;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceData {
	private static final String MARK = "/rest/services/";
	/**
	 * Parsed files stay in this map for the life of the process, keyed by service path, so a data
	 * file edited after its first read is never read again, whereas the SDK's tasks ask the server
	 * on every call.
	 */
	private static final Map<String, JsonObject> CACHE = new ConcurrentHashMap<String, JsonObject>();

	private ServiceData() {
	}

	public static File root() {
		return new File(System.getProperty("arcgis.data", "stubs/data/arcgis"));
	}

	/** "Folder/Name/MapServer/3" -> "Folder/Name/MapServer/3" (the part after /rest/services/, no slash or query). */
	static String path(String url) {
		int i = url.indexOf(MARK);
		if (i < 0) throw new IllegalArgumentException("not a service URL: " + url);
		String p = url.substring(i + MARK.length());
		int q = p.indexOf('?');
		if (q >= 0) p = p.substring(0, q);
		while (p.endsWith("/")) p = p.substring(0, p.length() - 1);
		return p;
	}

	/** The sublayer id at the end of a layer URL, or -1 for a service URL. */
	public static int layerId(String url) {
		String p = path(url);
		String last = p.substring(p.lastIndexOf('/') + 1);
		return last.matches("\\d+") ? Integer.parseInt(last) : -1;
	}

	private static String servicePath(String url) {
		String p = path(url);
		return layerId(url) >= 0 ? p.substring(0, p.lastIndexOf('/')) : p;
	}

	/** The service's file, following "sameAs". Throws FileNotFoundException when there is none. */
	public static JsonObject service(String url) throws IOException {
		return load(servicePath(url), 0);
	}

	private static JsonObject load(String servicePath, int depth) throws IOException {
		JsonObject o = CACHE.get(servicePath);
		if (o == null) {
			File f = new File(root(), servicePath + ".json");
			if (!f.isFile()) throw new FileNotFoundException("no map service data " + f);
			Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8);
			try {
				o = JsonParser.parseReader(r).getAsJsonObject();
			} finally {
				r.close();
			}
			CACHE.put(servicePath, o);
		}
		// A chain of sameAs links is followed for at most 8 hops; at that depth the object is
		// returned as it is even if it still names another file, which also ends a loop of links
		// there.
		if (o.has("sameAs") && depth < 8) return load(o.get("sameAs").getAsString(), depth + 1);
		return o;
	}

	/** The service's sublayers in file order. */
	public static List<JsonObject> layers(String url) throws IOException {
		List<JsonObject> out = new ArrayList<JsonObject>();
		JsonObject s = service(url);
		if (s.has("layers")) for (JsonElement e : s.getAsJsonArray("layers")) out.add(e.getAsJsonObject());
		return out;
	}

	/** The sublayer of a layer URL (".../MapServer/3"). */
	public static JsonObject layer(String url) throws IOException {
		if (layerId(url) < 0) throw new IOException("Invalid URL: no layer id in " + url);
		return layerByPath(path(url), 0);
	}

	/** The sublayer at "Folder/Name/MapServer/3", following a sublayer's "sameAs". */
	private static JsonObject layerByPath(String layerPath, int depth) throws IOException {
		int slash = layerPath.lastIndexOf('/');
		int id = Integer.parseInt(layerPath.substring(slash + 1));
		JsonObject s = load(layerPath.substring(0, slash), 0);
		if (s.has("layers")) {
			for (JsonElement e : s.getAsJsonArray("layers")) {
				JsonObject l = e.getAsJsonObject();
				if (l.get("id").getAsInt() != id) continue;
				if (l.has("sameAs") && depth < 8) return layerByPath(l.get("sameAs").getAsString(), depth + 1);
				return l;
			}
		}
		throw new IOException("Invalid layer id " + id + " in " + layerPath);
	}

	/**
	 * The sublayer's features as graphics (no symbol). A sublayer with "sameAs" has another file's
	 * sublayer's features; one with "from" (a sublayer path) and "filter" ({"FIELD": "value", ...}) has
	 * those features of the "from" sublayer whose fields equal the values.
	 */
	public static List<Graphic> features(JsonObject layer) throws IOException {
		List<Graphic> out = new ArrayList<Graphic>();
		if (layer.has("sameAs")) return features(layerByPath(layer.get("sameAs").getAsString(), 0));
		if (layer.has("from")) {
			JsonObject filter = layer.has("filter") ? layer.getAsJsonObject("filter") : new JsonObject();
			for (Graphic g : features(layerByPath(layer.get("from").getAsString(), 0))) {
				boolean keep = true;
				for (Map.Entry<String, JsonElement> f : filter.entrySet())
					keep &= String.valueOf(g.getAttributeValue(f.getKey())).equals(f.getValue().getAsString());
				if (keep) out.add(g);
			}
			return out;
		}
		if (!layer.has("features")) return out;
		for (JsonElement e : layer.getAsJsonArray("features")) {
			JsonObject f = e.getAsJsonObject();
			Map<String, Object> attributes = new LinkedHashMap<String, Object>();
			if (f.has("attributes"))
				for (Map.Entry<String, JsonElement> a : f.getAsJsonObject("attributes").entrySet())
					attributes.put(a.getKey(), value(a.getValue()));
			Geometry g = f.has("geometry") ? geometry(f.getAsJsonObject("geometry")) : null;
			out.add(new Graphic(g, null, attributes));
		}
		return out;
	}

	private static Object value(JsonElement e) {
		if (e == null || e.isJsonNull()) return null;
		JsonPrimitive p = e.getAsJsonPrimitive();
		if (p.isBoolean()) return p.getAsBoolean();
		if (p.isNumber()) {
			String s = p.getAsString();
			// Only digits with an optional minus sign make an Integer: 7 gives Integer 7, while
			// 7.0, 7.5 or 1e3 give a Double because their JSON text keeps the point or exponent.
			return s.matches("-?\\d+") ? (Object) Integer.valueOf(s) : (Object) Double.valueOf(s);
		}
		return p.getAsString();
	}

	public static Geometry geometry(JsonObject g) {
		if (g.has("x")) return new Point(g.get("x").getAsDouble(), g.get("y").getAsDouble(),
				g.has("z") ? g.get("z").getAsDouble() : 0);
		MultiPath m = g.has("rings") ? new Polygon() : new Polyline();
		JsonArray parts = g.has("rings") ? g.getAsJsonArray("rings") : g.getAsJsonArray("paths");
		for (JsonElement part : parts) {
			JsonArray pts = part.getAsJsonArray();
			int n = pts.size();
			// A ring may repeat its first vertex at the end; the polygon closes itself.
			if (m instanceof Polygon && n > 1 && pts.get(0).equals(pts.get(n - 1))) n--;
			for (int i = 0; i < n; i++) {
				JsonArray c = pts.get(i).getAsJsonArray();
				Point p = new Point(c.get(0).getAsDouble(), c.get(1).getAsDouble());
				if (i == 0) m.startPath(p);
				else m.lineTo(p);
			}
		}
		return m;
	}
}
