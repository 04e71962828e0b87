/*
 * Fetches one agile user from the users server off the UI thread and hands it to the library
 * activity. doInBackground appends the id to the base path and issues a GET. On HTTP 200 it reads
 * the whole body and maps it to an AgileUser with GSONUtil. Any other status or any exception
 * leaves the result null. onPostExecute, which AsyncTask runs on the UI thread, then passes the
 * user to setConferenceUser or shows the connection-failure toast.
 */
package es.norvoro.geotec.AgileUsers.Tasks;

import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import es.norvoro.geotec.smartuji.CartographicNavigation.ActivityLibrarySmartUJI;
import es.norvoro.geotec.smartuji.R;
import es.norvoro.geotec.smartuji.agile.users.AgileUser;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import utils.GSONUtil;

public class GetAgileUserTask extends AsyncTask<Void,Void, AgileUser>{

	/**
	 * The user id is appended directly to this base path, so the path must keep its trailing
	 * slash.
	 */
	String _url="http://server.example:8080/AgileUsersServer/user/";
	String idUser;
	ActivityLibrarySmartUJI activity;

	public GetAgileUserTask(String user, ActivityLibrarySmartUJI activity) {
		this.idUser=user;
		this.activity=activity;
	}
	
	
	@Override
	protected AgileUser doInBackground(Void... params) {
		Log.d("getTask","doInBackground get Task");
		AgileUser agileUser=null;
		try {
			URL url=new URL(_url+idUser);
			Log.d("url",url.toString());	
			HttpURLConnection MyConnection= (HttpURLConnection) url.openConnection();
			MyConnection.setRequestMethod("GET");
			// The first getResponseCode call sends the request and waits for the reply; the second
			// call in the test below returns the stored code.
			Log.d("url",Integer.toString(MyConnection.getResponseCode()));	
			if (MyConnection.getResponseCode() == HttpURLConnection.HTTP_OK){
	                                                              
	           InputStream in = MyConnection.getInputStream();
	           InputStreamReader is = new InputStreamReader(in);				                    
	           StringBuilder sb=new StringBuilder();
	           BufferedReader br = new BufferedReader(is);
	           String read = br.readLine();
		
		   // readLine drops line terminators, so the body is rebuilt as a single line, which
		   // leaves the JSON content unchanged.
		   while(read != null) {
		     sb.append(read);
		     read =br.readLine();
		   }
		   MyConnection.disconnect();
		   String strJson=sb.toString();
		   Log.d("getTask",strJson);
           agileUser=GSONUtil.fromJSON(AgileUser.class, strJson);
		}
		} catch (Exception e) {
			Log.d("getTask", "petó");
		}
		
		return agileUser;
	}

	@Override
	protected void onPostExecute(AgileUser res) {
		Log.d("getTask","finish");
		// A null result covers both a non-200 status and a failed request or parse.
		if(res!=null){
			activity.setConferenceUser(res);
		}else Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.failConectSmartUs), Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
	
}
