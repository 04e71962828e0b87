package host;

/**
 * Stand-in for the project's servers: starts every stand-in server of stubs/host on the loopback
 * addresses that stubs/hosts gives the code's host names. The indoor server's address is the
 * system property ips.host.
 */
public final class Servers {

	private static boolean started;

	private Servers() {
	}

	/** Starts all the stand-in servers once per JVM. */
	public static synchronized void startAll() {
		if (started) {
			return;
		}
		started = true;
		IndoorServer.start();
		try {
			UsersServer.start();
			LocationsServer.start();
		} catch (java.io.IOException e) {
			throw new IllegalStateException("stand-in servers: " + e.getMessage(), e);
		}
		SpeechServer.start();
	}
}
