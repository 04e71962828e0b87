package es.norvoro.geotec.smartuji.gui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;

import es.norvoro.geotec.smartuji.CartographicNavigation.Mapa;

/**
 * Class which loads the action bar
 */
public class BarOfButtons {

    /**
     * Array of all the id buttons
     */
    private int[] _ids;
    /**
     * Array of all the buttons
     */
    public ImageButton[] _buttons;
    /**
     * Enable Button Bar
     */
    private boolean _enable;
    /**
     * Variable which contains the selected button
     */
    private int _selected;

    /**
     * Variable that contains the Mapa object
     */
    protected Mapa map;
    /**
     * Variable that contains the activity
     */
    public Activity act;

    /**
     * ids and ocLis must line up by position, and ocLis needs at least as many entries as ids. The
     * button array is sized by ocLis but filled by ids.
     */
    public BarOfButtons(Activity activity, Mapa mp, int[] ids, View.OnClickListener[] ocLis) {

        map = mp;
        _buttons = new ImageButton[ocLis.length];
        act = activity;
        _ids = ids;

        for (int i = 0; i < _ids.length; i++) {
            // Every id must name an ImageButton in the activity's current layout, or the cast or
            // setOnClickListener fails.
            _buttons[i] = (ImageButton) act.findViewById(_ids[i]);
            _buttons[i].setOnClickListener(ocLis[i]);
        }
        _enable = true;

    }

    /**
     * Method that return the selected button
     *
     * @return The selected button
     */
    protected int getPosSelected() {
        return _selected;
    }

    /**
     * Method that change the button's color
     *
     * @param i Floor of the button at position i + 1
     */
    public void selectButton(int i) {
        // The previously selected button is cleared before the new one is marked.
        _buttons[getPosSelected()].setSelected(false);
        _buttons[getPosSelected()].setBackgroundColor(Color.TRANSPARENT);

        // The stored index is one past the argument, so selectButton(0) highlights _buttons[1].
        _selected = i + 1;

        _buttons[getPosSelected()].setSelected(true);
        _buttons[getPosSelected()].setBackgroundColor(Color.GRAY);

    }

    /**
     * Method to enable all the action bar's buttons
     */

    public void enableBar() {
        // The flag skips the loop when the bar is already enabled. The flag is set either way.
        if (!_enable) {
            for (int i = 0; i < _buttons.length; i++) {
                _buttons[i].setEnabled(true);
            }
        }
        _enable = true;
    }

    /**
     * Method to disable all the action bar's buttons
     */
    public void disableBar() {
        // The loop runs only on a change from enabled to disabled.
        if (_enable) {
            for (int i = 0; i < _buttons.length; i++) {
                _buttons[i].setEnabled(false);
            }
        }
        _enable = false;
    }

}
