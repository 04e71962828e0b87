package host;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Locale;

/**
 * Stand-in for the speech recognition server that com.galvobex.Speech streams the microphone to
 * (asr.example:50005, 127.0.0.5 in stubs/hosts). No recognizer can be had here: it speaks the
 * activity's socket protocol and answers from the audio it received (16 kHz 16-bit mono PCM): how
 * long it was and how much of it was voice. Without voice it answers "not recognized", and the
 * activity lets the user record again on the same connection.
 */
public final class SpeechServer {

	/** Marks the end of each recording. */
	private static final byte[] END = { 0x45, 0x4f, 0x46, 0x00 };
	private static final String PASSWORD = "ASR_PASSWORD_PLACEHOLDER";
	private static final int DEVICE_ID_LENGTH = 16;
	private static final int BYTES_PER_SECOND = 16000 * 2;
	/** 10 ms frames; a frame is voice when its RMS passes the threshold (about -36 dBFS). */
	private static final int FRAME_SAMPLES = 160;
	private static final double VOICE_RMS = 500;

	/** Where the listening socket is kept: JVM-wide, as Robolectric loads this class once per sandbox. */
	private static final String SOCKET = "host.SpeechServer.socket";

	private SpeechServer() {
	}

	/** Listens on 127.0.0.5:50005 unless already listening. */
	public static void start() {
		synchronized (System.getProperties()) {
			if (System.getProperties().get(SOCKET) != null) {
				return;
			}
			final ServerSocket listening;
			try {
				listening = new ServerSocket(50005, 50, InetAddress.getByName("127.0.0.5"));
			} catch (IOException e) {
				throw new IllegalStateException("speech server", e);
			}
			System.getProperties().put(SOCKET, listening);
			daemon(new Runnable() {
				@Override
				public void run() {
					while (!listening.isClosed()) {
						try {
							final Socket client = listening.accept();
							daemon(new Runnable() {
								@Override
								public void run() {
									serve(client);
								}
							});
						} catch (IOException e) {
							// closed by stop()
						}
					}
				}
			});
		}
	}

	/** Stops listening (the server is down until the next start()). */
	public static void stop() {
		synchronized (System.getProperties()) {
			Object listening = System.getProperties().remove(SOCKET);
			if (listening != null) {
				try {
					((ServerSocket) listening).close();
				} catch (IOException e) {
					// already closed
				}
			}
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "speech-server");
		t.setDaemon(true);
		t.start();
	}

	private static void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			PrintWriter out = new PrintWriter(client.getOutputStream(), true);
			String greeting = in.readUTF();
			if (!greeting.startsWith(PASSWORD) || greeting.length() != PASSWORD.length() + DEVICE_ID_LENGTH) {
				out.println("request refused");
				return;
			}
			out.println("request OK");
			// One recording after another until the activity closes the connection
			while (true) {
				out.println("iatros OK");
				byte[] audio = readAudio(in);
				if (audio == null) {
					return;
				}
				out.println("audio OK");
				out.println(answer(audio));
				in.readUTF(); // "message OK"
			}
		} catch (IOException e) {
			// the activity closed the connection
		} finally {
			try {
				client.close();
			} catch (IOException e) {
				// nothing left to do
			}
		}
	}

	/** The audio up to the end mark, or null when the connection ends first. */
	private static byte[] readAudio(InputStream in) throws IOException {
		Recording audio = new Recording();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			audio.write(buffer, 0, n);
			if (audio.ended()) {
				return Arrays.copyOf(audio.toByteArray(), audio.size() - END.length);
			}
		}
		return null;
	}

	/** The bytes received so far. */
	private static final class Recording extends ByteArrayOutputStream {
		boolean ended() {
			return count >= END.length && Arrays.equals(Arrays.copyOfRange(buf, count - END.length, count), END);
		}
	}

	static String answer(byte[] audio) {
		int samples = audio.length / 2;
		int voiceFrames = 0;
		for (int start = 0; start + FRAME_SAMPLES <= samples; start += FRAME_SAMPLES) {
			double energy = 0;
			for (int i = start; i < start + FRAME_SAMPLES; i++) {
				double sample = (short) ((audio[2 * i + 1] << 8) | (audio[2 * i] & 0xff));
				energy += sample * sample;
			}
			if (Math.sqrt(energy / FRAME_SAMPLES) >= VOICE_RMS) {
				voiceFrames++;
			}
		}
		double seconds = (double) audio.length / BYTES_PER_SECOND;
		if (voiceFrames == 0) {
			return String.format(Locale.ROOT, "Speech not recognized in %.2f s of audio", seconds);
		}
		return String.format(Locale.ROOT, "Heard %.2f s of voice in %.2f s of audio",
				(double) voiceFrames * FRAME_SAMPLES * 2 / BYTES_PER_SECOND, seconds);
	}
}
