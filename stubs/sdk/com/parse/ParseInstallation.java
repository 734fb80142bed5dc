package com.parse;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Parse SDK's ParseInstallation: this device's push installation, its values in
 * memory; a save keeps a copy of them as the saved state.
 */
public class ParseInstallation {
	private static final ParseInstallation current = new ParseInstallation();

	private final Map<String, Object> values = new HashMap<>();
	private final Map<String, Object> savedValues = new HashMap<>();

	public static ParseInstallation getCurrentInstallation() {
		return current;
	}

	public void put(String key, Object value) {
		values.put(key, value);
	}

	public Object get(String key) {
		return values.get(key);
	}

	public void saveInBackground() {
		// This copies at once, while the SDK saves to the server in the background.
		savedValues.clear();
		savedValues.putAll(values);
	}

	/** The values as of the last save. */
	public Map<String, Object> getSavedValues() {
		return savedValues;
	}
}
