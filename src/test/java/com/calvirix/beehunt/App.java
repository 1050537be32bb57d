package com.calvirix.beehunt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvirix.common.SoundManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drives the app as a player does: screens from the intents the app starts, taps, time. */
final class App {

	private App() {
	}

	/** The first launch: the splash seeds the preferences and loads the levels, then is left. */
	static void firstRun() {
		// The host has no media decoder: it is told what the music files hold.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		SoundManager.stopBakcgroundSound();
		Robolectric.buildActivity(SplashScreen.class).setup().pause();
		nextStarted();
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.bee_hunt", 0);
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	static GamePlayActivity level(int number) {
		return start(GamePlayActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GamePlayActivity.class).putExtra("level_number", number));
	}

	static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String nextScreen() {
		Intent next = nextStarted();
		return next == null ? null : next.getComponent().getClassName();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	static <T> T field(Object owner, String name) {
		return ReflectionHelpers.getField(owner, name);
	}

	static View root(Activity screen) {
		return screen.getWindow().getDecorView();
	}

	static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	static TextView text(View root, String text) {
		for (TextView view : find(root, TextView.class)) {
			if (view.getText().toString().equals(text)) {
				return view;
			}
		}
		return null;
	}

	static void tap(View root, String text) {
		text(root, text).performClick();
		idle(100);
	}

	/** Closes the ad that covers a pop-up, as the player does with its cross. */
	static void closeAd(PopupWindow popUp) {
		for (AdPopup ad : find(popUp.getContentView(), AdPopup.class)) {
			((View) field(ad, "btnCross")).performClick();
		}
	}
}
