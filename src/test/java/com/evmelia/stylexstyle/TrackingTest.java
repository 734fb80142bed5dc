/*
 * Launches the app with launch() and checks the hits that ADMS_Measurement and EasyTracker keep in
 * memory. The first hits are the trending home feed shown at start. After a login through the
 * menu, each tab click, a love on the first feed post and a direct AdmsTrackingHelper.track call
 * adds a hit, and lastHit() reads its variables back.
 */
package com.evmelia.stylexstyle;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.evmelia.stylexstyle.helpers.AdmsTrackingHelper;
import com.google.analytics.tracking.android.EasyTracker;
import com.valnedor.stylexstyle.R;

import org.junit.Test;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Screens and actions reach the ADMS and Google Analytics stand-ins. */
public class TrackingTest extends JobTestBase {

	/**
	 * The newest ADMS hit, which is the end of the list because getHits holds hits in the order
	 * they were tracked.
	 */
	private static Hashtable<String, Object> lastHit() {
		List<Hashtable<String, Object>> hits = ADMS_Measurement.sharedInstance().getHits();
		return hits.get(hits.size() - 1);
	}

	@Test
	public void theFeedTabsAndALoveAreTrackedWithTheBaseSections() {
		BaseActivity base = launch();
		Hashtable<String, Object> hit = ADMS_Measurement.sharedInstance().getHits().get(0);
		// From prop3 on, each prop has one more entry of the page name: prop3 has three entries
		// (sg, styleXstyle, mobileandroid) and prop5 has all five. hier1 is the same list joined
		// by bars.
		assertEquals("sg|styleXstyle|mobileandroid|home|trending", hit.get("hier1"));
		assertEquals("sg:styleXstyle:mobileandroid:home:trending", hit.get("pageName"));
		assertEquals("sg", hit.get("prop1"));
		assertEquals("styleXstyle", hit.get("prop2"));
		assertEquals("sg:styleXstyle:mobileandroid", hit.get("prop3"));
		assertEquals("sg:styleXstyle:mobileandroid:home", hit.get("prop4"));
		assertEquals("sg:styleXstyle:mobileandroid:home:trending", hit.get("prop5"));
		assertFalse(hit.containsKey("prop70"));
		Map<String, String> view = EasyTracker.getInstance(base).getHits().get(0);
		assertEquals("appview", view.get("&t"));
		assertEquals("Home Feed", view.get("&cd"));

		logInThroughMenu(base, "anna@example.com", "annapass1");
		base.findViewById(R.id.tvTab2).performClick();
		settle();
		assertEquals("sg:styleXstyle:mobileandroid:home:following", lastHit().get("pageName"));
		base.findViewById(R.id.tvTab1).performClick();
		settle();
		assertEquals("sg:styleXstyle:mobileandroid:home:trending", lastHit().get("pageName"));

		// There is no settle() here, because the like hit is expected within the click itself.
		feedList(base).getChildAt(0).findViewById(R.id.lovePost).performClick();
		String page = "sg:styleXstyle:mobileandroid:photo:like:Pink for the weekend #ootd #pink";
		assertEquals(page, lastHit().get("pageName"));
		assertEquals(page, lastHit().get("prop70"));
		// prop5 stops at five entries, so it leaves out the caption, and only pageName and prop70
		// carry it.
		assertEquals("sg:styleXstyle:mobileandroid:photo:like", lastHit().get("prop5"));

		// a page name of one entry: prop4 and prop5 are all of it, with nothing padded on
		AdmsTrackingHelper.track(new String[] {"home"});
		assertEquals("sg:styleXstyle:mobileandroid:home", lastHit().get("prop4"));
		assertEquals("sg:styleXstyle:mobileandroid:home", lastHit().get("prop5"));
	}
}
