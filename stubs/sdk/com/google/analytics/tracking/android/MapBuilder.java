package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's MapBuilder: the fields of one hit, under the measurement
 * field names ("&t" hit type, "&ec"/"&ea"/"&el"/"&ev" event category/action/label/value).
 */
public class MapBuilder {
	private final Map<String, String> map = new HashMap<>();

	public static MapBuilder createAppView() {
		return new MapBuilder().set("&t", "appview");
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder().set("&t", "event").set("&ec", category)
				.set("&ea", action).set("&el", label);
		return builder.set("&ev", value == null ? null : value.toString());
	}

	/** A null value leaves the field out. */
	private MapBuilder set(String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<>(map);
	}
}
