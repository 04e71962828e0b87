package es.norvoro.geotec.smartuji.CartographicNavigation;

import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.esri.android.map.GraphicsLayer;
import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISFeatureLayer;
import com.esri.android.map.ags.ArcGISLayerInfo;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.CallbackListener;
import com.esri.core.map.FeatureSet;
import com.esri.core.symbol.SimpleFillSymbol;
import com.esri.core.tasks.ags.query.Query;

/**
 * Keeps a boundaries layer and an interiors-plus-toilets layer pair, where showing one side hides
 * the other. The _b and _i flags only say which side was created.
 */
public class Buildings {

	private static final String _URL_SERVICES = "http://gis.example:6080/arcgis/rest/services/SmartCampus/";

	private static final String _URL_WC = "http://gis.example:6080/arcgis/rest/services/SmartCampus/Toilets/MapServer";

	private String _URL_BUILDINGS = "";
	private String _URL_INTERIORS = _URL_SERVICES
			+ "BuildingInteriorbyFloorMovil/MapServer";
	Envelope Env = new Envelope();

	boolean _b;
	boolean _i;

	int _currentFloor = 0;

	ArcGISDynamicMapServiceLayer _boundaries;
	ArcGISDynamicMapServiceLayer _interiors;
	ArcGISDynamicMapServiceLayer _wcLayer;

	/**
	 * Constructor de la clase con la URL de las fronteras de los edificios
	 * 
	 * @param urlBuild -> URL de las fronteras
	 */
	public Buildings(String urlBuild) {
		_URL_BUILDINGS = urlBuild;
		createBuildings(true);
		createInteriors(true);
		viewDefault();
	}

	/**
	 * Constructor de la clase con las URL de las fronteras y de los interiores
	 * de los edificios
	 * 
	 * @param boundaries
	 *            url de las fronteras
	 * @param interiors
	 *            url de los interiores
	 */
	public Buildings(String boundaries, String interiors) {
		_URL_BUILDINGS = boundaries;
		_URL_INTERIORS = interiors;
		_boundaries = new ArcGISDynamicMapServiceLayer(boundaries);
		_interiors = new ArcGISDynamicMapServiceLayer(interiors);
		_wcLayer = new ArcGISDynamicMapServiceLayer(_URL_WC);
		enableBoundaries(true);
		enableInteriors(true);
		viewDefault();
	}

	/**
	 * Constructor que crea las fronteras y/o los interiores según se indique
	 * 
	 * @param bound
	 *            -> booleano para indicar si se ha de crear
	 * @param inter
	 *            -> booleano para indicar si se ha de crear
	 */
	public Buildings(boolean bound, boolean inter) {
		// A side passed as false leaves its layers null, so the view methods touch only the sides
		// that were created.
		createBuildings(bound);
		createInteriors(inter);
		viewDefault();
	}

	/**
	 * Se pone por defecto que se vean los edificios, en caso de que esté
	 * habilitada
	 */
	private void viewDefault() {
		// Boundaries take precedence. Interiors are shown only when boundaries are disabled.
		if (isBoundariesEnable())
			viewBoundaries();
		else if (isInteriorsEnable())
			viewInteriors();

	}

	/**
	 * Obtenemos las fronteras
	 * 
	 * @return _boundaries
	 */
	public ArcGISDynamicMapServiceLayer getBuildings() {
		return _boundaries;
	}

	/**
	 * Obtenemos los interiores
	 * 
	 * @return _interiors
	 */
	public ArcGISDynamicMapServiceLayer getInteriors() {
		return _interiors;
	}

	/**
	 * Método que crea las fronteras
	 * 
	 * @param state
	 */
	private void createBuildings(boolean state) {
		if (state) {

			_boundaries = new ArcGISDynamicMapServiceLayer(_URL_BUILDINGS);
			enableBoundaries(true);

		} else {

			enableBoundaries(false);
		}

	}

	/**
	 * Metodo que crea los interiores
	 * 
	 * @param state
	 */
	private void createInteriors(boolean state) {

		if (state) {
			_interiors = new ArcGISDynamicMapServiceLayer(_URL_INTERIORS);
			_wcLayer = new ArcGISDynamicMapServiceLayer(_URL_WC);
			enableInteriors(true);
		} else {
			enableInteriors(false);
		}
	}

	/**
	 * Método para habilitar las fronteras
	 * 
	 * @param state
	 */
	public void enableBoundaries(boolean state) {
		_b = state;
	}

	/**
	 * Método para habilitar los interiores
	 * 
	 * @param state
	 */
	public void enableInteriors(boolean state) {
		_i = state;
	}

	/**
	 * Método para pedir si están habilitadas las fronteras
	 * 
	 * @return
	 */
	public boolean isBoundariesEnable() {
		return _b;
	}

	/**
	 * Método para pedir si están habilitados los interiores
	 * 
	 * @return
	 */
	public boolean isInteriorsEnable() {
		return _i;
	}

	/**
	 * Habilita la visualización de las fronteras y deshabilita los interiores
	 */
	public void viewBoundaries() {
		if (isBoundariesEnable()) {
			_boundaries.setVisible(true);
			if (isInteriorsEnable()) {
				_interiors.setVisible(false);
				_wcLayer.setVisible(false);
			}
		}
	}

	/**
	 * Habilita la visualización de los interiores y deshabilita las fronteras
	 */
	public void viewInteriors() {
		if (isInteriorsEnable()) {
			_currentFloor = getCurrentFloor();
			if (isBoundariesEnable())
				_boundaries.setVisible(false);
			_interiors.setVisible(true);
			_wcLayer.setVisible(true);
		}
	}

	/**
	 * Función para identificar si la capa visible actualmente es la de los
	 * interiores de los edificios (true)
	 * 
	 * @return
	 */
	public boolean isInteriorVisible() {
		return _interiors.isVisible();
	}

	/**
	 * Función para identificar si la capa visible actualmente es la de las
	 * fronteras de los edificios (true)
	 * 
	 * @return
	 */
	public boolean isBoundaryVisible() {
		return _boundaries.isVisible();
	}

	/**
	 * Metodo para añadir al mapa las fronteras, los interiores y los baños
	 * 
	 * @param map
	 */
	public void addToMap(MapView map) {
		if (isBoundariesEnable()) {
			map.addLayer(_boundaries);
			
		}
		if (isInteriorsEnable()) {
			map.addLayer(_interiors);
			map.addLayer(_wcLayer);
		}
	}

	/**
	 * Getter de la variable _currentFloor
	 * 
	 * @return
	 */
	public int getCurrentFloor() {
		return _currentFloor;
	}

	/**
	 * Método para visualizar un piso determinado ("S" corresponde al piso -1)
	 * 
	 * @param floor
	 */
	public void viewFloor(String floor) {

		int option = -1;
		int numLayerWC = 0;
		
		// "S" maps to floor -1. That gives floor layer 0 and toilet layer 0.
		if(!floor.equalsIgnoreCase("S"))
		{
			option = Integer.parseInt(floor);
			numLayerWC = Integer.parseInt(floor)+1;
		}
		
		
		_currentFloor = option;

		// Each floor owns three interior sublayers, and only the first of each group is toggled.
		// For example, floor 2 gives 2*3+3 = 9 and toilet sublayer 3.
		int numLayer = option * 3 + 3;
		
		// Every floor is hidden first, so after this call only the requested floor stays visible.
		disableAllFloorLayers();
		ArcGISLayerInfo[] dynamInfoLayers = _interiors.getAllLayers();
		ArcGISLayerInfo[] dynamInfoLayersWC = _wcLayer.getAllLayers();
		
		if (dynamInfoLayersWC != null) {
			if (dynamInfoLayersWC.length != 0) {
				for (int j = 0; j < dynamInfoLayersWC.length; j++) {
					// Toilet sublayers map one per floor, offset by one, and every other toilet
					// sublayer is hidden.
					if (j == numLayerWC) {
						dynamInfoLayersWC[j].setVisible(true);
					} else {
						dynamInfoLayersWC[j].setVisible(false);
					}
				}
			} else
				Log.e("dynamInfoLayersWC", "error array empty");
		} else
			Log.e("dynamInfoLayersWC", "error array null");

		if (dynamInfoLayers != null) {
			if (dynamInfoLayers.length != 0) {
				dynamInfoLayers[numLayer].setVisible(true);
			} else
				Log.e("dynamInfoLayers", "error array empty");
		} else
			Log.e("dynamInfoLayers", "error array null");

		// Sublayer visibility changes only take effect on the map after these refreshes.
		_wcLayer.refresh();
		_interiors.refresh();

	}

	/**
	 * Método para deshabilitar todos los pisos
	 */
	private void disableAllFloorLayers() {
		ArcGISLayerInfo[] dynamInfoLayers = _interiors.getAllLayers();

		if (dynamInfoLayers != null) {
			if (dynamInfoLayers.length != 0) {
				// Covers floors -1 to 6, which are indices 0, 3, ... 21. The interiors service
				// therefore needs at least 22 sublayers.
				for (int i = -1; i < 7; i++) {
					dynamInfoLayers[i * 3 + 3].setVisible(false);
				}
			} else
				Log.e("dynamInfoLayer", "lenght 0 value");
		} else
			Log.e("dynamInfoLayer", "null value");
	}

	/**
	 * Funcion que realiza el zoom a un edificio determinado
	 * 
	 * @param map
	 * @param building
	 */
	public void zoomToBuilding(Mapa map, String building) {

		// A temporary feature layer on sublayer 0 of the buildings service is used only for the
		// selection. It has to be on the map to query, and it is removed once the selection ends.
		ArcGISFeatureLayer.Options o = new ArcGISFeatureLayer.Options();
		o.mode = ArcGISFeatureLayer.MODE.ONDEMAND;
		ArcGISFeatureLayer ujiFL = new ArcGISFeatureLayer(_URL_BUILDINGS
				+ "/0", o);
		map.addLayer(ujiFL);
		new BuildingZoomTask(map, building).execute(ujiFL);

	}

	/**
	 * AsyncTask que selecciona el edificio en la capa de edificios y hace
	 * zoom a su extensión
	 */
	public class BuildingZoomTask extends
			AsyncTask<ArcGISFeatureLayer, Object, GraphicsLayer> {
		private GraphicsLayer floorGL = null;
		private ArcGISFeatureLayer ujiFL = null;
		SimpleFillSymbol floorSS = new SimpleFillSymbol(Color.GRAY);
		Envelope Env = new Envelope();
		/**
		 * Runs when the selection finishes. It copies the selected features, merges their extents,
		 * zooms there, and then removes the helper layer.
		 */
		CallbackListener<FeatureSet> callback = new CallbackListener<FeatureSet>() {
			@Override
			public void onCallback(FeatureSet fSet) {
				floorGL.addGraphics(ujiFL.getSelectedFeatures());
				calculateEnvelope();
				map.zoomTo(Env);
				map.removeLayer(ujiFL);

			}

			@Override
			public void onError(Throwable e) {
				// On a failed selection, no graphics are kept and no zoom happens.
				floorGL.removeAll();
				map.removeLayer(ujiFL);
			}
		};

		private final Mapa map;
		private final String building;

		public BuildingZoomTask(Mapa map, String building) {
			this.map = map;
			this.building = building;
		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected GraphicsLayer doInBackground(ArcGISFeatureLayer... FL) {
			synchronized (this) {
				ujiFL = FL[0];
				showBuilding(building);
			}
			return floorGL;
		}

		@Override
		protected void onPostExecute(GraphicsLayer result) {
			super.onPostExecute(result);

		}

		private void showBuilding(String bldng) {
			floorGL = new GraphicsLayer();
			Query q = new Query();

			// Se escapan las comillas simples del identificador del edificio
			q.setWhere("BUILDINGID = '" + String.valueOf(bldng).replace("'", "''") + "'");
			System.out.println("building=" + bldng);
			ujiFL.setSelectionSymbol(floorSS);
			ujiFL.selectFeatures(q, ArcGISFeatureLayer.SELECTION_METHOD.NEW, callback);

		}

		public void calculateEnvelope() {

			Envelope auxEnv = new Envelope();
			// The envelope is reset on each call, so a previous building's extent never adds to
			// the new one. If nothing was selected, it stays empty.
			Env = new Envelope();
			int[] graphicIds = floorGL.getGraphicIDs();
			System.out.println("GRAPHICS=" + floorGL.getNumberOfGraphics());
			if (floorGL.getNumberOfGraphics() > 0) {

				for (int i : graphicIds) {
					// The buildings sublayer is assumed to contain polygons only. Any other
					// geometry makes the cast throw.
					Polygon p = (Polygon) floorGL.getGraphic(i).getGeometry();

					p.queryEnvelope(auxEnv);
					Env.merge(auxEnv);
				}
			}
		}

	}

}
