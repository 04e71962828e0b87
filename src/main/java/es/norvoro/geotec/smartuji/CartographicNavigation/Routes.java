/*
 * Builds and shows an indoor route between a start and an end point, each tied to a floor number.
 * Points go into routePoints through addInitialPoint/addFinalPoint and floors through the setters.
 * calcRoute turns each floor into a height and solves the route on a worker thread against an
 * online network analysis service. The worker leaves either mResults or mException and posts
 * mUpdateResults to mHandler. updateUI then draws the route with a floor for each vertex. setAct
 * must be called before calcRoute, because both the failure path and updateUI call
 * act.unlockAllButtons().
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.geoprocessing.GPParameter;
import com.esri.core.tasks.ags.geoprocessing.Geoprocessor;
import com.esri.core.tasks.na.NAFeaturesAsFeature;
import com.esri.core.tasks.na.Route;
import com.esri.core.tasks.na.RouteParameters;
import com.esri.core.tasks.na.RouteResult;
import com.esri.core.tasks.na.RouteTask;
import com.esri.core.tasks.na.StopGraphic;

import es.norvoro.geotec.smartuji.gui.calcRouteDialog;

import java.util.ArrayList;
import java.util.List;

public class Routes{
	
	Context cnt;
	boolean isIniPoint=false;
	boolean isEndPoint=false;
	boolean handi=false;
	
	boolean error=false;
	
	
	ProgressBar pb;
    
    final SpatialReference wm = SpatialReference.create(102100);//Web Mercator
	final SpatialReference egs = SpatialReference.create(4326);//WGS84

	boolean isRouteActive;

	
	
	Mapa map;
	ActivityLibrarySmartUJI act;
	Graphic g_pointI;//punto orig
	Graphic g_pointF;//punto destino
	GraphicsLayer gl_points;
	GraphicsLayer gl_routePoints;
	//Puntos de inicio y fin para calcular la ruta
	Point initialPoint=null;
	Point finalPoint=null;
	/**
	 * Index 0 holds the start and index 1 the end; null means not yet set, which is what
	 * isInitialPoint and isFinalPoint test.
	 */
	Point[] routePoints= new Point[2];
	int iniPointFloor;
	int endPointFloor;
	calcRouteDialog pdCalcRoute=null;
	RelativeLayout relCalc=null;
	
	
	Geoprocessor _gp;
	List<GPParameter> _params;
	
	RouteTask mRouteTask = null;
	Route curRoute = null;
	RouteResult mResults = null;
	/**
	 * On error.
	 */
	Exception mException = null;

	/**
	 * A Handler built with no arguments binds to the looper of the thread that constructs Routes,
	 * so posted runnables run there and not on the solving thread.
	 */
	final Handler mHandler = new Handler();

	/**
	 * Runnable that updates the UI with the route result.
	 */
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			Log.e("runnable","dentro");
			updateUI();
		}

	};
	
	
	String urlNAService = "http://gis.example:6080/arcgis/rest/services/Network/new_network/NAServer/Route";

	public Routes(Context c,Mapa map,calcRouteDialog pdCalcRoute, RelativeLayout relCalc){ 
		cnt = c;
		this.pdCalcRoute=pdCalcRoute;
		this.map=map;
		this.relCalc=relCalc;
	}
	public Routes(Context c,Mapa map){
		cnt = c;
		this.map=map;
	}
	
	public void setAct(ActivityLibrarySmartUJI act){
		this.act=act;
	}
	public void addInitialPoint(Point initialPoint){
		this.routePoints[0]=initialPoint;
	}
	public void addFinalPoint(Point finalPoint){
		this.routePoints[1]=finalPoint;
	}
	public Point getFinalPoint(){
		return this.routePoints[1];
	}
	public Point getInitialPoint(){
		return this.routePoints[0];
	}
	public boolean isInitialPoint(){
		if(this.routePoints[0]==null)
			return false;
		else
			return true;
	}
	
	public boolean isFinalPoint(){
		if(this.routePoints[1]==null)
			return false;
		else
			return true;
	}
	
	public void setFloorIniPoint(int floorIni){
		this.iniPointFloor=floorIni;
	}
	public int getFloorIniPoint(){
		return this.iniPointFloor;
	}
	public void setFloorEndPoint(int floorEnd){
		this.endPointFloor=floorEnd;
	}
	public int getFloorEndPoint(){
		return this.endPointFloor;
	}
	
	/**
	 * Each floor is 4 height units above the last, with floor 0 at 4: floor 0 gives 4.0 and floor
	 * 2 gives 12.0. updateUI reverses this to get floors back from route vertices.
	 */
	public double calcAltFloor(int floor){
		return (floor* 4.0) + 4.0;
	}

	/**
	 * Needs both points set. Otherwise it hides the progress layout and unlocks the buttons at
	 * once, since no worker will ever post updateUI to do so. The toast is shown in both cases.
	 */
	public void calcRoute(){

		Toast.makeText(cnt,"Calculando la ruta...", Toast.LENGTH_LONG).show();
		
		if(routePoints[0]!= null && routePoints[1]!= null){
			
			//obtenemos los puntos del array
			double iniX = routePoints[0].getX();
			double iniY = routePoints[0].getY();
			double startZ = calcAltFloor(iniPointFloor); 

			Log.d("Z inicial",Double.toString(startZ));
			double endX = routePoints[1].getX();
			double endY = routePoints[1].getY();
			double endZ = calcAltFloor(endPointFloor);
			
			// The stops carry the floor height as Z, so the solve can tell floors apart at the
			// same X and Y.
			final Point startPt = new Point(iniX, iniY, startZ);
			final Point endPt = new Point(endX, endY, endZ);
			
			Thread newthr = new Thread() {
				public void run() {
					calcularRuta(startPt, endPt);
				}
			};
			newthr.start();

		}else{
			Toast.makeText(cnt,"No se puede calcular la ruta", Toast.LENGTH_SHORT).show();
			map.setNotVisibleProgBarLayout();
			act.unlockAllButtons();
		}
		
		
		
	}
	
	
	/**
	 * Runs on the worker thread. Success and failure both post mUpdateResults, so the UI is always
	 * released. On failure mResults is set to null and mException keeps the cause for updateUI to
	 * show.
	 */
	private void calcularRuta(Point startPoint, Point endPoint){
		
		try {
			
			mRouteTask = RouteTask.createOnlineRouteTask(urlNAService, null);

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {

			RouteParameters rp = mRouteTask.retrieveDefaultRouteTaskParameters();

			// A standard NAFeaturesAsFeature contains point features with
			// attributes needed for performing the route analysis
			NAFeaturesAsFeature rfaf = new NAFeaturesAsFeature();
			// set the start and end points as stop graphics
			StopGraphic point1 = new StopGraphic(startPoint);
			StopGraphic point2 = new StopGraphic(endPoint);

			rfaf.setHasZ(true);
			// Stop order fixes the direction: the first graphic is the origin and the second the
			// destination.
			rfaf.setFeatures(new Graphic[] { point1, point2 });
			rp.setReturnDirections(false);
			rfaf.setCompressedRequest(true);
			rp.setStops(rfaf);
			rp.setIgnoreInvalidLocations(false);
			// Returned Z values are needed by updateUI to work out a floor for each vertex of the
			// route.
			rp.setReturnZ(true);
			
			// Route geometry comes back in Web Mercator (wm), whatever the service's own
			// coordinate system is.
			rp.setOutSpatialReference(wm);
			
			
			Log.d("HANDI", "is NOT Handi");
			// Every solve applies the network restriction named EmergencyDoors; the handi field is
			// not read here.
			rp.setRestrictionAttributeNames(new String[] { "EmergencyDoors"});

			
			mResults = mRouteTask.solve(rp);
			

			mHandler.post(mUpdateResults);

		} catch (Exception e) {
			mResults = null;
			mException = e;
			mHandler.post(mUpdateResults);
		}
			
	}
	
	
/**
 * Runs on the handler's thread. It first hides the progress layout and unlocks the buttons for
 * either outcome, then draws only the first route of the result.
 */
void updateUI(){
		
		map.setNotVisibleProgBarLayout();
		act.unlockAllButtons();

		if (mResults != null) {

			curRoute = mResults.getRoutes().get(0);

			Log.d("ROUTE", curRoute.getRouteGraphic().toString());
			Log.d("ROUTE", curRoute.getRouteGraphic().getGeometry().toString());
	
			Polyline poly = (Polyline) curRoute.getRouteGraphic().getGeometry();
			List<Point> points = new ArrayList<Point>();
			List<Integer> floors = new ArrayList<Integer>();
			
			double z =0;
			int floor=0;
			
		    for(int i = 0; i<poly.getPointCount(); i++){
				z = poly.getPoint(i).getZ();
				Log.d("ROUTE","path " + i +"  "+ String.valueOf(z));
				 // The cast binds to (z-4) before the integer division. For z = 12, (int)8/4 gives
				 // 2. For z = 10, (int)6/4 gives 1, because the division truncates. For z = 2,
				 // (int)-2/4 gives 0.
				 floor = (int) (z-4)/4;
				floors.add(floor);
				Log.d("ROUTE","floor " + i +"  "+ String.valueOf(floor));
				
				points.add(poly.getPoint(i));
				
			}
			
		    
		    // points and floors are parallel lists, so the floor at index i belongs to vertex i.
		    map.drawRoute(points,floors,points.size());
		    
		    for(int i=0;i<curRoute.getRouteGraphic().getAttributeNames().length;i++)
		    Log.d("ROUTE",i+" "+curRoute.getRouteGraphic().getAttributeNames()[i]);
			
		    
			// Zooms the map to the route's envelope with 250 as the padding argument.
			map.getMap().setExtent(curRoute.getEnvelope(), 250);


		} 
		
		else {
			// The failure path relies on mException, which calcularRuta sets whenever mResults is
			// null.
			Log.e("result", "es null");
			Log.e("closest error", mException.toString());
			Toast.makeText(cnt,  mException.toString(), Toast.LENGTH_LONG).show();

		}

	}

/**
 * Swapping in a new array makes isInitialPoint and isFinalPoint return false. The stored floors
 * are left unchanged.
 */
public void deletePoints(){
	this.routePoints= new Point[2];
	this.isIniPoint=false;
	this.isEndPoint=false;
}
public boolean isRouteActive() {
	return isRouteActive;
}
public void setRouteActive(boolean isRouteActive) {
	this.isRouteActive = isRouteActive;
}
	
}
