package es.norvoro.geotec.smartuji.agile;

import android.util.Log;

import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISLayerInfo;

/**
 * Wraps one dynamic map service layer and toggles its sublayers by group name or by floor.
 */
public class AgileConferenceAulas {

	// URL de la capa para Agile conferencia
	private static String _URL_layer = "http://gis.example:6080/arcgis/rest/services/AGILE/Campus_Agile/MapServer";
	
	// Nombre e identificador de las agrupaciones principales de las capas de la aplicacion
	private String[] nameMainLayers = {"Agile","Otros","Sesiones","Worgshops","Sala de Juntas","Salón de Actos"};
	/**
	 * Parallel to nameMainLayers: index i of both arrays describes the same group. Keep both in
	 * the same order and length.
	 */
	private int[] idMainLayers = {1,2,22,38,49,59};
	
	// Identificador de las capas de la aplicacion por plantas SESIONES
	private int[] idSesionsLayersByFloor = {23,25,28,31,34,35,36,37};
	// Identificador de las capas de la aplicacion por plantas WORKSHOP
	private int[] idWorkshopsLayersByFloor = {39,40,42,43,45,46,47,48};
	// Identificador de las capas de la aplicacion por plantas SALA DE JUNTAS
	private int[] idJuntasLayersByFloor = {50,51,52,53,55,56,57,58};
	// Identificador de las capas de la aplicacion por plantas SALÓN DE ACTOS
	private int[] idActosLayersByFloor = {60,62,63,64,65,66,67,68};
	// Identificador de las capas de la aplicacion por plantas OTROS
	private int[] idOtrosLayersByFloor = {3,7,11,14,17,19,20,21};

	
	// Capa dinamica con todas las capas de Agile
	private ArcGISDynamicMapServiceLayer agileLayer = new ArcGISDynamicMapServiceLayer(_URL_layer);
	
	
	public void addToMap(MapView map){
        
		map.addLayer(agileLayer);
	}
		
	public ArcGISDynamicMapServiceLayer getAgileLayers() {

		return agileLayer;

	}
	
	public void setVisibleLayer(String layerName, boolean visible){
		
		ArcGISLayerInfo[] dynamInfoLayers = agileLayer.getAllLayers();
		// The returned id is used directly as an index into getAllLayers(). This relies on each
		// layer sitting at the index equal to its id.
		int i = searchIDLayer(layerName);

		// An unknown name changes nothing, but the layer is still refreshed.
		if (i == -1){
			
		} else {
			if(dynamInfoLayers == null || dynamInfoLayers.length == 0) {
				Log.e("null Array", "dynamInfoLayer empty");
			} else {
				dynamInfoLayers[i].setVisible(visible);
			}
		}
        
        agileLayer.refresh();
	}
	
	public void setVisibleLayer(int idLayer, boolean visible){
		
		ArcGISLayerInfo[] dynamInfoLayers = agileLayer.getAllLayers();
		

		if(dynamInfoLayers == null || dynamInfoLayers.length == 0) {
			Log.e("null Array", "dynamInfoLayer empty");
		} else {
			if (idLayer == -1) {
				
			} else {
				dynamInfoLayers[idLayer].setVisible(visible);
			}
		}

        agileLayer.refresh();
	}

	/**
	 * Exact, case-sensitive match. The last match wins, and -1 means none.
	 */
	private int searchIDLayer(String name){
		
		int id = -1;
		
		for (int  i = 0; i< idMainLayers.length;i++){
	
			if(nameMainLayers[i].contentEquals(name)){

				id = idMainLayers[i];

			}

		}
		return id;
	}

	public void setVisibleGeneral(boolean visible){
		
		setVisibleLayer("Agile", visible);
	}
	
	public void viewByFloor(String floor) {
		
		int idFl;
		// "s" maps to slot 0 and a number n maps to n+1, so "0" gives 1 and "6" gives 7. Higher
		// floors hide every layer. Non-numeric input throws NumberFormatException.
		if (floor.equals("s"))
			idFl = 0;
		else
			idFl = Integer.parseInt(floor)+1;

		viewByFloor(idFl,idSesionsLayersByFloor);
		viewByFloor(idFl,idWorkshopsLayersByFloor);
		viewByFloor(idFl,idJuntasLayersByFloor);
		viewByFloor(idFl,idActosLayersByFloor);
		viewByFloor(idFl,idOtrosLayersByFloor);
	}
	

	/**
	 * Shows only the layer at index idFloor and hides the rest of the group. An out-of-range
	 * idFloor hides all of them.
	 */
	private void viewByFloor(int idFloor, int[] groupLayer){
	
		for (int i = 0; i < groupLayer.length; i++){

			int idLayer = groupLayer[i];
		
			if (i==idFloor){
				
				setVisibleLayer(idLayer, true);
			} else {
				
				setVisibleLayer(idLayer, false);
			}

		}
	}
}
