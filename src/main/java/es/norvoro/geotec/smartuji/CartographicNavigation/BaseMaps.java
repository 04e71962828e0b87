package es.norvoro.geotec.smartuji.CartographicNavigation;

import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISTiledMapServiceLayer;
import com.esri.core.geometry.Envelope;

/**
 * Holds a fixed array of tiled base layers with exactly one of them visible. The index in _visible
 * must always point at that visible layer.
 */
public class BaseMaps {
   
	/**
	 * Dirección URL del servicio del mapa base
	 */
	private static final String _URL_SERVICES = "http://gis.example:6080/arcgis/rest/services/PERCEPTION/";
	
	/**
	 * Variable de la capa con el mapa base
	 */
	ArcGISTiledMapServiceLayer[] _bases;
	
	/**
	 * Identificador de la capa visible (en caso haber mas de un mapa base)
	 * se seleccionará solo una, cuyo identificador será el que ésta variable almacene 
	 */
	int _visible;
	
	/**
	 * Constructor de la clase. Al no haber parametros, se utiliza la URL con el mapa base
	 * en blanco para todas las capas base.
	 * 
	 * Por defecto la capa visible es la primera.
	 */
	public BaseMaps(){
		String[] url = new String[3];
		url[0] = _URL_SERVICES + "basemap_White4/MapServer";
		url[1] = _URL_SERVICES + "basemap_White4/MapServer";
		url[2] = _URL_SERVICES + "basemap_White4/MapServer";
		_bases = new ArcGISTiledMapServiceLayer[url.length];
		// Every layer is hidden first, so only the layer at index 0 is visible once construction
		// ends.
		for (int i=0; i<url.length; i++){
			_bases[i] = new ArcGISTiledMapServiceLayer(url[i]);
			_bases[i].setVisible(false);
		}
		_visible=0;
		_bases[0].setVisible(true);
	}
	
	public BaseMaps(int visible){
		String[] url = new String[3];
		url[0] = _URL_SERVICES + "basemap_White4/MapServer";
		url[1] = _URL_SERVICES + "basemap_White4/MapServer";
		url[2] = _URL_SERVICES + "basemap_White4/MapServer";
		_bases = new ArcGISTiledMapServiceLayer[url.length];
		for (int i=0; i<url.length; i++){
			_bases[i] = new ArcGISTiledMapServiceLayer(url[i]);
			_bases[i].setVisible(false);
		}
		// visible must be within 0..2, because only three layers exist. Any other value throws
		// before a layer is shown.
		_visible=visible;
		_bases[_visible].setVisible(true);
	}
	
	/**
	 * The layer is hidden and inserted at position 0, so it sits beneath every layer added
	 * earlier.
	 */
	public void addBaseMapInvisible(MapView map){
		ArcGISTiledMapServiceLayer invisMap = new ArcGISTiledMapServiceLayer(_URL_SERVICES + "basemap_White4/MapServer");
		invisMap.setVisible(false);
		map.addLayer(invisMap, 0);
	}
	
	/**
	 * Constructor de la clase copiando un mapa base completo.
	 * 
	 * @param uris ->	Array de URLs con los mapas base a utilizar
	 * 
	 */
	public BaseMaps (String[] uris){
		// uris must hold at least one URL. With an empty array, showing _bases[0] throws.
		_bases = new ArcGISTiledMapServiceLayer[uris.length];
		for (int i=0; i<uris.length; i++){
			_bases[i] = new ArcGISTiledMapServiceLayer(uris[i]);
			_bases[i].setVisible(false);
		}
		_visible=0;
		_bases[0].setVisible(true);
	}
	
	/**
	 * Constructor de la clase copiando un mapa base completo y seleccionando uno de ellos como visible 
	 * en caso de tener mas de un mapa base.
	 * 
	 * @param uris ->	Array de URLs con los mapas base a utilizar
	 * @param visible
	 * 
	 */
	public BaseMaps (String[] uris, int visible){
		_bases = new ArcGISTiledMapServiceLayer[uris.length];
		for (int i=0; i<uris.length; i++){
			_bases[i] = new ArcGISTiledMapServiceLayer(uris[i]);
			_bases[i].setVisible(false);
		}
		// visible must be a valid index into uris. Unlike the one-argument constructors, it is not
		// forced to 0.
		_visible = visible;
		_bases[_visible].setVisible(true);
	}
 
	/**
	 * Getter de un mapa base del array
	 * 
	 * @param index	
	 * 
	 * @return baseMaps[index]
	 */
	public ArcGISTiledMapServiceLayer getBaseMap(int index){
		return _bases[index];
	}
	
	/**
	 * Getter del número total de mapas bases
	 * 
	 * @return Tamaño del array base
	 */
	public int getSize(){
		return _bases.length;
	}
	
	/**
	 * Getter de la capa visible (seleccionada)
	 * 
	 * @return	visible 
	 */
	public int getVisible(){
		return _visible;
	}
	
	/**
	 * Cambiador en la capa visible (seleccionada)
	 * 
	 * @param index Nuevo identificador del mapa seleccionado
	 */
	public void setVisible(int index){
		// The previous layer is hidden before the index moves, which keeps a single base visible.
		// index must be within 0..getSize()-1.
		_bases[getVisible()].setVisible(false);
		_visible = index;
		_bases[getVisible()].setVisible(true);
	}
	
	/**
	 * Metodo para añadir todos los mapas base al mapa
	 * 
	 * @param map	
	 */
	public void addToMap(MapView map){
		for (int i=0; i<getSize(); i++){
			map.addLayer(_bases[i]);
		}
	}
	
	/**
	 * The extent always comes from the first base, whichever one is visible.
	 */
	public Envelope getExtent(){
		return _bases[0].getFullExtent();
	}
}
