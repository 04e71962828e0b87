package es.norvoro.perception.indoornavigation.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.example.naivelocalizationapplication.CaptureMap;

/**
 * 
 * This class is used to deal with the time between WiFi and reconstruction scans
 * 
 *
 */
public class Dormir extends AsyncTask<Void, Void, Void>
	{		
		/**
		 * Sleep length in milliseconds, passed straight to Thread.sleep.
		 */
		private Integer tiempo;
		private CaptureMap context;
		
		/**
		 * Creates a Dormir object. It has a fixed time and a reference to the main context
		 * @param tiempo the time to "sleep"
		 * @param context the main context
		 */
		public Dormir(Integer tiempo, CaptureMap context)
			{
				super();
				this.tiempo = tiempo;
				this.context = context;
			}

		@Override
		protected Void doInBackground(Void... arguments)
			{
				try
					{
						// An interrupt or a null tiempo lands in the catch, so the wait just ends
						// early and the task still completes.
						Thread.sleep(tiempo);
					}
				catch (Exception e)
					{
						Log.e("Waiting", "error in sleep");
					}
				return null;
			}

		@Override
        protected void onPostExecute(Void res)
            {
				//if enable ips and not cancelled then continue after waiting
                if(this.context.isEnableIPS && !this.isCancelled())
                	{
                		this.context.afterWaiting();
	            	}
            }
		@Override
		protected void onCancelled()
			{
			try {
				this.finalize();
			} catch (Throwable e) {
				Log.e("Waiting", "error in sleep");
				e.printStackTrace();
			}
			}
	}
