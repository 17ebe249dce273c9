package com.mobvista;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MobvistaServer;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {
	/**
	 * Filters on "mobvista_campuuid=<appkey>&". The trailing & keeps a key from matching a longer
	 * key that starts with it.
	 */
	private static List<String> sent(String appkey) {
		List<String> sent = new ArrayList<String>();
		for (String query : MobvistaServer.queries) {
			if (query.contains("mobvista_campuuid=" + appkey + "&")) {
				sent.add(query);
			}
		}
		return sent;
	}

	@Test
	public void firstLaunchIsReportedOnce() throws Exception {
		MobvistaServer.start();
		Context context = RuntimeEnvironment.getApplication();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		Tracker.conversionTrack(context, null);
		Tracker.conversionTrack(context, "TRACKER_TEST_KEY");
		// Polls up to 500 × 10 ms = 5 s for LAUNCH_COUNT to become nonzero, because the test
		// thread otherwise does not wait for the report.
		for (int i = 0; i < 500 && preferences.getInt("LAUNCH_COUNT", 0) == 0; i++) {
			Thread.sleep(10);
		}
		assertEquals(1, preferences.getInt("LAUNCH_COUNT", 0));
		// Runs once the count is 1, so this call must not add a second query for the key.
		Tracker.conversionTrack(context, "TRACKER_TEST_KEY");
		assertEquals(1, sent("TRACKER_TEST_KEY").size());
		assertTrue(sent("TRACKER_TEST_KEY").get(0).startsWith("mobvista_pl=android&"));
		// Checks that the null-key call at 518 sent no query with campuuid=null.
		assertEquals(0, sent("null").size());
	}
}
