/*
 * A button bar that passes its construction straight to BarOfButtons, with zoom helpers that
 * forward to the given Mapa's zoomIn and zoomOut.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import android.app.Activity;
import android.view.View;

import es.norvoro.geotec.smartuji.gui.BarOfButtons;

public class ZoomControler extends BarOfButtons {

	public ZoomControler(Activity act,Mapa map,int[] idButtons,View.OnClickListener[] action){
		
		super(act,map,idButtons,action);
	}
	public void zoomIn(Mapa map){
		map.zoomIn();
	}
	public void zoomOut(Mapa map){
		map.zoomOut();
	}
	
}
