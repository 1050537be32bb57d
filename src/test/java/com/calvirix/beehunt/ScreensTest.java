/*
 * Drives the home, how-to-play and level screens through Robolectric and checks which screen each
 * tap or back press opens, which preferences it writes and which popups it adds or removes. Every
 * test starts from App.firstRun(), so flags such as first_time_msg_shown and
 * is_rate_us_popup_shown begin unset. Music is checked through SoundManager's static background
 * player, which outlives any one activity.
 */
package com.calvirix.beehunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvirix.common.CommonTools;
import com.calvirix.common.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The home, how-to-play and level screens, their music and sounds. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Runs before each test so every screen finds seeded preferences and level rows.
	 */
	@Before
	public void launch() {
		App.firstRun();
	}

	/**
	 * Read by reflection because the player is a private static; a null means no background music
	 * is held.
	 */
	private static MediaPlayer music() {
		return ReflectionHelpers.getStaticField(SoundManager.class, "backgroundPlayer");
	}

	/**
	 * Takes the first Button in the home view tree, checks that it starts disabled, then advances
	 * the clock 1000 ms so the intro animation is over before a caller taps it.
	 */
	private static Button playButton(HomePageActivity home) {
		Button play = App.find(App.root(home), Button.class).get(0);
		assertFalse("a tap can't start the game mid-animation", play.isEnabled());
		App.idle(1000);
		return play;
	}

	@Test
	public void playOpensHowToPlayTheFirstTimeThenTheLevels() {
		HomePageActivity home = App.start(HomePageActivity.class);
		playButton(home).performClick();
		assertEquals(FirstTimeMessageActivity.class.getName(), App.nextScreen());
		assertTrue(App.prefs().getBoolean("first_time_msg_shown", false));
		// Home finishes when it moves on, so back from the next screen can't return to this
		// instance.
		assertTrue(home.isFinishing());

		// first_time_msg_shown is now true, so the same tap leads to the level list instead.
		playButton(App.start(HomePageActivity.class)).performClick();
		assertEquals(LevelScreen.class.getName(), App.nextScreen());
	}

	@Test
	public void homeShowsAdsAndRateUsOnFirstLaunchOrANewVersion() {
		HomePageActivity home = App.start(HomePageActivity.class);
		assertEquals(1, App.find(App.root(home), RateUsPopup.class).size());
		// The first launch stores "1.0" as upgrade_level; a later launch compares against it.
		assertEquals("1.0", App.prefs().getString("upgrade_level", null));
		assertSame(App.root(home), CommonTools.adView.getRootView());
		assertEquals("Ad", CommonTools.adView.getText().toString());
		((View) App.field(home, "imgAdmob")).performClick();
		assertTrue(App.nextStarted().getDataString().startsWith("https://play.google.com/store/apps/details?id="));

		// A second start with the same stored version shows no rate-us popup.
		assertTrue(App.find(App.root(App.start(HomePageActivity.class)), RateUsPopup.class).isEmpty());
		// An older stored version ("0.9") counts as an upgrade and brings the popup back.
		App.prefs().edit().putString("upgrade_level", "0.9").commit();
		home = App.start(HomePageActivity.class);
		RateUsPopup rateUs = App.find(App.root(home), RateUsPopup.class).get(0);
		((View) App.field(rateUs, "btnRateUs")).performClick();
		// Rating grants 30 bottles, starting from the 0 the first run seeded.
		assertEquals(30, App.prefs().getInt("honey_bottles", 0));
		assertTrue(App.prefs().getBoolean("is_rate_us_popup_shown", false));
		assertEquals("market://details?id=com.calvirix.beehunt", App.nextStarted().getDataString());
		assertNull(rateUs.getParent());
	}

	@Test
	public void backOpensTheExitPopUpWhoseNoDismissesAndYesFinishes() {
		HomePageActivity home = App.start(HomePageActivity.class);
		home.onBackPressed();
		ExitPopUp exit = App.field(home, "appExitPopUp");
		assertTrue(exit.isShowing());
		assertNotNull(App.text(exit.getContentView(), home.getString(R.string.popup_app_exit_title)));
		App.closeAd(exit);
		App.tap(exit.getContentView(), home.getString(R.string.popup_btnNo));
		assertFalse(exit.isShowing());
		// No dismisses the popup and clears the field, so the next back press builds a new one.
		assertNull(App.field(home, "appExitPopUp"));

		home.onBackPressed();
		exit = App.field(home, "appExitPopUp");
		// While the popup's ad is open, back is ignored and the popup stays showing.
		assertTrue("back is ignored while the ad is open", CommonTools.isAdmobOpen);
		home.onBackPressed();
		assertTrue(exit.isShowing());
		App.closeAd(exit);
		home.onBackPressed();
		assertFalse("back again closes it", exit.isShowing());

		home.onBackPressed();
		exit = App.field(home, "appExitPopUp");
		App.closeAd(exit);
		App.tap(exit.getContentView(), home.getString(R.string.popup_btnYes));
		assertTrue(home.isFinishing());
	}

	@Test
	public void howToPlayShowsItsPanelContinueOpensLevelsBackGoesHome() {
		FirstTimeMessageActivity howTo = App.start(FirstTimeMessageActivity.class);
		assertNotNull(App.text(App.root(howTo), "How to Play?"));
		assertNotNull(App.text(App.root(howTo), howTo.getString(R.string.first_time_msg)));
		App.tap(App.root(howTo), howTo.getString(R.string.first_time_btnContinue));
		assertEquals(LevelScreen.class.getName(), App.nextScreen());
		assertTrue(howTo.isFinishing());

		// Back from how-to-play goes to home rather than simply closing the screen.
		App.start(FirstTimeMessageActivity.class).onBackPressed();
		assertEquals(HomePageActivity.class.getName(), App.nextScreen());
	}

	@Test
	public void levelScreenShowsUnlockedNumbersAndLocksAndStartsOnlyUnlockedLevels() {
		LevelScreen levels = App.start(LevelScreen.class);
		RelativeLayout[] cells = App.field(levels, "gridCells");
		assertEquals(15, cells.length);
		assertEquals("1", ((TextView) cells[0].getChildAt(0)).getText().toString());
		// Only level 1 starts unlocked, so cells 1 to 14 hold a lock image instead of a number.
		for (int i = 1; i < 15; i++) {
			// The exact-class check rejects a TextView or any ImageView subclass in a locked cell.
			assertTrue(cells[i].getChildAt(0).getClass() == ImageView.class);
		}
		cells[1].performClick();
		// The 500 ms idle gives a delayed start time to happen, so the null below means none was
		// queued.
		App.idle(500);
		assertNull("a locked level does nothing", App.nextStarted());

		MessagePopUp hint = App.field(levels, "msgPopUp");
		assertNotNull(App.text(hint, levels.getString(R.string.popup_msg_level1)));
		// Exactly one ImageView carries a RotateAnimation, the ring marking level 1 for the
		// tutorial.
		assertEquals("the ring turns on level 1", 1, App.find(App.root(levels), ImageView.class).stream()
				.filter(view -> view.getAnimation() instanceof RotateAnimation).count());
		((View) App.field(hint, "btnClose")).performClick();
		// Closing animates, so the popup is only detached and its field cleared after 400 ms.
		App.idle(400);
		assertNull(App.field(levels, "msgPopUp"));
		assertNull(hint.getParent());

		cells[0].performClick();
		// The level is started after a short delay, hence the 100 ms idle before reading the
		// intent.
		App.idle(100);
		Intent game = App.nextStarted();
		assertEquals(GamePlayActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(1, game.getIntExtra("level_number", 0));
	}

	@Test
	public void levelScreenAdOpensAStorePageAndBackGoesHome() {
		// Setting level1_played before the screen is created suppresses the level-1 tutorial.
		App.prefs().edit().putBoolean("level1_played", true).commit();
		LevelScreen levels = App.start(LevelScreen.class);
		assertNull("no tutorial once level 1 was played", App.field(levels, "msgPopUp"));
		((View) App.field(levels, "imgAdmob")).performClick();
		assertEquals(Intent.ACTION_VIEW, App.nextStarted().getAction());
		levels.onBackPressed();
		assertEquals(HomePageActivity.class.getName(), App.nextScreen());
	}

	@Test
	public void musicPlaysOnScreensAndStopsWhenOneIsLeftOtherThanOnward() {
		ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
		MediaPlayer music = music();
		assertTrue(music.isPlaying());
		Button play = playButton(home.get());
		SoundManager effects = App.field(home.get(), "soundManager");
		// The play button's intro sound plays during the 1000 ms idle inside playButton.
		assertTrue(shadowOf(effects.mSoundPool).wasResourcePlayed(R.raw.home_play_btn_animation));
		play.performClick();
		assertTrue(shadowOf(effects.mSoundPool).wasResourcePlayed(R.raw.button_click));
		home.pause().stop();
		// Pausing and stopping home after a forward tap keeps the same player instance.
		assertSame("music goes on into the next screen", music, music());

		ActivityController<LevelScreen> levels = Robolectric.buildActivity(LevelScreen.class).setup();
		assertSame(music, music());
		// Pausing the level screen, with no level started from it, releases the player and clears
		// the static.
		levels.pause();
		assertNull("leaving for a level stops it", music());
	}
}
