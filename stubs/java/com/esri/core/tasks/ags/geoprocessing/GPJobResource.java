// Plain stand-in for GPJobResource of the ArcGIS Runtime for Android map SDK (com.esri.*), written from
// this project's calls only: the id and status of a submitted geoprocessing job.
package com.esri.core.tasks.ags.geoprocessing;

public class GPJobResource {
	public enum JobStatus { SUBMITTED, EXECUTING, SUCCEEDED, FAILED, CANCELLED, DELETED, TIMED_OUT }

	private final String jobID;
	private final JobStatus jobStatus;

	GPJobResource(String jobID, JobStatus jobStatus) {
		this.jobID = jobID;
		this.jobStatus = jobStatus;
	}

	public String getJobID() { return jobID; }

	public JobStatus getJobStatus() { return jobStatus; }
}
