package host;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The phone's microphone (stands in for the audio hardware behind android.media.AudioRecord): feeds
 * Robolectric's ShadowAudioRecord with 16-bit PCM, from a WAV file or from samples, at the pace a
 * microphone delivers it (sped up by a factor), then silence.
 */
public final class Microphone implements ShadowAudioRecord.AudioRecordSource {

	private static final int BYTES_PER_SECOND = 16000 * 2;

	private final byte[] pcm;
	private final double speed;
	private int position;

	/** Little-endian 16-bit mono PCM at 16 kHz, played speed times faster than real time. */
	public Microphone(byte[] pcm, double speed) {
		this.pcm = pcm;
		this.speed = speed;
	}

	/** A WAV file of 16-bit PCM, 16 kHz, mono, played in real time. */
	public static Microphone wav(Path file) throws IOException {
		ByteBuffer wav = ByteBuffer.wrap(Files.readAllBytes(file)).order(ByteOrder.LITTLE_ENDIAN);
		wav.position(12);
		boolean format = false;
		while (wav.remaining() >= 8) {
			String chunk = new String(new byte[] { wav.get(), wav.get(), wav.get(), wav.get() }, "US-ASCII");
			int size = wav.getInt();
			if (chunk.equals("fmt ")) {
				format = wav.getShort(wav.position()) == 1 && wav.getShort(wav.position() + 2) == 1
						&& wav.getInt(wav.position() + 4) == 16000 && wav.getShort(wav.position() + 14) == 16;
			} else if (chunk.equals("data") && format) {
				int start = wav.position();
				return new Microphone(Arrays.copyOfRange(wav.array(), start, start + Math.min(size, wav.remaining())), 1);
			}
			wav.position(Math.min(wav.limit(), wav.position() + size + (size & 1)));
		}
		throw new IOException(file + ": not a 16 kHz 16-bit mono PCM WAV file");
	}

	/** Makes every AudioRecord read from this microphone. */
	public void use() {
		ShadowAudioRecord.setSource(this);
	}

	@Override
	public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
		// isBlocking is ignored, and pacing always assumes 16 kHz mono whatever the AudioRecord
		// was built with. Every read fills the whole buffer, padding with silence, and sleeps for
		// its length. A real non-blocking AudioRecord read instead returns at once with only the
		// data available.
		int n = Math.max(0, Math.min(sizeInBytes, pcm.length - position));
		System.arraycopy(pcm, position, audioData, offsetInBytes, n);
		Arrays.fill(audioData, offsetInBytes + n, offsetInBytes + sizeInBytes, (byte) 0);
		position += n;
		try {
			Thread.sleep((long) (1000.0 * sizeInBytes / BYTES_PER_SECOND / speed));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return sizeInBytes;
	}
}
