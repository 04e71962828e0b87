/*
 * Uploads a user's list of history entries to the smart-users server as a JSON POST in the
 * background. The first execute argument is a path suffix appended right after the user id. The
 * body is an object whose entries array holds one object per HistoryEntry, with its description, x
 * and y, floor, type and route flag. The response code is only logged and errors are caught, so
 * nothing reports back to the caller.
 */
package es.norvoro.geotec.SmartUsers.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import es.norvoro.geotec.SmartUsers.HistoryEntry;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PostSmartUserTask extends AsyncTask<String,Void, Void>{
	
	String _url="http://server.example:8081/SmartUsers/user/";
	List<HistoryEntry> sh;
	String idUser;
	public PostSmartUserTask(List<HistoryEntry> sh, String idUser) {
		this.sh=sh;
		this.idUser=idUser;
	}
	
	@Override
	protected Void doInBackground(String... params) {
		try {
			// params[0] must be supplied; executing with no arguments throws here, the catch
			// swallows the exception, and nothing is sent.
			URL url=new URL(_url+idUser+params[0]);
			Log.d("url",url.toString());
			
			HttpURLConnection MyConnection= (HttpURLConnection) url.openConnection();
			MyConnection.setRequestMethod("POST");
			
			MyConnection.setDoOutput(true);
        
			MyConnection.setRequestProperty("Content-Type", "application/json");
            OutputStream os = MyConnection.getOutputStream();
            JsonArray entries = new JsonArray();
            // The field names sent to the server are set here, not taken from HistoryEntry's own
            // fields; an empty list posts an object with an empty entries array.
            for(HistoryEntry e:sh){
            	JsonObject entry = new JsonObject();
            	entry.add("descrip", new JsonPrimitive(e.getDescrip()));
            	entry.add("x", new JsonPrimitive(e.getX()));
            	entry.add("y", new JsonPrimitive(e.getY()));
            	entry.add("floor", new JsonPrimitive(e.getFloor()));
            	entry.add("type", new JsonPrimitive(e.getType()));
            	entry.add("route", new JsonPrimitive(e.isRoute()));
            	entries.add(entry);
            }
            JsonObject info=new JsonObject();
            info.add("entries", entries);
            Log.d("json", info.toString());
            os.write(info.toString().getBytes());
            os.flush();
            os.close();

            Log.d("url",Integer.toString(MyConnection.getResponseCode()));

            MyConnection.disconnect();

            
		} catch (Exception e) {
			Log.d("JSON", "peto");
            Log.e("JSON", e.toString());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void res) {
		
	}
	

}
