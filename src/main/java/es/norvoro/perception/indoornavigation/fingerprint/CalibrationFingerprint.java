/*
 * Holds one calibration capture: who took it, in which space and at which building position, on
 * which device, the sensed access points inherited from BasicFingerprint, and four series of
 * sensor readings. Values arrive through the full constructor or the setters, and toJSON turns
 * them into one Gson tree that toString prints. toJSON reads what it serialises without null
 * checks, so absolutePosition, indexCaptured, numberOfRSS and the four sensor lists must be set
 * before either is called, and listOfRSS must hold at least numberOfRSS entries.
 */
package es.norvoro.perception.indoornavigation.fingerprint;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import es.norvoro.perception.indoornavigation.buildingpoint.BuildingPoint;
import es.norvoro.perception.indoornavigation.sensorslistener.SensorValues;

import java.util.ArrayList;

/**
 * Fingerprint captured during calibration, with its position and sensor values.
 */
public class CalibrationFingerprint extends BasicFingerprint {

    /**
     * Filled by the full constructor alongside the inherited numberOfRSS and listOfRSS; with no
     * initializers, all stay null after the no-argument or JsonObject constructor.
     */
    protected String id;
    protected String user;
    protected String space;
    protected String relativeSpacePosition;
    /**
     * Read by toJSON through getX, getY and getFloor, each written with toString, so the point and
     * those three values must be non-null.
     */
    protected BuildingPoint absolutePosition;
    protected String phoneModel;
    protected String androidVersion;
    protected String dateCaptured;
    protected String dateStored;
    /**
     * Written by toJSON as text through toString, unlike numberOfRSS, which stays a JSON number.
     */
    protected Integer indexCaptured;
    protected ArrayList<SensorValues> orientationValues;
    protected ArrayList<SensorValues> accelerometerValues;
    protected ArrayList<SensorValues> magneticValues;
    protected ArrayList<SensorValues> temperatureValues;

    public CalibrationFingerprint() {
    }

    /**
     * Stores every argument as given, with numberOfRSS and listOfRSS going into the inherited
     * fields; nothing is checked, so numberOfRSS must not exceed listOfRSS.size() for toJSON to
     * succeed.
     */
    public CalibrationFingerprint(String id, String user, String space, String relativeSpacePosition, BuildingPoint absolutePosition,
                                  String phoneModel, String androidVersion, Integer numberOfRSS, ArrayList<ReceivedSignalStrenght> listOfRSS,
                                  String dateCaptured, String dateStored, ArrayList<SensorValues> orientationValues,
                                  ArrayList<SensorValues> accelerometerValues, ArrayList<SensorValues> magneticValues,
                                  ArrayList<SensorValues> temperatureValues, Integer indexCaptured) {
        this.id = id;
        this.user = user;
        this.space = space;
        this.relativeSpacePosition = relativeSpacePosition;
        this.absolutePosition = absolutePosition;
        this.phoneModel = phoneModel;
        this.androidVersion = androidVersion;
        this.numberOfRSS = numberOfRSS;
        this.listOfRSS = listOfRSS;
        this.dateCaptured = dateCaptured;
        this.dateStored = dateStored;
        this.indexCaptured = indexCaptured;
        this.orientationValues = orientationValues;
        this.accelerometerValues = accelerometerValues;
        this.magneticValues = magneticValues;
        this.temperatureValues = temperatureValues;
    }

    public CalibrationFingerprint(JsonObject obj) {
    }
    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getSpace() {
        return space;
    }

    public void setSpace(String space) {
        this.space = space;
    }

    /**
     * This pair and getRelativeSpacePosition/setRelativeSpacePosition read and write the same
     * field, so either pair may be used.
     */
    public String getrelativeSpacePosition() {
        return relativeSpacePosition;
    }

    public void setrelativeSpacePosition(String relativeSpacePosition) {
        this.relativeSpacePosition = relativeSpacePosition;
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

    public void setOrientationValues(
            ArrayList<SensorValues> orientationValues) {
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

    public String getRelativeSpacePosition() {
        return relativeSpacePosition;
    }

    public void setRelativeSpacePosition(String relativeSpacePosition) {
        this.relativeSpacePosition = relativeSpacePosition;
    }

    public BuildingPoint getAbsolutePosition() {
        return absolutePosition;
    }

    public void setAbsolutePosition(BuildingPoint absolutePosition) {
        this.absolutePosition = absolutePosition;
    }

    public Integer getIndexCaptured() {
        return indexCaptured;
    }

    public void setIndexCaptured(Integer indexCaptured) {
        this.indexCaptured = indexCaptured;
    }

    /**
     * toString() of the CalibrationFingerprint class
     *
     * @return String of the CalibrationFingerprint class in JSON format
     */
    @Override
    public String toString() {
        // Because toJSON is overridden here, this prints the calibration layout, not
        // BasicFingerprint's.
        return toJSON().toString();
    }

    /**
     * toJSONObject() of the CalibrationFingerprint class
     *
     * @return JSONObject of the CalibrationFingerprint class in JSON format
     */
    @Override
    public JsonObject toJSON() {
        // Builds the whole tree without calling super.toJSON, so the access points go under
        // "listOfRSS" with positions counted from 0, whereas BasicFingerprint writes them under
        // "fingerprint" from 1. Gson keeps insertion order, so keys print in the order added.
        JsonObject obj = new JsonObject();
        obj.addProperty("id", id);
        obj.addProperty("user", user);
        obj.addProperty("space", space);

        obj.addProperty("relativeSpacePosition", relativeSpacePosition);

        JsonObject pos = new JsonObject();
        // Coordinates and floor become JSON strings rather than numbers, so they appear quoted in
        // the output.
        pos.addProperty("x", absolutePosition.getX().toString());
        pos.addProperty("y", absolutePosition.getY().toString());
        pos.addProperty("floor", absolutePosition.getFloor().toString());
        obj.add("absolutePosition", pos);

        obj.addProperty("phoneModel", phoneModel);
        obj.addProperty("androidVersion", androidVersion);
        obj.addProperty("numberOfRSS", numberOfRSS);
        obj.addProperty("dateCaptured", dateCaptured);
        obj.addProperty("dateStored", dateStored);
        obj.addProperty("indexCaptured", indexCaptured.toString());

        JsonArray fingerprintArray = new JsonArray();
        // Runs numberOfRSS times, not listOfRSS.size(): with numberOfRSS 2 and three stored
        // readings only positions 0 and 1 are written; with numberOfRSS 4 and three readings,
        // get(3) throws IndexOutOfBoundsException.
        for (int i = 0; i < numberOfRSS; i++) {
            JsonObject fingerprintObj = new JsonObject();
            fingerprintObj.addProperty("position", i);
            fingerprintObj.addProperty("mac", listOfRSS.get(i).getMac());
            fingerprintObj.addProperty("intensity", listOfRSS.get(i).getIntensity());
            fingerprintArray.add(fingerprintObj);
        }
        // Fingerprint saved in a JsonArray. This JsonArray is inserted into the obj.
        obj.add("listOfRSS", fingerprintArray);

        // Each sensor series becomes an array of position/value objects starting at position 0; an
        // empty list yields an empty array, while a null list throws NullPointerException at
        // size().
        JsonArray magneticArray = new JsonArray();
        for (int i = 0; i < magneticValues.size(); i++) {
            JsonObject magneticObj = new JsonObject();
            magneticObj.addProperty("position", i);
            magneticObj.addProperty("value", magneticValues.get(i).getValue());
            magneticArray.add(magneticObj);
        }
        obj.add("magneticValues", magneticArray);

        // The sensor arrays are added magnetic, accelerometer, orientation, temperature, an order
        // that differs from the field and constructor order.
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


        // The tree is rebuilt on every call, so values changed through setters show up in the next
        // toJSON or toString result.
        return obj;
    }


}
