/*
 * Registers itself for the device's orientation, accelerometer, magnetic field and temperature
 * sensors and keeps the latest reading of each as a list of indexed values. The Android framework
 * calls onSensorChanged for each new event, and that call replaces the matching list wholesale.
 * Callers read the current lists through the four getters. Each list stays empty until its sensor
 * reports, and it stays empty for good when the device lacks that sensor type.
 */
package es.norvoro.perception.indoornavigation.sensorslistener;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

public class DeviceSensorsListener implements SensorEventListener {

	private Context context;
	private ArrayList<SensorValues> magneticValues;
	private ArrayList<SensorValues> accelerometerValues; 
	private ArrayList<SensorValues> temperatureValues;
	private ArrayList<SensorValues> orientationValues;
	private SensorManager sensorsManager;
	private List<Sensor> sensorsList;
	
	
	
	public DeviceSensorsListener(Context context) {
		super();
		this.context = context;
		
		// Each sensor type is looked up separately, and only the first sensor listed for it is
		// registered, at UI delay. If the device has no sensor of a type, that type gets no
		// registration and its list stays empty.
		sensorsManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Retrieve the list of available sensors
		sensorsList = sensorsManager.getSensorList(Sensor.TYPE_ALL);
		
		sensorsList = sensorsManager.getSensorList(Sensor.TYPE_ORIENTATION);
		if(!sensorsList.isEmpty()){
			Sensor sensor = sensorsList.get(0);
			sensorsManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
		
		sensorsList = sensorsManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if(!sensorsList.isEmpty()){
			Sensor sensor = sensorsList.get(0);
			sensorsManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
		
		sensorsList = sensorsManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
		if(!sensorsList.isEmpty()){
			Sensor sensor = sensorsList.get(0);
			sensorsManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
		
		sensorsList = sensorsManager.getSensorList(Sensor.TYPE_TEMPERATURE);
		if(!sensorsList.isEmpty()){
			Sensor sensor = sensorsList.get(0);
			sensorsManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
		
		// The lists start empty, so the getters return empty lists until the first event of each
		// type arrives.
		magneticValues = new ArrayList<SensorValues>();
	    accelerometerValues = new ArrayList<SensorValues>(); 
		temperatureValues = new ArrayList<SensorValues>();
		orientationValues = new ArrayList<SensorValues>();
	}
	/**
	 * Accuracy changes are ignored; only value events update the stored readings.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
				
		// Locks on the listener so that event handling never runs two list rebuilds at once; the
		// getters do not take this lock.
		synchronized (this) {
		
		switch(event.sensor.getType()) 
		{
		case Sensor.TYPE_ORIENTATION :
			try{
				// A new list replaces the old one on each event instead of the old one being
				// cleared, so a list a getter has already handed out keeps the earlier reading. A
				// three-value event gives entries at positions 0, 1 and 2.
				orientationValues = new ArrayList<SensorValues>();
				for(int i = 0; i < event.values.length; i++){
					orientationValues.add( new SensorValues(i, event.values[i]));
				}
			}catch(Exception ignore){}
		break;
		
		case Sensor.TYPE_ACCELEROMETER :
			try{
			accelerometerValues = new ArrayList<SensorValues>();
			for(int i = 0; i < event.values.length; i++){
				accelerometerValues.add( new SensorValues(i, event.values[i]));
			}
		}catch(Exception ignore){}
			break;
			
			case Sensor.TYPE_MAGNETIC_FIELD :
				try{
				magneticValues = new ArrayList<SensorValues>();
				for(int i = 0; i < event.values.length; i++){
					magneticValues.add( new SensorValues(i, event.values[i]));
				}
			}catch(Exception ignore){}
				break;
				
			case Sensor.TYPE_TEMPERATURE :
				try{
					temperatureValues =  new ArrayList<SensorValues>();
					for(int i = 0; i < event.values.length; i++){
						temperatureValues.add( new SensorValues(i, event.values[i]));
					}
			}catch(Exception ignore){}
				break;
		}
		
		}

	}
	
	public ArrayList<SensorValues> getOrientationValues() {
		return orientationValues;
	}

	public ArrayList<SensorValues> getAccelerometerValues() {
		return accelerometerValues;
	}

	public ArrayList<SensorValues> getMagneticValues() {
		return magneticValues;
	}

	public ArrayList<SensorValues> getTemperatureValues() {
		return temperatureValues;
	}
}
