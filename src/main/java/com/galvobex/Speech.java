/*
 * Records microphone audio as 16 kHz mono 16-bit PCM, streams it over a TCP socket to a
 * recognition server and returns the server's text to the caller through setResult. A background
 * thread with its own Looper owns the socket and runs the whole exchange. The UI thread steers it
 * only by posting MSG_* codes to streamThreadHandler, which the thread polls with hasMessages. The
 * thread reports back through uiThreadHandler with Bundles keyed "click", "vumeter", "dialog",
 * "msg", "noVAD" and "record". The AudioRecord in recorder is shared: the UI thread creates,
 * starts and stops it, while the stream thread reads from it.
 */
package com.galvobex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ScaleDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import es.norvoro.geotec.smartuji.R;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

public class Speech extends Activity {
	/**
	 * Control codes for streamThreadHandler; the stream thread tests for them with hasMessages, so
	 * a posted code stays pending and acts as a flag until removeMessages clears it.
	 */
	private static final int MSG_STOP_STREAMING = 0;
	private static final int MSG_START_RECORDING = 1;
	private static final int MSG_STOP_RECORDING = 2;
	/**
	 * Failure result code, distinct from RESULT_OK and RESULT_CANCELED, always paired with a
	 * reason text in the "response" extra.
	 */
	private static final int RESULT_ERROR = 100;

	private AudioRecord recorder;
	private Thread streamThread;
	private Handler uiThreadHandler;
	private Handler streamThreadHandler;
	private ProgressBar progressBar;
	private TextView tMessage;
	private ImageButton bCancel;
	private ImageButton bStart;
	private ImageView vumeter;
	private ImageView micro;
	// Marks the end of the audio stream sent to the server
	private static byte[] key = { 0x45, 0x4f, 0x46, 0x00 };
	/**
	 * Sent at login ahead of the first 16 characters of the device's ANDROID_ID.
	 */
	private static String password = "ASR_PASSWORD_PLACEHOLDER";
	/**
	 * Seconds allowed for each wait on the server or the user; multiplied by 1000000000 to compare
	 * with System.nanoTime differences, so 30 means 30,000,000,000 ns.
	 */
	private static long limitTimeout = 30;
	/**
	 * Seconds without voice after which an utterance ends if voice was heard, or recording is
	 * abandoned if it was not.
	 */
	private static long limitSilence = 2;
	private String serverIP = "asr.example";
	private int serverPort = 50005;
	private int recorderSampleRate = 16000;
	private int recorderChannels = AudioFormat.CHANNEL_CONFIGURATION_MONO;
	private int recorderEncoding = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * Smallest buffer AudioRecord accepts for this format; the recorder is created with ten times
	 * this, while each read fills a buffer of exactly this size.
	 */
	private int recorderMinBufferSize = AudioRecord.getMinBufferSize(recorderSampleRate,
					recorderChannels, recorderEncoding);
	/**
	 * Record-button toggle: true while recording, flipped on every click, and reset to false by
	 * the UI handler when recording is abandoned for lack of voice.
	 */
	private boolean status = false;
	private String tag = "Speech";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.speech);
		
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// Created on the UI thread so its messages are handled there; the stream thread makes
		// every view change through it.
		uiThreadHandler = new UIThreadHandler();
		progressBar = (ProgressBar) findViewById(R.id.progressBar1);
		progressBar.setVisibility(View.INVISIBLE);
		micro = (ImageView) findViewById(R.id.ivMicro);
		
		tMessage = (TextView) findViewById(R.id.tMessage);
		Bundle extras = getIntent().getExtras();
		// The prompt shown at first comes from the "message" extra of the starting intent.
		tMessage.setText(extras.getString("message"));
		
		bCancel = (ImageButton) findViewById(R.id.bCancel);
		bCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v){
				// Cancelling stops the stream thread's loops, frees the microphone and reports
				// RESULT_CANCELED with an empty response before finishing.
				streamThreadHandler.sendEmptyMessage(MSG_STOP_STREAMING);
				if (recorder != null){
					if (recorder.getState() == AudioRecord.STATE_INITIALIZED){
						recorder.stop();
			        	recorder.release();
					}
				}
				Log.i(tag, getString(R.string.Cancel));
	            reply(RESULT_CANCELED, "");
				finish();			
			}
		});
		
		bStart = (ImageButton) findViewById(R.id.bRecord);
		bStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click flips status: one click starts recording, the next stops it.
				status = (status == true) ? false : true;
				if (status == true) {
					bStart.setBackgroundResource(R.drawable.rec2);
					tMessage.setText(getString(R.string.Talk));
					if (recorder != null){
						recorder.release();
					}
					// A fresh AudioRecord is built on every start, because the previous one may
					// already have been released by cancel, pause or the no-voice path.
					recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 
							recorderSampleRate,	recorderChannels, recorderEncoding, 
							recorderMinBufferSize * 10);

					recorder.startRecording();
					// Releases the stream thread from its wait for the user to begin speaking.
					streamThreadHandler.sendEmptyMessage(MSG_START_RECORDING);
				} else {
					bStart.setBackgroundResource(R.drawable.rec1);
					// The button stays unclickable until a recognition reply arrives under the
					// "msg" key of the UI handler.
					bStart.setClickable(false);
					if (recorder != null){
						if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
							recorder.stop();
						}
					}
					// Ends the stream thread's capture loop; the thread then sends the end marker
					// and waits for the server's answer.
					streamThreadHandler.sendEmptyMessage(MSG_STOP_RECORDING);
				}
			}
		});
		
		vumeter = (ImageView) findViewById(R.id.ivVumeter);
		// Started last, after every view the thread updates through uiThreadHandler has been
		// bound.
		startStreaming();
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        streamThreadHandler.sendEmptyMessage(MSG_STOP_STREAMING);
        if (recorder != null){
			if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				recorder.stop();
			}
        	recorder.release();
        }
        
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
	
	@Override
    public void onBackPressed() {
		streamThreadHandler.sendEmptyMessage(MSG_STOP_STREAMING);
        if (recorder != null){
			if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				recorder.stop();
			}
        	recorder.release();
        }
        finish();
        
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
	
	@Override
    protected void onPause() {
        super.onPause();
        // Leaving the foreground ends the session and frees the microphone; resuming only restores
        // the keep-screen-on flag.
        streamThreadHandler.sendEmptyMessage(MSG_STOP_STREAMING);
        if (recorder != null){
			if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				recorder.stop();
			}
        	recorder.release();
        }
        
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
	
	@Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

	private void startStreaming() {
		streamThread = new Thread(new Runnable() {
			@Override
			@SuppressLint("DefaultLocale")
			public void run() {
				// Looper.prepare must run before the Handler is built, because a Handler binds to
				// the current thread's Looper.
				Looper.prepare();
				streamThreadHandler = new StreamThreadHandler();
				Socket socket = null;
				try {
					boolean timeOut = false;
					socket = new Socket(serverIP, serverPort);
					// Each read pulls exactly recorderMinBufferSize bytes, that is
					// recorderMinBufferSize/2 16-bit samples.
					byte[] buffer = new byte[recorderMinBufferSize];

					// Server replies are read as text lines, audio goes out as raw bytes through
					// the buffered stream, and login and acknowledgements go out through writeUTF
					// on the same socket stream.
					BufferedReader socketBR = new BufferedReader(
							new InputStreamReader(socket.getInputStream()));
					BufferedOutputStream socketBOS = new BufferedOutputStream(
							socket.getOutputStream());
					DataOutputStream socketDOS = new DataOutputStream(
							socket.getOutputStream());
					// The login string is the password followed by the first 16 characters of the
					// ANDROID_ID, written with writeUTF's two-byte length prefix.
					socketDOS.writeUTF(password + Settings.Secure.getString(
							getApplicationContext().getContentResolver(),
							Settings.Secure.ANDROID_ID).substring(0, 16));
					socketDOS.flush();
					
					// The "click" key makes the UI thread click the record button, so recording
					// starts by itself right after login.
					Message msg = new Message();
					Bundle b = new Bundle();
					b.putBoolean("click", true);
					msg.setData(b);
					uiThreadHandler.sendMessage(msg);
					
					String line;
					long initialTime = System.nanoTime();
					// Spins until the server sends something, a stop is posted, or limitTimeout
					// seconds pass.
					while (!socketBR.ready() && !streamThreadHandler.hasMessages(MSG_STOP_STREAMING)){
						if(System.nanoTime() - initialTime > limitTimeout*1000000000){
							timeOut = true;
							Log.i(tag, "Time out");
							reply(RESULT_ERROR, "Time out");
							finish();
							return;
						}
					}
					// The first reply must be exactly "request OK"; the pattern has no regex
					// metacharacters, so matches acts as an equality test. A closed stream is
					// handled like a wrong reply.
					if (((line = socketBR.readLine()) != null)) {
						if(line.matches("request OK")){
							Log.i(tag, "Request accepted by the server");
						}
						else{
							Log.i(tag, "Error in the request to the server");
							reply(RESULT_ERROR, getString(R.string.noServer));
							finish();
							return;
						}
					}
					else{
						Log.i(tag, "Error in the request to the server");
						reply(RESULT_ERROR, getString(R.string.noServer));
						finish();
						return;
					}
					// One pass per utterance: the loop repeats while the server answers with
					// prompts containing "?" or "recognized", and breaks after any other outcome.
					while(true){
						String message = "";
						initialTime = System.nanoTime();
						while ((line = socketBR.readLine()) == null){
							if (streamThreadHandler.hasMessages(MSG_STOP_STREAMING)){
								finish();
								return;
							}
							if(System.nanoTime() - initialTime > limitTimeout*1000000000){
								timeOut = true;
								Log.i(tag, "Time out");
								reply(RESULT_ERROR, "Time out");
								finish();
								return;
							}
						}
						// Before each utterance the server sends a second readiness line, which
						// must equal this literal.
						if(line.matches("iatros OK")){
							Log.i(tag, "Request accepted by the iAtros server");
						}
						else{
							Log.i(tag, "Error in the request to the iAtros server");
							reply(RESULT_ERROR, getString(R.string.noServer));
							finish();
							return;
						}
						
						// Waits for a posted MSG_START_RECORDING; initialTime is shared with the
						// readiness wait above, so both waits together get limitTimeout seconds.
						while (!streamThreadHandler.hasMessages(MSG_STOP_STREAMING) && !streamThreadHandler.hasMessages(MSG_START_RECORDING)){
							if(System.nanoTime() - initialTime > limitTimeout*1000000000){
								timeOut = true;
								Log.i(tag, "Time out");
								reply(RESULT_ERROR, "Time out");
								finish();
								return;
							}
						}
						// Clears both codes so a stale stop left from an earlier utterance cannot
						// end this capture at once.
						streamThreadHandler.removeMessages(MSG_START_RECORDING);
						streamThreadHandler.removeMessages(MSG_STOP_RECORDING);
						
						if (!streamThreadHandler.hasMessages(MSG_STOP_STREAMING)){
							boolean estimateSilence = true;
							boolean voice = false;
							double incrementSilence = 0;
							double vumeterValue = 0;
							long voiceInstant = 0;
							// The first five non-silent reads measure the noise floor;
							// loopsSilence counts down, so values fills from index 4 to index 0.
							int loopsSilence = 5;
							double normalize = 0;
							double[] values = new double[loopsSilence];
							double meanSilence = 0;
							double varianceSilence = 0;
							Boolean voiceActivityDetection = true;
							
							while (!streamThreadHandler.hasMessages(MSG_STOP_STREAMING) && !streamThreadHandler.hasMessages(MSG_STOP_RECORDING)) {
								int bytesRead = recorder.read(buffer, 0, buffer.length);
					            
								double amplitude = 0;
					            // Mean power of the buffer: the squares of the little-endian
					            // samples are summed and divided by the sample count, so a
					            // 4096-byte buffer averages 2048 samples.
					            for (int i = 0; i < buffer.length/2; i++) { 
					                double sample = (double)getShort(buffer[i*2], buffer[i*2+1]);
					                amplitude += sample * sample;
					            }
					            amplitude = amplitude / (buffer.length/2);
					            
					            // All-zero buffers are skipped during calibration, since their log
					            // would be negative infinity.
					            if(estimateSilence && amplitude != 0){
					            	values[--loopsSilence] = 10 * Math.log10(amplitude);
					            	voiceInstant = System.nanoTime();
					            	if(loopsSilence == 0){
					            		incrementSilence = 10 * Math.log10(incrementSilence);
					    	            for (int i = 0; i < values.length; i++){
					    	            	// Mean and population variance of the five dB
					    	            	// readings; for 40, 42, 41, 39 and 38 the mean is 40,
					    	            	// the variance 2 and the deviation about 1.41, so
					    	            	// voice detection stays on.
					    	            	meanSilence += values[i]/values.length;
					    	            }
					            		for (int i = 0; i < values.length; i++){
					            			varianceSilence += Math.pow(values[i]-meanSilence, 2)/values.length;
					            		}
					            		double standardDeviationSilence = Math.sqrt(varianceSilence);
					            		estimateSilence = false;
					            		// Switch to pulse voice detector
					            		if(standardDeviationSilence > 5){
					            			// A spread above 5 dB means the background is too
					            			// unsteady for a fixed threshold. Voice detection is
					            			// turned off, so capture ends only on a button press
					            			// or a stop. The UI learns of this through "noVAD".
					            			Log.i(tag, "Unable to detect automatically the voice activity");
					            			voiceActivityDetection = false;
					            			msg = new Message();
					            			b = new Bundle();
					            			b.putString("noVAD", "noVAD");
					            			msg.setData(b);
					            			uiThreadHandler.sendMessage(msg);
					            		}
					            	}
					            }
					            // After calibration each reading is turned into dB and pushed into
					            // the five-entry window, dropping the oldest; normalize becomes
					            // the window's maximum.
					            if(!estimateSilence && !streamThreadHandler.hasMessages(MSG_STOP_STREAMING)){
					            	amplitude = 10 * Math.log10(amplitude);
					            	normalize = 0;
					            	for (int i = 0; i < values.length; i++){
					            		if(i == values.length - 1)
					            			values[i] = amplitude;
					            		else
					            			values[i] = values[i+1];
					            		if(normalize < values[i])
					            			normalize = values[i];
					            	}
					            	// Meter level is the reading's height above the noise mean as
					            	// a percentage of the window maximum; with mean 40, reading 60
					            	// and maximum 60 it is 100*20/60, about 33. Without voice
					            	// detection the mean is scaled by 0.8 first, raising the
					            	// level.
					            	double logAverage = 0;
					            	if(voiceActivityDetection){
					            		logAverage = (100*(amplitude-meanSilence))/normalize;
					            	}
					            	else{
					            		logAverage = (100*(amplitude-(0.8*meanSilence)))/normalize;
					            	}
					            	// The meter jumps up to a higher level, capped at 100, and
					            	// otherwise decays by 10% per read, so 50 falls to 45.
					            	if(vumeterValue < logAverage)
					            		if(logAverage < 100)
					            			vumeterValue = logAverage;
					            		else
					            			vumeterValue = 100;
					            	else
					            		vumeterValue = vumeterValue - (0.1*vumeterValue);
					            	msg = new Message();
				        			b = new Bundle();
				        			// Sent as an int from 0 to 100; the UI handler multiplies it
				        			// by 300.
				        			b.putInt("vumeter", (int)vumeterValue);
				        			msg.setData(b);
									uiThreadHandler.sendMessage(msg);
									if(voiceActivityDetection){
										// Audio is sent as soon as it is read, so the server gets
										// the whole capture, including silence before and after
										// speech.
										socketBOS.write(buffer, 0, bytesRead);
										socketBOS.flush();
										// The voice threshold is the noise mean plus the variance,
										// in dB; with mean 40 and variance 2, any reading above 42
										// counts as voice and restarts the silence timer.
										if(amplitude > meanSilence+varianceSilence){
											voice = true;
											voiceInstant = System.nanoTime();
										}
										// limitSilence seconds after the last voice reading, or
										// after calibration if none came. If voice was heard, the
										// "click" key turns the button off, which posts
										// MSG_STOP_RECORDING, and the loop breaks; otherwise
										// recording is abandoned until the user starts again.
										if(System.nanoTime() - voiceInstant > limitSilence*1000000000){
											if(voice == true){
												Log.i(tag, "Has been detected the final silence of the sentence");
												msg = new Message();
							        			b = new Bundle();
							        			b.putBoolean("click", true);
							        			b.putInt("vumeter", 0);
							        			msg.setData(b);
												uiThreadHandler.sendMessage(msg);
												break;
											}
											else{
												Log.i(tag, "Has not been detected voice, waiting for the user to click the rec button");
												msg = new Message();
							        			b = new Bundle();
							        			b.putBoolean("record", false);
							        			msg.setData(b);
												uiThreadHandler.sendMessage(msg);
												// A stale start code is cleared so that only a new
												// button press ends this wait.
												streamThreadHandler.removeMessages(MSG_START_RECORDING);
												initialTime = System.nanoTime();
												while (!streamThreadHandler.hasMessages(MSG_STOP_STREAMING) && !streamThreadHandler.hasMessages(MSG_START_RECORDING)){
													if(System.nanoTime() - initialTime > limitTimeout*1000000000){
														timeOut = true;
														Log.i(tag, "Time out");
														reply(RESULT_ERROR, "Time out");
														finish();
														return;
												}
												}
												// Gives the user a full limitSilence seconds again
												// before the next silence check.
												voiceInstant = System.nanoTime();
											}
										}
									}
									else{
										socketBOS.write(buffer, 0, bytesRead);
										socketBOS.flush();
									}
							    }
							}
							// The end marker is sent even when the capture loop ended because of a
							// stop request.
							socketBOS.write(key);
							socketBOS.flush();

							if (!streamThreadHandler.hasMessages(MSG_STOP_STREAMING)){
								msg = new Message();
	        					b = new Bundle();
								// "dialog" "start" swaps the microphone and meter for the progress
								// bar while the server works.
								b.putString("dialog", "start");
	        					msg.setData(b);
	        					uiThreadHandler.sendMessage(msg);
	        					
	        					msg = new Message();
	        					b = new Bundle();
	        					b.putInt("vumeter", 0);
	        					msg.setData(b);
	        					uiThreadHandler.sendMessage(msg);
	        					
								initialTime = System.nanoTime();
								// This timeout breaks instead of returning, so control skips the
								// reply handling and reaches the socket close and time-out reply
								// below.
								while (!socketBR.ready() && !streamThreadHandler.hasMessages(MSG_STOP_STREAMING)){
									if(System.nanoTime() - initialTime > limitTimeout*1000000000){
										Log.i(tag, "Time out");
										timeOut = true;
										reply(RESULT_ERROR, "Time out");
										break;
									}
								}
								if (!streamThreadHandler.hasMessages(MSG_STOP_STREAMING) && timeOut == false) {
									// The server first acknowledges the audio and later sends the
									// recognition text, which is acknowledged with writeUTF.
									if (((line = socketBR.readLine()).matches("audio OK"))) {
										Log.i(tag, "Audio received correctly on the server");
									}
									else{
										Log.i(tag, "Error in sending the audio to the server");
										reply(RESULT_ERROR, getString(R.string.noServer));
										finish();
										return;
									}
									
									try {
										Log.i(tag, "Awaiting response from the server");
										initialTime = System.nanoTime();
										while (!socketBR.ready() && !streamThreadHandler.hasMessages(MSG_STOP_STREAMING)){
											if(System.nanoTime() - initialTime > limitTimeout*1000000000){
												Log.i(tag, "Time out");
												timeOut = true;
												reply(RESULT_ERROR, "Time out");
												finish();
												return;
											}
										}
										if(timeOut == false && !streamThreadHandler.hasMessages(MSG_STOP_STREAMING)){
											message = socketBR.readLine();
											socketDOS.writeUTF("message OK");
											socketDOS.flush();
											Log.i(tag, "Message: " + message);
										}
									} catch (IOException e) {
										e.printStackTrace();
										Log.i(tag, getString(R.string.noResponse));
										// Iatros server no responds
										reply(RESULT_ERROR, getString(R.string.noResponse));
									}
									// If iAtros server does not respond is not necessary this similar conditions
									if ((message.contains("?") || message.contains("recognized")) && timeOut == false) {
										// These replies are shown to the user and keep the session
										// open for another utterance; the "msg" key makes the
										// record button clickable again.
										msg = new Message();
			        					b = new Bundle();
			        					b.putString("msg", message);
			        					msg.setData(b);
			        					uiThreadHandler.sendMessage(msg);
			        					// Remove possible messages to stop capturing audio not allowing capture more
			        					streamThreadHandler.removeMessages(MSG_STOP_RECORDING);
									}
								}
							}
							msg = new Message();
        					b = new Bundle();
							b.putString("dialog", "stop");
        					msg.setData(b);
        					uiThreadHandler.sendMessage(msg);
						}
						// Only such replies restart the loop; anything else, including an empty
						// message after a stop, falls through to closing the socket and reporting.
						if(message.contains("?") || message.contains("recognized")){
							if (!streamThreadHandler.hasMessages(MSG_STOP_STREAMING)){
								continue;
							}
						}
						socket.close();
						Log.i(tag, "Socket closed");
						
						if(timeOut == true){
							reply(RESULT_ERROR, "Time out");
						}
						else{
							// An empty message sets no result here. Replies containing "error" in
							// any case, or "recognized", are reported as RESULT_ERROR, and any
							// other reply as RESULT_OK.
							if(!message.matches("")){
								if(message.toLowerCase().contains("error") || message.contains("recognized")){
									reply(RESULT_ERROR, message);
								}
								else{
									reply(RESULT_OK, message);
								}
							}
						}
						break;
					}
				} catch (Exception e) {
					Log.i(tag, getString(R.string.noServer));
					reply(RESULT_ERROR, getString(R.string.noServer));
				} finally {
					try {
						if (socket != null) socket.close();
					} catch (IOException e) {
					}
				}
				// Every path that does not return early ends the activity here, after the finally
				// block has closed the socket.
				finish();
			}
		});
		streamThread.start();
	}

	/**
	 * Only sets the result, with the text in the "response" extra; callers must still call finish,
	 * as most paths do right after.
	 */
	private void reply(int result, String response) {
		Intent i = new Intent(this, Speech.class);
		i.putExtra("response", response);
		setResult(result, i);
	}

	// Little-endian 16-bit sample from two bytes
	private short getShort(byte lowByte, byte highByte) {
		  // The low byte is masked to stop sign extension, while the high byte keeps its sign;
		  // bytes 0x34 and 0x12 give 0x1234 (4660), and bytes 0x00 and 0xFF give -256.
		  return (short)((highByte << 8) | (lowByte & 0xff));
	}
	
	/**
	 * Logs each control code and quits this thread's Looper on either stop code; a start code is
	 * only logged.
	 */
	@SuppressLint("HandlerLeak")
	private class StreamThreadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i(tag, "Handler children");
			switch (msg.what) {
			case MSG_STOP_STREAMING:
				Log.i(tag, "Stop streaming");
				Looper.myLooper().quit();
				break;
			case MSG_START_RECORDING:
				Log.i(tag, "Start recording");
				break;
			case MSG_STOP_RECORDING:
				Log.i(tag, "Stop recording");
				Looper.myLooper().quit();
				break;
			}
		}
	}
	
	/**
	 * Carries out stream-thread requests on the UI thread; one Bundle may hold several keys, which
	 * are handled in the order dialog, noVAD, msg, click, record, vumeter.
	 */
	@SuppressLint("HandlerLeak")
	private class UIThreadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.getData().containsKey("dialog")){
				if(msg.getData().getString("dialog").matches("start")){
					tMessage.setText(getString(R.string.Process));
					progressBar.setVisibility(View.VISIBLE);
					micro.setVisibility(View.INVISIBLE);
					vumeter.setVisibility(View.INVISIBLE);
				}
				else{
					progressBar.setVisibility(View.INVISIBLE);
					micro.setVisibility(View.VISIBLE);
					vumeter.setVisibility(View.VISIBLE);
				}
			}
			if(msg.getData().containsKey("noVAD")){
				tMessage.setText(getString(R.string.TalknoVAD));
			}
			if(msg.getData().containsKey("msg")){
				bStart.setClickable(true);
				// A reply is shown as HTML only if it contains "?" and not "recognized"; otherwise
				// the not-recognized text appears.
				if(msg.getData().getString("msg").contains("?") && !msg.getData().getString("msg").contains("recognized")){
					tMessage.setText(Html.fromHtml(msg.getData().getString("msg")));
				}
				else{
					tMessage.setText(getString(R.string.notRecognized));
					
				}
			}
			if(msg.getData().containsKey("click")){
				// performClick runs the record button's listener, so status flips exactly as it
				// would for a user tap.
				bStart.performClick();
			}
			if(msg.getData().containsKey("record")){
				if(msg.getData().getBoolean("record")){
					bStart.setBackgroundResource(R.drawable.rec2);
					tMessage.setText(getString(R.string.Talk));
					recorder.startRecording();
				}
				else{
					// Resetting status makes the next tap start recording, and that tap's listener
					// builds a new recorder in place of the one released here.
					status = false;
					bStart.setBackgroundResource(R.drawable.rec1);
					tMessage.setText(getString(R.string.Push));
					if (recorder != null){
						if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
							recorder.stop();
						}
			        	recorder.release();
					}
				}
			}
			if(msg.getData().containsKey("vumeter")){
				// The new level moves a quarter of the way up toward the target but only 1/4096 of
				// the gap down; a meter value of 20 targets 6000, lifting level 0 to 1500, while
				// falling from 6000 toward 0 gives 5999.
				ScaleDrawable scaleDraw = (ScaleDrawable)getResources().getDrawable(R.drawable.scale);
				int actualValue = 0;
				actualValue = scaleDraw.getLevel();
				int receivedValue = 0;
				receivedValue = msg.getData().getInt("vumeter")*300;
				int newValue;
				if(actualValue < receivedValue){
					newValue = actualValue + ((receivedValue - actualValue)/4);
				}
				else{
					newValue = actualValue - ((actualValue - receivedValue)/4096);
				}
				scaleDraw.setLevel(newValue);
				vumeter.setBackgroundDrawable(scaleDraw);
			}
		}
	}
}
