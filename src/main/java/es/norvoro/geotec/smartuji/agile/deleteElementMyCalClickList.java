package es.norvoro.geotec.smartuji.agile;

import android.view.View;

/*
 * Listener vacio; el borrado lo hace la clase interna de MyCalendarActivity.
 */

public class deleteElementMyCalClickList implements View.OnClickListener {

	/**
	 * Does nothing. MyCalendarActivity creates its own inner class of the same name instead.
	 */
	@Override
	public void onClick(View v) {
	}
}
