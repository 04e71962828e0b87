/*
 * Holds one capture used for localization: an identifier, the device model and version, capture
 * and storage dates, the sensed access points inherited from BasicFingerprint, and four series of
 * sensor readings. All fields are filled by the single constructor and can be replaced through
 * setters; toJSON converts them into a Gson tree that toString prints. The key layout matches
 * CalibrationFingerprint's output without user, space, the two positions and the capture index.
 * toJSON reads numberOfRSS and the four sensor lists without null checks, so they must be set and
 * listOfRSS must hold at least numberOfRSS entries.
 */
package es.norvoro.perception.indoornavigation.fingerprint;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import es.norvoro.perception.indoornavigation.sensorslistener.SensorValues;

import java.util.ArrayList;

/**
 * Fingerprint captured for localization, with its sensor values.
 */
public class LocalizationFingerprint extends BasicFingerprint {
    /**
     * Each field holds whatever the constructor or a setter last stored; unlike
     * CalibrationFingerprint there is no no-argument constructor that would leave them null.
     */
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
     * Stores each argument as given, numberOfRSS and listOfRSS going into the inherited fields;
     * the list references are kept rather than copied, so later changes to the passed lists show
     * in toJSON.
     */
    public LocalizationFingerprint(String id, String phoneModel, String androidVersion, Integer numberOfRSS,
                                   ArrayList<ReceivedSignalStrenght> listOfRSS, String dateCaptured, String dateStored,
                                   ArrayList<SensorValues> orientationValues, ArrayList<SensorValues> accelerometerValues,
                                   ArrayList<SensorValues> magneticValues, ArrayList<SensorValues> temperatureValues) {

        this.id = id;
        this.phoneModel = phoneModel;
        this.androidVersion = androidVersion;
        this.numberOfRSS = numberOfRSS;
        this.listOfRSS = listOfRSS;
        this.dateCaptured = dateCaptured;
        this.dateStored = dateStored;
        this.orientationValues = orientationValues;
        this.accelerometerValues = accelerometerValues;
        this.magneticValues = magneticValues;
        this.temperatureValues = temperatureValues;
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

    public void setAccelerometerValues(
            ArrayList<SensorValues> accelerometerValues) {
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

    /**
     * toString() of the LocalizationFingerprint class
     *
     * @return String of the LocalizationFingerprint class in JSON format
     */
    @Override
    public String toString() {
        // Prints the overridden toJSON tree, so the output carries the sensor arrays and
        // "listOfRSS" rather than BasicFingerprint's "fingerprint" array.
        return toJSON().toString();
    }

    /**
     * toJSONObject() of the LocalizationFingerprint class
     *
     * @return JSONObject of the LocalizationFingerprint class in JSON format
     */
    @Override
    public JsonObject toJSON() {
        // Builds the tree without calling super.toJSON; string fields that are null come out as
        // JSON null, while numberOfRSS stays a JSON number.
        JsonObject obj = new JsonObject();
        obj.addProperty("id", id);
        obj.addProperty("phoneModel", phoneModel);
        obj.addProperty("androidVersion", androidVersion);
        obj.addProperty("numberOfRSS", numberOfRSS);
        obj.addProperty("dateCaptured", dateCaptured);
        obj.addProperty("dateStored", dateStored);

        JsonObject pos = new JsonObject();

        JsonArray fingerprintArray = new JsonArray();
        // Loops numberOfRSS times with 0-based positions, so with numberOfRSS 3 the entries are
        // positions 0, 1 and 2, taken from listOfRSS indexes 0 to 2; a null numberOfRSS throws
        // NullPointerException on unboxing.
        for (int i = 0; i < numberOfRSS; i++) {
            JsonObject fingerprintObj = new JsonObject();
            fingerprintObj.addProperty("position", i);
            fingerprintObj.addProperty("mac", listOfRSS.get(i).getMac());
            fingerprintObj.addProperty("intensity", listOfRSS.get(i).getIntensity());
            fingerprintArray.add(fingerprintObj);
        }
        // Fingerprint saved in a JsonArray. This JsonArray is inserted into the obj.
        obj.add("listOfRSS", fingerprintArray);

        // Every sensor series is written as position/value objects from position 0; an empty list
        // gives an empty array and a null list throws at size().
        JsonArray magneticArray = new JsonArray();
        for (int i = 0; i < magneticValues.size(); i++) {
            JsonObject magneticObj = new JsonObject();
            magneticObj.addProperty("position", i);
            magneticObj.addProperty("value", magneticValues.get(i).getValue());
            magneticArray.add(magneticObj);
        }
        obj.add("magneticValues", magneticArray);

        // The sensor arrays are added magnetic, accelerometer, orientation, temperature, the same
        // order as CalibrationFingerprint uses.
        JsonArray accelerometerArray = new JsonArray();
        for (int i = 0; i < accelerometerValues.size(); i++) {
            JsonObject accelerometerObj = new JsonObject();
            accelerometerObj.addProperty("position", i);
            accelerometerObj.addProperty("value", accelerometerValues.get(i).getValue());
            accelerometerArray.add(accelerometerObj);
        }
        obj.add("accelerometerValues", accelerometerArray);

        JsonArray orientationArray = new JsonArray();
        for (int i = 0; i < orientationValues.size(); i++) {
            JsonObject orientationObj = new JsonObject();
            orientationObj.addProperty("position", i);
            orientationObj.addProperty("value", orientationValues.get(i).getValue());
            orientationArray.add(orientationObj);
        }
        obj.add("orientationValues", orientationArray);

        JsonArray temperatureArray = new JsonArray();
        for (int i = 0; i < temperatureValues.size(); i++) {
            JsonObject temperatureObj = new JsonObject();
            temperatureObj.addProperty("position", i);
            temperatureObj.addProperty("value", temperatureValues.get(i).getValue());
            temperatureArray.add(temperatureObj);
        }
        obj.add("temperatureValues", temperatureArray);

        // A new tree is built on every call, so setter changes appear in the next toJSON or
        // toString result.
        return obj;
    }
}
