package es.norvoro.perception.indoornavigation.fingerprint;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

/**
 * Class extended by CalibrationFingerprint and LocalizationFingerprint that contains the specific methods and variables for fingerprint.
 */
public class BasicFingerprint {
    protected Integer numberOfRSS;
    protected ArrayList<ReceivedSignalStrenght> listOfRSS;

    /**
     * Leaves numberOfRSS and listOfRSS null. toJSON needs both set.
     */
    public BasicFingerprint() {
    }

    /**
     * @param numberOfRss Integer the number of access point sensed
     * @param listOfRss   ArrayList containing the access points name and signal strength
     */
    public BasicFingerprint(Integer numberOfRss, ArrayList<ReceivedSignalStrenght> listOfRss) {

        this.numberOfRSS = numberOfRss;
        this.listOfRSS = listOfRss;
    }
    /**
     * Reads nothing from obj, so all fields remain null.
     */
    public BasicFingerprint(JsonObject obj) {

    }
    public Integer getNumberOfRSS() {
        return numberOfRSS;
    }

    public void setNumberOfRSS(Integer numberOfRSS) {
        this.numberOfRSS = numberOfRSS;
    }

    public ArrayList<ReceivedSignalStrenght> getListOfRSS() {
        return listOfRSS;
    }

    public void setListOfRSS(ArrayList<ReceivedSignalStrenght> listOfRSS) {
        this.listOfRSS = listOfRSS;
    }

    /**
     * toString() of the BasicFingerprint class
     *
     * @return String of the BasicFingerprint class in JSON format
     */
    @Override
    public String toString() {
        return toJSON().toString();
    }

    /**
     * toJSONObject() of the BasicFingerprint class
     *
     * @return JSONObject of the BasicFingerprint class in JSON format
     */
    public JsonObject toJSON() {
        JsonObject obj = new JsonObject();
        obj.addProperty("numberOfRSS", numberOfRSS);
        JsonArray macsArray = new JsonArray();
        // numberOfRSS drives the loop, so listOfRSS must hold at least that many entries, and a
        // null count fails on unboxing.
        for (int i = 0; i < numberOfRSS; i++) {
            JsonObject macObj = new JsonObject();
            // JSON representation of the macs captured.
            macObj.addProperty("position", i + 1);  // Positions are saved adding 1.
            macObj.addProperty("mac", listOfRSS.get(i).getMac());
            macObj.addProperty("intensity", listOfRSS.get(i).getIntensity());
            macsArray.add(macObj);
        }
        // Fingerprint saved in a JsonArray. This JsonArray is inserted into the obj.
        obj.add("fingerprint", macsArray);

        return obj;
    }
}
