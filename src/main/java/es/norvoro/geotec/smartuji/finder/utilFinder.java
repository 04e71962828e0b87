package es.norvoro.geotec.smartuji.finder;

import com.esri.core.tasks.ags.query.Query;

import es.norvoro.geotec.smartuji.CartographicNavigation.ActivityLibrarySmartUJI;
import es.norvoro.geotec.smartuji.finder.tasks.OfficesTask;
import es.norvoro.geotec.smartuji.finder.tasks.SpacesTask;

public class utilFinder {

	public void makeQuery(ActivityLibrarySmartUJI activityLibrarySmartUJI, int option, String text) {
		// Spaces are looked up in the map layer. Every other option goes to the locations web
		// service.
		if (option == ActivityLibrarySmartUJI.FINDER_SPACES) {

			Query qInterior = new Query();
			// Single quotes are doubled so the search text stays inside the LIKE literal
			qInterior.setWhere("SPACEID LIKE '%" + String.valueOf(text).replace("'", "''") + "%'");
			qInterior.setReturnGeometry(true);
			String[] outPut = { "SPACEID", "BUILDING", "FLOOR", "SPACETYPE",
					"FLOORAREA" };
			qInterior.setOutFields(outPut);
			new SpacesTask(activityLibrarySmartUJI).execute(qInterior);
		} else {
			new OfficesTask(activityLibrarySmartUJI)
					.execute(buildURL(option, text));

		}

	}
	
	/**
	 *   Builds the locations service URL for the selected search option (private)
	 * 
	 * */
	private String buildURL(int option, String input) {
		String url = "http://locations.example/Locations/";

		// Options 1 to 5 pick the resource path, and any other value falls back to offices.
		// Example: option 3 with "96 472" gives ".../Locations/telephones/96%20472".
		switch (option) {

		case 1:

			url += "offices/" + input;
			break;
		case 2:

			url += "people/" + input;

			break;
		case 3:

			url += "telephones/" + input;
			break;

		case 4:

			url += "titles/" + input;

			break;
		case 5:

			url += "mails/" + input;
			break;

		default:
			url += "offices/" + input;

		}

		// Only spaces are escaped. Other characters pass through as typed.
		url = url.replaceAll(" ", "%20");
		return url;

	}

	

}
