/*
 * Wraps a RelativeLayout, held from construction and replaceable through setLayout, and shows or
 * hides it; the overloads taking a layout act on that argument and leave the held one untouched.
 */
package es.norvoro.geotec.smartuji.gui;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

public class calcRouteDialog {

    Activity act;

    RelativeLayout layout;

    public calcRouteDialog(RelativeLayout rel_route, Activity act) {
        this.layout = rel_route;
        this.act = act;
    }


    public void setVisibleProgBarLayout(RelativeLayout rel) {
        rel.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the hidden view's space in the layout, so neighbouring views do not move.
     */
    public void setNotVisibleProgBarLayout(RelativeLayout rel) {
        rel.setVisibility(View.INVISIBLE);
    }

    public void setVisibleProgBarLayout() {
        layout.setVisibility(View.VISIBLE);
    }

    public void setNotVisibleProgBarLayout() {
        layout.setVisibility(View.INVISIBLE);
    }

    public RelativeLayout getLayout() {
        return layout;
    }

    public void setLayout(RelativeLayout layout) {
        this.layout = layout;
    }
}
