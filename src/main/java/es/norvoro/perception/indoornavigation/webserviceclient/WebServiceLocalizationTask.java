package es.norvoro.perception.indoornavigation.webserviceclient;

import android.os.AsyncTask;
import android.util.Log;

import com.example.naivelocalizationapplication.CaptureMap;
import com.google.gson.Gson;

import es.norvoro.perception.indoornavigation.buildingpoint.BuildingPointExt;
import es.norvoro.perception.indoornavigation.wifireceivers.WifiReceiverLocalization;

import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Offers a client for the localization web service. This client is based on an asyncronous task
 */
public class WebServiceLocalizationTask extends AsyncTask<Void, Void, Void>
	{
		private BuildingPointExt estimatedPosition;
		private String urlString;
		private String jsonParameters;
		private CaptureMap mainContext;
		/**
		 * Starts at -4, so a value of -4 means doInBackground never set a status.
		 */
		private Integer resultStatus = -4; //1 ok data received, 0 no output, -1 cancelled, -2 connection error, -3 exception
		private WifiReceiverLocalization wifiReceiver;
		
		/**
		 * @return The result of the processing
		 */
		public Integer getResultStatus() {
			return resultStatus;
		}
		
		/**
		 * @param resultStatus the result of the processing
		 */
		public void setResultStatus(Integer resultStatus) {
			this.resultStatus = resultStatus;
		}

		/**
		 * Constructor of a WebServiceLocalizationTask object. It has a reference to the main context and uses an url to send the request to the web server. 
		 * Sends a json field to the server (currently a fingerprint).
		 * Once the task has been finished performs a call to a method to use the received data
		 * @param mainContext a reference to the main activity
		 * @param wifiReceiverLocalization object used to perform the localization request
		 * @param url a reference to the url to perform the request
		 * @param json the parameters sent to the server
		 * @param indexCapture current request identifier
		 */
		public WebServiceLocalizationTask(CaptureMap mainContext, WifiReceiverLocalization wifiReceiverLocalization, String url, String json, Integer indexCapture)
			{
				super();
				this.urlString = url;
				this.jsonParameters = json;
				this.mainContext = mainContext;
				// Placeholder position. It is only replaced when the server answers with exactly
				// one value.
				estimatedPosition = new BuildingPointExt(0.0,0.0, 0, -1);
				wifiReceiver = wifiReceiverLocalization;
			}
		
		@Override
		protected void onPreExecute()
			{
				
			}

		@Override
		protected Void doInBackground(Void... arguments)
			{
				try
					{
						// A plain socket connect to the server's IP and port with a 5000 ms
						// timeout. If the server is unreachable this throws, and the status
						// becomes -3 before any HTTP request is made.
						Socket sock = new Socket();
						sock.connect(new InetSocketAddress(mainContext.getIP(),
								mainContext.getPort()), 5000);
						sock.close();
						
						URL url = new URL(urlString);
						HttpURLConnection MyConnection = (HttpURLConnection) url.openConnection();
						MyConnection.setRequestMethod("POST");
						MyConnection.setDoOutput(true);
						
						OutputStreamWriter MyOutput = new OutputStreamWriter(MyConnection.getOutputStream());
						MyOutput.write(jsonParameters);
						MyOutput.flush();
						
						//If it successes....
						if (MyConnection.getResponseCode() == 200)
							{
								SAXParserFactory factory = SAXParserFactory.newInstance();
								// WebServiceHandler reads the local name "return": only a namespace-aware parser gives it.
								factory.setNamespaceAware(true);
								SAXParser parser = factory.newSAXParser();
								XMLReader reader = parser.getXMLReader();
								//Do not resolve external entities
								try
									{
										// Turns off external entity resolution while parsing the
										// server's reply. If the parser rejects these features,
										// parsing still goes on.
										reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
										reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
									}
								catch (Exception e)
									{
										Log.e("IndoorNavigation-Capture", "External entities could not be disabled");
									}
								WebServiceHandler handlerXML = new WebServiceHandler();
								reader.setContentHandler(handlerXML);	
								reader.parse(new InputSource(MyConnection.getInputStream()));
								
								//No output
								if (handlerXML.getList().size() != 1)
								{
									Log.e("IndoorNavigation-Capute", "WebService Capture Error (no output)");
									resultStatus = 0;
								}
								else
								{
									Gson gson = new Gson();
									String obtainedJson =  handlerXML.getList().get(0).toString(); 
									// The single decoded value must be JSON for BuildingPointExt.
									// A parse error reaches the outer catch and sets -3.
									estimatedPosition = gson.fromJson(obtainedJson,  BuildingPointExt.class);
									Log.e("IndoorNavigation-Capute", MyConnection.getResponseMessage());
									resultStatus = 1;
								}					
							}
						else
							{
								// Any HTTP code other than 200 gives -2 and skips parsing.
								resultStatus = -2;
							}					
						MyConnection.disconnect();
					}
				catch (Exception e)
					{
						Log.e("IndoorNavigation-Capture", e.getMessage(), e);
						resultStatus = -3;

					}
				
				return null;
			}

		@Override
        protected void onPostExecute(Void res)
            {
                if(mainContext.isEnableIPS)
                	{
		                if(this.isCancelled())
		                	{
		                		resultStatus = -1;
		            		}
		                else
		                	{
		                		String[] ss = {"Severe Connection Error", "Connection Error", "Transmission Cancelled", "Error in Server", "Done"};
								
		                		if(resultStatus == 1){
		                			// The position is only handed over on success. isFinishedIPS
		                			// is set for every finished, uncancelled request.
		                			mainContext.introduceEstitamedPosition(estimatedPosition);
		                		}
		                		mainContext.isFinishedIPS = true;
		            		}
                	}

            }
		@Override
		protected void onCancelled()
			{
				resultStatus = -1;				
				String[] ss = {"Severe Connection Error", "Connection Error", "Transmission Cancelled", "Error in Server", "Done"};
				try {
     			   // Any failure while unregistering is ignored.
     			   mainContext.unregisterReceiver(wifiReceiver);
     		   		}catch (Exception e) {}
			}
	}
