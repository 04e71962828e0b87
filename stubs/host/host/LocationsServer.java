package host;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the locations server (host locations.example, 127.0.0.4 in stubs/hosts), port 80.
 * GET /Locations/{offices|people|telephones|titles|mails}/{text} answers the JSON array of the
 * people of stubs/data/people.json whose office, name, telephone, title or mail contains the text,
 * ignoring case; each person has name, office, telephone, mail and title. Other paths get 404.
 */
public final class LocationsServer {

	static final String HOST = "127.0.0.4";
	private static final String PEOPLE = "stubs/data/people.json";
	private static final Map<String, String> FIELDS = Map.of("offices", "office", "people", "name",
			"telephones", "telephone", "titles", "title", "mails", "mail");

	private static HttpServer server;
	private static JsonArray people;

	private LocationsServer() {
	}

	/** Starts the server (once) with the people of the data file. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		people = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(PEOPLE)),
				StandardCharsets.UTF_8)).getAsJsonArray();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), 80), 0);
		server.createContext("/Locations/", LocationsServer::locations);
		server.start();
	}

	public static synchronized void stop() {
		if (server == null)
			return;
		server.stop(0);
		server = null;
	}

	private static void locations(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().substring("/Locations/".length()).split("/", 2);
		String field = FIELDS.get(parts[0]);
		if (!"GET".equals(ex.getRequestMethod()) || field == null || parts.length < 2 || parts[1].isEmpty()) {
			UsersServer.answer(ex, 404, "");
			return;
		}
		String text = parts[1].toLowerCase(Locale.ROOT);
		JsonArray found = new JsonArray();
		for (JsonElement p : people) {
			JsonElement value = p.getAsJsonObject().get(field);
			if (value != null && value.getAsString().toLowerCase(Locale.ROOT).contains(text))
				found.add(p);
		}
		UsersServer.answer(ex, 200, found.toString());
	}
}
