/*
 * Runs one GET request to the locations service off the main thread and turns the JSON array it
 * returns into a list of people. A blocking progress dialog is stored on the activity before the
 * request and dismissed afterwards, so the two share that field. The result is then passed to
 * setPersonsResult: a list, which may be empty, on success, or null when the request fails.
 */
package es.norvoro.geotec.smartuji.finder.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import es.norvoro.geotec.smartuji.CartographicNavigation.ActivityLibrarySmartUJI;
import es.norvoro.geotec.smartuji.R;
import es.norvoro.geotec.smartuji.finder.Person;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks the locations service for the people that match a search (the URL names the field and the
 * text) in a background thread. The service answers a JSON array of people.
 */
public class OfficesTask extends AsyncTask<String, Object, List<Person>> {

    private final ActivityLibrarySmartUJI pFormActivity;

    public OfficesTask(ActivityLibrarySmartUJI pFormActivity) {
        this.pFormActivity = pFormActivity;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is stored on the activity's field so that onPostExecute can dismiss it.
        // Because it cannot be cancelled, it blocks the screen until the task ends.
        pFormActivity.progressDialog = new ProgressDialog(pFormActivity, R.style.myDialogStyle);
        pFormActivity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pFormActivity.progressDialog.setTitle("Loading...");
        pFormActivity.progressDialog.setMessage("Loading the results, please wait...");
        pFormActivity.progressDialog.setCancelable(false);
        pFormActivity.progressDialog.show();
    }

    /**
     * Returns the people found, or null when the service cannot be reached or answers an error.
     */
    @Override
    protected List<Person> doInBackground(String... urls) {
        try {
            // Only the first URL given is used.
            HttpURLConnection con = (HttpURLConnection) new URL(urls[0]).openConnection();
            con.setRequestMethod("GET");
            // Any status other than 200 returns null, which the activity shows as the server being
            // unreachable.
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                con.disconnect();
                return null;
            }
            StringBuilder sb = new StringBuilder();
            // The body is read as UTF-8, and its lines are joined without line breaks.
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            br.close();
            con.disconnect();
            // An empty body makes Gson return null. The next line turns that into an empty list,
            // so an empty body counts as no results rather than as a failure.
            Person[] people = new Gson().fromJson(sb.toString(), Person[].class);
            return people == null ? new ArrayList<Person>() : new ArrayList<Person>(Arrays.asList(people));
        } catch (Exception e) {
            Log.e("OfficesTask", String.valueOf(e.getMessage()));
            return null;
        }
    }

    @Override
    protected void onPostExecute(List<Person> result) {
        // The results are handed over first, and only then is the progress dialog closed.
        pFormActivity.setPersonsResult(result);
        pFormActivity.progressDialog.dismiss();
    }
}
