package es.norvoro.geotec.smartuji.finder.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.esri.core.map.FeatureSet;
import com.esri.core.tasks.ags.query.Query;
import com.esri.core.tasks.ags.query.QueryTask;

import es.norvoro.geotec.smartuji.CartographicNavigation.ActivityLibrarySmartUJI;
import es.norvoro.geotec.smartuji.R;

/**
 * Class that queries the Spaces layer of its target map service in a background thread.
 */
public class SpacesTask extends AsyncTask<Query, Object, FeatureSet> {
    /**
     * Activity that receives the results
     */
    private final ActivityLibrarySmartUJI pFormActivity;

    /**
     * Create a new SpacesTask attached to the given activity
     *
     * @param pFormActivity Activity that shows the progress dialog and receives the results
     */
    public SpacesTask(ActivityLibrarySmartUJI pFormActivity) {
        // The activity is held for the whole task, and onPreExecute and onPostExecute both read
        // and write its progressDialog field.
        this.pFormActivity = pFormActivity;
    }

    @Override
    protected void onPreExecute() {
        // Show a progress dialog centered
        pFormActivity.progressDialog = new ProgressDialog(pFormActivity, R.style.myDialogStyle);
        // A spinner ignores the max and progress values set below, so the dialog shows no
        // percentage.
        pFormActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pFormActivity.progressDialog.setTitle("Loading...");
        pFormActivity.progressDialog.setMessage("Loading the results, please wait...");
        // The user cannot dismiss the dialog, so it stays up until onPostExecute dismisses it.
        pFormActivity.progressDialog.setCancelable(false);
        pFormActivity.progressDialog.setIndeterminate(false);
        pFormActivity.progressDialog.setMax(100);
        pFormActivity.progressDialog.setProgress(0);
        pFormActivity.progressDialog.show();
    }

    /**
     * Send the query to the Spaces layer on the background thread.
     */
    @Override
    protected FeatureSet doInBackground(Query... q) {
        // Each run builds a new QueryTask against layer 1 of the map service, whatever query is
        // passed.
        QueryTask qTask = new QueryTask("http://gis.example:6080/arcgis/rest/services/Campus/BuildingInterior/MapServer/1");

        com.esri.core.map.FeatureSet fs = null;
        try {
            // Only the first query is sent; any further queries passed to execute are ignored.
            fs = qTask.execute(q[0]);
        } catch (Exception e) {
            // On any failure fs stays null, so onPostExecute hands null to the activity.
            System.out.println(e.getMessage());
        }
        return fs;
    }

    /**
     * Updates the app with the results retrieved from QueryTask.
     */
    @Override
    protected void onPostExecute(FeatureSet result) {

        super.onPostExecute(result);

        // The result is delivered before the dialog is dismissed, so the activity gets it while
        // the dialog is still shown.
        pFormActivity.setResult(result);

        // Dismiss the progress dialog
        pFormActivity.progressDialog.dismiss();

    }
}
