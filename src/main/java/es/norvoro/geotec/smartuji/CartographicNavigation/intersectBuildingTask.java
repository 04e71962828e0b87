/*
 * Checks whether a point lies inside any building through a spatial query on a buildings layer,
 * and stores the answer in intersect. It then reports a floor to Mapa: as the start floor when
 * action is 1 or the end floor when action is 0. The given floor is used when the point is inside
 * a building and 0 otherwise.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import android.os.AsyncTask;
import android.util.Log;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.SpatialRelationship;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

public class intersectBuildingTask{

	/**
	 * 1 means start point and 0 means end point; any other value only sets the intersect flag.
	 */
	int action;
	int floor;
	private boolean intersect;
	
	Mapa map;
	public void setMap(Mapa map){
		this.map=map;
	}
    
	/**
	 * action and floor are stored in fields that the callback reads when the query finishes, so
	 * they hold the values of the most recent call.
	 */
	public void intersectsWithABuilding(Point pt,int floor,SpatialReference sr,int action) {
		this.action=action;
		this.floor=floor;
        Query qBuilding = new Query();

        // "1 = 1" matches every row, so the spatial filter on pt alone decides which buildings
        // come back.
        qBuilding.setWhere("1 = 1");
        qBuilding.setGeometry(pt);
        // Tells the service which coordinate system pt is in.
        qBuilding.setInSpatialReference(sr);
        qBuilding.setSpatialRelationship(SpatialRelationship.INTERSECTS);
        // Only whether a building exists matters, so no geometry is returned and BUILDINGID is the
        // only field asked for.
        qBuilding.setReturnGeometry(false);

        String[] outPut={"BUILDINGID"};
        qBuilding.setOutFields(outPut);
        
        // execute async task to query building area
        AsyncQueryBuildingTask asyncQuery = new AsyncQueryBuildingTask();
        asyncQuery.execute(qBuilding);

      }
	
	public void setIntersect(boolean intersect){
		this.intersect=intersect;
	}
	
	/**
	 * Returns the result of the last finished query; it is false before any query has finished.
	 */
	public boolean isAnyBuilding(){
		return intersect;
	}

    private class AsyncQueryBuildingTask extends
        AsyncTask<Query, Void, FeatureSet> {

        @Override
        protected FeatureSet doInBackground(Query... q) {
        	// execute query
     	         	

        	QueryTask qTask=new QueryTask("http://gis.example:6080/arcgis/rest/services/Campus/Buildings/MapServer/0");
          
          FeatureSet fs = null;
          try {
            // call query on building area
            fs = qTask.execute(q[0]);
          } catch (Exception e) {
        	  System.out.println(e.getMessage());
          }
          return fs;
        }

        /**
         * A null result, null graphics and an empty array are handled the same way: flag false and
         * floor 0 for the chosen point.
         */
        protected void onPostExecute(FeatureSet result) {
            if (result != null){
              // features returned, see if they intersect a building
              Graphic[] grs = result.getGraphics();
              
              if(grs != null){
              if (grs.length > 0) {
           
                // retrieve the building found
                if (grs[0] != null) {
                	
                	setIntersect(true);
                    Log.e("Interseccion :","SI");

                    // Example: a point inside a building with floor 3 and action 1 calls
                    // insertFloorStartPoint(3).
                    switch(action){
                    	//InicialPoint
                    	case 1:
                    		Log.e("floor ini: ", new Integer(floor).toString());
                    		map.insertFloorStartPoint(floor);	
                    		break;
                    	//EndPoint
                    	case 0:
                    		Log.e("floor fin: ", new Integer(floor).toString());
                    		map.insertFloorEndPoint(floor);
                    		
                    		break;
                    }      
                }
              }else{
                // no intersection found
            	setIntersect(false);
            	Log.e("Interseccion :","NO");
                
                // Outside any building the floor argument is ignored and 0 is reported.
                switch(action){
            		case 1:
		        		map.insertFloorStartPoint(0);
		        		
		            break;
		    		case 0:
		        		map.insertFloorEndPoint(0);
		        		
		            break;
		        }
              }
            }else{
                // no intersection found
            	setIntersect(false);
            	Log.e("Interseccion :","NO");
                
                switch(action){
            		case 1:
		        		map.insertFloorStartPoint(0);
		        		
		            break;
		    		case 0:
		        		map.insertFloorEndPoint(0);
		        		
		            break;
		        }
              }
            }else{
                // no intersection found
                	setIntersect(false);
                	Log.e("Interseccion :","NO");
                    
                    switch(action){
                		case 1:
    		        		map.insertFloorStartPoint(0);
    		        		
    		            break;
    		    		case 0:
    		        		map.insertFloorEndPoint(0);
    		        		
    		            break;
    		        }
              }
           
         
          }
      
        
        }


}
