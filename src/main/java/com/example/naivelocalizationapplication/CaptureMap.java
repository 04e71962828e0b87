package com.example.naivelocalizationapplication;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;

import es.norvoro.geotec.smartuji.CartographicNavigation.ActivityLibrarySmartUJI;
import es.norvoro.perception.indoornavigation.buildingpoint.BuildingPointExt;
import es.norvoro.perception.indoornavigation.fingerprint.LocalizationFingerprint;
import es.norvoro.perception.indoornavigation.sensorslistener.DeviceSensorsListener;
import es.norvoro.perception.indoornavigation.utils.Dormir;
import es.norvoro.perception.indoornavigation.wifireceivers.WifiReceiverLocalization;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Map activity that counts steps from the accelerometer, turns the user marker with the rotation
 * vector sensor and shows indoor position estimates. A step can start a new localization round.
 */
public class CaptureMap extends ActivityLibrarySmartUJI implements SensorEventListener{

    protected BuildingPointExt estimatedPosition;
    private long lastcapture;
    protected String IP;
    protected Integer port;
    protected Integer indexLocSent = 0;
    protected String servicePath;
    protected String servicePathFull;
    protected String servicePathPartial;
    public WifiReceiverLocalization receiverWifi;
    protected CaptureMap mainContext;
    protected DeviceSensorsListener  deviceSensors;
    protected LocalizationFingerprint  localizationFP;
    public boolean isEnableIPS = false;
    public boolean isFinishedIPS = false;
    private int cont = 0;
    private int markerTurns = 0;
    private String newString = "Orientation: unavailable";
    private Integer detectedSteps = 0;
    private Double distance = 0.0;
    public float azimuthAnt, azimuth;
    private Long lastStepTimestamp = 0L, lastCompTimestamp = 0L;
    private SensorManager mSensorManager;
    private Sensor mAccelSensor, mCompassSensor;
    private Float[] lastCompassValues;
    private Long lastCompassTimestamp;
    private Long lastAccTimeEvent = 0L;
    /**
     * Sensor timestamps are in nanoseconds, so 400000000 is 400 ms, the shortest gap between two
     * counted steps.
     */
    Long timeout = 400000000L;
    private ArrayList<Float[]> accelerometerValuesList = new ArrayList<Float[]>();
    private ArrayList<Long> accTimestampList = new ArrayList<Long>();
    private float[] rotMat = new float[9];
    private float[] vals = new float[3];


    protected WifiManager myWifiManager;
    boolean wasEnabled; //informa sobre el estado inicial del wifi
    protected Button btSendServer, btCancelServer;
    // Indica si la ruta esta activada
    boolean isRouteAct = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mAccelSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (isCompass() == true) {
            mCompassSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Procesamos los eventos de tipo 1 que es el acelerometro.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            accelerationEvent(event);
        }
        // Procesamos los eventos de tipo 11 que es el compass (brujula).
        if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR) {
            compassEvent(event);
        }
    }
    /**
     * Procesa los eventos de acelerometro.
     *
     * @param event Evento detectado
     */
    private void accelerationEvent(SensorEvent event) {
        // Si el intervalo entre dos eventos seguidos es demasiado corto lo descartamos.
        if (event.timestamp - lastAccTimeEvent > 1000000 * 100 /* 100 milisegundos */ ) {
            lastAccTimeEvent = event.timestamp;
            Float[] values = {event.values[0], event.values[1], event.values[2]};

            // Introducimos el evento en una pequeña lista con los ultimos 5 eventos.
            if (accelerometerValuesList.size() < 5) {
                accelerometerValuesList.add(values);
                accTimestampList.add(event.timestamp);
            } else {
                accelerometerValuesList.remove(0);
                accTimestampList.remove(0);
                accelerometerValuesList.add(values);
                accTimestampList.add(event.timestamp);
            }
            // Solo comprobamos si el cambio ha sido brusco despues de actualizar.
            boolean isStep = checkForStep(accelerometerValuesList); // Detecta el paso true or false

            if (isStep &&(event.timestamp > lastStepTimestamp + timeout)) {
                // Starts a new localization round only when one is allowed and the last one has
                // finished. The flag is then cleared, so later steps start none until it is set
                // true again.
                if ((isEnableIPS) && (isFinishedIPS) ) {
                    afterLocalize();
                    this.isFinishedIPS = false;

                }
                detectedSteps += 1;
                lastStepTimestamp = event.timestamp;

            }
        }
    }

    /**
     * Procesamos los eventos de acelerometro. Comprobamos si el ultimo evento
     * supone un cambio brusco respecto a los anteriores.
     *
     * @param eventsList Array con los ultimos eventos de aceleracion.
     */


    private boolean checkForStep(List<Float[]> eventsList) {
        boolean stepFound = false;
        // Restamos la aceleracion en z del ultimo respecto al resto.
        final Float threshold = -2.0f;
        // With fewer than 2 samples the loop does not run and no step is reported. The last sample
        // is compared with each earlier one, the oldest included.
        for (int i = 1; i < eventsList.size(); i++) {
            // A step is a drop in z of at least 2 against an earlier sample, e.g. 9.8 then 7.5
            // gives -2.3 <= -2.
            if (eventsList.get(eventsList.size() - 1)[2] - eventsList.get(eventsList.size() - 1 - i)[2] <= threshold) {
                stepFound = true;
                break;
            }
        }
        return stepFound;
    }
    // Comprueba si el dispositivo tiene sensor de vector de rotacion.
    private boolean isCompass() {
        SensorManager sensorManager = (SensorManager) getSystemService(CaptureMap.SENSOR_SERVICE);

        Sensor mRotationSensor = sensorManager
                .getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        if (mRotationSensor != null) {
            return true;

        }
        return false;
    }

    public String getUser_2(){
        // Usuario fijo de pruebas.
        return "testing";
    }

    private void compassEvent(SensorEvent event) {
        // Only runs when more than 1 s has passed since the last compass update.
        if (event.timestamp - lastCompTimestamp > 1000000 * 1000 /* 1 seg */ ) {

            SensorManager.getRotationMatrixFromVector( this.rotMat , event.values );

            SensorManager.remapCoordinateSystem(rotMat, SensorManager.AXIS_X, SensorManager.AXIS_Y, rotMat ) ;

            SensorManager.getOrientation( rotMat, this.vals);

            // vals[0] = azimuth, [1] = pitch, [2]= roll
            azimuth = (float)Math.toDegrees( this.vals[0] ) ;

            // The marker turns only when the azimuth value changes by more than 5 degrees, up or down.
            float difAzim = Math.abs(azimuthAnt - azimuth);

            // The map azimuth is updated on every accepted event, even when the marker is not
            // turned.
            map.setAzimuth(azimuth);

            // markerTurns == 0 makes the first compass event always set the marker.
            if ((difAzim > 5) || (markerTurns == 0)){
                Log.i("AZIMUTH para modificar: ",String.valueOf(azimuth));
                map.setAzimuthUserPoint();
                azimuthAnt = azimuth;
                markerTurns += 1;
            }

            lastCompTimestamp = event.timestamp;

        }
    }


    // Metodo para manejo de tipos de perecision.
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    public void introduceEstitamedPosition(BuildingPointExt estimatedPosition) {

        this.estimatedPosition = estimatedPosition;
        // Wall-clock time of the estimate in milliseconds.
        lastcapture = new Date().getTime();

        /*
            Inserta un marcador en el mapa segun la posicion estimada
            por indoor.
        */

        map.insertIndoorLocationPoint(estimatedPosition.getX(), estimatedPosition.getY(), estimatedPosition.getFloor());


        // cont is never reset, so the route is computed only for the first estimate received while
        // the route is active.
        if ( (isRouteAct == true) && (cont == 0) ){
            cont = cont + 1;
            Log.e("La ruta esta activada ", "si");
            map.calcRouteIPS();
            map.activeDesactiveRoutes(true);


        }

    }


    // Metodo para setear si la ruta esta activada o no
    public void setRouteAct(boolean isRouteAct) {
        this.isRouteAct = isRouteAct;
    }

    public void setLocalizationFP(LocalizationFingerprint capturedFP){
        localizationFP = capturedFP;
    }

    public String getServiceAddress(){
        // A null IP, port or path appears as "null" in the address.
        return "http://"+this.getIP()+":"+this.getPort()+"/"+this.getServicePath();
    }

    public String getServiceAddressFull(){
        return "http://"+this.getIP()+":"+this.getPort()+"/"+this.getServicePathFull();
    }

    public String getServiceAddressPartial(){
        return "http://"+this.getIP()+":"+this.getPort()+"/"+this.getServicePathPartial();
    }

    private String getServicePath() {
        return servicePath;
    }

    private String getServicePathFull(){
        return servicePathFull;
    }

    private String getServicePathPartial(){
        return servicePathPartial;
    }

    public void CancelSending(WifiReceiverLocalization wifiReceiverLocalization){
        // Goes through mainContext, which has to be assigned before this is called.
        mainContext.unregisterReceiver(wifiReceiverLocalization);
        mainContext.btSendServer.setVisibility(View.VISIBLE);
        mainContext.btSendServer.setEnabled(true);
    }


    /**
     * @return the iP
     */
    public String getIP() {
        return IP;
    }

    /**
     * @return the port
     */
    public Integer getPort() {
        return port;
    }



    // Metodo para apagar WiFi
    protected void apagarWiFi(){

        try{

        // Turns WiFi off only if it was off before encenderWiFi, which must run first to record
        // wasEnabled.
        if (!wasEnabled) {
            myWifiManager.setWifiEnabled(false);
        }
    }
    catch (Exception e) {
    }
    }

    // Metodo para encender WiFi
    protected void encenderWiFi(){

        try{
            // The state has to be read before switching WiFi on, or apagarWiFi could not tell
            // whether to switch it back off.
            wasEnabled = myWifiManager.isWifiEnabled();
            if (!wasEnabled) {
                myWifiManager.setWifiEnabled(true);
                Toast.makeText(CaptureMap.this, "WiFi On", Toast.LENGTH_SHORT).show();
            }
        }
    catch (Exception e) {
    }
    }

    /*
     * Metodos para mapa interior
     */

    // Metodo afterpositioning1
    public void afterLocalize() {
        try {

            // Lanza la tarea de espera
            Dormir despertador = new Dormir(0,this);
            despertador.execute();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    // Metodo afterpositioning2
    public void afterWaiting(){
        try {

            // Incremented before the scan, so the first scan gets index 1.
            indexLocSent = indexLocSent + 1;
            receiverWifi.startFirstScan(indexLocSent);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean errorInPrevious(){

        // A negative floor marks a failed estimate. introduceEstitamedPosition must have been
        // called first.
        return  (this.estimatedPosition.getFloor() < 0)? true:false;

    }


    public long getLastCapture() {
        return lastcapture;
    }

    // Metodo para retornar la posicion estimada usando json con GSON
    public Object getEstimatedPositionJson () {
        Gson gson = new Gson();
        return gson.toJson(estimatedPosition);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, mAccelSensor,
                SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, mCompassSensor,
                SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removes this listener from every sensor, both accelerometer and compass.
        mSensorManager.unregisterListener(this);
    }


}
