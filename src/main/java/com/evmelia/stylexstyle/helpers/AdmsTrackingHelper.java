package com.evmelia.stylexstyle.helpers;

import android.content.Context;
import android.text.TextUtils;

import com.adobe.adms.measurement.ADMS_Measurement;

import java.util.Arrays;
import java.util.Hashtable;

public class AdmsTrackingHelper {
	private static final String TRACKING_RSID = "YOUR_ADMS_REPORT_SUITE_ID";  // Production rsid
	private static final String TRACKING_SERVER = "tracking.example"; // Production tracking server

	/**
	 * Always put in front of both the section list and the page name, so every hit starts with
	 * these three entries.
	 */
	private static final String[] BASE_SECTION_LIST = {"sg", "styleXstyle", "mobileandroid"};

	/** Call this method once before any tracking. This method can be called again subsequently.
	 * @param context
	 */
	public static void configureAppMeasurement(Context context) {
		ADMS_Measurement.sharedInstance(context).configureMeasurement(TRACKING_RSID, TRACKING_SERVER);
	}
	
	/**
	 * The single list serves as both the section hierarchy and the page name.
	 */
	public static void track(String[] sectionList) {
		track(sectionList, sectionList, false);
	}
	public static void track(String[] sectionList, boolean isSetV67) {
		track(sectionList, sectionList, isSetV67);
	}
	
	public static void track(String[] section, String[] pageName) {
		track(section, pageName, false);
	}
	
	/** Track something
	 * @param sectionList
	 * @param pageName
	 * @param isSetV67 also send the page name as prop70
	 */
	public static void track(String[] sectionList, String[] pageName, boolean isSetV67) {
		// Example: {"home"} becomes {"sg", "styleXstyle", "mobileandroid", "home"}. A null array
		// throws NullPointerException.
		String[] fullSectionList = new String[BASE_SECTION_LIST.length + sectionList.length];
		System.arraycopy(BASE_SECTION_LIST, 0, fullSectionList, 0, BASE_SECTION_LIST.length);
		System.arraycopy(sectionList, 0, fullSectionList, BASE_SECTION_LIST.length, sectionList.length);
		
		String[] fullPageName = new String[BASE_SECTION_LIST.length + pageName.length];
		System.arraycopy(BASE_SECTION_LIST, 0, fullPageName, 0, BASE_SECTION_LIST.length);
		System.arraycopy(pageName, 0, fullPageName, BASE_SECTION_LIST.length, pageName.length);
		trackWithSections(fullSectionList, fullPageName, isSetV67);
	}
	
	private static void trackWithSections(String[] sectionList, String[] pageName, boolean isSetV67) {
		// This is the context-free form, so configureAppMeasurement must already have run.
		ADMS_Measurement s_code = ADMS_Measurement.sharedInstance();
		
		Hashtable<String, Object> vars = new Hashtable<String, Object>();
		vars.put("prop1", "sg");
		vars.put("prop2", "styleXstyle");
		vars.put("hier1", TextUtils.join("|", sectionList));
		vars.put("pageName", TextUtils.join(":", pageName));
		// pageName always holds the three base entries, so prop3 is just those. prop4 and prop5
		// hold the whole page name when it is shorter than four or five.
		vars.put("prop3", TextUtils.join(":", Arrays.copyOf(pageName, 3)));
		vars.put("prop4", TextUtils.join(":", Arrays.copyOf(pageName, Math.min(4, pageName.length))));
		vars.put("prop5", TextUtils.join(":", Arrays.copyOf(pageName, Math.min(5, pageName.length))));
		if (isSetV67) {
            vars.put("prop70", TextUtils.join(":", pageName));
		}
		
		s_code.track(null, vars); // no need to set callback when track
	}
	
}
