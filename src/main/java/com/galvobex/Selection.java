/*
 * Shows a tappable list built from the "list" string-array extra and hands the chosen entry back
 * to the caller as the "response" extra. Each entry is parsed as JSON and shown by its
 * "Description" field; if parsing fails, the raw string is shown. One extra row holding the None
 * string is appended at the end.
 */
package com.galvobex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import es.norvoro.geotec.smartuji.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Selection extends Activity {
	private ListView vSelection;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selection);

		vSelection = (ListView) findViewById(R.id.selection);

		Bundle extras = getIntent().getExtras();
		final String[] json = extras.getStringArray("list");
		// One slot longer than the input so the last index can hold the None row; with three
		// inputs, indexes 0 to 2 hold descriptions and index 3 holds None.
		final String[] descripcion = new String[json.length + 1];

		for (int i = 0; i < json.length; i++) {
			try {
				JSONObject jsonobject = new JSONObject(json[i]);
				descripcion[i] = jsonobject.getString("Description");
			} catch (JSONException e) {
				e.printStackTrace();
				descripcion[i] = json[i];
			}
		}

		descripcion[json.length] = getString(R.string.None);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, descripcion);
		vSelection.setAdapter(adapter);

		vSelection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent i = new Intent();

				// Rows below json.length map one-to-one onto the input, so the full JSON string is
				// returned rather than its description; only the appended last row returns the
				// None text.
				if (position < json.length){
					i.putExtra("response", json[position].toString());
				}
				else{
					i.putExtra("response", getString(R.string.None));
				}
				
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}
}
