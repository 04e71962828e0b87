// Plain stand-in for Geoprocessor of the ArcGIS Runtime for Android map SDK (com.esri.*), written from this
// project's calls only. Stands for the server's snap-to-network job, which no package provides: a
// submitted job is SUBMITTED, the next status check finds it SUCCEEDED, and its output feature set
// ("outPoint") holds the input features' points unchanged.
package com.esri.core.tasks.ags.geoprocessing;

import com.esri.core.geometry.SpatialReference;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class Geoprocessor {
	private static final AtomicInteger NEXT_JOB = new AtomicInteger(1);

	private final String url;
	private final Map<String, List<GPParameter>> jobs = new ConcurrentHashMap<String, List<GPParameter>>();
	private SpatialReference outSR, processSR;

	public Geoprocessor(String url) {
		this.url = url;
	}

	public void setOutSR(SpatialReference sr) { this.outSR = sr; }

	/**
	 * This is never read, so results ignore it, while the server computes in this reference.
	 */
	public void setProcessSR(SpatialReference sr) { this.processSR = sr; }

	public GPJobResource submitJob(List<GPParameter> params) throws Exception {
		String id = "j" + NEXT_JOB.getAndIncrement();
		jobs.put(id, new ArrayList<GPParameter>(params));
		return new GPJobResource(id, GPJobResource.JobStatus.SUBMITTED);
	}

	public GPJobResource checkJobStatus(String jobID) throws Exception {
		if (!jobs.containsKey(jobID)) throw new Exception("Job " + jobID + " not found at " + url);
		return new GPJobResource(jobID, GPJobResource.JobStatus.SUCCEEDED);
	}

	/** The output feature set: the input features' geometries. */
	public GPParameter getResultData(String jobID, String paramName) throws Exception {
		List<GPParameter> params = jobs.get(jobID);
		if (params == null) throw new Exception("Job " + jobID + " not found at " + url);
		GPFeatureRecordSetLayer out = new GPFeatureRecordSetLayer(paramName);
		List<Graphic> graphics = new ArrayList<Graphic>();
		for (GPParameter p : params) {
			if (p instanceof GPFeatureRecordSetLayer) {
				GPFeatureRecordSetLayer in = (GPFeatureRecordSetLayer) p;
				out.setGeometryType(in.getGeometryType());
				for (Graphic g : in.getGraphics()) graphics.add(new Graphic(g.getGeometry(), null));
			}
		}
		// This only labels the output; the geometries are not projected to outSR, as the server
		// would do.
		out.setSpatialReference(outSR);
		out.setGraphics(graphics);
		return out;
	}
}
