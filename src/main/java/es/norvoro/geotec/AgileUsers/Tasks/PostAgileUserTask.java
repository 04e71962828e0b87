/*
 * Sends an AgileUser's full state to the server's update endpoint as a JSON POST in the
 * background, returning nothing. The URL is the base path, then the user's id, then /update. The
 * body is the GSONUtil serialization of the whole object. The response code is only logged and
 * every failure is caught and logged, so callers get no signal of success.
 */
package es.norvoro.geotec.AgileUsers.Tasks;

import android.os.AsyncTask;
import android.util.Log;

import es.norvoro.geotec.smartuji.agile.users.AgileUser;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import utils.GSONUtil;

public class PostAgileUserTask extends AsyncTask<Void,Void, Void>{
	
	String _url="http://server.example:8080/AgileUsersServer/user/";
	AgileUser agileUser;
	int optionSelected;
	private static final String UPDATE_PATH = "/update";

	public PostAgileUserTask(AgileUser conferenceUser) {
		this.agileUser=conferenceUser;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			URL url=new URL(_url+agileUser.getUserId() + UPDATE_PATH);
			Log.d("url",url.toString());
			
			HttpURLConnection MyConnection= (HttpURLConnection) url.openConnection();
			MyConnection.setRequestMethod("POST");
			MyConnection.setDoOutput(true);
        
			MyConnection.setRequestProperty("Content-Type", "application/json");
            OutputStream os = MyConnection.getOutputStream();
            os.write(GSONUtil.toJson(agileUser).getBytes());
            Log.d("postGuardadp",GSONUtil.toJson(agileUser));
            os.flush();
            os.close();

            // getResponseCode waits for the server's reply after the body is written; the status
            // goes only to the log.
            Log.d("url",Integer.toString(MyConnection.getResponseCode()));

            MyConnection.disconnect();
            
		} catch (Exception e) {
			Log.d("post", "peto");
            Log.e("post json", e.toString());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void res) {
		
	}
	

}
