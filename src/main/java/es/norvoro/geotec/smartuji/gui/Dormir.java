package es.norvoro.geotec.smartuji.gui;

import android.os.AsyncTask;
import android.util.Log;

import com.esri.core.geometry.Point;

import es.norvoro.geotec.smartuji.CartographicNavigation.Mapa;

/**
 * Task which changes the marker's position sleeping in a background thread.
 */
public class Dormir extends AsyncTask<Void, Void, Void> {
    /**
     * Point with the new location
     */
    private Point pt;
    /**
     * Mapa object
     */
    private Mapa map;
    /**
     * Millisecond's to wait
     */
    private Integer tiempo;

    private boolean lastPt;

    /**
     * tiempo is unboxed for Thread.sleep, so it must not be null.
     */
    public Dormir(Integer tiempo, Mapa mp, Point pt) {
        this.tiempo = tiempo;
        this.map = mp;
        this.pt = pt;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The wait runs off the UI thread. After it, onPostExecute runs on the UI thread,
            // where drawing is allowed.
            Thread.sleep(tiempo);
        } catch (Exception e) {
            Log.e("Waiting", "error in sleep");
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void res) {
        // IPS is checked when the wait ends, not when the task starts, so a point queued before
        // IPS was turned off is not drawn.
        if (map.isIPSActivated()) {

            map.drawIPSPoint(pt);
        }
    }

}
