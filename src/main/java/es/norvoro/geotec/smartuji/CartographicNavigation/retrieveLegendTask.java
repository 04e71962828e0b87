/*
 * Fetches legend information for one dynamic map service layer in the background. On success it
 * prints the first sublayer's legend to standard output.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import android.os.AsyncTask;

import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;

public class retrieveLegendTask extends AsyncTask<ArcGISDynamicMapServiceLayer,Object,Boolean> {
	
	Mapa map;
	ArcGISDynamicMapServiceLayer layer;
	public retrieveLegendTask(Mapa map){
		this.map=map;
	}

	@Override
	protected void onPreExecute() {
		
	}
	
	@Override
	protected Boolean doInBackground(ArcGISDynamicMapServiceLayer... layers) {
		synchronized (this) {
			layer = layers[0];
		}
		return layer.retrieveLegendInfo();
		
	}
	
	@Override 
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		
		System.out.println("Result="+result);
		// Boolean.TRUE.equals also treats a null result as failure.
		if (!Boolean.TRUE.equals(result))
			return;
		
		System.out.println("Final result="+result);
		System.out.println("legend="+layer.getLayers()[0].getLegend());
		
		
	}

	


}
