/*
 * Wraps an ArcGIS MapView. The constructors stack a tiled street base map, other base maps,
 * building layers, info layers and several GraphicsLayers, and the rest of the class draws route
 * markers, multi-floor route paths and an indoor user position on top of them. Route endpoints go
 * both to gl_InitialPoint/gl_FinalPoint and to a Routes object. calcRoute then either computes at
 * once, when both floors are known, or starts asyncTaskRouteFloors. drawRoute splits a list of
 * route points into per-floor polylines. Floor changes and the zoom listener switch between
 * interior and outline views and restyle paths and markers for the shown floor, while indoor fixes
 * are animated from the previous to the new position in six steps.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.Layer;
import com.esri.android.map.LocationDisplayManager;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.android.map.event.OnLongPressListener;
import com.esri.android.map.event.OnSingleTapListener;
import com.esri.android.map.event.OnZoomListener;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.GeometryEngine;
import com.esri.core.geometry.Line;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.geometry.Polyline;
import com.esri.core.geometry.SpatialReference;
import com.esri.core.geometry.Unit;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.PictureMarkerSymbol;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.symbol.SimpleLineSymbol;
import com.esri.core.symbol.SimpleLineSymbol.STYLE;

import es.norvoro.geotec.smartuji.R;
import es.norvoro.geotec.smartuji.agile.AgileConferenceAulas;
import es.norvoro.geotec.smartuji.gui.Dormir;
import es.norvoro.geotec.smartuji.gui.calcRouteDialog;

import java.util.List;

/**
 * Holds all map state for one MapView. The route arrays, flags and graphics layers below are
 * shared by the route, floor and indoor-position methods, so most methods assume a constructor has
 * already created the layers they touch.
 */
public class Mapa 
{
	MapView _mMapView;
	
	FloorSelection _FButtons;
	LinearLayout llFloorSelection;
	
	Context cnt;
	Routes _route = null; 
	
	/**
	 * Only _userAzimuth gets an initial value here; setAzimuth keeps it in degrees and
	 * calcIconUserAngle reads it.
	 */
	Float _x, _y, _userAzimuth = new Float(0);
	/**
	 * Degrees added to the icon angle for screen orientation, set by
	 * setAngleOffsetByMobileOrientation to 0, 90 or -90.
	 */
	int _angOffsetOrientation = 0;
	
	/**
	 * Flag read by isRouteActive; it is separate from the Routes object's own active flag, which
	 * isRoutesActive returns.
	 */
	Boolean isRoutesActive=false;
	/**
	 * Set true whenever a calculation starts or drawRoute runs, and false whenever an endpoint is
	 * replaced or the route is removed; viewFloor redraws paths only while it is true, and the
	 * view switches only while it is true and the route layer is visible.
	 */
	Boolean isRouteCalculated =false;
	/**
	 * True after a start point is placed by tap, coordinates or IPS; insertStartGPS and
	 * removeIniEndPoints set it false.
	 */
	Boolean initialPoint=false;
	
	/**
	 * Set only by the agile constructor; it guards every use of _agileLayers, which the other
	 * constructors leave null.
	 */
	Boolean _agile = false;
	
	/**
	 * True once the end floor (bFloorEnd) or start floor (bFloorIni) is known; isFloorSetted needs
	 * both for calcRoute to skip the asynchronous floor task.
	 */
	volatile Boolean bFloorEnd = false;
	volatile Boolean bFloorIni = false;
	
	/**
	 * Gates insertIndoorLocationPoint, setAzimuthUserPoint and each step of the position
	 * animation; removeInteriorLocation clears it together with the position graphics.
	 */
	Boolean ipsActivated = false;
	
	/**
	 * [x, y] of the last known user position; deleteUserLocation sets it to null, and calcRouteGPS
	 * and calcRouteIPS index it directly.
	 */
	double[] _userPosition =new double[2];
	
	/**
	 * Number of indoor fixes drawn since the last setZeroContIndoorPos; the value 1 marks the
	 * first fix, which zooms and selects the floor instead of animating.
	 */
	int cont=0;
	int _userFloor;
	/**
	 * Route vertices copied by drawRoute; null between preCalcRoute and the next drawRoute.
	 */
	Point[] _puntosRuta;
	Polyline _routeLine = new Polyline();
	/**
	 * Per-floor path graphics with room for 200 entries; a route yielding more than 200 paths
	 * (runs plus floor connectors) would index past the end in drawPathByFloor.
	 */
	Graphic[] _grPathsRoute = new Graphic[200];
	/**
	 * Count of filled entries in _grPathsRoute and _arrayFloorsPath; the loops stop here, so a
	 * null _grPathsRoute is never read while it is 0.
	 */
	int _numPaths = 0;
	/**
	 * Floor of each path, parallel to _grPathsRoute; it picks the solid or dashed symbol and is
	 * passed to the floor buttons.
	 */
	int[] _arrayFloorsPath = new int[200];
	PictureMarkerSymbol _routeIniSymb;
	PictureMarkerSymbol _routeFinSymb;
	/**
	 * Marker variants used in interior view when the start or end lies on a floor other than the
	 * one shown.
	 */
	PictureMarkerSymbol _routeIniSymbNV;
	PictureMarkerSymbol _routeFinSymbNV;
	/**
	 * Solid wide line for paths on the shown floor (or for all paths in outline view); the thinner
	 * dashed line marks paths on other floors.
	 */
	SimpleLineSymbol _symbLinVisible;
	SimpleLineSymbol _symbLinNoVisible;
	BaseMaps _BaseMaps;
	Buildings _Buildings;
	InfoLayers _InfoLayers;
	/**
	 * Layers for the route endpoints, route paths, indoor position and its accuracy buffer;
	 * gl_routePoints is moved between layer indexes when the view changes.
	 */
	GraphicsLayer gl_FinalPoint, gl_InitialPoint, gl_routePoints, gl_indoorPos, gl_indoorBuffer;
	PictureMarkerSymbol userLocationSymb;
	
	Popups _popups;
	
	ActivityLibrarySmartUJI activi;
	
    Callout callout;
    
    GraphicsLayer aux;
    
	/**
	 * Latest and previous indoor fixes; insertIndoorLocation shifts ptoActual into ptoAnterior
	 * before storing the new fix, and setAnglePositionSymbol redraws at ptoActual.
	 */
	Point ptoActual;
	Point ptoAnterior;
	String _uri ;
	
	
	/**
	 * Working point for the animation loop; each step hands its current value to its task before
	 * the next step overwrites it.
	 */
	Point ptADibujar;
	int k = -30;
	double xx = -8226.080;
	double yy = 4865056.310;
		
	calcRouteDialog calcDialog;
	
	AgileConferenceAulas _agileLayers;

	/**
	 * True while the last indoor fix was (0,0); drawIPSPoint then draws a larger buffer with a red
	 * outline.
	 */
	Boolean errorIPS=false;
	/**
	 * Step length in map units used by numPartesMedioMetro.
	 */
	double interpolacionDibujar = 0.5;
	
	/**
	 * Switches the view after each zoom. A map scale below 2257 (closer in) shows interiors and
	 * the floor bar; otherwise building outlines are shown with the bar hidden. It is only active
	 * after setScaleListener.
	 */
	private OnZoomListener zoomListener = new OnZoomListener() {
		
		private static final long serialVersionUID = 1L;

		public void preAction(float pivotX, float pivotY, double factor) {
		}

		public void postAction(float pivotX, float pivotY, double factor) {
			
			
			if(_mMapView.getScale() < 2257.0) 
			{
				viewBuildingInteriors();
				llFloorSelection.setVisibility(View.VISIBLE);
			}
			else
			{
				viewBuildingBoundaries();
				llFloorSelection.setVisibility(View.INVISIBLE);
			}
		}
	};

	/**
	 * Full map with a route dialog: strLayers[0] is the building service and strLayers[1] the info
	 * layers. The invisible base map goes in first, so the street tiles can be inserted at index 1
	 * before the other base maps are added. The graphics layers come last so they draw on top,
	 * with the position marker above its buffer.
	 */
	public Mapa(MapView map,Context cnt, FloorSelection fButtons, LinearLayout llfloor, calcRouteDialog calcDialog, String[] strLayers)
	{
		llFloorSelection = llfloor;
		_mMapView = map;
		_FButtons = fButtons;
		this.calcDialog = calcDialog;
		this.cnt = cnt;
		ArcGISTiledMapServiceLayer tiled = new ArcGISTiledMapServiceLayer("http://services.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer");
		
		
		_routeIniSymb = new PictureMarkerSymbol(_mMapView.getContext(), cnt.getResources().getDrawable(R.drawable.route_a35));
		_routeFinSymb = new PictureMarkerSymbol(_mMapView.getContext(), cnt.getResources().getDrawable(R.drawable.route_b35));
		_routeIniSymbNV = new PictureMarkerSymbol(_mMapView.getContext(), cnt.getResources().getDrawable(R.drawable.route_a25_nv));
		_routeFinSymbNV = new PictureMarkerSymbol(_mMapView.getContext(), cnt.getResources().getDrawable(R.drawable.route_b25_nv));
		_symbLinVisible = new SimpleLineSymbol(Color.rgb(98, 109,253),10,STYLE.SOLID) ;
		_symbLinNoVisible = new SimpleLineSymbol(Color.rgb(203,190, 120),6, STYLE.DASHDOTDOT);

		_mMapView.setEsriLogoVisible(true);

		_BaseMaps = new BaseMaps();
		_BaseMaps.addBaseMapInvisible(_mMapView);
		_mMapView.addLayer(tiled,1);
		_BaseMaps.addToMap(_mMapView);

		_Buildings = new Buildings(strLayers[0]);
		_Buildings.addToMap(_mMapView);
		
		_InfoLayers = new InfoLayers(strLayers[1]);
		_InfoLayers.addToMap(_mMapView);
		
		_route = new Routes(cnt,this, calcDialog, calcDialog.getLayout());
		
		gl_FinalPoint = new GraphicsLayer();
		gl_InitialPoint = new GraphicsLayer();
		gl_routePoints = new GraphicsLayer();
		gl_indoorPos = new GraphicsLayer();
		gl_indoorBuffer = new GraphicsLayer();
			
		_mMapView.addLayer(gl_routePoints);
		_mMapView.addLayer(gl_FinalPoint);
		_mMapView.addLayer(gl_InitialPoint);
		_mMapView.addLayer(gl_indoorBuffer);
		_mMapView.addLayer(gl_indoorPos);
		
		userLocationSymb = new PictureMarkerSymbol(_mMapView.getContext(), cnt.getResources().getDrawable(R.drawable.icon_map_userpos));			

	}

	/**
	 * Agile variant: the building services are fixed, strLayers[0] is ignored and only
	 * strLayers[1] is read. Agile room layers are added between the buildings and the info layers,
	 * and the view starts on a fixed envelope.
	 */
	public Mapa(MapView map,Context cnt, FloorSelection fButtons, LinearLayout llfloor, calcRouteDialog calcDialog, String[] strLayers, boolean agile)
	{
		llFloorSelection = llfloor;
		_mMapView = map;
		_FButtons = fButtons;
		_agile = agile;
		this.calcDialog = calcDialog;
		this.cnt = cnt;
		ArcGISTiledMapServiceLayer tiled = new ArcGISTiledMapServiceLayer("http://services.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer");
		
		
		_routeIniSymb = new PictureMarkerSymbol(_mMapView.getContext(), cnt.getResources().getDrawable(R.drawable.route_a35));
		_routeFinSymb = new PictureMarkerSymbol(_mMapView.getContext(), cnt.getResources().getDrawable(R.drawable.route_b35));
		_routeIniSymbNV = new PictureMarkerSymbol(_mMapView.getContext(), cnt.getResources().getDrawable(R.drawable.route_a25_nv));
		_routeFinSymbNV = new PictureMarkerSymbol(_mMapView.getContext(), cnt.getResources().getDrawable(R.drawable.route_b25_nv));
		_symbLinVisible = new SimpleLineSymbol(Color.rgb(98, 109,253),10,STYLE.SOLID) ;
		_symbLinNoVisible = new SimpleLineSymbol(Color.rgb(203,190, 120),6, STYLE.DASHDOTDOT);
		_mMapView.setEsriLogoVisible(true);

		_BaseMaps = new BaseMaps();
		_BaseMaps.addBaseMapInvisible(_mMapView);

		_mMapView.addLayer(tiled,1);
		_BaseMaps.addToMap(_mMapView);

		_Buildings = new Buildings("http://gis.example:6080/arcgis/rest/services/AGILE/Building_JA/MapServer","http://gis.example:6080/arcgis/rest/services/AGILE/BuildingInteriorbyFloorAgile/MapServer");
		_Buildings.addToMap(_mMapView);
		 				
		_agileLayers = new AgileConferenceAulas();
		_agileLayers.addToMap(_mMapView);
		
		_InfoLayers = new InfoLayers(strLayers[1]);
		_InfoLayers.addToMap(_mMapView);
		
		
		_route = new Routes(cnt,this,calcDialog, calcDialog.getLayout());
		
		gl_FinalPoint = new GraphicsLayer();
		gl_InitialPoint = new GraphicsLayer();
		gl_routePoints = new GraphicsLayer();
		gl_indoorPos = new GraphicsLayer();
		gl_indoorBuffer = new GraphicsLayer();
			
		_mMapView.addLayer(gl_routePoints);
		_mMapView.addLayer(gl_FinalPoint);
		_mMapView.addLayer(gl_InitialPoint);
		_mMapView.addLayer(gl_indoorBuffer);
		_mMapView.addLayer(gl_indoorPos);
		
		userLocationSymb = new PictureMarkerSymbol(_mMapView.getContext(), cnt.getResources().getDrawable(R.drawable.icon_map_userpos));					
		_mMapView.setExtent(new Envelope(-7470.000,4865286.000,-7240.000,4865027.000),2);
				

		
		
	}

	/**
	 * Reduced map without a route dialog, info layers or agile layers: calcDialog and _InfoLayers
	 * stay null, so getInfoLayer and the info-layer methods need one of the other constructors.
	 * Street tiles go at index 0, an extra aux layer is added below the route layers, and here the
	 * buffer layer is added after the position layer.
	 */
	public Mapa(MapView map, Context cnt, FloorSelection fButtons, LinearLayout llfloor, String[] strLayers)
	{
		llFloorSelection = llfloor;
		_mMapView = map;
		_FButtons = fButtons;
		this.cnt = cnt;
		ArcGISTiledMapServiceLayer tiled = new ArcGISTiledMapServiceLayer("http://services.arcgisonline.com/ArcGIS/rest/services/World_Street_Map/MapServer");
		
		_BaseMaps = new BaseMaps();
		_mMapView.addLayer(tiled,0);
		_BaseMaps.addToMap(_mMapView);

		_Buildings = new Buildings(strLayers[0]);
		_Buildings.addToMap(_mMapView);
	    		
		gl_FinalPoint = new GraphicsLayer();
		gl_InitialPoint = new GraphicsLayer();
		gl_routePoints = new GraphicsLayer();
		gl_indoorBuffer = new GraphicsLayer();
		gl_indoorPos = new GraphicsLayer();
		
		aux = new GraphicsLayer();
		_mMapView.addLayer(aux);
		
		_mMapView.addLayer(gl_routePoints);
		_mMapView.addLayer(gl_FinalPoint);
		_mMapView.addLayer(gl_InitialPoint);
		_mMapView.addLayer(gl_indoorPos);
		_mMapView.addLayer(gl_indoorBuffer);

		userLocationSymb = new PictureMarkerSymbol(_mMapView.getContext(), cnt.getResources().getDrawable(R.drawable.icon_map_userpos));					
		_route = new Routes(cnt,this);
		
		_routeIniSymb = new PictureMarkerSymbol(_mMapView.getContext(), cnt.getResources().getDrawable(R.drawable.route_a35));
		_routeFinSymb = new PictureMarkerSymbol(_mMapView.getContext(), cnt.getResources().getDrawable(R.drawable.route_b35));
		
		_routeIniSymbNV = new PictureMarkerSymbol(_mMapView.getContext(), cnt.getResources().getDrawable(R.drawable.route_a25_nv));
		_routeFinSymbNV = new PictureMarkerSymbol(_mMapView.getContext(), cnt.getResources().getDrawable(R.drawable.route_b25_nv));

		_symbLinVisible = new SimpleLineSymbol(Color.rgb(98, 109,253),10,STYLE.SOLID) ;
		_symbLinNoVisible = new SimpleLineSymbol(Color.rgb(203,190, 120),6, STYLE.DASHDOTDOT);
	}

	public Popups getPopups(){
		

		return _popups;
	}
	
	public ArcGISDynamicMapServiceLayer getInfoLayer(){
		
		return _InfoLayers.getInfoLayers();
	}
	
	/**
	 * Also hands the activity to the current Routes; removeRoute repeats this for the replacement
	 * Routes object.
	 */
	public void setActivity(ActivityLibrarySmartUJI act){
		
		activi = act;
		_route.setAct(activi);
	}
	
	public ActivityLibrarySmartUJI getActivity(){
		
		return activi;
	}
	
	public void setScaleListener()
	{
		_mMapView.setOnZoomListener(zoomListener);
	}
	
			
	/**
	 * Draws the QR position, selects its floor and zooms to scale 1123 centred on it.
	 */
	public void setMapConfigQR(int floor, Point pt) 
	{
		setIndoorQRPoint(pt.getX(), pt.getY(), floor);
		setCurrentFloor(floor);
		_mMapView.zoomToScale(pt,1123);	
	}
	
	public void setMapPointFromFinder(int floor, Point pt, int scale) 
	{
		setCurrentFloor(floor);
		zoomToScale(pt, scale);	
		
	}
	
	public void deleteRoute(){
		gl_routePoints.removeAll();
	}
	
	/**
	 * Every distance and buffer calculation in this class uses the building outlines layer's
	 * spatial reference.
	 */
	public SpatialReference getSpatialReference(){
		
		return _Buildings._boundaries.getSpatialReference();
	}

	public void setCurrentFloor(int floor){
		_FButtons.selectFloor(this,floor);
	}
	
	public MapView getMap(){
		
		return _mMapView;
	}
	/**
	 * Stores a fresh array rather than writing into the old one, so arrays returned earlier by
	 * getUserPosition keep their values.
	 */
	public void insertUserLocation(double x, double y, int floor){
		_userPosition =new double[2];
		_userPosition[0] = x;
		_userPosition[1] = y;
		_userFloor = floor;
		
	}
	/**
	 * Leaves _userPosition null, so getUserPosition returns null until a new position is stored.
	 */
	public void deleteUserLocation(){
		_userPosition = null;
		_userFloor = 0;
	}
	public void removeInteriorLocation(){
		gl_indoorPos.removeAll();
		gl_indoorBuffer.removeAll();
		ipsActivated=false;
	}
	public void activeInteriorLocation(){
		ipsActivated=true;
	}
	
	/**
	 * When a visible calculated route exists, gl_routePoints is removed and re-added at index 4 to
	 * set its draw order for outline view. Paths and markers are then redrawn, with every path
	 * solid.
	 */
	public void viewBuildingBoundaries() 
	{
		_Buildings.viewBoundaries();
		if(isRouteCalculated() && isRouteVisible()){
			_mMapView.removeLayer(gl_routePoints);
			_mMapView.addLayer(gl_routePoints,4);
			gl_routePoints.removeAll();
			viewPathCurrentFloor();
			viewPointsRouteFloor();
		}
		
		if (_agile){
			_agileLayers.setVisibleGeneral(false);
		}
	}
	/**
	 * Same handling as viewBuildingBoundaries, but the route layer is re-added at index 8 and
	 * paths are styled by the shown floor.
	 */
	public void viewBuildingInteriors() 
	{
		_Buildings.viewInteriors();
		
		llFloorSelection.setVisibility(View.VISIBLE);
		
		if(isRouteCalculated() && isRouteVisible()){
			_mMapView.removeLayer(gl_routePoints);
			_mMapView.addLayer(gl_routePoints,8);
			gl_routePoints.removeAll();
			viewPathCurrentFloor();
			viewPointsRouteFloor();
		}
		
		if (_agile){
			_agileLayers.setVisibleGeneral(true);
		}
		
	}	
	
	public void activeDesactiveRoutes(boolean isActive) {
		isRoutesActive=isActive;
	}
	public boolean isRouteActive(){
		return isRoutesActive;
	}
	public boolean isRouteCalculated(){
		return isRouteCalculated;
	}
	/**
	 * Asks Routes whether it has an end point, whereas hasInitialPoint reads the local flag.
	 */
	public boolean hasFinalPoint() {
		return _route.isFinalPoint();
	}
	public boolean hasInitialPoint() {
		return initialPoint;
	}


	/**
	 * End point given in screen pixels: it is converted with toMapPoint, replaces the previous end
	 * marker and clears bFloorEnd, so a later calcRoute starts the floor task unless
	 * insertFloorEndPoint follows. Every endpoint insert marks the route as not calculated.
	 */
	public void insertEndPoint(float x, float y) 
	{
		setVisibleStartPoint(true);
		setVisibleEndPoint(true);
		
		bFloorEnd = false;

		isRouteCalculated=false;
		gl_FinalPoint.removeAll ();
		Point endPoint = _mMapView.toMapPoint(new Point (x,y));
		Graphic grEnd= new Graphic (endPoint, _routeFinSymb);
		gl_FinalPoint.addGraphic(grEnd);
		_route.addFinalPoint (endPoint);
		
	}
	
	/**
	 * Same as the pixel version, but it also records the floor, so bFloorEnd becomes true.
	 */
	public void insertEndPoint(float x, float y, int floor) 
	{
		setVisibleStartPoint(true);
		setVisibleEndPoint(true);
		
		
		bFloorEnd = true; 

		isRouteCalculated=false;
		gl_FinalPoint.removeAll ();
		Point endPoint = _mMapView.toMapPoint(new Point (x,y));
		
		
		_route.setFloorEndPoint(floor);
		Graphic grEnd= new Graphic (endPoint, _routeFinSymb);
		gl_FinalPoint.addGraphic(grEnd);
		_route.addFinalPoint (endPoint);
	
	}
	
	/**
	 * Takes map coordinates directly, with no screen conversion, and records the floor.
	 */
	public void insertRAEndPoint(float x, float y, int floor) 
	{
		setVisibleStartPoint(true);
		setVisibleEndPoint(true);
		
		bFloorEnd = true; 

		isRouteCalculated=false;
		gl_FinalPoint.removeAll ();
		Point endPoint = new Point (x,y);
		
		_route.setFloorEndPoint(floor);
		Graphic grEnd= new Graphic (endPoint, _routeFinSymb);
		gl_FinalPoint.addGraphic(grEnd);
		_route.addFinalPoint (endPoint);
	
	}
	
	/**
	 * Map point without a floor; clears bFloorEnd.
	 */
	public void insertEndPoint(Point pt) 
	{
		setVisibleStartPoint(true);
		setVisibleEndPoint(true);
		
		bFloorEnd = false; 

		isRouteCalculated=false;
		gl_FinalPoint.removeAll ();
		Graphic grEnd= new Graphic (pt, _routeFinSymb);
		gl_FinalPoint.addGraphic(grEnd);
		_route.addFinalPoint (pt);
		
	}
	
	/**
	 * Map point with its floor; sets bFloorEnd.
	 */
	public void insertEndPoint(Point pt, int floor) 
	{
		setVisibleStartPoint(true);
		setVisibleEndPoint(true);
		bFloorEnd = true; 

		isRouteCalculated=false;
		gl_FinalPoint.removeAll ();
		_route.setFloorEndPoint(floor);
		Graphic grEnd= new Graphic (pt, _routeFinSymb);
		gl_FinalPoint.addGraphic(grEnd);
		_route.addFinalPoint (pt);
		
	}

	/**
	 * Records only the end floor; the marker and the Routes end point are left as they are.
	 */
	public void insertFloorEndPoint(int floor) 
	{

		bFloorEnd = true; 
		_route.setFloorEndPoint(floor);
		Log.e("Guardando la planta Final :",String.valueOf(floor));
	}

	public boolean isSettedFloorEnd(){
		return this.bFloorEnd;
	}
	public boolean isSettedFloorIni(){
		return this.bFloorIni;
	}

	/**
	 * Records only the start floor; isFloorSetted becomes true once the end floor is also known.
	 */
	public void insertFloorStartPoint(int floor) 
	{
		bFloorIni = true;
	    _route.setFloorIniPoint(floor);
		Log.e("Guardando la planta Inicial :",String.valueOf(floor));
	}
	
	/**
	 * Start point given in screen pixels; clears bFloorIni and shows a reminder toast while Routes
	 * has no end point yet.
	 */
	public void insertStartPoint(float x, float y) 
	{
		setVisibleStartPoint(true);
		setVisibleEndPoint(true);
		
		bFloorIni = false; 
		gl_InitialPoint.removeAll ();
		isRouteCalculated=false;
		Point startPoint = _mMapView.toMapPoint(new Point (x,y));
		Graphic grStart = new Graphic (startPoint, _routeIniSymb);
		gl_InitialPoint.addGraphic(grStart);
		_route.addInitialPoint (startPoint);
		initialPoint = true;
		
		
		
		if (!_route.isFinalPoint())
		{
			Toast.makeText(cnt, cnt.getResources().getString(R.string.ins_ptoFin), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Pixel start point with a floor, which sets bFloorIni.
	 */
	public void insertStartPoint(float x, float y,int floor) 
	{
		setVisibleStartPoint(true);
		setVisibleEndPoint(true);
				
		bFloorIni = true; 
		gl_InitialPoint.removeAll ();
		isRouteCalculated=false;
		Point startPoint = _mMapView.toMapPoint(new Point (x,y));
		Graphic grStart = new Graphic (startPoint, _routeIniSymb);
		_route.setFloorIniPoint(floor);
		gl_InitialPoint.addGraphic(grStart);
		_route.addInitialPoint (startPoint);
		initialPoint = true;

		if (!_route.isFinalPoint())
		{
			Toast.makeText(cnt, cnt.getResources().getString(R.string.ins_ptoFin), Toast.LENGTH_SHORT).show();
		}
			
	}
	
	/**
	 * Start point in map coordinates with a floor and no screen conversion.
	 */
	public void insertRAStartPoint(float x, float y,int floor) 
	{
		setVisibleStartPoint(true);
		setVisibleEndPoint(true);
				
		bFloorIni = true; 
		gl_InitialPoint.removeAll ();
		isRouteCalculated=false;
		Point startPoint = new Point (x,y);
		Graphic grStart = new Graphic (startPoint, _routeIniSymb);
    	_route.setFloorIniPoint(floor);
		gl_InitialPoint.addGraphic(grStart);
		_route.addInitialPoint (startPoint);
		initialPoint = true;

		if (!_route.isFinalPoint())
		{
			Toast.makeText(cnt, cnt.getResources().getString(R.string.ins_ptoFin), Toast.LENGTH_SHORT).show();
		}
			
	}
	
	
	/**
	 * Start point from an indoor fix: the floor is also stored as the point's z value, the user
	 * location is updated, and no marker is drawn. bFloorIni is left unchanged, so calcRoute
	 * starts the floor task unless that flag is already set.
	 */
	public void insertStartIPS(double x, double y, int floor){

		setVisibleStartPoint(true);
		setVisibleEndPoint(true);
		initialPoint = true;
		isRouteCalculated=false;
		
		Point startPoint = new Point (x,y,floor);
		insertUserLocation(x,y,floor);
		Log.d("Floor Indoor", "" + floor);
    	_route.setFloorIniPoint(floor);
		_route.addInitialPoint (startPoint);
	}
	
		
			
	
	/**
	 * Adds a start marker without clearing gl_InitialPoint or touching Routes.
	 */
	public void drawStartPoint(Point startPoint) {
		
		setVisibleStartPoint(true);
		setVisibleEndPoint(true);
		
		Graphic grStart = new Graphic (startPoint, _routeIniSymb);
		gl_InitialPoint.addGraphic(grStart);
	}
	
	/**
	 * Like insertStartIPS, but hasInitialPoint reports false afterwards.
	 */
	public void insertStartGPS(double x, double y, int floor) {
		
		setVisibleStartPoint(true);
		setVisibleEndPoint(true);
		
		initialPoint = false;
		isRouteCalculated=false;
		insertUserLocation(x,y,floor);
		Point startPoint = new Point(x, y,floor);
    	_route.setFloorIniPoint(floor);
		_route.addInitialPoint (startPoint); 
	}
	
	public void setZeroContIndoorPos(){
		cont=0;
	}
	
	public boolean isIPSActivated() {
		
		return ipsActivated;
	}
	
	public double[] getUserPosition(){
		return _userPosition;
	}
	public int getUserFloor(){
		return _userFloor;
	}
	
	/**
	 * Shifts negative azimuths by one turn, so -45 becomes 315; values from 0 upward pass
	 * unchanged.
	 */
	public void setAzimuth(float azim){

		_userAzimuth = (azim < 0)? azim + 360: azim;
		
	}
	
	
	/**
	 * Rotates the position icon only while indoor positioning is active.
	 */
	public void setAzimuthUserPoint(){
		
		if (isIPSActivated()){
			float ang = calcIconUserAngle();
			setAnglePositionSymbol(ang);			
		}
	}
	
	/**
	 * Rotation code 1 gives +90 degrees and 3 gives -90; 0 and any other code give 0.
	 */
	public void setAngleOffsetByMobileOrientation(int angleOrientation) {
		
		switch (angleOrientation){
		case 0 :
			_angOffsetOrientation = 0; 
			break;
		case 1 :
			_angOffsetOrientation = 90; 
			break;
		case 3 :
			_angOffsetOrientation = -90;  
			break;
		default:
			_angOffsetOrientation = 0; 
			break;
		}
	
	}
	
	/**
	 * Icon angle = azimuth - map rotation + orientation offset. For example, azimuth 30, map
	 * rotation 10 and offset 90 give 110.
	 */
	public float calcIconUserAngle() {
		
		Log.i("getRotationAngle", String.valueOf(_mMapView.getRotationAngle()));
		Log.i("getRotation", String.valueOf(_mMapView.getRotation()));
		
		
		return ( _userAzimuth - (float)_mMapView.getRotationAngle() + _angOffsetOrientation);
	}
	
	/**
	 * Redraws only the icon at ptoActual with the new angle, leaving the buffer layer as it is, so
	 * ptoActual must already hold a fix.
	 */
	public void setAnglePositionSymbol(float ang) {
		
		gl_indoorPos.removeAll();
		userLocationSymb.setAngle(ang);
		Graphic g = new Graphic(ptoActual, userLocationSymb);
		gl_indoorPos.addGraphic(g);

	}
	
	/**
	 * Stores the QR position and draws it at once, without checking ipsActivated or cont.
	 */
	public void setIndoorQRPoint(double x, double y, int floor)
	{	
		_userPosition =new double[2];
		_userPosition[0] = x;
		_userPosition[1] = y;
		_userFloor = floor;
		drawIPSPoint(new Point (x,y));
	}

	
	/**
	 * Ignored while IPS is off. A (0,0) fix redraws the previous point with the error buffer and
	 * draws nothing on the very first fix; the stored position still becomes (0,0).
	 */
	public void insertIndoorLocationPoint(double x, double y, int floor)
	{	
		if(ipsActivated){

			_userPosition =new double[2];
			_userPosition[0] = x;
			_userPosition[1] = y;
			_userFloor = floor;
			// (0,0) means the indoor positioning returned no fix
			if (x==0.000 && y==0.000){
				errorIPS=true;
				if (cont!=0){
					drawIPSPoint(ptoActual);
				}
			}else{
				insertIndoorLocation(new Point (x,y));
			}			
		}
	}
	
	/**
	 * Shifts the fix history, counts the fix and forces interior view with the IPS floor button.
	 * The first fix (cont 1) zooms to scale 1123 on the point, shows its floor and draws it
	 * directly; later fixes are animated.
	 */
	public void insertIndoorLocation(Point pt){
		Log.d("POint to network in the map", "map.class");
		errorIPS=false;
		int floor = _userFloor;
		ptoAnterior = ptoActual;
		ptoActual = pt;		
		
		cont++;
		llFloorSelection.setVisibility(View.VISIBLE);
		viewBuildingInteriors();
		_FButtons.drawBtnIPS(floor);
		if (cont==1){

			_mMapView.zoomTo(pt,1);
			_mMapView.setScale(1123);
			viewFloor(Integer.toString(floor));
			setCurrentFloor(floor);
			
			drawIPSPoint(ptoActual);
		}
		else{

			// Animate the move from the previous to the current position in steps
			double azimut = calcAzimut(ptoAnterior, ptoActual);
			Line l = new Line();
			l.setStart(ptoAnterior);
			l.setEnd(ptoActual);
			// Six steps: steps 0 to 4 place points at 1/6 to 5/6 of the distance along the azimuth
			// from ptoAnterior, and step 5 uses ptoActual itself. A 12-unit move therefore draws
			// at 2, 4, 6, 8 and 10, then at the end. Each point goes to a Dormir task with 600 and
			// that point.
			int times = 6;
			double dist = GeometryEngine.distance(ptoAnterior,ptoActual,getSpatialReference()); 
			double distInterp = dist/times;
			double ds=distInterp;
			
			for (int i=0;i<times;i++)
			{
				// If IPS is switched off during the loop, the remaining steps clear the marker
				// instead of drawing.
				if(ipsActivated){
					
					if (i==5)
					{
						new Dormir(600,this,ptoActual).execute();
						
						
					}
					else{
						
						ptADibujar = pointFromAngDist(azimut, ds, ptoAnterior);
					
						new Dormir(600,this,ptADibujar).execute();
					
						ds = ds+ distInterp;
					}
				}else{
					gl_indoorPos.removeAll();
				}
			}
						
		}

	}
	
	/**
	 * Clears both indoor layers, then draws a translucent buffer of radius 5 in the spatial
	 * reference unit (10 with a red outline after a failed fix), then the rotated position icon. A
	 * failure while buffering is only logged, and the icon is still drawn.
	 */
	public void drawIPSPoint(Point pt){

		gl_indoorPos.removeAll();
		gl_indoorBuffer.removeAll();
		
		Geometry [] g = { pt };
        
		try{
    		Unit unit = getSpatialReference().getUnit();
    		Polygon p = new Polygon();
    		
    		SimpleFillSymbol sfs = new SimpleFillSymbol(Color.rgb(120, 120, 199));
    		        		
    		if (errorIPS){
    			p = GeometryEngine.buffer(g[0], getSpatialReference(), 10, unit);
    			sfs.setOutline(new SimpleLineSymbol(Color.RED, 2, STYLE.SOLID));
    		}else{
    			sfs.setOutline(new SimpleLineSymbol(Color.rgb(120, 120, 199), 1, STYLE.SOLID));
    			p = GeometryEngine.buffer(g[0], getSpatialReference(), 5, unit);
    		}
			
    		sfs.setAlpha(60);

	    	Graphic gr = new Graphic(p, sfs);
	    	gl_indoorBuffer.addGraphic(gr);
	
    		
    	} catch (Exception e){
        	Log.d("Buffer Indoor Posit", e.getMessage());
    	}	
    	    	
		float ang = calcIconUserAngle();
		userLocationSymb.setAngle(ang);
		Graphic gPosition = new Graphic (pt, userLocationSymb);
		gl_indoorPos.addGraphic(gPosition);
	}
	
	/**
	 * Forces interior view, then shows and selects the floor; zoomToAndSetFLoor builds on this.
	 */
	public void viewFloorComplete(int floor) {
		
		llFloorSelection.setVisibility(View.VISIBLE);
		viewBuildingInteriors();
		viewFloor(Integer.toString(floor));
		setCurrentFloor(floor);
	}
	
	
	/**
	 * Offsets pto by r along an azimuth in radians measured clockwise from north (+y): x grows
	 * with sin and y with cos. For example, azimuth pi/2 and r 2 from (0,0) give (2,0).
	 */
	public Point pointFromAngDist (double azimut, double r, Point pto){
		double x, y;
		
		x = pto.getX() + (Math.sin (azimut) * r);
		y = pto.getY() + (Math.cos (azimut) * r);
		
		return new Point(x,y);
	}
	
	/**
	 * Number of whole interpolacionDibujar steps in the straight distance, truncated; a 3.7-unit
	 * gap gives 7.
	 */
	public int numPartesMedioMetro (Point pt1, Point pt2){
		double deltaY, deltaX;
		
		deltaY = pt2.getY() - pt1.getY();
		deltaX = pt2.getX() - pt1.getX();
		
		return (int) (Math.sqrt(Math.pow(deltaY,2) + Math.pow(deltaX,2))/interpolacionDibujar);
	}
	
	public double distEntrePts (Point pt1, Point pt2){
		double deltaY, deltaX;
		
		deltaY = pt2.getY() - pt1.getY();
		deltaX = pt2.getX() - pt1.getX();
		
		return (Math.sqrt(Math.pow(deltaY,2) + Math.pow(deltaX,2)));
	}
	
	// Converts the mathematical angle of pt1->pt2 into an azimuth measured from north
	public double calcAzimut (Point pt1, Point pt2){
		
		double deltaX = pt2.getX() - pt1.getX();
		double deltaY = pt2.getY() - pt1.getY();
		double azimut = Math.atan2(deltaY,deltaX);
		
		// atan2 gives the counter-clockwise angle from +x in (-pi, pi]. pi/2 minus it turns this
		// into clockwise-from-north, and the last quadrant adds 2pi so results stay in [0, 2pi).
		// Deltas (0,1) give 0, (1,0) give pi/2, (0,-1) give pi and (-1,0) give 3pi/2.
		if ((deltaX >= 0.0) && (deltaY >= 0.0)){
			azimut = Math.PI/2 - azimut;
		}
		else if ((deltaX >= 0.0) && (deltaY < 0.0)){
			azimut = Math.PI/2 - azimut;
		} 
		else if ((deltaX < 0.0) && (deltaY < 0.0)){
			azimut = Math.PI/2 - azimut;
		} 
		else if ((deltaX < 0.0) && (deltaY >= 0.0)){
			azimut = 5.0*Math.PI/2.0 - azimut;
		}
		
		return azimut;
		
	}

	/**
	 * Clears the drawn paths and route buttons and resets the path arrays. _grPathsRoute stays
	 * null until drawRoute allocates it, and loops bounded by _numPaths 0 never read it in the
	 * meantime.
	 */
	public void preCalcRoute() {

		_FButtons.cleanBtnRoute();
		gl_routePoints.removeAll();
		_routeLine = new Polyline();
		_puntosRuta = null;
		
		_grPathsRoute = null;
		_numPaths = 0;
		_arrayFloorsPath = new int[200];

		Log.e("ESTOY EN PRECALC",String.valueOf(isFloorSetted()));
		
		
	}
	
	/**
	 * Marks the route calculated before clearing, then computes directly when both floors are
	 * known; otherwise it starts asyncTaskRouteFloors with this map.
	 */
	public void calcRoute() {

		isRouteCalculated=true;
		preCalcRoute();

		Log.e("ESTOY EN CALC",String.valueOf(isFloorSetted()));
		
		if (isFloorSetted())
		{
			finCalcRoute ();
		}
		else{
			asyncTaskRouteFloors asyRoute = new asyncTaskRouteFloors(this);
			asyRoute.execute();
		}
	}
	
	public void finCalcRoute (){
		
		
		
		Log.e("ESTOY EN FINCALC, VOY A EMPEZAR A CALCULAR",String.valueOf(isFloorSetted()));

		_route.calcRoute();
		isRouteCalculated=true;
	}
	
	
	public boolean isFloorSetted(){
		
		return bFloorEnd && bFloorIni;
		
	}
	
	/**
	 * Uses the stored user position as the start, on _userFloor with bFloorIni set, and adds its
	 * marker to the start layer. Routes computes only while isRouteCalculated is false, because
	 * preCalcRoute does not reset that flag; either way the flag ends true. _userPosition must be
	 * non-null.
	 */
	public void calcRouteGPS(){ 
		
		preCalcRoute();

		
		bFloorIni = true;
		_route.setFloorIniPoint(_userFloor);
		_route.addInitialPoint(new Point(_userPosition[0], _userPosition[1]));

		drawStartPoint(new Point(_userPosition[0], _userPosition[1]));
		
		 if (isRouteCalculated ==false){
			 _route.calcRoute();
					 }
		 isRouteCalculated=true;

	}
	
	/**
	 * Same start handling as calcRouteGPS, but Routes always recomputes.
	 */
	public void calcRouteIPS(){ 
		
    	isRouteCalculated=true;
		preCalcRoute();
		bFloorIni = true;
		_route.addInitialPoint(new Point(_userPosition[0], _userPosition[1]));
		drawStartPoint(new Point(_userPosition[0], _userPosition[1]));
		_route.setFloorIniPoint(_userFloor);
    	 _route.calcRoute();
	}
	
	/**
	 * Valid only for indexes below the point count of the last drawRoute; _puntosRuta is null
	 * after preCalcRoute.
	 */
	public Point getPointRoute (int index){
		return _puntosRuta[index];
	}
	
	public void setNotVisibleProgBarLayout() {
		// The reduced map has no calcDialog.
		if (calcDialog != null)
			calcDialog.setNotVisibleProgBarLayout();
	}
	
	/**
	 * Copies cont points into _puntosRuta and splits them into paths: each run of consecutive
	 * points on one floor becomes a path, and each floor change adds a two-point connector tagged
	 * with the floor being left. Floors [0,0,1,1] give points 0-1 on floor 0, points 1-2 on floor
	 * 0 and points 2-3 on floor 1. cont must be at least 1 and within both lists; with cont 1 no
	 * path is drawn.
	 */
	public void drawRoute(List<Point> points, List<Integer> arrayFloors, int cont)
	{
		_grPathsRoute = new Graphic[200];
		_arrayFloorsPath = new int[200];
			
		isRouteCalculated=true;
		_numPaths = 0;
		int floor, ptoFinal=0, ptoIni=0, i;
		
		_puntosRuta = new Point[cont];
		_puntosRuta[0] = points.get(0);
		
		floor = arrayFloors.get(0);
		for (i=1;i<cont;i++){
			_puntosRuta[i]= points.get(i);
			if (arrayFloors.get(i) == floor){
				ptoFinal=i;
			}
			else{
				
				drawPathByFloor(floor, ptoIni, ptoFinal, points);
				drawPathByFloor(floor, i-1,i, points);
				ptoIni = i;
				floor = arrayFloors.get(i);
				ptoFinal=i;
			}
				
			// The last run is closed here; when the floor changes at the last point, that run is a
			// single point.
			if (i == cont-1){
				drawPathByFloor(floor, ptoIni, ptoFinal, points);
			}
		}

		
		// After splitting, the view centres on the start and the floor buttons get the per-path
		// floors. Interior view then jumps to the first route floor, while outline view moves the
		// route layer to index 4.
		_mMapView.centerAt(_puntosRuta[0], true);
		_FButtons.setNumPaths(_numPaths);
		
		_FButtons.setArrayFloors(_arrayFloorsPath);
		_FButtons.drawBtnRoute(_arrayFloorsPath,_numPaths);	

		if (isInteriorVisible()){
			
			_FButtons.setArrayFloors(_arrayFloorsPath);
			_FButtons.drawBtnRoute(_arrayFloorsPath,_numPaths);

			viewFloor(Integer.toString((int)arrayFloors.get(0)));
			setCurrentFloor((int)arrayFloors.get(0));
	
		}else{
			_mMapView.removeLayer(gl_routePoints);
			_mMapView.addLayer(gl_routePoints,4);
		}
		viewPathCurrentFloor();

	}
	
	/**
	 * Builds one polyline from points ptoIni through ptoFin and stores it with its floor at index
	 * _numPaths, first with the dashed symbol; viewPathCurrentFloor restyles it. When ptoIni
	 * equals ptoFin, the path holds only its start point.
	 */
	public void drawPathByFloor(int floor, int ptoIni, int ptoFin, List<Point> points) {
		
		Polyline p = new Polyline();
		p.startPath(points.get(ptoIni));
		for (int i =ptoIni;i<ptoFin;i++){
			p.lineTo(points.get(i));
			if (i==ptoFin-1){
				p.lineTo(points.get(ptoFin));
			}
		}

		_arrayFloorsPath[_numPaths]=floor;
		_grPathsRoute[_numPaths] = new Graphic(p, _symbLinNoVisible);
		_numPaths++;
		
	}

	/**
	 * Replaces each existing endpoint marker. In interior view, an endpoint whose recorded floor
	 * differs from the shown floor gets the smaller NV symbol; in outline view the full symbol is
	 * always used.
	 */
	public void viewPointsRouteFloor() {
			
    	Graphic gStart = null;
    	Graphic gFinal=null;
    	
		 
    	if(_route.isInitialPoint()){
    		
    		if(isInteriorVisible()){
        	
    		
    			if (_route.getFloorIniPoint()!= getCurrentFloor()){
	            	gStart = new Graphic (_route.getInitialPoint(), _routeIniSymbNV);
	            }
        		else{
        			gStart = new Graphic (_route.getInitialPoint(), _routeIniSymb);
        			
        		}
    		
    			gl_InitialPoint.removeAll();
    			gl_InitialPoint.addGraphic(gStart);
    		}else{
    			gl_InitialPoint.removeAll();
	        	gStart = new Graphic (_route.getInitialPoint(), _routeIniSymb);
				gl_InitialPoint.addGraphic(gStart);
    		}
    		
    	}
    	
    	if(_route.isFinalPoint()){

    		if(isInteriorVisible()){
	        	
    			if (_route.getFloorEndPoint() != getCurrentFloor()){
	            	
	            	gFinal = new Graphic (_route.getFinalPoint(), _routeFinSymbNV);
	            }
	    		else{
	    			
	    			gFinal = new Graphic (_route.getFinalPoint(), _routeFinSymb);
	        		
	    			
	    		}
	    	
	    		gl_FinalPoint.removeAll();
	    		gl_FinalPoint.addGraphic(gFinal);
    		}else{
    			gl_FinalPoint.removeAll();
	        	gFinal = new Graphic (_route.getFinalPoint(), _routeFinSymb);
				gl_FinalPoint.addGraphic(gFinal);
    		}
		
    	}

    }
	
	/**
	 * Clears gl_routePoints and draws the paths again. In interior view only paths on the current
	 * floor get the solid symbol; in boundary view all do.
	 */
	public void viewPathCurrentFloor() {

	   gl_routePoints.removeAll();

	   for (int i=0;i<_numPaths;i++){
	    		if (isInteriorVisible()){
	    			if (getCurrentFloor() == _arrayFloorsPath[i]){

						// Graphics are rebuilt from their geometry with the new symbol and stored
						// back, so the array always matches what is on the layer.
						_grPathsRoute[i] = new Graphic(_grPathsRoute[i].getGeometry(), _symbLinVisible);
	    			}
		    		else{
		    			_grPathsRoute[i] = new Graphic(_grPathsRoute[i].getGeometry(), _symbLinNoVisible);
		    		}

				}else{
					_grPathsRoute[i] = new Graphic(_grPathsRoute[i].getGeometry(), _symbLinVisible);
				}
				gl_routePoints.addGraphic(_grPathsRoute[i]);
	    	
	    	}
	   
		
	}

	/**
	 * Returns the live 200-entry array; only the first _numPaths entries are meaningful.
	 */
	public int[] getRouteFloors()
	{
		return _arrayFloorsPath;
	}

	public void setVisibleEndPoint(boolean visible){
		
		gl_FinalPoint.setVisible(visible);
		
	}
	
	public void setVisibleStartPoint(boolean visible){
	
		gl_InitialPoint.setVisible(visible);
		
	}
	
	public boolean isRouteVisible(){
		return gl_routePoints.isVisible();
	}
	/**
	 * Showing the route redraws paths, markers and the route floor buttons; hiding it only hides
	 * the layer and clears the buttons, keeping the path data.
	 */
	public void setVisibleRoute(boolean visible){
		
		gl_routePoints.setVisible(visible);
		if (visible){
		
			viewPathCurrentFloor();
			viewPointsRouteFloor();
			
			_FButtons.drawBtnRoute(_arrayFloorsPath,_numPaths);
		}else{
			_FButtons.cleanBtnRoute();
		}
		
		
	}
	

	/**
	 * Clears only the floor and start flags; graphics and Routes are untouched, unlike in
	 * removeRoute.
	 */
	public void removeIniEndPoints(){
		
		bFloorEnd = false; 
		bFloorIni = false;
		
		initialPoint = false;
	}
	

	/**
	 * Full reset of the flags, endpoint and path graphics, route buttons and path arrays, plus a
	 * new Routes object so no old endpoints survive.
	 */
	public void removeRoute(){
		
		removeIniEndPoints();
		
		gl_FinalPoint.removeAll();
		gl_InitialPoint.removeAll();
		gl_routePoints.removeAll();

		_FButtons.cleanBtnRoute();
		
		_numPaths = 0;
		_grPathsRoute = null;
		
		// The constructor without calcDialog leaves it null and builds its routes without it.
		_route = calcDialog == null ? new Routes(cnt,this) : new Routes(cnt,this, calcDialog, calcDialog.getLayout());
		_route.setAct(activi);
		
		isRoutesActive=false;
		isRouteCalculated=false;
		initialPoint=false;
		_arrayFloorsPath = new int[200];
			
	}

	/**
	 * Swaps only the field; the new layer is not added to the map here, and the previous one stays
	 * in the map.
	 */
	public void setPointsRoute(GraphicsLayer glRoutePoints)
	{
		gl_routePoints = glRoutePoints;
	}
	
	/**
	 * Reads the Routes object's flag, unlike isRouteActive, which reads this class's
	 * isRoutesActive.
	 */
	public boolean isRoutesActive(){
		return _route.isRouteActive();
	}
	
	public void setRouteActive(Boolean b) {
		
			_route.setRouteActive(b);
		
	}

	public void setTapListener(OnSingleTapListener listener){
		_mMapView.setOnSingleTapListener(listener);
	}
	
	public void setLongPressListener(OnLongPressListener listener){
		_mMapView.setOnLongPressListener(listener);
	}
	
	public void setOnTouchListener(View.OnTouchListener listener){
		_mMapView.setOnTouchListener(listener);
	}
	
	/**
	 * Floor shown by the building layers; the route redraws compare path and endpoint floors
	 * against it.
	 */
	public int getCurrentFloor(){
		return _Buildings.getCurrentFloor();
	}

	public void selectBaseMap(int i){
		_BaseMaps.setVisible(i);
	}
	
	public int getVisibleBaseMap(){
		return _BaseMaps.getVisible();
	}
	
	/**
	 * Toggles between interiors and outlines and redraws route paths and markers, but without the
	 * layer reordering and floor-bar handling of viewBuildingInteriors and viewBuildingBoundaries.
	 */
	public void switchBuildingView() 
	{
		if(_Buildings.isInteriorVisible()){
			_Buildings.viewBoundaries();
			if (_route != null){
				viewPathCurrentFloor();
				viewPointsRouteFloor();
			}
		}
		else{
			_Buildings.viewInteriors();
			if (_route != null){
				viewPathCurrentFloor();
				viewPointsRouteFloor();
			}
		}
	}
	
	public boolean isInteriorVisible(){
		return _Buildings.isInteriorVisible();
	}

	/**
	 * Shows a floor, then always refreshes the endpoint markers and redraws paths only for a
	 * calculated route; the agile layers follow the floor as well.
	 */
	public void viewFloor(String floor) 
	{
		
		_Buildings.viewFloor(floor);
		
		if(_route != null){
				
				viewPointsRouteFloor();
				
				if (isRouteCalculated()){
					gl_routePoints.removeAll();
					viewPathCurrentFloor();
					
				}
				
		}
		
		if (_agile)
			_agileLayers.viewByFloor(floor);
		
	}

	public void cleanButtonsIPS() 
	{
		_FButtons.clearBtnIPS();
	}

	public void pause()
	{
		_mMapView.pause();
	}
	
	public void unpause()
	{
		_mMapView.unpause();
	}
	
	public void zoomIn()
	{
		_mMapView.zoomin();
	}

	public void zoomOut()
	{
		_mMapView.zoomout();
	}

	public void zoomTo(Envelope enve)
	{
		_mMapView.setExtent(enve);
	}
	
	public void zoomToBuilding(String type)
	{
		
		_Buildings.zoomToBuilding(this,type);
	}
	
	public void zoomToMap(){
		_mMapView.setExtent(new Envelope(-8276.081967327744, 4864734.68245624, -7293.921037953347, 4865538.087181449), 1);
	}

	public void addLayer(Layer layer)
	{
		_mMapView.addLayer(layer);
	}
	
	public void removeLayer(Layer layer)
	{
		_mMapView.removeLayer(layer);
	}
	
	public void setIVisibleLayer(String layerName, boolean visible)
	{
		_InfoLayers.setVisibleLayer(layerName, visible);
	}
	
	public void setVisibleInfoGeneral(boolean visible){
		_InfoLayers.setVisibleGeneral(visible);
	}
	
	public boolean isILayerVisible(String nameLayer)
	{
		return _InfoLayers.isVisibleLayer(nameLayer);
	}
	
	public boolean isAnyFacilityVisible()
	{
		return _InfoLayers.isVisibleAnyFacilityLayer();
	}
	
	public boolean isAnyMobilityVisible()
	{
		return _InfoLayers.isVisibleAnyMobilityLayer();
	}
	
	public void setVisibleAllFacilities(boolean visible)
	{
		_InfoLayers.setVisibleAllFacilities(visible);
	}
	
	public void setVisibleAllMobility(boolean visible)
	{
		_InfoLayers.setVisibleAllMobility(visible);
	}
	
	public LocationDisplayManager getLocationService()
	{
		return _mMapView.getLocationDisplayManager();
	}

	/**
	 * Forces interior view on the floor, centres on pt through zoomTo and then sets the given
	 * scale.
	 */
	public void zoomToAndSetFLoor(int floor, Point pt, int scale) {
		
		viewFloorComplete(floor);
		getMap().zoomTo(pt,0);
		getMap().setScale(scale);
		
	}

	public void zoomToScale(Point centerPt, double level ) {
		_mMapView.zoomToScale(centerPt, level);
	}


}
