/*
 * Finds the indoor space whose SPACEID contains a given office code and centres the map there. It
 * queries a building interior map service on a background task. On the UI thread it takes the
 * first match, works out the centre of its bounding box and reads its FLOOR attribute, then hands
 * both to Mapa.setMapConfigQR. setMap must be called before a result arrives, because
 * onPostExecute uses map.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import android.os.AsyncTask;
import android.util.Log;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

public class asyncPositioningQR{
	String office;
	int floor;
	Mapa map;
	public void setMap(Mapa map){
		this.map=map;
	}
    
	/**
	 * Wrapping the code in % matches it anywhere in SPACEID, so "12" also matches any id
	 * containing 12. Doubling single quotes keeps a quote in the code from ending the SQL string.
	 * Geometry and all fields are requested because the callback needs the polygon and FLOOR.
	 */
	public void getPositionFromOffice(String stOffice){
        Query qOffice = new Query();

 
        Log.i("asyncQR",stOffice);
        // search spaces whose id contains the office code
        qOffice.setWhere("SPACEID LIKE '%" + stOffice.replace("'", "''") + "%'");
        qOffice.setReturnGeometry(true);
        
        String[] outPut= {"*"};
        qOffice.setOutFields(outPut);

        // execute async task to query the office
        AsyncPositionFromOfficeId asyncQuery = new AsyncPositionFromOfficeId();
        // Each call starts a new AsyncTask, which must be started from the UI thread.
        asyncQuery.execute(qOffice);

      }

    private class AsyncPositionFromOfficeId extends
        AsyncTask<Query, Void, FeatureSet> {

        /**
         * Runs off the UI thread. A failed query is logged and returns null, which onPostExecute
         * treats as "no office found".
         */
        @Override
        protected FeatureSet doInBackground(Query... q) {
        	// execute query
     	         	

        	QueryTask qTask=new QueryTask("http://gis.example:6080/arcgis/rest/services/Campus/BuildingInterior/MapServer/1");
          
          FeatureSet fs = null;
          try {
            // call query on interior rooms service
           
            fs = qTask.execute(q[0]);
          } catch (Exception e) {
            	System.out.println(e.getMessage());
            	
            Log.e("postExecuteQR", "Excepcion...");
          }
          return fs;
        }

        /**
         * Runs on the UI thread. A null result, null graphics or an empty array each just log "NO"
         * and leave the map as it is.
         */
        protected void onPostExecute(FeatureSet result) {
            Point pt=null;
            if (result != null){
              Graphic[] grs = result.getGraphics();
              
              if(grs != null){
              if (grs.length > 0) {
           
                // take the first office found
                if (grs[0] != null) {
                  // get center of the office as point
                  Envelope env = new Envelope();
                  // The first feature is taken to be a polygon. Its point is the centre of its
                  // bounding box, which can lie outside an L-shaped room.
                  Polygon p = (Polygon) grs[0].getGeometry();

                  p.queryEnvelope(env);
                  pt = env.getCenter();
     

                  // get floor of the office
                  String sfloor;
                  // FLOOR is read as a String and parsed, so a value that is not an integer throws
                  // NumberFormatException here.
                  sfloor = (String)grs[0].getAttributeValue("FLOOR");
                  int floor = Integer.parseInt(sfloor);
                  Log.e("postExecuteQR", sfloor);
                  Log.e("postExecuteQR", String.valueOf(pt.getX()));
                  map.setMapConfigQR(floor,pt);
                  
                  
                }
              }else{
                // no office found
            	Log.e("Interseccion :","NO");
              }
            }else{
                // no office found
            	Log.e("Interseccion :","NO");
              }
            }else{
                // no office found
            	Log.e("Interseccion :","NO");
              }
         
          }
        
        }

}
