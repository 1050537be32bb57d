/*
 * Shows the level-select screen: it reads each level's unlock flag from the database and lays out
 * fifteen cells at percentage positions over a scaled background, and a tap on an unlocked cell
 * starts GamePlayActivity with that level. onCreate calls initializeComponents, then
 * getLevelLockInfo, then alignComponents, and the order matters because alignComponents reads
 * arrIsUnLock and gridCells and adds to layouts created earlier. isLevelClicked is shared by cell
 * taps and the back key so only one navigation happens. On first play a spinning ring marks level
 * 1 and a MessagePopUp slides in, and a level tap slides it out before leaving.
 */
package com.calvirix.beehunt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calvirix.common.CommonTools;
import com.calvirix.common.SoundManager;

import java.util.ArrayList;

public class LevelScreen extends Activity {

	// General
	private Context context;
	/**
	 * Set true only in onBackPressed, so onPause keeps the background music playing while moving
	 * to the home screen; any other pause stops it.
	 */
	private boolean isAppRunning;
	/**
	 * Set by the first accepted cell tap and never cleared, so later taps and the back key do
	 * nothing until the activity finishes.
	 */
	private boolean isLevelClicked; // The basic idea in introducing this
									// variable is to prevent user from clicking
									// on more than one level.
	private int NUM_OF_LEVELS=15;
	/**
	 * Used only for sizing: the width is split into this plus two slots, so with 5 columns each
	 * cell gets one seventh of the width.
	 */
	private int COLUMN_IN_LEVEL_GRID=5;
	
	/**
	 * Left offsets in percent of the main layout width, indexed by level minus one, in three rows
	 * of five.
	 */
	private int leftMargins[]={3, 21, 42, 62, 81,
							   3, 21, 41, 60, 79,
							   5, 22, 43, 63, 83};
	/**
	 * Top offsets in percent of the main layout height; with leftMargins, entry 5 places level 6
	 * at 3% from the left and 52% down.
	 */
	private int topMargins[]={24,23, 21, 18, 17,
							  52,52, 53, 54, 54,
							  87,86, 84, 81, 80};	

	// for play sound
	private SoundManager soundManager;

	// pop-up
	private MessagePopUp msgPopUp;

	// Database
	private int arrIsUnLock[];
	
	// Main Layout
	private RelativeLayout activityLayout; 
	/**
	 * Holds the background and the level cells, sized to the screen minus the ad strip at the
	 * bottom.
	 */
	private RelativeLayout mainLayout;
	private int mainLayoutWidth;
	private int mainLayoutHeight;
	
	//SharedPreferences
	private SharedPreferences preferenceObj;
	
	// grids
	private RelativeLayout gridCells[];

	// admob
	private ImageView imgAdmob;

	// Backgrounds
	private Bitmap bitmapBg;
	private Bitmap bitmapAdmob;

	// COMMON CALLBACKS
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.level_screen);
		if(!CommonTools.isCommonToolsInitialised)
			CommonTools.initCommonTools(this);
		initializeComponents();
		getLevelLockInfo();
		alignComponents();
	}


	@Override
	protected void onDestroy() {
		if(soundManager!=null){
			// Both clips are unloaded before the pool is released, because the pool is unusable
			// after release.
			soundManager.mSoundPool.unload(R.raw.button_click);
			soundManager.mSoundPool.unload(R.raw.level_button_animation);
			soundManager.mSoundPool.release();
		}
		super.onDestroy();
		// Recycles the two decoded bitmaps, then clears drawables from the level layout tree.
		releaseBitmaps();
		CommonTools.unbindDrawables(mainLayout);
		System.gc();
	}

	@Override
	public void onBackPressed() {
		// Once a level tap is accepted the back key is ignored, so the delayed game start cannot
		// race with a jump to the home screen.
		if (!isLevelClicked) {
			isAppRunning = true;
			Intent homeIntent = new Intent(context,HomePageActivity.class);
			startActivity(homeIntent);
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		//Ad
		CommonTools.loadAds(context);
		// Background music is started again on every resume, pairing with the stop in onPause.
		SoundManager.initMusic(getApplicationContext(), R.raw.background_music);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Music stops on every pause except the one caused by the back key.
		if (!isAppRunning) {
			SoundManager.stopBakcgroundSound();
		}
		super.onPause();
	}
	
	 @Override
	protected void onStart(){
		super.onStart(); 
		//Flurry
		String flurryKey = "YOUR_FLURRY_API_KEY";
		FlurryAgent.onStartSession(context, flurryKey);
		FlurryAgent.onPageView();
	}
	
	 @Override
	protected void onStop(){
		super.onStop();
		FlurryAgent.onEndSession(context);
	}
	
	// COMMON FUNCTIONALITIES
	private void initializeComponents() {
		context = this;
		// for sound
		soundManager=new SoundManager();
		soundManager.initSounds(getApplicationContext());
		soundManager.addSound(1, R.raw.button_click);
		soundManager.addSound(2, R.raw.level_button_animation);
		preferenceObj=getSharedPreferences("com.bee_hunt", MODE_PRIVATE);
		
		activityLayout=(RelativeLayout)findViewById(R.id.LevelScreen_layout);
		mainLayout = new RelativeLayout(getApplicationContext());
		imgAdmob = new ImageView(getApplicationContext());
	}

	private void alignComponents() {
		// The four slots are used in turn for the main layout, the black ad frame, the ad image
		// and the ad view; the index is pre-incremented before each use.
		int index = -1;
		RelativeLayout.LayoutParams params[] = new RelativeLayout.LayoutParams[4];

		mainLayoutWidth = CommonTools.SCREEN_WIDTH;
		mainLayoutHeight = CommonTools.SCREEN_HEIGHT - CommonTools.ADMOB_HEIGHT;
		bitmapBg = CommonTools.decodeSampledBitmapFromResource(getResources(),
				R.drawable.level_screen, mainLayoutWidth, mainLayoutHeight);
		 mainLayout.setBackgroundDrawable(new BitmapDrawable(bitmapBg));
		params[++index] = new RelativeLayout.LayoutParams(mainLayoutWidth,
				mainLayoutHeight);
		mainLayout.setLayoutParams(params[index]);
		activityLayout.addView(mainLayout);
	
		// Example: a 700 px wide layout gives 700 / 7 = 100 px cells, and a height of 1000 px
		// gives 110 px cells.
		int eachCellWidth = mainLayoutWidth / (COLUMN_IN_LEVEL_GRID + 2);
		int eachCellHeight = mainLayoutHeight * 11 / 100;

		for (int i = 0; i < NUM_OF_LEVELS; i++) {
			RelativeLayout cellLayout = new RelativeLayout(getApplicationContext());
			RelativeLayout.LayoutParams paramListItem[] = new RelativeLayout.LayoutParams[5];
			int paramListItemIndex = -1;

			// Only the value 1 counts as unlocked; any other value gets a lock icon instead of the
			// number.
			if (arrIsUnLock[i] == 1) {
				paramListItem[++paramListItemIndex] = new RelativeLayout.LayoutParams(eachCellWidth, eachCellHeight);
				TextView lblLevel = new TextView(getApplicationContext());
				lblLevel.setLayoutParams(paramListItem[paramListItemIndex]);
				lblLevel.setTextSize(CommonTools.TEXT_SIZE*2);
				lblLevel.setGravity(Gravity.CENTER);
				lblLevel.setText(i + 1 + "");
				lblLevel.setTextColor(Color.argb(255, 255, 221, 84));
				lblLevel.setTypeface(CommonTools.FONT_MOTTSI);
				lblLevel.setShadowLayer(0.5f, CommonTools.TEXT_SIZE / 10, CommonTools.TEXT_SIZE / 10, Color.BLACK);
				cellLayout.addView(lblLevel);
			} else {
				// The lock is a square 9% of the width, centred in the cell: at 700 px it is 63 px
				// with a left margin of (100 - 63) / 2 = 18.
				int widthLock = mainLayoutWidth * 9 / 100;
				paramListItem[++paramListItemIndex] = new RelativeLayout.LayoutParams(widthLock, widthLock);
				paramListItem[paramListItemIndex].leftMargin = (eachCellWidth - widthLock) / 2;
				paramListItem[paramListItemIndex].topMargin = (eachCellHeight - widthLock) / 2;
				ImageView imgLock = new ImageView(context.getApplicationContext());
				imgLock.setLayoutParams(paramListItem[paramListItemIndex]);
				imgLock.setBackgroundResource(R.drawable.level_screen_lock_icon);
				cellLayout.addView(imgLock);
			}
			int topInPercent=topMargins[i];
			int leftInPercent=leftMargins[i];
			
			// Example: level 1 on a 700 x 1000 layout sits 21 px from the left and 240 px from the
			// top.
			int topMargin = mainLayoutHeight * topInPercent / 100;
			int leftMargin = mainLayoutWidth * leftInPercent / 100;
			paramListItem[++paramListItemIndex] = new RelativeLayout.LayoutParams(eachCellWidth, eachCellHeight);
			paramListItem[paramListItemIndex].topMargin = topMargin;
			paramListItem[paramListItemIndex].leftMargin = leftMargin;
			cellLayout.setLayoutParams(paramListItem[paramListItemIndex]);
			mainLayout.addView(cellLayout);
			// The tag holds the 1-based level number.
			cellLayout.setTag(i + 1);
			gridCells[i] = cellLayout;

			// The listener keeps this 0-based index; 1 is added when the game intent is built.
			final int levelNumber=i;
			// Handling level cell click
			cellLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The lock is checked again here, so taps on locked cells are ignored, as are
					// any taps after the first accepted one.
					if (!isLevelClicked && arrIsUnLock[levelNumber] == 1) {
						int time=0;
						soundManager.playSound(1);
						isLevelClicked = true;
						if(msgPopUp!=null){
							// The 400 ms delay lets the 300 ms slide-out of the popup end before
							// the activity is left; with no popup the game starts at once.
							time=400;
							dismissMessagePopUp();
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent myIntent = new Intent(context,GamePlayActivity.class);
								myIntent.putExtra("level_number",levelNumber+1);
								startActivity(myIntent);
								finish();
							}
						}, time);
					}
				}
			});
		}
		//Admob
		int admobImgWidth=(int)(CommonTools.ADMOB_HEIGHT*6.4f);
		
		// frame for admob
		ImageView imgAdMobBg=new ImageView(getApplicationContext());
		// A black full-width strip at the bottom fills the space on either side of the centred ad
		// image.
		params[++index] = new RelativeLayout.LayoutParams(
				CommonTools.SCREEN_WIDTH, CommonTools.ADMOB_HEIGHT);
		params[index].topMargin = CommonTools.SCREEN_HEIGHT
				- CommonTools.ADMOB_HEIGHT;
		imgAdMobBg.setLayoutParams(params[index]);
		imgAdMobBg.setBackgroundColor(Color.BLACK);
		activityLayout.addView(imgAdMobBg);

		bitmapAdmob = CommonTools.decodeSampledBitmapFromResource(getResources(),R.drawable.our_ad_in_app, admobImgWidth,CommonTools.ADMOB_HEIGHT);
		params[++index] = new RelativeLayout.LayoutParams(admobImgWidth, CommonTools.ADMOB_HEIGHT);
		params[index].topMargin = CommonTools.SCREEN_HEIGHT- CommonTools.ADMOB_HEIGHT;
		// Centres the ad image horizontally in the strip.
		params[index].leftMargin=(CommonTools.SCREEN_WIDTH-admobImgWidth)/2;
		imgAdmob.setLayoutParams(params[index]);
		imgAdmob.setBackgroundDrawable( new BitmapDrawable(bitmapAdmob));
		activityLayout.addView(imgAdmob);
		imgAdmob.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// intent to direct the user to the store page
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.promoapp"));
				context.startActivity(myIntent);
			}
		});
		
		// admob view - Ad's from admob
		params[++index] = new RelativeLayout.LayoutParams(CommonTools.SCREEN_WIDTH, CommonTools.ADMOB_HEIGHT);
		params[index].topMargin = CommonTools.SCREEN_HEIGHT- CommonTools.ADMOB_HEIGHT;
		// The shared ad view is stacked on top of the house ad image in the same strip.
		CommonTools.adView.setLayoutParams(params[index]);
		addAdView();
		
		// Until the level1_played preference is true, level 1 gets a spinning ring and the help
		// popup.
		if(!preferenceObj.getBoolean("level1_played", false)){
			RelativeLayout circlesLayout = new RelativeLayout(getApplicationContext());
			ImageView imgOuterCircle=new ImageView(getApplicationContext());
			
			// The ring is 1.5 times the cell width, e.g. 150 px for 100 px cells.
			int imgOuterCircleWidth=eachCellWidth*150/100;
			RelativeLayout.LayoutParams paramOuterCircle = new RelativeLayout.LayoutParams(imgOuterCircleWidth,imgOuterCircleWidth);
			imgOuterCircle.setLayoutParams(paramOuterCircle);
			imgOuterCircle.setBackgroundResource(R.drawable.ring_to_highlight);
			circlesLayout.addView(imgOuterCircle);
			
			RotateAnimation rotateAnim=new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
			rotateAnim.setDuration(5000);
			rotateAnim.setRepeatCount(RotateAnimation.INFINITE);
			rotateAnim.setRepeatMode(0);
			rotateAnim.setInterpolator(this, android.R.anim.linear_interpolator);
			rotateAnim.setFillEnabled(true);
			imgOuterCircle.startAnimation(rotateAnim);
		
			RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(imgOuterCircleWidth,imgOuterCircleWidth);
			// Centres the ring over the level 1 cell by subtracting half the overhang: 21 - (150 -
			// 100) / 2 = -4 px left and 240 - (150 - 110) / 2 = 220 px top.
			layoutParam.leftMargin = mainLayoutWidth * leftMargins[0] / 100-(imgOuterCircleWidth-eachCellWidth)/2;
			layoutParam.topMargin =mainLayoutHeight * topMargins[0]/ 100- (imgOuterCircleWidth-eachCellHeight)/2;

			circlesLayout.setLayoutParams(layoutParam);
			mainLayout.addView(circlesLayout);
			showMessagePopUp();
		}
		
	}
	//handling popup message
	public void showMessagePopUp() {
		// Stores the popup in msgPopUp, which the level tap checks to decide whether to dismiss it
		// and wait.
		msgPopUp = new MessagePopUp(context, R.drawable.bee_message_icon,R.string.popup_msg_level1);
		animateMessagePopUp();
	}
	
	private void animateMessagePopUp() {
		activityLayout.addView(msgPopUp);
		// Slides up by 30% of the screen height, which is the popup's own height, so it rises from
		// below the bottom edge.
		TranslateAnimation transAnim = new TranslateAnimation(0, 0, CommonTools.SCREEN_HEIGHT * 30 / 100, 0);
		transAnim.setDuration(300);
		transAnim.setFillEnabled(true);
		msgPopUp.startAnimation(transAnim);
	}
	
	public void dismissMessagePopUp() {
		// Slides down by the popup's height; the view is removed only when the animation ends.
		TranslateAnimation transAnim = new TranslateAnimation(0, 0, 0, CommonTools.SCREEN_HEIGHT * 30 / 100);
		transAnim.setDuration(300);
		transAnim.setFillEnabled(true);
		msgPopUp.startAnimation(transAnim);
		transAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// msgPopUp is set to null here, so a later level tap skips the dismiss and the
				// delay.
				msgPopUp.unbindPopUpDrawables();
				activityLayout.removeView(msgPopUp);
				msgPopUp=null;
			}
		});
	}
		
	private void addAdView() {
		// A view can have only one parent, so the shared ad view is taken off its previous layout
		// before being added here.
		if (CommonTools.adView.getParent() != null) {
			((ViewGroup) CommonTools.adView.getParent()).removeView(CommonTools.adView);
		}
		activityLayout.addView(CommonTools.adView);
	}
	
	private void getLevelLockInfo() {
		// getting data from DB
		ArrayList<ArrayList<Object>> levels = CommonTools.dbObj.selectData(
				"SELECT isUnlock FROM tbl_game_level", new String[] {
					"integer"
				});
		System.out.println("Levels in Database : " + levels.size());
		// One flag per row, in the order the query returns them, read from the first column as an
		// Integer.
		arrIsUnLock = new int[levels.size()];
		for (int i = 0; i < levels.size(); i++) {
			arrIsUnLock[i] = (Integer) levels.get(i).get(0);
		}
		// gridCells gets one slot per database row.
		gridCells = new RelativeLayout[arrIsUnLock.length];
		
	}
	
	private void releaseBitmaps() {
		//release bitmaps
		if (bitmapBg != null) {
			bitmapBg.recycle();
		}
		if (bitmapAdmob!= null) {
			bitmapAdmob.recycle();
		}
	}

}
