/*
 * Shows the game's home screen: a full-screen background, a Play button that bounces into place,
 * and a bottom strip holding a black backing, an in-app ad image and the shared ad view. onCreate
 * runs initializeComponents, alignComponents and startButtonAnimation in that order, because
 * alignment needs the layout and button built during initialisation, and the animation is what
 * enables the button. The installed version name is kept in preferences under "upgrade_level", and
 * a RateUsPopup is added when no version is stored or the stored one differs. Pressing Play opens
 * either FirstTimeMessageActivity or LevelScreen and finishes this screen. onDestroy frees the
 * sounds, bitmaps and drawables.
 */
package com.calvirix.beehunt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.calvirix.common.CommonTools;
import com.calvirix.common.SoundManager;

public class HomePageActivity extends Activity {

	private Bitmap bitmapBg, bitmapAdmob;
	private Button btnPlay;
	private ImageView imgAdmob;
	/**
	 * Holds four layout params, one for each positioned view, in this order: Play button, black
	 * strip, ad image, shared ad view.
	 */
	private RelativeLayout.LayoutParams[] params;
	private Context context;
	private RelativeLayout mainLayout;
	private ExitPopUp appExitPopUp;
	private SharedPreferences preferenceObj;
	/**
	 * isAppRunning is set on a Play press so that onPause keeps the background music playing into
	 * the next activity. isButtonClicked stops a second tap from starting two activities.
	 */
	private boolean isAppRunning, isButtonClicked;
	private SoundManager soundManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_screen);
		/*
		 * if the activity was only brought to the front of an existing task,
		 * finish it
		 */
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			// Initialisation is skipped on this path, so fields such as soundManager and the
			// bitmaps stay null; the null checks in onDestroy and releaseBitmaps rely on this.
			finish();
		} else {
			
			// CommonTools must be initialised before the components, since SCREEN_WIDTH,
			// SCREEN_HEIGHT, ADMOB_HEIGHT and adView are all read during layout.
			if (!CommonTools.isCommonToolsInitialised) {
				CommonTools.initCommonTools(HomePageActivity.this);
			}
			initializeComponents();
			alignComponents();
			startButtonAnimation();

			// If the package lookup fails, versionName stays empty and is compared against the
			// stored value like any other string.
			String versionName = "";
			try {
				PackageInfo pInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				versionName = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Both branches store the current version before showing the popup, so it appears only
			// once per version; a matching stored version shows nothing.
			if (!preferenceObj.contains("upgrade_level")) {
				/*
				 * no version stored yet, so show the upgrade pop-up when the
				 * app is opened for the first time
				 */
				SharedPreferences.Editor edit = preferenceObj.edit();
				edit.putString("upgrade_level", versionName);
				edit.commit();
				RateUsPopup rateUsPopup = new RateUsPopup(HomePageActivity.this,
						1);
				mainLayout.addView(rateUsPopup);
			} else if (!versionName.equals(preferenceObj.getString(
					"upgrade_level", ""))) {
				// here game is updated show the upgrade pop-up
				SharedPreferences.Editor edit = preferenceObj.edit();
				edit.putString("upgrade_level", versionName);
				edit.commit();
				RateUsPopup rateUsPopup = new RateUsPopup(HomePageActivity.this,
						1);
				mainLayout.addView(rateUsPopup);
			}
		}
	}

	/** Called when the activity is about to be destroyed. */
	@Override
	protected void onDestroy() {
		// soundManager is null when onCreate finished early, so the sound pool is released only if
		// it was set up.
		if(soundManager != null){
			soundManager.mSoundPool.unload(R.raw.button_click);
			soundManager.mSoundPool.unload(R.raw.home_play_btn_animation);
			soundManager.mSoundPool.unload(R.raw.pop_up);
			soundManager.mSoundPool.release();
		}
		releaseBitmaps();
		CommonTools.unbindDrawables(findViewById(R.id.HomePage_layout));
		System.gc();
		if (appExitPopUp != null) {
			appExitPopUp.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		String flurryKey = "YOUR_FLURRY_API_KEY";
		// The session started here is closed in onStop, so every start is paired with an end.
		FlurryAgent.onStartSession(context, flurryKey);
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(context);
	}

	@Override
	public void onBackPressed() {
		// if ad is been shown return not showing pop up
		if (!CommonTools.isAdmobOpen) {
			if (appExitPopUp == null) {
				appExitPopUp = new ExitPopUp(context, "app_exit");
				appExitPopUp
						.setOnDismissListener(new PopupWindow.OnDismissListener() {

							@Override
							public void onDismiss() {
								appExitPopUp.unbindPopUpDrawables();
								appExitPopUp = null;
							}
						});
			} else {
				appExitPopUp.dismiss();
			}
		}
	}

	@Override
	protected void onResume() {
		// Ads are loaded and background music is started again on every resume, not only on first
		// launch.
		CommonTools.loadAds(this);
		super.onResume();
		SoundManager.initMusic(getApplicationContext(), R.raw.background_music);

	}

	@Override
	protected void onPause() {
		// Music stops when the user leaves the screen, except after Play was pressed.
		if (!isAppRunning) {
			SoundManager.stopBakcgroundSound();
		}
		super.onPause();
	}

	/********* initializing all the required components for game.... ******/
	public void initializeComponents() {
		context = this;

		soundManager = new SoundManager();
		soundManager.initSounds(getApplicationContext());
		soundManager.addSound(1, R.raw.button_click);
		soundManager.addSound(2, R.raw.pop_up);
		soundManager.addSound(3, R.raw.home_play_btn_animation);
		

		// This preference file holds both "upgrade_level" and "first_time_msg_shown".
		preferenceObj = getSharedPreferences("com.bee_hunt", MODE_PRIVATE);
		// create a bitmap with ratio of device resolution
		bitmapBg = CommonTools.decodeSampledBitmapFromResource(getResources(),
				R.drawable.splash_screen, CommonTools.SCREEN_WIDTH,
				CommonTools.SCREEN_HEIGHT);
		
		mainLayout = (RelativeLayout) findViewById(R.id.HomePage_layout);
		mainLayout.setBackgroundDrawable(new BitmapDrawable(bitmapBg));
		// The button and ad image are only created here; their size, position and listeners are
		// set in alignComponents.
		btnPlay = new Button(context.getApplicationContext());
		imgAdmob = new ImageView(getApplicationContext());
	}

	/**
	 * Sizes are percentages of the screen. For example, on an 800x480 screen the Play button is
	 * 240x57 (480*12/100 = 57.6, truncated), with a left margin of 520 and a top margin of 360.
	 */
	public void alignComponents() {
		int paramIndex = -1;
		params = new RelativeLayout.LayoutParams[4];
		// add play button
		params[++paramIndex] = new RelativeLayout.LayoutParams(
				(CommonTools.SCREEN_WIDTH * 30) / 100,
				(CommonTools.SCREEN_HEIGHT * 12) / 100);
		params[paramIndex].leftMargin = (CommonTools.SCREEN_WIDTH * 65) / 100;
		params[paramIndex].topMargin = (CommonTools.SCREEN_HEIGHT * 75) / 100;
		btnPlay.setLayoutParams(params[paramIndex]);
		btnPlay.setBackgroundResource(R.drawable.play_button);
		// The button stays disabled until the intro animation ends, so it cannot be pressed
		// mid-bounce.
		btnPlay.setEnabled(false);
		btnPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isButtonClicked) {
					soundManager.playSound(1);
					isAppRunning = true;
					isButtonClicked = true;
					// Because the default is true, the first-time message opens only when the
					// stored value is explicitly false.
					if (!preferenceObj.getBoolean("first_time_msg_shown", true)) {
						SharedPreferences.Editor edit = preferenceObj.edit();
						edit.putBoolean("first_time_msg_shown", true);
						edit.commit();
						Intent firstTimeMsgIntent = new Intent(context,
								FirstTimeMessageActivity.class);
						finish();
						startActivity(firstTimeMsgIntent);
					} else {
						Intent levelIntent = new Intent(context,
								LevelScreen.class);
						finish();
						startActivity(levelIntent);
					}
				}
			}
		});
		mainLayout.addView(btnPlay);

		// The ad image keeps a 6.4:1 ratio to the strip height; a height of 50 gives a width of
		// 320.
		final int admob_width = (int) (CommonTools.ADMOB_HEIGHT * 6.4f);
		ImageView imgAdMobBg = new ImageView(getApplicationContext());
		params[++paramIndex] = new RelativeLayout.LayoutParams(
				CommonTools.SCREEN_WIDTH, CommonTools.ADMOB_HEIGHT);
		params[paramIndex].topMargin = CommonTools.SCREEN_HEIGHT
				- CommonTools.ADMOB_HEIGHT;
		imgAdMobBg.setLayoutParams(params[paramIndex]);
		imgAdMobBg.setBackgroundColor(Color.BLACK);
		mainLayout.addView(imgAdMobBg);

		// in-app ad image shown at the bottom of the screen
		bitmapAdmob = CommonTools.decodeSampledBitmapFromResource(getResources(),
				R.drawable.our_ad_in_app,admob_width,CommonTools.ADMOB_HEIGHT);
		params[++paramIndex] = new RelativeLayout.LayoutParams(admob_width,
				CommonTools.ADMOB_HEIGHT);
		params[paramIndex].topMargin = CommonTools.SCREEN_HEIGHT
				- CommonTools.ADMOB_HEIGHT;
		// Centres the ad image horizontally: with width 800 and ad width 320, the left margin is
		// (800-320)/2 = 240.
		params[paramIndex].leftMargin = (CommonTools.SCREEN_WIDTH - admob_width) / 2;
		imgAdmob.setLayoutParams(params[paramIndex]);
		imgAdmob.setBackgroundDrawable(new BitmapDrawable(bitmapAdmob));

		mainLayout.addView(imgAdmob);
		imgAdmob.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="
						+ "com.thiefandbounty"));
				context.startActivity(myIntent);
			}
		});

		// The shared ad view fills the same bottom strip. It is added last, so it is drawn above
		// the black strip and the ad image.
		params[++paramIndex] = new RelativeLayout.LayoutParams(
				CommonTools.SCREEN_WIDTH, CommonTools.ADMOB_HEIGHT);
		params[paramIndex].topMargin = CommonTools.SCREEN_HEIGHT
				- CommonTools.ADMOB_HEIGHT;
		CommonTools.adView.setLayoutParams(params[paramIndex]);

		addAdView();
	}
	/**
	 * Sound ids follow the registrations in initializeComponents: 1 is the button click, 2 the
	 * pop-up, 3 the Play animation.
	 */
	public void playPopUpsound(){
		soundManager.playSound(2);
	}
	public void playButtonSound(){
		soundManager.playSound(1);
	}
	private void addAdView() {
		// adView is a single shared instance and a view can have only one parent, so it is
		// detached from any earlier screen before being added here.
		if (CommonTools.adView.getParent() != null) {
			((ViewGroup) CommonTools.adView.getParent())
					.removeView(CommonTools.adView);
		}
		mainLayout.addView(CommonTools.adView);
	}

	/**
	 * After a 300 ms delay for the whole set, the button slides up from 15% of the screen height
	 * below its place in 100 ms and plays sound 3. It then shifts down 10% at 300 ms and up 10% at
	 * 380 ms, 80 ms each. On a 480-pixel-high screen that is 72 px and 48 px.
	 */
	public void startButtonAnimation() {
		AnimationSet animSet = new AnimationSet(false);
		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE,
				(CommonTools.SCREEN_HEIGHT * 15) / 100,
				Animation.ABSOLUTE, 0.0f);
		translateAnimation.setDuration(100);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				soundManager.playSound(3);				
			}
		});

		TranslateAnimation reboundTranslate = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE,
				(CommonTools.SCREEN_HEIGHT * 10) / 100);
		reboundTranslate.setStartOffset(300);
		reboundTranslate.setDuration(80);

		TranslateAnimation translateAnimationUP = new TranslateAnimation(
				Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE,
				-(CommonTools.SCREEN_HEIGHT * 10) / 100);
		translateAnimationUP.setStartOffset(380);
		translateAnimationUP.setDuration(80);

		animSet.setStartOffset(300);
		animSet.addAnimation(translateAnimation);
		animSet.addAnimation(reboundTranslate);
		animSet.addAnimation(translateAnimationUP);
		animSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The button is enabled only once the whole set has ended, not when the first
				// slide finishes.
				btnPlay.setEnabled(true);
			}
		});
		btnPlay.startAnimation(animSet);
	}

	/**
	 * Public so that other objects holding this activity can close the home screen.
	 */
	public void finishCurrentActitvity() {
		finish();
	}

	/**
	 * Each check skips a bitmap that was never decoded, for example when onCreate finished early.
	 */
	private void releaseBitmaps() {
		if (bitmapBg != null) {
			bitmapBg.recycle();
		}
		if (bitmapAdmob != null) {
			bitmapAdmob.recycle();
		}
	}

}
