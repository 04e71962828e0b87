/*
 * Robolectric tests of the Selection screen. It is started with a list extra of JSON strings and
 * shows each entry's Description, followed by a final None row. A row click finishes with
 * RESULT_OK and puts the chosen entry, unchanged, in the response extra.
 */
package com.galvobex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import es.norvoro.geotec.smartuji.R;

@RunWith(RobolectricTestRunner.class)
public class SelectionTest {

	private static final String OFFICE = "{\"Description\":\"Office TD1201\"}";

	/**
	 * Two entries give three rows: the two descriptions at 0 and 1, and None at 2.
	 */
	private Selection start() {
		Intent intent = new Intent().putExtra("list", new String[] { OFFICE, "{\"Description\":\"Lab TI1101\"}" });
		return Robolectric.buildActivity(Selection.class, intent).setup().get();
	}

	@Test
	public void listsTheDescriptionsAndNoneAndReturnsTheChosenItem() {
		Selection activity = start();
		ListView list = (ListView) activity.findViewById(R.id.selection);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Office TD1201", list.getAdapter().getItem(0));
		assertEquals("None", list.getAdapter().getItem(2));

		// A null view is enough for performItemClick to run the item click listener; the result is
		// the full JSON string, not the description shown.
		list.performItemClick(null, 0, 0);
		ShadowActivity shadow = Shadows.shadowOf(activity);
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		assertEquals(OFFICE, shadow.getResultIntent().getStringExtra("response"));
	}

	@Test
	public void theNoneRowReturnsTheNoneText() {
		Selection activity = start();
		ListView list = (ListView) activity.findViewById(R.id.selection);
		// Position 2 is the None row, and its response is the text None rather than a JSON entry.
		list.performItemClick(null, 2, 2);
		assertEquals("None", Shadows.shadowOf(activity).getResultIntent().getStringExtra("response"));
	}

	@Test
	public void anEntryWithoutADescriptionIsListedAsGiven() {
		// The first entry is JSON with no Description key and the second is not JSON at all; both
		// rows show the raw string.
		Intent intent = new Intent().putExtra("list", new String[] { "{\"Name\":\"Lab\"}", "Lab TI1102" });
		ListView list = (ListView) Robolectric.buildActivity(Selection.class, intent).setup().get().findViewById(R.id.selection);
		// getView is called directly and its result is cast to TextView, so each row's view must
		// itself be a TextView.
		assertEquals("{\"Name\":\"Lab\"}", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
		assertEquals("Lab TI1102", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
	}
}
