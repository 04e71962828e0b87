/*
 * Snaps a map point onto a floor's network by running an asynchronous ArcGIS geoprocessing job,
 * then hands the snapped point back to the map. The outer class only stores the point, floor and
 * map. The inner GPService builds the job's two inputs: a point feature set, and a floor filter
 * string. It submits them on a new thread, then polls the job with a Timer until it reaches a
 * final state. When the job succeeds, the first output point is posted to the map's UI thread
 * through Mapa.insertIndoorLocation.
 */
package es.norvoro.geotec.smartuji.CartographicNavigation;

import android.graphics.Color;
import android.util.Log;

import com.esri.core.geometry.Geometry;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.esri.core.symbol.SimpleMarkerSymbol;
import com.esri.core.tasks.ags.geoprocessing.GPFeatureRecordSetLayer;
import com.esri.core.tasks.ags.geoprocessing.GPJobResource;
import com.esri.core.tasks.ags.geoprocessing.GPParameter;
import com.esri.core.tasks.ags.geoprocessing.GPString;
import com.esri.core.tasks.ags.geoprocessing.Geoprocessor;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PointToNetwork {
	/**
	 * Geoprocessing task endpoint that every Geoprocessor created by GPService is bound to.
	 */
	private String urlGp="http://gis.example:6080/arcgis/rest/services/PERCEPTION/snapPointToNetworkFloorAsync/GPServer/PointNearNetworkFloor";
	private int floor;
	private Mapa map;
	private double x,y;

	public PointToNetwork(double x, double y, int floor, Mapa map){

		this.floor=floor;
		this.map=map;
		this.x=x;
		this.y=y;
	}

	/**
	 * Builds one GPService per call, so each call submits its own job and runs its own polling
	 * timer.
	 */
	public void executeGPService()
	{
		Point p=new Point(x,y);
		String strfloor=String.valueOf(floor);

		GPService gpservice = new GPService(p, strfloor);
		gpservice.StartGPService();
	}

	/**
	 * Inner class, so it reads urlGp and map from the enclosing PointToNetwork.
	 */
	class GPService{
		private static final String POINTTONETWORK = "POINTTONETWORK" ;
		private Geoprocessor geoprocessor=null;
		private GPFeatureRecordSetLayer inputPoint = null;
		private GPString strQueryFloor = null;
		private ArrayList<GPParameter> gpParameters=null;
		/**
		 * Created only when the submitted job has not yet succeeded; each poll cancels it once the
		 * job ends or a poll throws.
		 */
		private Timer checkStatusTimer=null;

		public GPService(Point pt, String floor)
		{
			geoprocessor = new Geoprocessor(urlGp);			
			inputPoint = new GPFeatureRecordSetLayer("Point");
			strQueryFloor = new GPString("Expression__2_");
			gpParameters=new ArrayList<GPParameter>();

			// The input features are tagged with the map's spatial reference, the same one later
			// set as process and output reference.
			inputPoint.setSpatialReference(map.getSpatialReference());
			inputPoint.setGeometryType(Geometry.Type.POINT);

			setParameters(pt,floor);
		}

		private void setParameters(Point pt, String floor)
		{
			// Builds the filter expression for the floor, e.g. floor 2 gives "FLOOR" = '2'.
			String str="\"FLOOR\" = \'"+floor+"\'";
			strQueryFloor.setValue(str);

			// The symbol does not change the job's input; only the point geometry in this single
			// graphic is sent.
			Graphic g= new Graphic(pt,new SimpleMarkerSymbol(Color.BLUE, 2, SimpleMarkerSymbol.STYLE.CIRCLE));
			ArrayList<Graphic> grs=new ArrayList<Graphic>();
			grs.add(g);

			inputPoint.setGraphics(grs);
		}

		/**
		 * Submission and polling block on network calls, so they run off the calling thread.
		 */
		public void StartGPService()
		{
			new Thread(new Runnable(){
				public void run() {
					geoprocessor.setOutSR(map.getSpatialReference());
					geoprocessor.setProcessSR(map.getSpatialReference());	

					// The parameters are added in each run, so calling StartGPService twice on one
					// instance would send duplicates.
					gpParameters.add(inputPoint);
					gpParameters.add(strQueryFloor);

					submitJobandPolling(geoprocessor, gpParameters);
				}
			}).start();			
		}

		/**
		 * Submits the job and, if it is still unfinished, polls its status by job id until it
		 * reaches a final state.
		 */
		private void submitJobandPolling(final Geoprocessor gp, List<GPParameter> params)
		{
			try
			{				
				GPJobResource gpjobResource = gp.submitJob(params);

				GPJobResource.JobStatus jobstatus = gpjobResource.getJobStatus();
				final String jobid = gpjobResource.getJobID();

				Log.i(POINTTONETWORK ,"jobid "+jobid);
				Log.i(POINTTONETWORK ,"jobstatus "+jobstatus);

				if(jobstatus != GPJobResource.JobStatus.SUCCEEDED)
				{
					Log.i(POINTTONETWORK ,"Start Check GP Status...");						
					checkStatusTimer = new Timer();

					// First status check after 1000 ms, then every 2000 ms on the timer's own
					// thread.
					checkStatusTimer.schedule(new TimerTask(){							

						public void run() {							
							try
							{	
								GPJobResource.JobStatus js = gp.checkJobStatus(jobid).getJobStatus();
								// Any of these five states means the job will not change again, so
								// polling can stop.
								boolean jobcomplete = (js == GPJobResource.JobStatus.CANCELLED 
										|| js == GPJobResource.JobStatus.DELETED
										|| js == GPJobResource.JobStatus.FAILED
										|| js == GPJobResource.JobStatus.SUCCEEDED
										|| js == GPJobResource.JobStatus.TIMED_OUT) ? true : false;

										if(jobcomplete)
										{
											if(js == GPJobResource.JobStatus.SUCCEEDED)
											{												
												Log.i(POINTTONETWORK ,"START GETTING GP Service Result... ");

												// Reads the output parameter named outPoint, which
												// is cast below to a feature set.
												GPParameter result = gp.getResultData(jobid, "outPoint");

												Log.i(POINTTONETWORK ,"GETTING GP Service Result COMPLETED");

												Log.i(POINTTONETWORK ,"convert GP Service Result to GPFeatureRecordSetLayer");

												GPFeatureRecordSetLayer resultLayer = (GPFeatureRecordSetLayer)(result);
												Log.i(POINTTONETWORK ,"convert GP Service Result Type completed");

												Log.i(POINTTONETWORK ,"Create Graphics from GP Service Result");													
												
												List<Graphic> lst = resultLayer.getGraphics();
												// Only the first returned graphic is used as the
												// snapped location.
												Graphic gr=lst.get(0);
												final Point pt= (Point) gr.getGeometry();
												
												Log.e(POINTTONETWORK, String.valueOf(pt.getX())+" "+String.valueOf(pt.getY()));
												// The map's views may only be touched on the UI thread.
												map.getMap().post(new Runnable(){ public void run(){ map.insertIndoorLocation(pt); } });
											}
											else
											{
												Log.i(POINTTONETWORK ,"GP failed");
											}

											// Cancelling inside the task stops further runs, so
											// each job is reported at most once.
											checkStatusTimer.cancel();
										}							
							}
							catch(Exception e)
							{
								e.printStackTrace();
								// A failing status check or result read also ends polling, so
								// errors are not retried.
								checkStatusTimer.cancel();
							}
						}
					},1000,2000);

				}			
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}
}
