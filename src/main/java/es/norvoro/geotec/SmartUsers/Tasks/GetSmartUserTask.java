/*
 * Fetches a smart user's raw JSON from the smart-users server in the background and passes it to
 * the library activity. On HTTP 200 the body is read into one string and parsed into a JsonObject
 * with Gson's JsonParser, returned from inside the try. A non-200 status, a root that is not an
 * object, or any I/O error ends in null. onPostExecute forwards a non-null object to setSmartUser
 * and otherwise shows the failure toast.
 */
package es.norvoro.geotec.SmartUsers.Tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import es.norvoro.geotec.smartuji.CartographicNavigation.ActivityLibrarySmartUJI;
import es.norvoro.geotec.smartuji.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetSmartUserTask extends AsyncTask<Void,Void, JsonObject>{

	String _url="http://server.example:8081/SmartUsers/user/";
	String idUser;
	ActivityLibrarySmartUJI activity;

	public GetSmartUserTask(String user, ActivityLibrarySmartUJI activity) {
		this.idUser=user;
		this.activity=activity;
	}
	
	
	@Override
	protected JsonObject doInBackground(Void... params) {
		try {
			URL url=new URL(_url+idUser);
			Log.d("url",url.toString());	
			HttpURLConnection MyConnection= (HttpURLConnection) url.openConnection();
			MyConnection.setRequestMethod("GET");
			Log.d("url",Integer.toString(MyConnection.getResponseCode()));	
			if (MyConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
	                                                              
	           InputStream in = MyConnection.getInputStream();
	           InputStreamReader is = new InputStreamReader(in);				                    
	           StringBuilder sb=new StringBuilder();
	           BufferedReader br = new BufferedReader(is);
	           String read = br.readLine();
		
		   while(read != null) {
		     sb.append(read);
		     read =br.readLine();
		   }
		   MyConnection.disconnect();
		   String strJson=sb.toString();
           JsonParser parser = new JsonParser();
           // An array or primitive at the root makes this cast throw, and the catch below turns
           // that into a null result.
           return (JsonObject) parser.parse(strJson);
		}
		} catch (Exception e) {
			Log.d("JSON", "peto");
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(JsonObject res) {
		
		if(res!=null){
			activity.setSmartUser(res);
		}else Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.failConectSmartUs), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
}
