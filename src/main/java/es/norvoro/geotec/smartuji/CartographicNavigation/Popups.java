/*
 * Looks up what lies under a tapped map point on ArcGIS map services and feeds the result to
 * ActivityLibrarySmartUJI as short popups. Each public showPopup method builds a spatial Query and
 * runs one AsyncTask. The task queries in doInBackground and reads the first feature in
 * onPostExecute on the UI thread. showPopupInfo checks facility points first, and when nothing
 * usable is returned it falls back to the interior or building lookup using the sr, floor and
 * isInterior it stored. Interior lookups either start an agile room search or show the interior
 * popup, depending on isAgile. Building lookups chain a photo download before the building popup
 * appears. The tasks read pointPopup, layerFloor and description from the instance, so a new call
 * overwrites the values an earlier task will use.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.SpatialRelationship;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

import es.norvoro.geotec.smartuji.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class Popups {
	
	private Context cnt;
	/**
	 * Receives every result; the no-argument constructor leaves it and cnt null.
	 */
	ActivityLibrarySmartUJI act;	
	SpatialReference sr;
	Point pointPopup;
	private int floor;
	ProgressDialog pd;
	public boolean finished =  false;
	public boolean isInterior = false;
	/**
	 * Holds the building attributes between the building query and the photo download finishing.
	 */
	private String[] description = new String[6];
	/**
	 * Chosen at construction; routes interior lookups to a room search instead of a popup.
	 */
	private boolean isAgile=false;
	// Map service layer index of the floor to search
	int layerFloor;
	
	public Popups(){
		
	}
	
	public Popups(Context cnt,ActivityLibrarySmartUJI act)
	{	  
		this.act=act;
		this.cnt = cnt;
		pd=new ProgressDialog(cnt);
	}
	
	public Popups(Context cnt,ActivityLibrarySmartUJI act, boolean isAgile)
	{	  
		this.act=act;
		this.cnt = cnt;
		pd=new ProgressDialog(cnt);
		this.isAgile=isAgile;
	}
	
	public void showPopupBuilding(Point pt, SpatialReference sr)
	{
		pointPopup=pt;
		Query qBuilding = new Query();		
		// An always-true where clause, so only the spatial INTERSECTS test with the point selects
		// features.
		qBuilding.setWhere("1 = 1");		
		qBuilding.setGeometry(pt);
		qBuilding.setInSpatialReference (sr);		
		qBuilding.setSpatialRelationship(SpatialRelationship.INTERSECTS);
		qBuilding.setReturnGeometry(true);  
		// Field names must match those read in AsyncQueryTaskBuilding.onPostExecute.
		String[] outPut = new String[] { "BUILDINGID","ViscaUJI.DBO.Building.Area", "BLDGTYPE","FLOORCOUNT","PhotoLink","Link" };
		qBuilding.setOutFields(outPut);
		
		AsyncQueryTaskBuilding asyncQuery = new  AsyncQueryTaskBuilding();
		asyncQuery.execute(qBuilding);
	}
	
	public void showPopupInterior(Point pt, SpatialReference sr, int floor)
	{
		// Converts a floor number to a layer index, e.g. floor 0 gives layer 5 and floor 2 gives
		// layer 11.
		this.layerFloor = floor*3+5;
		pointPopup=pt;
		Query qInterior = new Query();		
		qInterior.setWhere("1 = 1");		
		qInterior.setGeometry(pt);
		qInterior.setInSpatialReference (sr);		
		qInterior.setSpatialRelationship(SpatialRelationship.INTERSECTS);
		qInterior.setReturnGeometry(true);  
		String[] outPut = new String[] { "SPACEID", "BUILDING","FLOOR","SPACETYPE","FLOORAREA" };
		qInterior.setOutFields(outPut);		
		
		if(isAgile){
			AsyncQueryTaskAgile asyncQueryAgile = new AsyncQueryTaskAgile();
			asyncQueryAgile.execute(qInterior);
		}else{
			AsyncQueryTaskInterior asyncQuery = new AsyncQueryTaskInterior();
			asyncQuery.execute(qInterior);
		}
	}
	
	/**
	 * Stores sr, floor and isInterior because the fallback lookups started from the task's
	 * onPostExecute need them after this call returns.
	 */
	public void showPopupInfo(Point pt,Polygon pol, SpatialReference sr, boolean isInterior, int floor)
	{	
		this.sr=sr;
		this.floor=floor;
		this.isInterior=isInterior;
		pointPopup=pt;
		Query qInfo = new Query();		
		qInfo.setWhere("1 = 1");		
		// Searches with the polygon around the tap rather than the point itself, so nearby
		// facility points can match.
		qInfo.setGeometry(pol);
		qInfo.setInSpatialReference (sr);		
		qInfo.setSpatialRelationship(SpatialRelationship.INTERSECTS);
		qInfo.setReturnGeometry(true);  
		// All fields are requested; onPostExecute reads NAME, BUILDING, RuleID and OBJECTID.
		String[] outPut = new String[] {"*"};
		qInfo.setOutFields(outPut);
		
		AsyncQueryTaskInfo asyncQuery = new AsyncQueryTaskInfo();
		asyncQuery.execute(qInfo);		
	}
	
	private class AsyncQueryTaskInfo extends AsyncTask<Query, Void, FeatureSet> 
	{
		@Override
		protected FeatureSet doInBackground(Query... q) 
		{
			QueryTask qTask = new QueryTask("http://gis.example:6080/arcgis/rest/services/SmartCampus/FacilitiesPointsNew/MapServer/1");  
			FeatureSet fs = null;						
			try 
			{  
				// Only the first query passed to execute is run.
				fs = qTask.execute(q[0]);				
			} 
			catch (Exception e) 
			{  
				// A failed query returns null, which onPostExecute treats the same as no match.
				System.out.println(e.getMessage());  
			}  
			return fs;
		}

		@Override
		protected void onPostExecute(FeatureSet result) 
		{					
			if(result!=null)
			{
				Graphic[] grs = result.getGraphics();
				if(grs!=null)
				{
					if (grs.length>0)
					{
						if(grs[0]!=null)
						{
							Map<String, Object> att = grs[0].getAttributes();
							
							String[] strInfo = new String[4];
							strInfo[0]=(String) att.get("NAME");
							strInfo[1]=(String) att.get("BUILDING");
							// RuleID and OBJECTID are cast to Integer before conversion, so they
							// must arrive as integer attributes.
							strInfo[2]=Integer.toString((Integer) att.get("RuleID"));
							strInfo[3]=Integer.toString((Integer) att.get("OBJECTID"));
							
							act.setFacilityInfo(strInfo,pointPopup);
							act.showShortPopupFacility();
						}
					}
					else
					{
						// No facility found: fall back to the room or building under the same
						// point.
						if(isInterior)
							showPopupInterior(pointPopup,sr,floor);
						else
							showPopupBuilding(pointPopup,sr);
					}
				}
				else
				{
					
					if(isInterior)
						showPopupInterior(pointPopup,sr,floor);
					else
						showPopupBuilding(pointPopup,sr);
				}
			}	
			else
			{
				if(isInterior)
					showPopupInterior(pointPopup,sr,floor);
				else
					showPopupBuilding(pointPopup,sr);
			}
		}
	}
	
	/**
	 * Runs the interior query but passes only the matched SPACEID to the activity's room search;
	 * no match shows nothing.
	 */
	private class AsyncQueryTaskAgile extends AsyncTask<Query, Void, FeatureSet> 
	{
		@Override
		protected FeatureSet doInBackground(Query... q) 
		{
			QueryTask qTask = new QueryTask("http://gis.example:6080/arcgis/rest/services/SmartCampus/BuildingInteriorbyFloorNew/MapServer/"+layerFloor);  			
			FeatureSet fs = null;						
			try 
			{  
				fs = qTask.execute(q[0]);				
			} 
			catch (Exception e) 
			{  
				System.out.println(e.getMessage());  
			}  
			return fs;
		}

		@Override
		protected void onPostExecute(FeatureSet result) 
		{			
			if(result!=null)
			{
				Graphic[] grs = result.getGraphics();
				if(grs!=null)
				{
					if (grs.length>0)
					{
						if(grs[0]!=null)
						{
							Map<String, Object> att = grs[0].getAttributes();
														
							act.searchAgileRoom((String) att.get("SPACEID"));
						}
					}					
				}
			}
		}
	}		
	
	/**
	 * Runs the floor layer query and shows the room popup, or a not-found toast when no room is
	 * returned.
	 */
	private class AsyncQueryTaskInterior extends AsyncTask<Query, Void, FeatureSet> 
	{
		@Override
		protected FeatureSet doInBackground(Query... q) 
		{
			QueryTask qTask = new QueryTask("http://gis.example:6080/arcgis/rest/services/SmartCampus/BuildingInteriorbyFloorNew/MapServer/"+layerFloor);  			
			FeatureSet fs = null;						
			try 
			{  
				fs = qTask.execute(q[0]);				
			} 
			catch (Exception e) 
			{  
				System.out.println(e.getMessage());  
			}  
			return fs;
		}

		@Override
		protected void onPostExecute(FeatureSet result) 
		{			
			if(result!=null)
			{
				Graphic[] grs = result.getGraphics();
				if(grs!=null)
				{
					if (grs.length>0)
					{
						if(grs[0]!=null)
						{
							Map<String, Object> att = grs[0].getAttributes();
							
							// Slots are filled in SPACEID, BUILDING, SPACETYPE, FLOOR order for
							// setInteriorInfo.
							String[] strInterior=new String[5];
							strInterior[0]=(String) att.get("SPACEID");
							strInterior[1]=(String) att.get("BUILDING");
							strInterior[2]=(String) att.get("SPACETYPE");
							strInterior[3]=(String) att.get("FLOOR");
							
							act.setInteriorInfo(strInterior,pointPopup);
							act.showShortPopupInterior();
						}
					}
					else
					{
						Toast.makeText(cnt, cnt.getResources().getString(R.string.noFound) , Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(cnt, cnt.getResources().getString(R.string.noFound) , Toast.LENGTH_SHORT).show();
				}
			}		
			else
			{
				Toast.makeText(cnt, cnt.getResources().getString(R.string.noFound) , Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Queries the building layer and, on a match, starts the photo download that ends in the
	 * building popup.
	 */
	private class AsyncQueryTaskBuilding extends AsyncTask<Query, Void, FeatureSet> 
	{
		@Override
		protected FeatureSet doInBackground(Query... q) 
		{
			QueryTask qTask = new QueryTask("http://gis.example:6080/arcgis/rest/services/SmartCampus/BuildingsNew/MapServer/0");  
			FeatureSet fs = null;						
			try 
			{  
				fs = qTask.execute(q[0]);				
			} 
			catch (Exception e) 
			{  
				System.out.println(e.getMessage());  
			}
			return fs;
		}

		@Override
		protected void onPostExecute(FeatureSet result) 
		{		
			if(result!=null)
			{
				Graphic[] grs = result.getGraphics();
				if(grs!=null)
				{
					if (grs.length>0)
					{
						if(grs[0]!=null)
						{
							Map<String, Object> bldg = grs[0].getAttributes();
							
							// Index 3 must hold PhotoLink, because setDataBuilding downloads from
							// desc[3].
							String[] strBuild=new String[6];
							strBuild[0]=(String) bldg.get("ViscaUJI.DBO.Building.Area");
							// FLOORCOUNT must arrive as an Integer for this cast.
							strBuild[1]=Integer.toString((Integer) bldg.get("FLOORCOUNT"));
							strBuild[2]=(String) bldg.get("BLDGTYPE");
							strBuild[3]=(String) bldg.get("PhotoLink");
							strBuild[4]=(String) bldg.get("Link");
							strBuild[5]=(String) bldg.get("BUILDINGID");
							
							setDataBuilding(strBuild);
						}
					}
					else
					{
						Toast.makeText(cnt, cnt.getResources().getString(R.string.noFound) , Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					Toast.makeText(cnt, cnt.getResources().getString(R.string.noFound) , Toast.LENGTH_SHORT).show();
				}
			}		
			else
			{
				Toast.makeText(cnt, cnt.getResources().getString(R.string.noFound) , Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Keeps the attributes for setAllInformation, which runs only after the download finishes.
	 */
	private void setDataBuilding(String[] desc)
	{
		description=desc;
		new DownloadImageTask().execute(desc[3]);
	}
	
	/**
	 * Downloads the building photo and downsamples it by a power of two so it is not decoded at
	 * full size.
	 */
	private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
	    public DownloadImageTask() {
	    }

	    protected Bitmap doInBackground(String... urls) {
	        String urldisplay = urls[0];
	        Bitmap photo = null;
	        try {
	        	// Read the image bounds first to pick a downsampling factor
	        	BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
	        	// This first pass reads only the image dimensions; the stream is used up, so a
	        	// second stream is opened for the real decode.
	        	boundsOptions.inJustDecodeBounds = true;
	        	InputStream bounds = (InputStream) new URL(urldisplay).getContent();
	        	BitmapFactory.decodeStream(bounds,null,boundsOptions);
	        	bounds.close();
	        	
	        	// Halves both sides until another halving would drop either below 230, e.g.
	        	// 1000x800 becomes 500x400 with scale 2, since 250x200 would be too small.
	        	final int REQUIRED_SIZE=230;
	        	int width_tmp=boundsOptions.outWidth, height_tmp=boundsOptions.outHeight;
	        	int scale=1;
	        	
	            while(true){
	                if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
	                    break;
	                width_tmp/=2;
	                height_tmp/=2;
	                scale*=2;
	            }
	        	
	            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	            // Makes the decoder skip pixels by the chosen power of two.
	            decodeOptions.inSampleSize=scale;	            
	        	
	        	InputStream in = (InputStream) new URL(urldisplay).getContent();
	            photo = BitmapFactory.decodeStream(in, null, decodeOptions);
	            in.close();
	            
	        } catch (Exception e) {
	            // On any error photo stays null, and the popup is still shown with a null bitmap.
	            Log.e("Error", e.getMessage());
	            e.printStackTrace();	           	            
	        }	        
	        return photo;
	    }
	    
	    /**
	     * Runs on the UI thread, so the activity can update its views directly.
	     */
	    protected void onPostExecute(Bitmap result) {
	    	setAllInformation(result);
	    }
	}
	
	/**
	 * Called after the photo download, so description and pointPopup must still hold this
	 * building's data.
	 */
	public void setAllInformation(Bitmap result)
	{
		act.setBuilingInfo(result,description,pointPopup);
		act.showShortPopupBuilding();		
	}
}
