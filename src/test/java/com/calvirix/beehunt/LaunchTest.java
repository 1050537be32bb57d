/*
 * Opens the app the way the launcher does and follows it to the home screen. The launch intent's
 * activity is resolved through the package manager and built with setup, and then the application
 * is polled for the next started activity. The test expects that to be HomePageActivity, whose
 * layout must contain HomePage_layout, and it prints each screen's simple class name on the way.
 */
package com.calvirix.beehunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start: opens the app as the launcher does and prints each screen it reaches.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launcherOpensSplashThenHome() throws Exception {
		// The host has no media decoder: it is told what the music files hold.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
		Class<? extends Activity> splashClass =
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);

		Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
		System.out.println("Screen: " + splash.getClass().getSimpleName());

		Intent next = null;
		// Makes at most 200 tries, 50 ms apart, for about ten seconds of real sleep, and stops at
		// the first started intent.
		for (int waited = 0; next == null && waited < 10000; waited += 50) {
			Thread.sleep(50);
			next = shadowOf(app).getNextStartedActivity();
		}
		assertNotNull("the splash opened no screen", next);
		assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());

		Activity home = Robolectric.buildActivity(HomePageActivity.class, next).setup().get();
		System.out.println("Screen: " + home.getClass().getSimpleName());
		assertNotNull(home.findViewById(R.id.HomePage_layout));
	}
}
