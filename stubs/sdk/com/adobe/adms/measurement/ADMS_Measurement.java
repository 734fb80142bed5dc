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

	private final List<Hashtable<String, Object>> hits = new ArrayList<>();

	private ADMS_Measurement() {
	}

	public static ADMS_Measurement sharedInstance(Context context) {
		if (sharedInstance == null) {
			sharedInstance = new ADMS_Measurement();
		}
		return sharedInstance;
	}

	/** The instance made by sharedInstance(Context); null before that. */
	public static ADMS_Measurement sharedInstance() {
		return sharedInstance;
	}

	/** With nothing sent, the report suite and the tracking server go unused. */
	public void configureMeasurement(String reportSuiteIDs, String trackingServer) {
	}

	public void track(String eventName, Hashtable<String, Object> vars) {
		hits.add(new Hashtable<String, Object>(vars));
	}

	public List<Hashtable<String, Object>> getHits() {
		return hits;
	}
}
