/*
 * Pairs a reading with its index in the series; the index is stored but has no getter, so only the
 * value can be read back.
 */
package es.norvoro.perception.indoornavigation.sensorslistener;

/**
 * One reading of a sensor: its position in the captured series and its value.
 */
public class SensorValues {
    private int position;
    private float value;

    public SensorValues(int position, float value) {
        this.position = position;
        this.value = value;
    }

    public float getValue() {
        return value;
    }
}
