/*
 * Checks the splash screen's first-run work and its exit behaviour. App.firstRun() must seed
 * default preferences and load the level table once, so a second run adds no rows; the splash must
 * ignore back and, once paused, start no next screen.
 */
package com.calvirix.beehunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.calvirix.common.CommonTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	/**
	 * Reads every level row with each column typed as an integer, in table order.
	 */
	private static ArrayList<ArrayList<Object>> levels() {
		return CommonTools.dbObj.selectData("SELECT level, isUnlock, score FROM tbl_game_level",
				new String[] { "integer", "integer", "integer" });
	}

	@Test
	public void theFirstRunSeedsPreferencesAndLoadsEachLevelOnceWithOnlyTheFirstUnlocked() {
		App.firstRun();
		SharedPreferences prefs = App.prefs();
		assertTrue(prefs.getBoolean("sound_status", false));
		assertEquals(0, prefs.getInt("honey_bottles", -1));
		assertFalse(prefs.getBoolean("level1_played", true));
		assertFalse(prefs.getBoolean("first_time_msg_shown", true));
		assertFalse(prefs.getBoolean("is_rate_us_popup_shown", true));
		// The levels that show the rate-us popup are stored comma-delimited, with a comma at each
		// end.
		assertEquals(",5,7,", prefs.getString("rate_us_popup_coming_levels", null));
		// Hint keys run up to level 15, matching the 15 level rows.
		assertTrue(prefs.contains("hint_level15"));
		assertFalse(prefs.contains("hint_level16"));

		// A second run must not insert the levels again; the count below stays 15.
		App.firstRun();
		ArrayList<ArrayList<Object>> levels = levels();
		assertEquals("one row a line, loaded once", 15, levels.size());
		for (int i = 0; i < 15; i++) {
			assertEquals(i + 1, levels.get(i).get(0));
			// Only level 1 has isUnlock set to 1; levels 2 to 15 are 0.
			assertEquals(i == 0 ? 1 : 0, levels.get(i).get(1));
		}
	}

	@Test
	public void backIsIgnoredAndLeavingEarlyStopsTheSplash() throws InterruptedException {
		App.firstRun();
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		splash.get().onBackPressed();
		assertFalse(splash.get().isFinishing());
		splash.pause();
		// Sleeps 3.5 s of real time, not Robolectric's clock, so a delayed start running on real
		// time would have fired by now.
		Thread.sleep(3500);
		assertNull(App.nextStarted());
	}
}
