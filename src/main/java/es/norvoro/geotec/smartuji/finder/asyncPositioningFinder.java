/*
 * Finds an office on the interior map and shows it. getPositionFromOffice builds an ArcGIS query
 * that matches SPACEID against the office text. An AsyncTask runs the query off the UI thread
 * against a map service layer. On the UI thread, the first returned feature's polygon envelope is
 * used to zoom the activity's map and set its floor, and its centre point, attributes and the
 * person are passed to the activity. setActivity and setPerson must be called first, because
 * onPostExecute dereferences both fields.
 */
package es.norvoro.geotec.smartuji.finder;

import android.os.AsyncTask;
import android.util.Log;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.geometry.Polygon;
import com.esri.core.map.FeatureSet;
import com.esri.core.map.Graphic;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

import es.norvoro.geotec.smartuji.CartographicNavigation.ActivityLibrarySmartUJI;
import es.norvoro.geotec.smartuji.CartographicNavigation.Mapa;

import java.util.Map;

public class asyncPositioningFinder {

	int floor;
	Mapa map;
	Person per;
	ActivityLibrarySmartUJI activity;
	String office;

	public void setMap(Mapa map) {
		this.map = map;
	}

	public void setActivity(ActivityLibrarySmartUJI act) {
		this.activity = act;
	}

	public void setPerson(Person p) {
		this.per = p;
	}
	
	/**
	 * Wildcards on both sides make this a substring match, so "TI1" also matches "TI1101"; only
	 * the first feature returned is used.
	 */
	public void getPositionFromOffice(String office) {
		Query qOffice = new Query();
		// Single quotes are doubled so the office text stays inside the LIKE literal
		qOffice.setWhere("SPACEID LIKE '%" + String.valueOf(office).replace("'", "''") + "%'");
		qOffice.setReturnGeometry(true);
		// These are the attributes onPostExecute reads back from the first feature.
		String[] outPut = { "FLOOR", "SPACEID", "BUILDING", "SPACETYPE" };
		qOffice.setOutFields(outPut);
		AsyncPositionFromOfficeId asyncQuery = new AsyncPositionFromOfficeId();
		asyncQuery.execute(qOffice);
	}
	

	/**
	 * 
	 * Query in AsyncTask (using Query Task)
	 * 
	 */
	private class AsyncPositionFromOfficeId extends
			AsyncTask<Query, Void, FeatureSet> {

		/**
		 * Any failure from the service is printed and null is returned, which onPostExecute
		 * handles as no result.
		 */
		@Override
		protected FeatureSet doInBackground(Query... q) {

			FeatureSet fs = null;
			QueryTask qTask = new QueryTask(
					"http://gis-server.example:6080/arcgis/rest/services/SmartCampus/UJIBuildingInterior/MapServer/1");
			try {
				fs = qTask.execute(q[0]);
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
			return fs;

		}

		@Override
		protected void onPostExecute(FeatureSet result) {

			// A null feature set, a null graphics array and an empty array each log the same
			// message. A null first graphic logs nothing.
			if (result != null) {

				Graphic[] grs = result.getGraphics();
				if (grs != null) {
					if (grs.length > 0) {
						if (grs[0] != null) {

							Envelope env = new Envelope();
							// The cast requires polygon geometry. The envelope's centre gives the
							// point handed to the activity.
							Polygon p = (Polygon) grs[0].getGeometry();
							p.queryEnvelope(env);
							Point pt = env.getCenter();
							String sfloor = (String) grs[0]
									.getAttributeValue("FLOOR");
							// FLOOR comes back as text, and parseInt needs it to be a plain
							// integer string.
							int floor = Integer.parseInt(sfloor);
							activity.map.zoomTo(env);
							activity.map.setCurrentFloor(floor);
							activity.preparePersonInfo(pt,per);

							Map<String, Object> prsn = grs[0].getAttributes();
							// The order is SPACEID, BUILDING, SPACETYPE, FLOOR, with the fifth
							// slot left null.
							String[] strInterior = { (String) prsn
									.get("SPACEID"), (String) prsn.get("BUILDING"),
									(String) prsn.get("SPACETYPE"),
									(String) prsn.get("FLOOR"), null };
							activity.setPersonInfo(strInterior,pt,per);
						}
					} else {
						Log.e("Interseccion :", "NO");
					}
				} else {
					Log.e("Interseccion :", "NO");
				}
			} else {
				Log.e("Interseccion :", "NO");
			}
		}
	}

}
