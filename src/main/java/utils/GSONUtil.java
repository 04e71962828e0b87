/*
 * Both static helpers share one Gson instance, which is thread-safe, instead of building a new one
 * on every call.
 */
package utils;

import com.google.gson.Gson;

/**
 * Reads and writes the project's model objects as JSON.
 */
public class GSONUtil {

	private static final Gson GSON = new Gson();

	public static <T> T fromJSON(Class<T> c, String json) {
		return GSON.fromJson(json, c);
	}

	public static String toJson(Object o) {
		return GSON.toJson(o);
	}
}
