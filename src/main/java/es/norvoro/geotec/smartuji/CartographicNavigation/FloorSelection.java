package es.norvoro.geotec.smartuji.CartographicNavigation;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import es.norvoro.geotec.smartuji.gui.BarOfButtons;

/**
 * Button j stands for floor j-1. The route highlight is redrawn over the plain colours whenever
 * buttons are cleaned.
 */
public class FloorSelection extends BarOfButtons {

	private Drawable drw;
	private Drawable drTrns;
	private Mapa _mapa;

	private int numPaths = 0;
	private int[] arrayFloors = new int[200];

	public FloorSelection(Activity focus, Mapa map, int[] identifiers,
			View.OnClickListener[] listeners, Drawable dr, Drawable drTrns) {
		super(focus, map, identifiers, listeners);
		_mapa = map;
		drw = dr;
		this.drTrns = drTrns;
		selectButton(0);
	}

	/**
	 * Establece el total de caminos dibujados anteriormente
	 * 
	 * @param numPaths
	 */
	public void setNumPaths(int numPaths) {
		this.numPaths = numPaths;
	}

	/**
	 * Establece los pisos correspondientes al último camino dibujado
	 * 
	 * @param arrayFloors
	 */
	public void setArrayFloors(int[] arrayFloors) {
		this.arrayFloors = arrayFloors;
	}

	/**
	 * Metodo para seleccionar un piso
	 * 
	 * @param floor
	 */
	public void selectFloor(Mapa map, int floor) {
		// The button is selected before the redraw, so getPosSelected() already points at the new
		// floor when colours are chosen.
		selectButton(floor);
		map.viewFloor(String.valueOf(floor));
		if (map.isRouteCalculated())
			drawBtnRoute(arrayFloors, numPaths);
		if (map.isIPSActivated())
			drawBtnIPS(map.getUserFloor());
	}

	public void drawBtnIPS(int floor) {

		clearBtnIPS();
		// El botón 0 corresponde al piso -1
		_buttons[floor + 1].setImageDrawable(drw);

	}

	public void clearBtnIPS() {
		// The route highlight is redrawn after cleaning, so moving the position marker never wipes
		// the route.
		cleanBtns();
		if (numPaths != 0)
			drawBtnRoute(arrayFloors, numPaths);

	}

	/**
	 * Colorea los botones de los pisos por los que pasa la ruta
	 * 
	 * @param array
	 * @param numPaths
	 */
	public void drawBtnRoute(int[] array, int numPaths) {
		arrayFloors = array;
		this.numPaths = numPaths;
		// Only the first numPaths entries of array are read. When numPaths is 0, a null array is
		// never touched.
		for (int j = 0; j < _buttons.length; j++) {
			for (int i = 0; i < numPaths; i++) {
				if (arrayFloors[i] == (j - 1)) {
					_buttons[j].setImageDrawable(drTrns);
					if (j == getPosSelected())
						_buttons[j].setBackgroundColor(Color.rgb(98, 109, 253));
					else
						_buttons[j].setBackgroundColor(Color.rgb(203, 190,
								120));

					// One match is enough to colour a button, so the remaining paths are skipped.
					break;

				}
			}
		}
	}

	public void cleanBtns() {
		for (int j = 0; j < _buttons.length; j++) {
			_buttons[j].setImageDrawable(drTrns);
			if (j == getPosSelected())
				_buttons[j].setBackgroundColor(Color.GRAY); // background color
			else
				_buttons[j].setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void cleanBtnRoute() {
		numPaths = 0;
		// This is safe only because numPaths is 0, which stops the route-drawing methods from
		// reading the array.
		arrayFloors = null;
		cleanBtns();
	}
}
