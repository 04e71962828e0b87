/*
 * Shows help_activity with no title bar and finishes when closeHelp is pressed, returning to
 * whatever screen started it.
 */
package es.norvoro.smartuji.optionsAct;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;

import es.norvoro.smartuji.base.R;

/**
 * Drawer option: shows the help for each part of the map screen; the close button returns to the map.
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_activity);

		ImageButton close = (ImageButton) findViewById(R.id.closeHelp);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish without setResult, so a caller waiting for a result gets RESULT_CANCELED.
				finish();
			}
		});
	}
}
