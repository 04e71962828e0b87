package es.norvoro.perception.indoornavigation.wifireceivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.example.naivelocalizationapplication.CaptureMap;

import es.norvoro.perception.indoornavigation.fingerprint.LocalizationFingerprint;
import es.norvoro.perception.indoornavigation.fingerprint.ReceivedSignalStrenght;
import es.norvoro.perception.indoornavigation.sensorslistener.DeviceSensorsListener;
import es.norvoro.perception.indoornavigation.sensorslistener.SensorValues;
import es.norvoro.perception.indoornavigation.utils.ExtDate;
import es.norvoro.perception.indoornavigation.webserviceclient.WebServiceLocalizationTask;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * BroadcastReceiver for handling WiFi results in localization functions
 *
 */
public class WifiReceiverLocalization extends BroadcastReceiver {
	//references
	private CaptureMap mainContext;
	private WifiManager wifiManager;
	private LocalizationFingerprint capturedFP;
	private DeviceSensorsListener deviceSensors;
	private Integer indexLocSent;
	private Integer indexCapture;
	//state variables
	private String id;
	private boolean successInSending;
	
	/**
	 * Leaves every field null. Instances built this way are only handed to
	 * WebServiceLocalizationTask, which keeps them for unregistering.
	 */
	public WifiReceiverLocalization(){
		//be carefulll and make sure there is no errors!
	}
	
	public boolean isSuccessInSending() {
		return successInSending;
	}

	public void setSuccessInSending(boolean successInSending) {
		this.successInSending = successInSending;
	}

	/**
	 * Constructor
	 * @param wifiManager the WifiManager designed to truly get the WiFi data
	 * @param context the main context
	 * @param deviceSens Sensors Listener
	 * @param pIndexloc index of the localization request
	 */
	public WifiReceiverLocalization(WifiManager wifiManager, CaptureMap context, DeviceSensorsListener deviceSens, Integer pIndexloc){
		this.indexCapture = 0;
		this.id = "";
		this.successInSending = false;
		this.wifiManager = wifiManager;
		this.mainContext = context;
		this.deviceSensors = deviceSens;
		this.indexLocSent = pIndexloc;
	}
	
	/**
	 *Registers the BroadcastReceiver and performs an scan generating the first request 
	 */
	public void startFirstScan(){
		//Registers the BroadcastReceiver
		mainContext.registerReceiver(mainContext.receiverWifi, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		//Marks a capture as pending
		indexCapture = 1;
		// Request id is the user value followed by the timestamp. For example, user 7 at
		// 2013-03-05 09:04:02 gives "720130305090402".
		id = String.valueOf(mainContext.getUser_2())+new ExtDate().toString();
		successInSending = false;
		wifiManager.startScan();
	}
	
	/**
	 *Registers the BroadcastReceiver and performs an scan generating the first request and sets the index
	 */
	public void startFirstScan(Integer pIndexloc){
		//Registers the BroadcastReceiver
		mainContext.registerReceiver(this, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		// indexLocSent decides in onReceive whether a partial or a full search is sent. A value of
		// 1 always forces a full search.
		indexLocSent = pIndexloc;
		//Marks a capture as pending
		indexCapture = 1;
		id = String.valueOf(mainContext.getUser_2())+new ExtDate().toString();
		successInSending = false;
		wifiManager.startScan();
	}
	
	
	/**
	 * Deletes the generated localization scan request
	 * Only one request will be possible
	 */
	public void cancelAllScans(){
		// Clearing indexCapture makes a late scan broadcast unregister the receiver without
		// sending anything.
		indexCapture = 0;
		mainContext.CancelSending(this);
	}
	

	
	
	/**
	 * Each scan broadcast unregisters the receiver first. So one startFirstScan yields at most one
	 * request, and another scan needs another startFirstScan.
	 */
	@Override
	public void onReceive(Context c, Intent intent) {
		//Unregisters the BroadcastReceiver
		mainContext.unregisterReceiver(this);
		//Logs the reception of a new scan event
		Log.e("IndoorNavigation-Capute", "received");
		if(indexCapture > 0)
			{
				//Creating fingerprint
				LocalizationFingerprint capturedFP;
				try
					{
						// Obtains the scan results
						ArrayList<ReceivedSignalStrenght> wifis = new ArrayList<ReceivedSignalStrenght>();
						List<ScanResult> wireless = wifiManager.getScanResults();
						
						int num_WPA = wireless.size();
						ReceivedSignalStrenght wpaAux;
						ScanResult scanResult;
						
						//Saves a ReceivedSignalStrength for each WAP
						for (int i = 0; i < num_WPA; i++)
							{
								scanResult = wireless.get(i);
								// The first argument is the position in the scan list, not a
								// stable access point id.
								wpaAux = new ReceivedSignalStrenght(i, scanResult.BSSID, scanResult.level);
								wifis.add(wpaAux);
							}

						//Creating ID and Fingerprint
						String createDate = new ExtDate().toString();
						// The id is built from "testing-", the model with spaces turned into
						// underscores, and the timestamp. For example, "A B" gives
						// "testing-A_B-20130305090402".
						capturedFP = new LocalizationFingerprint(
								"testing-" + Build.MODEL.replace(" ", "_") + "-" + createDate,
								Build.MODEL,
								Build.VERSION.RELEASE,
								wifis.size(),
								wifis,
								createDate,
								createDate,
								deviceSensors.getOrientationValues(),
								deviceSensors.getAccelerometerValues(),
								deviceSensors.getMagneticValues(),
								deviceSensors.getTemperatureValues());
					}
				catch (Exception e)
					{
						// When reading scans or sensors throws, an empty fingerprint is built
						// instead, so a request is still sent.
						ArrayList<SensorValues> vacio = new ArrayList<SensorValues>();
						capturedFP = new LocalizationFingerprint(
								"testing-ERROR",
								Build.MODEL,
								Build.VERSION.RELEASE,
								0,
								new ArrayList<ReceivedSignalStrenght>(),
								new ExtDate().toString(),
								new ExtDate().toString(),
								vacio,
								vacio,
								vacio,
								vacio);
					}

				// "None" is sent if the fingerprint cannot be turned into a string.
				String fingerprintJson = "None";
				try
					{
						fingerprintJson = capturedFP.toString();
					}
				catch (Exception e)
					{
						//Do nothing
					}
				
				//Partial search unless the index is 1 or the last request failed
				if (indexLocSent != 1 && !mainContext.errorInPrevious())
				{
					//Calculate the time between the las localization and the actual
					Long timeSinceLastCapture = new java.util.Date().getTime() - mainContext.getLastCapture();
					WebServiceLocalizationTask wsClient = new WebServiceLocalizationTask(
							mainContext, new WifiReceiverLocalization(),
							mainContext.getServiceAddressPartial(), "json=" + fingerprintJson + "&positionjson=" + mainContext.getEstimatedPositionJson()
							+ "&lasttime=" + timeSinceLastCapture.toString(), indexLocSent);		
					// The request runs asynchronously, so setLocalizationFP below normally runs
					// before any answer arrives.
					wsClient.execute();
					
				}
				else
				{
					//otherwise do a full search
					WebServiceLocalizationTask wsClient = new WebServiceLocalizationTask(
							mainContext, new WifiReceiverLocalization(),
							mainContext.getServiceAddressFull(), "json=" + fingerprintJson, indexLocSent);
					wsClient.execute();			
				}
				
			    //update capture fingerprint
				mainContext.setLocalizationFP(capturedFP);
				//signals that it has finished
				indexCapture = 0;
			}
	}




	
}
