// Plain stand-in for QueryTask of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only. Evaluates the query against the sublayer's features in the data files (see
// com.esri.core.map.ServiceData): the where clause (forms "1 = 1", "F = 'v'", "F LIKE '%v%'" with % and
// _ wildcards, case-insensitive, clauses joined by OR, '' for a quote inside a literal), the INTERSECTS
// filter with the query geometry, the out fields ("*" for all) and returnGeometry.
package com.esri.core.tasks.ags.query;

import com.esri.core.geometry.GeometryEngine;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.map.ServiceData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QueryTask {
	private static final Pattern TRUE = Pattern.compile("\\s*(\\d+)\\s*=\\s*(\\d+)\\s*");
	private static final Pattern COMPARE = Pattern.compile(
			"\\s*\"?([A-Za-z_][\\w.]*)\"?\\s*(=|<>|(?i:LIKE))\\s*'((?:[^']|'')*)'\\s*");

	private final String url;

	public QueryTask(String url) {
		this.url = url;
	}

	public FeatureSet execute(Query query) throws Exception {
		List<Graphic> features = ServiceData.features(ServiceData.layer(url));
		List<String[]> clauses = parseWhere(query.getWhere());
		List<Graphic> out = new ArrayList<Graphic>();
		for (Graphic f : features) {
			if (!matches(clauses, f.getAttributes())) continue;
			// The query's inSpatialReference is never used, so the query geometry must already be
			// in the data's Web Mercator coordinates, whereas the server projects it from that
			// reference.
			if (query.getGeometry() != null && (f.getGeometry() == null
					|| !GeometryEngine.intersects(query.getGeometry(), f.getGeometry(), null)))
				continue;
			out.add(new Graphic(query.isReturnGeometry() ? f.getGeometry() : null, null,
					outFields(query.getOutFields(), f.getAttributes())));
		}
		return new FeatureSet(out.toArray(new Graphic[0]));
	}

	private static Map<String, Object> outFields(String[] fields, Map<String, Object> attributes) {
		if (fields == null || Arrays.asList(fields).contains("*")) return attributes;
		Map<String, Object> out = new LinkedHashMap<String, Object>();
		for (String f : fields)
			if (attributes.containsKey(f)) out.put(f, attributes.get(f));
		return out;
	}

	/** Each clause is {field, operator, literal}, or null for a clause that is always true. */
	private static List<String[]> parseWhere(String where) throws Exception {
		List<String[]> clauses = new ArrayList<String[]>();
		if (where == null || where.trim().isEmpty()) {
			clauses.add(null);
			return clauses;
		}
		for (String clause : splitOr(where)) {
			Matcher t = TRUE.matcher(clause);
			Matcher c = COMPARE.matcher(clause);
			if (t.matches()) {
				if (t.group(1).equals(t.group(2))) clauses.add(null);
			} else if (c.matches()) {
				clauses.add(new String[] { c.group(1), c.group(2).toUpperCase(Locale.ROOT),
						c.group(3).replace("''", "'") });
			} else {
				throw new Exception("Unable to complete operation: invalid where clause: " + where);
			}
		}
		return clauses;
	}

	/** Splits at OR outside string literals. */
	private static List<String> splitOr(String where) {
		List<String> parts = new ArrayList<String>();
		boolean inLiteral = false;
		int start = 0;
		for (int i = 0; i < where.length(); i++) {
			char ch = where.charAt(i);
			if (ch == '\'') inLiteral = !inLiteral;
			else if (!inLiteral && i + 2 <= where.length() && where.regionMatches(true, i, "OR", 0, 2)
					&& (i == 0 || Character.isWhitespace(where.charAt(i - 1)))
					&& (i + 2 == where.length() || Character.isWhitespace(where.charAt(i + 2)))) {
				parts.add(where.substring(start, i));
				start = i + 2;
			}
		}
		parts.add(where.substring(start));
		return parts;
	}

	private static boolean matches(List<String[]> clauses, Map<String, Object> attributes) {
		for (String[] c : clauses) {
			if (c == null) return true;
			Object v = attributes.get(c[0]);
			if (v == null) continue;
			String text = v instanceof Double && ((Double) v) == Math.rint((Double) v)
					? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
			boolean hit;
			if (c[1].equals("LIKE")) hit = like(text, c[2]);
			else hit = text.equalsIgnoreCase(c[2]) == c[1].equals("=");
			if (hit) return true;
		}
		return false;
	}

	private static boolean like(String text, String pattern) {
		StringBuilder re = new StringBuilder();
		for (char ch : pattern.toCharArray()) {
			if (ch == '%') re.append(".*");
			else if (ch == '_') re.append('.');
			else re.append(Pattern.quote(String.valueOf(ch)));
		}
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL)
				.matcher(text).matches();
	}
}
