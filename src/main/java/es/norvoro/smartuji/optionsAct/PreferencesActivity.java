/*
 * Shows a settings screen with no title bar. Each of its two buttons sets its own result code and
 * finishes, and the caller acts on that code when the result comes back. The close button only
 * finishes.
 */
package es.norvoro.smartuji.optionsAct;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;

import es.norvoro.smartuji.base.R;

/**
 * Drawer option, started for a result. Clearing the history returns 510 (the map screen empties
 * favourites and recents), revoking the access returns 300 (the map screen clears the user's
 * data and finishes), and the close button returns nothing.
 */
public class PreferencesActivity extends Activity {

	/**
	 * The codes are distinct from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can tell
	 * an action apart from a plain close.
	 */
	public static final int RESULT_CLEARHIST = 510;
	public static final int RESULT_REVOKE = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.preferences_activity);

		Button clearHist = (Button) findViewById(R.id.btn_clearHist);
		clearHist.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// setResult has to come before finish, because the result is handed back as the
				// activity finishes.
				setResult(RESULT_CLEARHIST);
				finish();
			}
		});

		Button revoke = (Button) findViewById(R.id.btn_revoke);
		revoke.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_REVOKE);
				finish();
			}
		});

		ImageButton close = (ImageButton) findViewById(R.id.closePreferences);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// No setResult here, so the caller receives RESULT_CANCELED.
				finish();
			}
		});
	}
}
