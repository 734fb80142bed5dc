package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's EasyTracker: sends nothing; each hit is kept in memory
 * (getHits) with the fields set on the tracker merged in, as the hit would go out.
 */
public class EasyTracker {
	private static EasyTracker instance;

	private final Map<String, String> fields = new HashMap<>();
	private final List<Map<String, String>> hits = new ArrayList<>();

	private EasyTracker() {
	}

	public static EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<>(fields);
		hit.putAll(params);
		hits.add(hit);
	}

	public List<Map<String, String>> getHits() {
		return hits;
	}
}
