/*
 * A background task that polls map.isFloorSetted() with no pause until it returns true. Then, on
 * the UI thread, it calls map.finCalcRoute(), so route calculation waits until a floor has been
 * stored.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import android.os.AsyncTask;
import android.util.Log;

public class asyncTaskRouteFloors extends AsyncTask<String, Void, Integer> {

	  private final Mapa map;
	  
	  public asyncTaskRouteFloors (final Mapa map) {
		  this.map=map;
	  }

	  @Override
	  protected Integer doInBackground(String... params) {
	   
	    // Esperamos a que se guarde la planta

		  while(!map.isFloorSetted());

		  	Log.e("Esta la planta guardada\u00bf?",String.valueOf(map.isFloorSetted()));
		  	return null;

	  }
	
	  @Override
	  protected void onPostExecute(Integer value) {
		  map.finCalcRoute();
		  Log.e("ALE A CALCULAR!!!",String.valueOf(map.isFloorSetted()));
		  
		  
	 
	  }
	
}
