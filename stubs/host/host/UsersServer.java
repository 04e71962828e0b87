package host;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the users server (host server.example, 127.0.0.3 in stubs/hosts), state in memory.
 * Port 8081, SmartUsers: GET /SmartUsers/user/{id} answers the user with both lists,
 * {"userId":id,"favorites":{"entries":[...]},"history":{"entries":[...]}}; POST
 * /SmartUsers/user/{id}/favorites and /history store the {"entries":[...]} body as that list.
 * Port 8080, AgileUsersServer: GET /AgileUsersServer/user/{id} answers the conference user stored by
 * POST /AgileUsersServer/user/{id}/update. Starts from the seed stubs/data/users.json
 * ({id: {"favorites":{...},"history":{...}}}). Unknown users get 404.
 */
public final class UsersServer {

	static final String HOST = "127.0.0.3";
	private static final String SEED = "stubs/data/users.json";

	private static HttpServer smartUsers, agileUsers;
	private static final Map<String, JsonObject> users = new HashMap<>();
	private static final Map<String, String> agile = new HashMap<>();

	private UsersServer() {
	}

	/** Starts both servers (once) with the seed's users. */
	public static synchronized void start() throws IOException {
		if (smartUsers != null)
			return;
		reset();
		InetAddress addr = InetAddress.getByName(HOST);
		smartUsers = HttpServer.create(new InetSocketAddress(addr, 8081), 0);
		smartUsers.createContext("/SmartUsers/user/", UsersServer::smart);
		smartUsers.start();
		agileUsers = HttpServer.create(new InetSocketAddress(addr, 8080), 0);
		agileUsers.createContext("/AgileUsersServer/user/", UsersServer::agile);
		agileUsers.start();
	}

	public static synchronized void stop() {
		if (smartUsers == null)
			return;
		smartUsers.stop(0);
		agileUsers.stop(0);
		smartUsers = null;
		agileUsers = null;
	}

	/** Back to the seed's users; no conference users. */
	public static synchronized void reset() throws IOException {
		users.clear();
		agile.clear();
		JsonObject seed = JsonParser.parseString(
				new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
			JsonObject u = e.getValue().getAsJsonObject();
			u.addProperty("userId", e.getKey());
			users.put(e.getKey(), u);
		}
	}

	/** The stored user as GET answers it, or null. */
	public static synchronized String user(String id) {
		JsonObject u = users.get(id);
		return u == null ? null : u.toString();
	}

	private static void smart(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().substring("/SmartUsers/user/".length()).split("/");
		String id = parts[0];
		String body = read(ex.getRequestBody());
		synchronized (UsersServer.class) {
			JsonObject u = users.get(id);
			if ("GET".equals(ex.getRequestMethod()) && parts.length == 1 && u != null) {
				answer(ex, 200, u.toString());
			} else if ("POST".equals(ex.getRequestMethod()) && parts.length == 2 && u != null
					&& (parts[1].equals("favorites") || parts[1].equals("history"))) {
				u.add(parts[1], JsonParser.parseString(body).getAsJsonObject());
				answer(ex, 200, "");
			} else {
				answer(ex, 404, "");
			}
		}
	}

	private static void agile(HttpExchange ex) throws IOException {
		String[] parts = ex.getRequestURI().getPath().substring("/AgileUsersServer/user/".length()).split("/");
		String body = read(ex.getRequestBody());
		synchronized (UsersServer.class) {
			if ("GET".equals(ex.getRequestMethod()) && parts.length == 1 && agile.containsKey(parts[0])) {
				answer(ex, 200, agile.get(parts[0]));
			} else if ("POST".equals(ex.getRequestMethod()) && parts.length == 2 && parts[1].equals("update")) {
				agile.put(parts[0], JsonParser.parseString(body).toString());
				answer(ex, 200, "");
			} else {
				answer(ex, 404, "");
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}

	/** Sends a JSON answer (no body when it is empty). */
	static void answer(HttpExchange ex, int code, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json");
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(b);
			os.close();
		}
		ex.close();
	}
}
