/*
 * Records a validation fingerprint that pairs a captured fingerprint's device data, sensor
 * readings and signal strength list with an estimated position, a real user position, an accuracy
 * flag and the estimated and real space names. It is built either from every field directly or
 * from a LocalizationFingerprint plus the estimation results. toJSON turns the whole record into a
 * Gson object, and toString prints that object. The signal count and list are inherited from
 * BasicFingerprint, and both constructors fill them.
 */
package es.norvoro.perception.indoornavigation.fingerprint;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import es.norvoro.perception.indoornavigation.buildingpoint.BuildingPoint;
import es.norvoro.perception.indoornavigation.sensorslistener.SensorValues;

import java.util.ArrayList;

public class ValidationFingerprint extends BasicFingerprint {
	protected String id;
	protected String phoneModel;
	protected String androidVersion;
	protected String dateCaptured;
	protected String dateStored;
	protected ArrayList<SensorValues> orientationValues;
	protected ArrayList<SensorValues> accelerometerValues; 
	protected ArrayList<SensorValues> magneticValues;
	protected ArrayList<SensorValues> temperatureValues; 
	/**
	 * The position produced by the estimation and the position the user actually stood at; toJSON
	 * dereferences both of them and their coordinates, so neither may be null when serializing.
	 */
	protected BuildingPoint estimatedPosition;
	protected BuildingPoint realUserPosition;
	/**
	 * This flag is supplied by the caller; nothing in this class compares the two positions to
	 * compute it.
	 */
	protected boolean accurateEstimation;
	protected String estimatedSpace;
	protected String realUserSpace;
	
	public ValidationFingerprint(String id, String phoneModel,
			String androidVersion, String dateCaptured, String dateStored,
			ArrayList<SensorValues> orientationValues,
			ArrayList<SensorValues> accelerometerValues,
			ArrayList<SensorValues> magneticValues,
			ArrayList<SensorValues> temperatureValues,
			BuildingPoint estimatedPosition, BuildingPoint realUserPosition,
			boolean accurateEstimation, Integer numberOfRSS,
			ArrayList<ReceivedSignalStrenght> listOfRSS, String estimatedSpace, String realUserSpace) {
		// The signal count and list go to BasicFingerprint; toJSON later reads numberOfRSS entries
		// from listOfRSS, so the count must not exceed the list's size.
		super(numberOfRSS, listOfRSS);
		this.id = id;
		this.phoneModel = phoneModel;
		this.androidVersion = androidVersion;
		this.dateCaptured = dateCaptured;
		this.dateStored = dateStored;
		this.orientationValues = orientationValues;
		this.accelerometerValues = accelerometerValues;
		this.magneticValues = magneticValues;
		this.temperatureValues = temperatureValues;
		this.estimatedPosition = estimatedPosition;
		this.realUserPosition = realUserPosition;
		this.accurateEstimation = accurateEstimation;
		this.estimatedSpace = estimatedSpace;
		this.realUserSpace = realUserSpace;
	}
	
	/**
	 * Takes every device and sensor field from the localization fingerprint and adds only the
	 * estimation results. The inherited listOfRSS and numberOfRSS are assigned directly below
	 * rather than passed to a superclass constructor.
	 */
	public ValidationFingerprint(LocalizationFingerprint localizationFP, BuildingPoint estimatedPosition, BuildingPoint realUserPosition, boolean accurateEstimation, String estimatedSpace, String realUserSpace) {
		// The id is "validation-", then the phone model with spaces turned into underscores, then
		// a dash and the capture date string; a model "A B" captured at "123" gives
		// "validation-A_B-123". A null phone model throws here.
		this.id = "validation-" + localizationFP.getPhoneModel().replace(" ", "_") + "-" + localizationFP.getDateCaptured();
		this.phoneModel = localizationFP.getPhoneModel();
		this.androidVersion = localizationFP.getAndroidVersion();
		this.dateCaptured = localizationFP.getDateCaptured();
		this.dateStored = localizationFP.getDateStored();
		// Whatever list objects the localization fingerprint's getters return are stored as they
		// are; this constructor makes no copies of them.
		this.orientationValues = localizationFP.getOrientationValues();
		this.accelerometerValues = localizationFP.getAccelerometerValues();
		this.magneticValues = localizationFP.getMagneticValues();
		this.temperatureValues = localizationFP.getTemperatureValues();
		this.estimatedPosition = estimatedPosition;
		this.realUserPosition = realUserPosition;
		this.accurateEstimation = accurateEstimation;
		this.listOfRSS = localizationFP.getListOfRSS();
		this.numberOfRSS = localizationFP.getNumberOfRSS();
		this.estimatedSpace = estimatedSpace;
		this.realUserSpace = realUserSpace;
		
	}

	public String getPhoneModel() {
		return phoneModel;
	}

	public void setPhoneModel(String phoneModel) {
		this.phoneModel = phoneModel;
	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	public String getDateCaptured() {
		return dateCaptured;
	}

	public void setDateCaptured(String dateCaptured) {
		this.dateCaptured = dateCaptured;
	}

	public String getDateStored() {
		return dateStored;
	}

	public void setDateStored(String dateStored) {
		this.dateStored = dateStored;
	}

	public ArrayList<SensorValues> getOrientationValues() {
		return orientationValues;
	}

	public void setOrientationValues(ArrayList<SensorValues> orientationValues) {
		this.orientationValues = orientationValues;
	}

	public ArrayList<SensorValues> getAccelerometerValues() {
		return accelerometerValues;
	}

	public void setAccelerometerValues(ArrayList<SensorValues> accelerometerValues) {
		this.accelerometerValues = accelerometerValues;
	}

	public ArrayList<SensorValues> getMagneticValues() {
		return magneticValues;
	}

	public void setMagneticValues(ArrayList<SensorValues> magneticValues) {
		this.magneticValues = magneticValues;
	}

	public ArrayList<SensorValues> getTemperatureValues() {
		return temperatureValues;
	}

	public void setTemperatureValues(ArrayList<SensorValues> temperatureValues) {
		this.temperatureValues = temperatureValues;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String toString(){
		// Delegates to toJSON, so printing fails on the same null fields that serialization does,
		// and it rebuilds the whole JSON tree on every call.
		return this.toJSON().toString();
	}
	
	@Override
	public JsonObject toJSON(){
		JsonObject fingerprint = new JsonObject(); 
		fingerprint.addProperty("id", id);
		
		// 1. Add estimated position
		JsonObject estimatedPointJson = new JsonObject();
		// The coordinates and the floor are written as strings through toString, not as JSON
		// numbers, so anyone reading the JSON has to parse them back.
		estimatedPointJson.addProperty("x", estimatedPosition.getX().toString());
		estimatedPointJson.addProperty("y", estimatedPosition.getY().toString());
		estimatedPointJson.addProperty("floor", estimatedPosition.getFloor().toString());
		fingerprint.add("estimatedPosition", estimatedPointJson);
		
		// 2. Add real user position
		JsonObject realUserPointJson = new JsonObject();
		realUserPointJson.addProperty("x", realUserPosition.getX().toString());
		realUserPointJson.addProperty("y", realUserPosition.getY().toString());
		realUserPointJson.addProperty("floor", realUserPosition.getFloor().toString());
		fingerprint.add("realUserPosition", realUserPointJson);
		
		// 3. Add estimations flags
		fingerprint.addProperty("accurateEstimation", accurateEstimation);
		fingerprint.addProperty("estimatedSpace", estimatedSpace);
		fingerprint.addProperty("realUserSpace", realUserSpace);

		
		// 4. Add all fp data
		fingerprint.addProperty("phoneModel", phoneModel);
		fingerprint.addProperty("androidVersion", androidVersion);
		fingerprint.addProperty("numberOfRSS", numberOfRSS);
		fingerprint.addProperty("dateCaptured", dateCaptured);
		fingerprint.addProperty("dateStored", dateStored);
		
		JsonArray listOfRSSs = new JsonArray(); 
		// The loop runs up to numberOfRSS rather than the list size. A count larger than listOfRSS
		// throws IndexOutOfBoundsException, and a smaller count drops the trailing readings.
		for (int i = 0; i < numberOfRSS; i++){
			JsonObject oneRssFP = new JsonObject();
			
			// The position written is the loop index, not the reading's own stored position, so
			// entries are renumbered 0, 1, 2 in list order.
			oneRssFP.addProperty("position", i);
			oneRssFP.addProperty("mac", listOfRSS.get(i).getMac());
			oneRssFP.addProperty("intensity", listOfRSS.get(i).getIntensity());
			
			listOfRSSs.add(oneRssFP);
		}
		fingerprint.add("listOfRSS", listOfRSSs);
		
		JsonArray listOfMagnetic = new JsonArray(); 
		// Every sensor array has the same shape: one object per reading, with the list index as
		// position and SensorValues.getValue() as value. An empty list gives an empty array, and a
		// null list throws.
		for (int i = 0; i < magneticValues.size(); i++){
			JsonObject oneMagneticFP = new JsonObject();
			
			oneMagneticFP.addProperty("position", i);
			oneMagneticFP.addProperty("value", magneticValues.get(i).getValue());
			
			listOfMagnetic.add(oneMagneticFP);
		}
		fingerprint.add("magneticValues", listOfMagnetic);
		
		JsonArray listOfAccelerometer = new JsonArray(); 
		for (int i = 0; i < accelerometerValues.size(); i++){
			JsonObject oneAccelerometerFP = new JsonObject();
			
			oneAccelerometerFP.addProperty("position", i);
			oneAccelerometerFP.addProperty("value", accelerometerValues.get(i).getValue());
			
			listOfAccelerometer.add(oneAccelerometerFP);
		}
		fingerprint.add("accelerometerValues", listOfAccelerometer);
		
		JsonArray listOfOrientation = new JsonArray(); 
		for (int i = 0; i < orientationValues.size(); i++){
			JsonObject oneOrientationFP = new JsonObject();
			
			oneOrientationFP.addProperty("position", i);
			oneOrientationFP.addProperty("value", orientationValues.get(i).getValue());
			
			listOfOrientation.add(oneOrientationFP);
		}
		fingerprint.add("orientationValues", listOfOrientation);
		
		JsonArray listOfTemperature = new JsonArray(); 
		for (int i = 0; i < temperatureValues.size(); i++){
			JsonObject oneTemperatureFP = new JsonObject();
			
			oneTemperatureFP.addProperty("position", i);
			oneTemperatureFP.addProperty("value", temperatureValues.get(i).getValue());
			
			listOfTemperature.add(oneTemperatureFP);
		}
		fingerprint.add("temperatureValues", listOfTemperature);
		
		return fingerprint;
	}

}
