/*
 * Wraps one dynamic map service of point-of-interest sublayers and shows or hides them by display
 * name. namesLayers and idLayers are parallel arrays: a name is looked up by position to get the
 * sublayer id, that sublayer's visibility is changed, and the service layer is refreshed. Group
 * methods walk fixed position ranges of those arrays.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import com.esri.android.map.MapView;
import com.esri.android.map.ags.ArcGISDynamicMapServiceLayer;
import com.esri.android.map.ags.ArcGISLayerInfo;

public class InfoLayers {

	private String _URL_InfoLayers = "";
	
	/**
	 * Must keep the same length and order as idLayers, since searchIDLayer reads both with one
	 * index bounded by idLayers.length.
	 */
	public String [] namesLayers = {"InfoLayers", "All Mobility", "Bike Parking", "Transports", "Download Area", "Handicapped Parking",
	"All Facilities", "Restoration", "Laboratories and Technology", "Information and Advice",
			"Business", "Sports", "Culture, Health and Wellness", "ContainersGroup", "Containers"};
	
	//IDENTIFICADORES ESTATICOS DE LAS CAPAS
	public int [] idLayers = {0, 1, 2, 5, 8, 11, 15, 16, 20, 24, 28, 32, 36, 40, 41};
	
	ArcGISDynamicMapServiceLayer _infoLayers;
	
	public InfoLayers(String urlInfoLayers){
		_URL_InfoLayers = urlInfoLayers;
		_infoLayers = new ArcGISDynamicMapServiceLayer(_URL_InfoLayers);
	}
	
	public void addToMap(MapView map){
		map.addLayer(_infoLayers);
	}
	
	public ArcGISDynamicMapServiceLayer getInfoLayers(){
		return _infoLayers;
	}

	public void setVisibleLayer(String layerName, boolean visible){

		ArcGISLayerInfo[] dynamInfoLayers = _infoLayers.getAllLayers();
		int id = searchIDLayer(layerName);
		
		// An unknown name yields -1, so nothing changes, but the layer is still refreshed.
		if (id!= -1)
			dynamInfoLayers[id].setVisible(visible);
		
		_infoLayers.refresh();
	}
	
	/**
	 * Scans every entry, so with duplicate names the last match wins; for example "Transports"
	 * sits at position 3 and returns sublayer id 5.
	 */
	private int searchIDLayer(String name){
		int id = -1;
		for (int i=0; i<idLayers.length; i++)
		{
			if (namesLayers[i].contentEquals(name))
				id = idLayers[i];
		}
		return id;
	}
	

	public boolean isVisibleAnyFacilityLayer(){
		boolean isVisible = false;
		
		ArcGISLayerInfo[] dynamInfoLayers = _infoLayers.getAllLayers();
		
		if (dynamInfoLayers != null)
		{
			// Positions 7 to 12 (length 15 minus 2), from "Restoration" to "Culture, Health and
			// Wellness".
			for(int i=7; i<idLayers.length-2; i++){
				
				if (dynamInfoLayers[i] != null)
				{
					if(dynamInfoLayers[idLayers[i]].isVisible())
						isVisible=true;
				}
			}
			
		}
		
		return isVisible;
	}
	
	public boolean isVisibleAnyMobilityLayer(){
		boolean isVisible = false;
		
		ArcGISLayerInfo[] dynamInfoLayers = _infoLayers.getAllLayers();

		// Positions 2 to 5 map to sublayer ids 2, 5, 8 and 11.
		for(int i=2; i<6; i++){
			if(dynamInfoLayers[idLayers[i]].isVisible())
				isVisible = true;
		}
		
		return isVisible;
	}
	
	public boolean isVisibleLayer(String nameLayer){
		boolean visible = false;
		
		ArcGISLayerInfo[] dynamInfoLayers = _infoLayers.getAllLayers();
		
		int id = searchIDLayer(nameLayer);
		if (id!=-1)
			visible = dynamInfoLayers[id].isVisible();
		
		return visible;
	}
	
	public void setVisibleAllFacilities(boolean visible){
		for(int i=7; i<idLayers.length-2; i++){
				setVisibleLayer(namesLayers[i], visible);
		}
	}
	
	public void setVisibleAllMobility(boolean visible){
		for(int i=2; i<6; i++){
			setVisibleLayer(namesLayers[i], visible);
		}
	}
	
	public void setVisibleGeneral(boolean visible){
		setVisibleLayer("InfoLayers", visible);
	}
	
}
