/*
 * Finds a feature by OBJECTID in one of five map services, chosen by table name, and moves the map
 * to it. getURLService picks the service and also switches on the matching layers. The background
 * query returns the feature, and on the UI thread it becomes a point: a point geometry as it is,
 * or a polygon's envelope centre. The callback shows the popup for that table and calls
 * setMapPointFromFinder with a floor and scale.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

public class searchByObjectID{
	
	private String nameTable;
	private String objectID;
	private String URLService;
	private Context cnt;

	private Mapa map;
	private ActivityLibrarySmartUJI act;
	private Popups popup;
	/**
	 * The popup helper is built once here with the context and activity and reused by the
	 * callback.
	 */
	public searchByObjectID(Mapa map,String objectID, String nameTable, Context cnt, ActivityLibrarySmartUJI act){
		this.map=map;
		this.cnt=cnt;
		this.act=act;
		this.objectID=objectID;
		this.nameTable=nameTable;
		popup = new Popups(cnt,act);
	}

	/**
	 * URLService must be set before the task starts, because doInBackground builds its QueryTask
	 * from it.
	 */
	public void getPositionByObjectID(){
        Query qPlace = new Query();
        //get url service
        this.URLService=getURLService(nameTable);
        
        // OBJECTID is compared as a quoted value, and doubling quotes keeps a quote in the id from
        // ending the SQL string.
        qPlace.setWhere("OBJECTID='" + objectID.replace("'", "''") + "'");
        qPlace.setReturnGeometry(true);
        
        String[] outPut= {"*"};
        qPlace.setOutFields(outPut);
        
        AsyncPositionFromObjectId asyncQuery = new AsyncPositionFromObjectId();
        asyncQuery.execute(qPlace);

    }

	/**
	 * Picks one of five service URLs by table name; any other value leaves url empty. For the
	 * facility, pavement marking and street furniture tables it also makes the matching map layers
	 * visible before the query runs.
	 */
	private String getURLService(String nameTable){
		String url="";
		String URLBuilding = "http://gis.example:6080/arcgis/rest/services/Campus/Buildings/MapServer/0";
		String URLInterior = "http://gis.example:6080/arcgis/rest/services/Campus/BuildingInterior/MapServer/1";
		String URLFacility = "http://gis.example:6080/arcgis/rest/services/Campus/FacilitiesPoints/MapServer/2";
		String URLPavementMarks = "http://gis.example:6080/arcgis/rest/services/Campus/Parkings/MapServer/0";
		String URLStreetFurniture = "http://gis.example:6080/arcgis/rest/services/Campus/Containers/MapServer/0";
		
		if(nameTable=="BUILDING"){
			url=URLBuilding;
		}else if(nameTable=="BUILDINGINTERIORSPACE"){
			url=URLInterior;
		}else if(nameTable=="FACILITYSITEPOINT"){
			url=URLFacility;
			
			map.setVisibleAllFacilities(true);
			
		}else if(nameTable=="PAVEMENTMARKINGPOINT"){
			url=URLPavementMarks;
			
			map.setVisibleAllMobility(true);
			
		}else if(nameTable=="STREETFURNITURE"){
			url=URLStreetFurniture;

			map.setIVisibleLayer("Containers",true);
			
		}
		return url;
	}


    private class AsyncPositionFromObjectId extends
        AsyncTask<Query, Void, FeatureSet> {

        @Override
        protected FeatureSet doInBackground(Query... q) {
        	// execute query

        	QueryTask qTask=new QueryTask(URLService);
          
          FeatureSet fs = null;
          try {
            // call query on the selected service
           
            fs = qTask.execute(q[0]);
          } catch (Exception e) {
            	System.out.println(e.getMessage());
          }
          return fs;
        }

        /**
         * Runs on the UI thread and uses only the first feature. Null or empty results are just
         * logged.
         */
        protected void onPostExecute(FeatureSet result) {
        	
            if (result != null){
              Graphic[] grs = result.getGraphics();
              
              if(grs != null){
            	 
              if (grs.length > 0) {
           
                // take the first feature found
                if (grs[0] != null) {
                  // get the feature position as point

          		  Point pt=null;
          		  SpatialReference sr = map.getSpatialReference();

          		  // A point is used as it is and a polygon gives its envelope centre. Any other
          		  // geometry type leaves pt null.
          		  if(grs[0].getGeometry().getType()==Geometry.Type.POINT){  
          			  pt = (Point) grs[0].getGeometry();  		  
          		  }else if(grs[0].getGeometry().getType()==Geometry.Type.POLYGON){
                	  // center of the polygon's envelope
                	  Envelope env = new Envelope();
                      Polygon p = (Polygon) grs[0].getGeometry();
                      p.queryEnvelope(env);
                      pt = env.getCenter();
                      
                      // The building popup is shown only for polygon features from the BUILDING
                      // table.
                      if(nameTable=="BUILDING"){
                    	  
                    	  popup.showPopupBuilding(pt, sr);

                      }

          		  }

                  String sfloor;
                  //if is an interior or a facility
                  int floor=0;
                  // Default scale is 1128. Interior spaces and facilities get the closer 564 and
                  // switch on the interior view.
                  int scale=1128;
                  
                  // Example: a facility point keeps floor 0 and gets scale 564. An interior space
                  // takes its parsed FLOOR and also scale 564.
                  if(nameTable=="BUILDINGINTERIORSPACE" || nameTable=="FACILITYSITEPOINT"){
             
	                  if(nameTable=="BUILDINGINTERIORSPACE"){
                      sfloor = (String)grs[0].getAttributeValue("FLOOR");
                      floor = Integer.parseInt(sfloor);
  
                      popup.showPopupInterior(pt, sr,floor);
	                  }else{
	                	  
	                	  // The info popup gets a buffer of 2 units around the point, measured in
	                	  // the units of the map's spatial reference.
	                	  int dist=2;
                		  Polygon pol = GeometryEngine.buffer(pt, sr, dist, null);
	                	  popup.showPopupInfo(pt,pol, sr,map.isInteriorVisible(),floor);
	                	  
	                	  
	                  }
                  	  scale=564;
                      map.viewBuildingInteriors();
                  }
                	
                  // Every found feature ends here, with floor 0 unless it came from an interior
                  // space.
                  map.setMapPointFromFinder(floor,pt,scale);
                  
                  
                }
              }else{
                // nothing found
            	Log.e("Result grs[0] :","null");
              }
            }else{
                // nothing found
            	Log.e("Result grs :","null");
              }
            }else{
                // nothing found
            	Log.e("Result :","null");
              }

          }

        
        }

}
