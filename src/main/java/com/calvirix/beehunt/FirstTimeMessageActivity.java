/*
 * Shows an instructions panel over a splash background and then sends the player on: tapping the
 * continue label opens LevelScreen, while Back opens HomePageActivity. onCreate sets up
 * CommonTools if needed, then runs initialiseComponents before alignComponents, because the layout
 * step uses context, mainLayout1 and lblContinue created in the first step. isButtonClicked stops
 * a second navigation once continue is tapped. onPause stops the background music unless Back has
 * set isAppRunning, and onDestroy releases the sound pool and the background bitmap.
 */
package com.calvirix.beehunt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvirix.common.CommonTools;
import com.calvirix.common.SoundManager;

public class FirstTimeMessageActivity extends Activity{

	/**
	 * Decoded against the screen size and recycled in onDestroy through releaseBitmaps, so it must
	 * not be drawn after that.
	 */
	private Bitmap bitmapBg;
	private Context context;
	private RelativeLayout mainLayout1;
	/**
	 * Filled in order by alignComponents through a pre-incremented index, which uses three of the
	 * four slots.
	 */
	private RelativeLayout.LayoutParams[] params;
	private TextView lblContinue;
	private SoundManager soundManager;
	/**
	 * Set on the first continue tap; it blocks repeated taps and makes onBackPressed skip its own
	 * navigation.
	 */
	private boolean isButtonClicked;
	/**
	 * Set only when Back hands over to the home page, so that onPause leaves the background music
	 * playing.
	 */
	private boolean isAppRunning;

	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.first_time_message_layout);
		// Screen size, text size and font values read while building the layout come from
		// CommonTools, so it has to be set up first.
		if(!CommonTools.isCommonToolsInitialised){
			CommonTools.initCommonTools(this);
		}
		initialiseComponents();
		alignComponents();
	}

	@Override
	protected void onDestroy() {
		if(soundManager != null){
			// Unloads the click sound and then releases the whole pool, so the sound manager
			// cannot play after this.
			soundManager.mSoundPool.unload(R.raw.button_click);
			soundManager.mSoundPool.release();
		}
		releaseBitmaps();
		CommonTools.unbindDrawables(findViewById(R.id.FirstTimeMessage_layout));
		System.gc();
		super.onDestroy();
	}
	
	protected void onPause() {
		super.onPause();
		if(!isAppRunning){
			SoundManager.stopBakcgroundSound();
		}
	};
	protected void onResume() {
		super.onResume();
		// Music is started on every resume, which pairs with the conditional stop in onPause.
		SoundManager.initMusic(getApplicationContext(), R.raw.background_music);
	};
	
	public void onBackPressed() {
		super.onBackPressed();
		// The base call already finishes this activity, so Back opens the home page only when
		// continue has not been tapped.
		if(!isButtonClicked){
			isAppRunning = true;
			Intent homeIntent = new Intent(context, HomePageActivity.class);
			startActivity(homeIntent);
			finish();
		}
	}

	private void initialiseComponents() {
		this.context = this;
		//Sound Loading
		soundManager = new SoundManager();
		soundManager.initSounds(getApplicationContext());
		// Registered under id 1, the id the continue handler plays.
		soundManager.addSound(1, R.raw.button_click);
		
		bitmapBg = CommonTools.decodeSampledBitmapFromResource(getResources(),R.drawable.splash_screen,CommonTools.SCREEN_WIDTH, CommonTools.SCREEN_HEIGHT);
		mainLayout1 = (RelativeLayout)findViewById(R.id.FirstTimeMessage_layout);
		
		mainLayout1.setBackgroundDrawable(new BitmapDrawable(bitmapBg));
		// Created here but laid out and given its click handler in alignComponents.
		lblContinue = new TextView(getApplicationContext());
		
	}

	@SuppressWarnings("deprecation")
	private void alignComponents() {
		ScrollView scrollContent;
		RelativeLayout scrollLayout;
		params = new RelativeLayout.LayoutParams[4];
		int index = -1;

		int blockWidth = CommonTools.SCREEN_WIDTH ;
		// The block is a square as wide as the screen and is centred vertically; on a 720x1280
		// screen it is 720x720 with a top margin of (1280-720)/2 = 280.
		int blockHeight = blockWidth;
		
		RelativeLayout mainBlock = new RelativeLayout(context.getApplicationContext());
		params[++index] = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		params[index].topMargin = (CommonTools.SCREEN_HEIGHT - blockHeight)/2;
		mainBlock.setLayoutParams(params[index]);
		mainLayout1.addView(mainBlock);
		
		
		ImageView imgBg = new ImageView(context.getApplicationContext());
		// The paper image is 5% of the width shorter than the block: 720 - 36 = 684.
		imgBg.setLayoutParams(CommonTools.getMyLayoutParam(0, 0, blockWidth, blockHeight - (blockWidth*5/100)));
		imgBg.setBackgroundResource(R.drawable.paper_popup);
		mainBlock.addView(imgBg);
		
		scrollContent = new ScrollView(getApplicationContext());
		// The scroll area is 80% of the screen width by 55% of the block height, offset 10% and
		// 25%; for 720 this gives 576x396 at (72,180) inside mainBlock.
		params[++index] = new RelativeLayout.LayoutParams(CommonTools.SCREEN_WIDTH*80/100 , blockHeight*55/100);
		params[index].leftMargin = CommonTools.SCREEN_WIDTH*10/100;
		params[index].topMargin = blockHeight*25/100;
		scrollContent.setLayoutParams(params[index]);
		scrollContent.setVerticalScrollBarEnabled(false);
		
		scrollLayout = new RelativeLayout(getApplicationContext());
		// The inner layout wraps its content height, so a message taller than the 55% area
		// scrolls.
		RelativeLayout.LayoutParams scrlLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		scrollLayout.setLayoutParams(scrlLayoutParam);
		scrollContent.addView(scrollLayout);
		
		TextView txtHeader = new TextView(context.getApplicationContext());
		txtHeader.setLayoutParams(CommonTools.getMyLayoutParam(blockWidth*5/100, blockHeight*5/100, blockWidth*90/100, blockHeight*20/100));
		txtHeader.setText("How to Play?");
		txtHeader.setTextSize(CommonTools.TEXT_SIZE*2.3f);
		txtHeader.setTextColor(Color.parseColor("#000000"));
		txtHeader.setShadowLayer(1.2f, CommonTools.TEXT_SIZE/10, CommonTools.TEXT_SIZE/10, Color.WHITE);
		txtHeader.setGravity(Gravity.CENTER);
		txtHeader.setTypeface(CommonTools.FONT_MOTTSI);
		mainBlock.addView(txtHeader);
		
		
		TextView txtContext = new TextView(getApplicationContext());
		txtContext.setText(R.string.first_time_msg);
		txtContext.setTextSize(CommonTools.TEXT_SIZE*1.2f);
		txtContext.setTextColor(Color.parseColor("#000000"));
		txtContext.setGravity(Gravity.CENTER);
		txtContext.setTypeface(CommonTools.FONT_MOTTSI);
		scrollLayout.addView(txtContext);
		mainBlock.addView(scrollContent);
		
		
		// The label is 30% of the width and centred by a 35% margin. Its top is the block's bottom
		// minus 12% of the screen height: (1280+720)/2 - 153 = 847. It is added to mainLayout1, so
		// it is placed relative to the screen.
		params[++index] = new RelativeLayout.LayoutParams(30*CommonTools.SCREEN_WIDTH/100, 9*CommonTools.SCREEN_HEIGHT/100);
		params[index].leftMargin = 35*CommonTools.SCREEN_WIDTH/100;
		params[index].topMargin = (CommonTools.SCREEN_HEIGHT+blockHeight)/2 - (12*CommonTools.SCREEN_HEIGHT)/100;
		lblContinue.setLayoutParams(params[index]);
		lblContinue.setTextSize(CommonTools.TEXT_SIZE*1.2f);
		lblContinue.setText(R.string.first_time_btnContinue);	
		lblContinue.setBackgroundResource(R.drawable.focusable_button);
		lblContinue.setTextColor(Color.parseColor("#ffda8c"));
		lblContinue.setGravity(Gravity.CENTER);
		lblContinue.setTypeface(CommonTools.FONT_MOTTSI);
		lblContinue.setShadowLayer(0.4f, CommonTools.TEXT_SIZE/12, CommonTools.TEXT_SIZE/12, Color.parseColor("#ff000000"));
		mainLayout1.addView(lblContinue);
		lblContinue.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only the first tap plays the click, opens LevelScreen and finishes this
				// activity.
				if(!isButtonClicked){
					soundManager.playSound(1);
					isButtonClicked = true;
					Intent levelIntent = new Intent(context, LevelScreen.class);
					startActivity(levelIntent);
					finish();
				}
			}
		});
	}
	private void releaseBitmaps() {
		if(bitmapBg != null){
			bitmapBg.recycle();		
		}
	}
}
