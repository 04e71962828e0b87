/*
 * Robolectric tests of the Speech screen, which records from the microphone, sends the audio to
 * SpeechServer and finishes with its answer. A host.Microphone can supply canned 16-bit PCM for
 * the recording. The tests poll the screen's tMessage text and its finishing state while idling
 * the main looper. They cover a recognised sentence, a recording with no voice, cancelling, and a
 * server that is down.
 */
package com.galvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;

import es.norvoro.geotec.smartuji.R;
import host.Microphone;
import host.SpeechServer;

@RunWith(RobolectricTestRunner.class)
public class SpeechTest {

	private ActivityController<Speech> controller;
	private Speech activity;

	@Before
	public void phoneAndServer() {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, "0123456789abcdef");
		SpeechServer.start();
	}

	/**
	 * Pausing the screen, clearing the audio source and starting the server again means a test
	 * that stopped the server or installed PCM leaves nothing behind for the next one.
	 */
	@After
	public void stopStreaming() {
		controller.pause();
		ShadowAudioRecord.clearSource();
		SpeechServer.start();
	}

	private void open() {
		// setup runs create, start and resume, so the screen is live on return; the message extra
		// is the text first shown in tMessage, as the server-down test checks.
		controller = Robolectric.buildActivity(Speech.class, new Intent().putExtra("message", "Hola")).setup();
		activity = controller.get();
	}

	/**
	 * Polls every 10 ms for up to 30 s, idling the main looper each pass so that work posted from
	 * background threads runs; the final assert fails the test on timeout.
	 */
	private void waitFor(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end && !done.getAsBoolean();) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private String message() {
		return ((TextView) activity.findViewById(R.id.tMessage)).getText().toString();
	}

	private void waitForRecording() throws InterruptedException {
		// The Talk prompt in tMessage marks that recording has started.
		waitFor(() -> message().equals(activity.getString(R.string.Talk)));
	}

	@Test
	public void streamsTheSentenceAndReturnsTheServersAnswer() throws InterruptedException {
		// 1.25 s of background noise (measured), then 1 s of voice, then silence that ends the sentence
		byte[] pcm = new byte[72000];
		// 72000 bytes are 36000 samples: 20000 at amplitude 200, then 16000 at 4000, which the
		// comment above counts as 1.25 s and 1 s.
		for (int i = 0; i < pcm.length / 2; i++) {
			int level = i < 20000 ? 200 : 4000;
			// (i / 20) % 2 flips the sign every 20 samples: samples 0 to 19 are positive and 20 to
			// 39 negative, a square wave.
			short sample = (short) ((i / 20) % 2 == 0 ? level : -level);
			// Little-endian order: the low byte goes at 2i and the high byte at 2i+1.
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		// Installed before open, so the screen's recording reads this data from the start.
		new Microphone(pcm, 10).use();
		open();
		waitForRecording();

		ShadowActivity shadow = shadowOf(activity);
		waitFor(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		String response = shadow.getResultIntent().getStringExtra("response");
		// Only the prefix of the answer is checked, with the full response as the failure message.
		assertTrue(response, response.startsWith("Heard 1.00 s of voice in "));
	}

	@Test
	public void withoutVoiceTheServerDoesNotRecognizeAndTheUserRecordsAgain() throws InterruptedException {
		open();
		waitForRecording();
		// A user takes a moment to press stop; a stop before the stream thread has begun recording is dropped.
		Thread.sleep(1000);
		// While recording, bRecord stops the recording; after notRecognized it must be clickable
		// again, and a second press restarts recording and shows Talk.
		activity.findViewById(R.id.bRecord).performClick();
		waitFor(() -> message().equals(activity.getString(R.string.notRecognized)));
		assertTrue(activity.findViewById(R.id.bRecord).isClickable());
		activity.findViewById(R.id.bRecord).performClick();
		assertEquals(activity.getString(R.string.Talk), message());
	}

	@Test
	public void cancelFinishesWithCanceled() throws InterruptedException {
		open();
		waitForRecording();
		activity.findViewById(R.id.bCancel).performClick();
		// The real sleep and the looper idle give work from other threads time to arrive and run
		// before isFinishing is checked.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
	}

	@Test
	public void withTheServerDownTheMessageShowsAndTheScreenFinishesWith100() throws InterruptedException {
		// Stopped before the screen opens: the screen finishes by itself with code 100 and the
		// noServer text as the response, and the initial message stays shown.
		SpeechServer.stop();
		open();
		waitFor(activity::isFinishing);
		assertEquals("Hola", message());
		assertEquals(100, shadowOf(activity).getResultCode());
		assertEquals(activity.getString(R.string.noServer),
				shadowOf(activity).getResultIntent().getStringExtra("response"));
	}
}
