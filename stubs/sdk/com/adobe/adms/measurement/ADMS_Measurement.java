package com.adobe.adms.measurement;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Stand-in for Adobe's ADMS_Measurement (app measurement): sends nothing; each tracked hit is
 * kept in memory (getHits), a copy of its variables.
 */
public class ADMS_Measurement {
	private static ADMS_Measurement sharedInstance;

	private final Context context;
	private String reportSuiteIDs;
	private String trackingServer;
	private final List<Hashtable<String, Object>> hits = new ArrayList<>();

	private ADMS_Measurement(Context context) {
		this.context = context;
	}

	public static ADMS_Measurement sharedInstance(Context context) {
		if (sharedInstance == null) {
			sharedInstance = new ADMS_Measurement(context.getApplicationContext());
		}
		return sharedInstance;
	}

	/** The instance made by sharedInstance(Context); null before that. */
	public static ADMS_Measurement sharedInstance() {
		return sharedInstance;
	}

	public void configureMeasurement(String reportSuiteIDs, String trackingServer) {
		this.reportSuiteIDs = reportSuiteIDs;
		this.trackingServer = trackingServer;
	}

	public String getReportSuiteIDs() {
		return reportSuiteIDs;
	}

	public String getTrackingServer() {
		return trackingServer;
	}

	public void track(String eventName, Hashtable<String, Object> vars) {
		hits.add(new Hashtable<String, Object>(vars));
	}

	public List<Hashtable<String, Object>> getHits() {
		return hits;
	}
}
