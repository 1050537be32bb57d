/*
 * Runs one level of a bee puzzle on a grid of offset rows. It reads the level's grid, the bee's
 * start cell and a hint path from the database, builds a cell view for every grid position, and
 * places the bee with a clickable arrow on each open neighbouring cell. Clicking an arrow slides
 * the bee in that direction until it reaches a missing or blocked cell. Covered cells are marked
 * one at a time on timers while a translate animation runs, and the animation's end callback moves
 * the bee, updates the covered count, redraws the arrows and checks for a win or a loss. Undo,
 * reset and a paid automatic hint replay all reuse this path, and a honey-bottle balance kept in
 * shared preferences is credited on a hint-free win and charged for hints. onCreate must call
 * getLevelInformation before alignComponents, because layout sizes the cells from the level's row
 * and column counts.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.calvirix.beehunt.views.Arrow;
import com.calvirix.beehunt.views.BeeView;
import com.calvirix.beehunt.views.CellView;
import com.calvirix.beehunt.views.Level;
import com.calvirix.beehunt.views.UndoMove;
import com.calvirix.common.CommonTools;
import com.calvirix.common.SoundManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class GamePlayActivity extends Activity implements OnClickListener {

	// UI Elements and Variable declaration
	private Context context;
	/**
	 * Posts delayed work on the UI thread: per-cell type changes, tutorial popups, the win popup
	 * and each chained hint step.
	 */
	private Handler handler;
	private SoundManager soundManager;
	private SharedPreferences preferenceObj;

	private Bitmap bitmapBg;
	private Bitmap adMobBitmap;

	private int mainLayoutWidth;
	private int mainLayoutHeight;

	/**
	 * True while the hint replay runs. It blocks every click in onClick, and while it is still set
	 * at the win, checkGameWin withholds the five-bottle reward.
	 */
	private boolean isHintOn;
	/**
	 * Marks the running animation as an undo, so the cell timers and the end callback reverse the
	 * move instead of applying it.
	 */
	private boolean isUndoMove;
	/**
	 * Lets the level 2 wrong-direction tutorial trigger only once for each instance of this
	 * activity.
	 */
	private boolean isWrongDirectionHintShown;

	private int levelNumber;

	private Bundle bundleObj;

	private Level level;
	/**
	 * Index of the next entry in the level's hint direction list. animateBeeInGivenDirection
	 * increments it as soon as a hint move starts.
	 */
	private int hintCounter;
	private boolean hasWon;
	/**
	 * Cells marked covered so far, starting at 1 for the bee's start cell. A win is declared when
	 * it equals level.getTotalCells().
	 */
	private int cellsCovered;
	private CellView animationStartCell;
	/**
	 * Stack of past moves; the most recent move is the last element, and undo always takes that
	 * one.
	 */
	private Vector<UndoMove> vecUndoMoves;
	/**
	 * Cells crossed by the current move, ordered from the one next to the bee out to the
	 * destination, which is the last element.
	 */
	private Vector<CellView> vecChangedCells;
	/**
	 * Set for the whole length of a move or undo animation; onClick and onBackPressed ignore input
	 * while it is true.
	 */
	private boolean isAnimationRunning;

	/**
	 * gridLeft and gridTop centre the grid inside gridLayout and are added to every cell, bee,
	 * arrow and circle position.
	 */
	private int gridLeft;
	private int gridTop;
	/**
	 * Keyed by 1-based "row,col". A lookup of a key outside the grid returns null, which the
	 * neighbour and sliding code treat as the edge.
	 */
	private HashMap<String, CellView> hashMapCells;
	/**
	 * Arrows currently on screen. When it is empty after a move, no legal move is left and the
	 * loss popup opens.
	 */
	private ArrayList<Arrow> alArrows;
	private RelativeLayout gridLayout;

	private RelativeLayout activityLayout;

	// Layout params for all components
	private LayoutParams[] params;

	//popups
	private MessagePopUp msgPopUp;
	private GamePopUp gamePopUp;
	private ExitPopUp gameExitPopUp;
	private ExitPopUp lowBalancePopUp;
	private ExitPopUp hintConfirmPopUp;

	// initialization for game play UI elements
	private int remainingBottles;
	public TextView txtRemainingBottles;
	private Button btnUndo;
	private Button btnHint;
	private Button btnReset;
	private RelativeLayout mainLayout;
	private BeeView beeView;
	private RelativeLayout circlesLayout;
	private ImageView imgAdmob;

	/**
	 * Milliseconds per cell. A move's translate duration is this times the number of cells
	 * crossed, so a three-cell slide lasts 510 ms.
	 */
	private int CELL_ANIMATION_DURATION = 170;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game_screen);
		// CommonTools must be initialised before layout, because alignComponents reads its screen
		// sizes, fonts and database handle.
		if (!(CommonTools.isCommonToolsInitialised)) {
			CommonTools.initCommonTools(GamePlayActivity.this);
		}
		// The order is required: components must exist before the level is read, and the level's
		// dimensions must be known before cells are sized.
		initialiseComponents();
		getLevelInformation();
		alignComponents();
		
		createFlurryLevelLog(levelNumber + " start");
		
		// Level 1 tutorial: records that level 1 was played, then after 500 ms circles the first
		// arrow and shows the first message.
		if (levelNumber == 1) {
			SharedPreferences.Editor ef = preferenceObj.edit();
			ef.putBoolean("level1_played", true);
			ef.commit();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The first arrow in the list is whichever addArrowsAroundBee added first, in
					// the order left, right, top-left, top-right, bottom-left, bottom-right.
					showInformationCircle(alArrows.get(0));
					showMessagePopUp(1);
				}
			}, 500);
		}
		
		// Adding Rate us pop up if not added earlier
		String rateUsPopUpLines = preferenceObj.getString("rate_us_popup_coming_levels", "");
		// Each level number in the stored list is wrapped in commas, so ",N," matches whole
		// numbers only. For example, ",3,12," matches level 12 but not level 1.
		if ( (rateUsPopUpLines.contains("," + levelNumber + ",")) && (!preferenceObj.getBoolean("is_rate_us_popup_shown", false)) ) {
			RateUsPopup rateUsPopup = new RateUsPopup(GamePlayActivity.this, 0);
			mainLayout.addView(rateUsPopup);
		}
	}

	/**
	 * Refreshes the counter from the balance stored in preferences.
	 */
	public void updateHoneyBottles(int totalBottles) {
		remainingBottles = preferenceObj.getInt("honey_bottles", 0);
		txtRemainingBottles.setText(" " + remainingBottles);
	}

	/**
	 * Drops this level from the rate-us list by replacing ",N," with a single comma, which keeps
	 * the delimiters around the other entries. For example, ",3,7,12," becomes ",3,12," for level
	 * 7.
	 */
	public void updateRateUsShowingLevels(){
		String rateUsPopUpLines = preferenceObj.getString("rate_us_popup_coming_levels", "");
		rateUsPopUpLines = rateUsPopUpLines.replace("," + levelNumber + ",", ",");
		SharedPreferences.Editor ef = preferenceObj.edit();
		ef.putString("rate_us_popup_coming_levels", rateUsPopUpLines);
		ef.commit();
	}

	/**
	 * Starts an analytics session each time the activity becomes visible; onStop ends it.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		String myApiKey = "YOUR_FLURRY_API_KEY"; 
		FlurryAgent.onStartSession(context, myApiKey);
		FlurryAgent.onPageView();
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(context);
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while an ad is open, while a move is animating, and in the 800 ms gap
		// after a win before the win popup exists.
		if((!CommonTools.isAdmobOpen) && !(isAnimationRunning) && !(hasWon && gamePopUp==null) ) {
			// Closes the first open popup in this priority order. A result popup leads back to the
			// level screen instead, and with no popup open the exit popup is shown.
			if(hintConfirmPopUp != null) {
				hintConfirmPopUp.dismiss();
			}
			else if(lowBalancePopUp != null) {
				lowBalancePopUp.dismiss();
			}
			else if(gamePopUp != null) {
				directToLevelScreen();
			}
			else if(gameExitPopUp != null){
				gameExitPopUp.dismiss();
			}
			else {
				gameExitPopUp = new ExitPopUp(context, "game_exit");
				// Clearing the field on dismiss lets the next back press reach the else branch and
				// open a fresh exit popup.
				gameExitPopUp.setOnDismissListener(new OnDismissListener() {
					@Override
					public void onDismiss() {
						gameExitPopUp.unbindPopUpDrawables();
						gameExitPopUp = null;
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Unloads the three sounds registered in initialiseComponents and then releases the pool.
		if(soundManager != null){
			soundManager.mSoundPool.unload(R.raw.button_click);
			soundManager.mSoundPool.unload(R.raw.pop_up);
			soundManager.mSoundPool.unload(R.raw.win);
			soundManager.mSoundPool.release();
		}
		releaseBitmaps();
		// Dismisses only the first non-null popup in this order before the whole layout's
		// drawables are unbound.
		if (gamePopUp != null) {
			gamePopUp.dismiss();
		} else if(gameExitPopUp != null) {
			gameExitPopUp.dismiss();
		}
		else if(lowBalancePopUp != null) {
			lowBalancePopUp.dismiss();
		}
		else if(hintConfirmPopUp != null) {
			hintConfirmPopUp.dismiss();
		}
		CommonTools.unbindDrawables(activityLayout);
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Ads are loaded again on every resume, not only on the first creation.
		CommonTools.loadAds(GamePlayActivity.this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// Initializes all components and other variables
	private void initialiseComponents() {
		context = GamePlayActivity.this;
		handler = new Handler();

		soundManager = new SoundManager();
		soundManager.initSounds(getApplicationContext());
		// Sound ids used by the playSound calls: 1 is the button click, 2 the popup sound and 3
		// the win sound.
		soundManager.addSound(1, R.raw.button_click);
		soundManager.addSound(2, R.raw.pop_up);
		soundManager.addSound(3, R.raw.win);

		// This preferences file holds the honey balance, the per-level paid-hint flags, the
		// tutorial flag and the rate-us data.
		preferenceObj = getSharedPreferences("com.bee_hunt",
				GamePlayActivity.MODE_PRIVATE);
		bundleObj = getIntent().getExtras();
		// The level comes from the launching intent's "level_number" extra, which startSameLevel
		// and startNextLevel set.
		levelNumber = bundleObj.getInt("level_number");

		hashMapCells = new HashMap<String, CellView>();
		alArrows = new ArrayList<Arrow>();
		vecUndoMoves = new Vector<UndoMove>();

		remainingBottles = preferenceObj.getInt("honey_bottles", 0);

		activityLayout = (RelativeLayout) findViewById(R.id.GamePlayActivity_layout);
		mainLayout = new RelativeLayout(getApplicationContext());
		txtRemainingBottles = new TextView(getApplicationContext());
		btnUndo = new Button(getApplicationContext());
		btnHint = new Button(getApplicationContext());
		btnReset = new Button(getApplicationContext());

		imgAdmob = new ImageView(getApplicationContext());
	}



	// Aligns all elements according to respective device resolutions
	private void alignComponents() {
		// count is pre-incremented, so the first params slot used is 0. This method fills 12 of
		// the 18 slots.
		params = new LayoutParams[18];

		int count = -1;
		mainLayoutWidth = CommonTools.SCREEN_WIDTH;
		// The main area is 106% of the screen height minus the ad strip. For example, an 800 px
		// screen with a 50 px ad gives 848 - 50 = 798.
		mainLayoutHeight = 106 * CommonTools.SCREEN_HEIGHT / 100 - CommonTools.ADMOB_HEIGHT;

		bitmapBg = CommonTools.decodeSampledBitmapFromResource(
				getResources(), R.drawable.game_play_bg,
				mainLayoutWidth, mainLayoutHeight);
		mainLayout
		.setBackgroundDrawable(new BitmapDrawable(bitmapBg)
		);
		params[++count] = new LayoutParams(mainLayoutWidth,
				mainLayoutHeight);
		mainLayout.setLayoutParams(params[count]);
		activityLayout.addView(mainLayout);

		// Both corner circles are square and 30% of the width wide. The right one gets a left
		// margin of the screen width minus its width so it sits flush with the right edge.
		int commonCornerCircleWidth = (mainLayoutWidth * 30 / 100);
		ImageView imgLeftCircle = new ImageView(getApplicationContext());
		imgLeftCircle.setBackgroundResource(R.drawable.game_bg_left_circle);
		params[++count] = new LayoutParams(commonCornerCircleWidth,
				commonCornerCircleWidth);
		imgLeftCircle.setLayoutParams(params[count]);
		mainLayout.addView(imgLeftCircle);

		ImageView imgRightCircle = new ImageView(getApplicationContext());
		imgRightCircle.setBackgroundResource(R.drawable.game_bg_right_circle);
		params[++count] = new LayoutParams(commonCornerCircleWidth,
				commonCornerCircleWidth);
		params[count].leftMargin = CommonTools.SCREEN_WIDTH
				- commonCornerCircleWidth;
		imgRightCircle.setLayoutParams(params[count]);
		mainLayout.addView(imgRightCircle);

		// The count text starts at 80% of the width, over the bottle image that starts at 65%. It
		// is added after the image so it is drawn on top.
		params[++count] = new LayoutParams(commonCornerCircleWidth * 60 / 100,
				CommonTools.SCREEN_WIDTH * 22 / 100);
		params[count].leftMargin = CommonTools.SCREEN_WIDTH * 80 / 100;
		txtRemainingBottles.setLayoutParams(params[count]);
		txtRemainingBottles.setText(" " + remainingBottles);
		txtRemainingBottles.setTextColor(Color.argb(255, 255, 255, 255));
		txtRemainingBottles.setTextSize(CommonTools.TEXT_SIZE * 2.5f);
		txtRemainingBottles.setGravity(Gravity.CENTER);
		txtRemainingBottles.setTypeface(CommonTools.FONT_MOTTSI);
		txtRemainingBottles.setShadowLayer(0.5f, CommonTools.TEXT_SIZE / 10,
				CommonTools.TEXT_SIZE / 10, Color.BLACK);

		ImageView imgHoneyBottles = new ImageView(getApplicationContext());
		imgHoneyBottles.setImageResource(R.drawable.honey_count);
		params[++count] = new LayoutParams(CommonTools.SCREEN_WIDTH * 35 / 100,
				CommonTools.SCREEN_WIDTH * 22 / 100);
		params[count].leftMargin = CommonTools.SCREEN_WIDTH * 65 / 100;
		imgHoneyBottles.setLayoutParams(params[count]);
		mainLayout.addView(imgHoneyBottles);

		mainLayout.addView(txtRemainingBottles);

		// The grid area is 90% by 62% of the main area, with its top at 20% and its left at 3%.
		int gridLayoutWidth = mainLayoutWidth * 90 / 100;
		int gridLayoutHeight = mainLayoutHeight * 62 / 100;
		gridLayout = new RelativeLayout(getApplicationContext());
		params[++count] = new LayoutParams(gridLayoutWidth, gridLayoutHeight);
		params[count].topMargin = 20 * mainLayoutHeight / 100;
		params[count].leftMargin = (3 * mainLayoutWidth / 100);
		gridLayout.setLayoutParams(params[count]);
		mainLayout.addView(gridLayout);

		// Finding total width and total height occupied by grid. Grid height
		// will not exceed grid layout height that has already been allocated.
		int totalGridCellWidth = gridLayoutWidth;
		int totalGridCellHeight = gridLayoutHeight;

		/* Cell width is taken from the grid width (columns plus half a cell for the
		 * shifted rows) unless the height based value is smaller.
		 */
		if ((int) (gridLayoutWidth / (level.getNumOfColumns()+0.5)) < (int) (gridLayoutHeight / (level.getNumOfRows() * (1 / 1.3)))) {
			CellView.CELL_WIDTH = (int) (gridLayoutWidth/(level.getNumOfColumns()+0.5f));
		}
		else {
			CellView.CELL_WIDTH = (int) ((gridLayoutHeight / level.getNumOfRows())*1.3);
		}
		// Centres the grid on the leftover space. With the example above, gridLeft = (648 - 600) /
		// 2 = 24, and gridTop = int(496 - 640 / 1.3) / 2 = 3 / 2 = 1.
		gridLeft = (totalGridCellWidth - (int)((level.getNumOfColumns()+0.5f) * CellView.CELL_WIDTH)) / 2;
		gridTop = ((int)(totalGridCellHeight - (level.getNumOfRows() * CellView.CELL_WIDTH / 1.3))) / 2;

		String cellInfo[][] = level.getGridInfo();
		// Setting layout for all cells according to their rows and columns.
		for (int i = 0; i < level.getNumOfRows(); i++) {
			for (int j = 0; j < level.getNumOfColumns(); j++) {

				CellView cellViewObj = new CellView(getApplicationContext(),
						cellInfo[i][j], i + 1, j + 1);
				RelativeLayout.LayoutParams cellLayoutParams = new RelativeLayout.LayoutParams(CellView.CELL_WIDTH, CellView.CELL_WIDTH);
				cellLayoutParams.leftMargin = gridLeft
						+ cellViewObj.getPosX();
				cellLayoutParams.topMargin = gridTop + cellViewObj.getPosY();

				cellViewObj.setLayoutParams(cellLayoutParams);
				gridLayout.addView(cellViewObj);
				hashMapCells.put((i + 1) + "," + (j + 1), cellViewObj);
			}
		}

		// These static widths must be set before the bee and any arrow are built, because their
		// positions are computed from them.
		Arrow.CELL_WIDTH = CellView.CELL_WIDTH;
		BeeView.CELL_WIDTH = CellView.CELL_WIDTH;

		// Creating bee to start at beginning position
		beeView = new BeeView(getApplicationContext(),
				level.getBeeRow(), level.getBeeColum());
		setBeeLayoutParam();

		gridLayout.addView(beeView);

		addArrowsAroundBee();

		// The start cell is marked covered ("2") and counted, so the first move begins from a
		// count of 1.
		CellView temp = hashMapCells.get(level.getBeeRow() + ","
				+ level.getBeeColum());
		temp.setCellType("2");
		cellsCovered = 1;

		// Undo, reset and hint button declaration
		params[++count] = new LayoutParams(mainLayoutWidth * 30 / 100,
				mainLayoutHeight * 9 / 100);
		params[count].topMargin = 85 * mainLayoutHeight / 100;
		params[count].leftMargin = (3 * mainLayoutWidth / 100);
		btnUndo.setLayoutParams(params[count]);
		btnUndo.setPadding(0, 0, 0, 0);
		btnUndo.setBackgroundResource(R.drawable.focusable_button);
		btnUndo.setText(R.string.game_play_undo);
		btnUndo.setTextColor(Color.parseColor("#ffc851"));
		btnUndo.setTextSize(CommonTools.TEXT_SIZE * 1.3f);
		btnUndo.setTypeface(CommonTools.FONT_MOTTSI);
		btnUndo.setShadowLayer(0.5f, CommonTools.TEXT_SIZE / 10,
				CommonTools.TEXT_SIZE / 10, Color.BLACK);
		btnUndo.setOnClickListener(this);
		mainLayout.addView(btnUndo);

		params[++count] = new LayoutParams(mainLayoutWidth * 30 / 100, mainLayoutHeight * 9 / 100);
		params[count].topMargin = 85 * mainLayoutHeight / 100;
		params[count].leftMargin = (35 * mainLayoutWidth / 100);
		btnHint.setLayoutParams(params[count]);
		btnHint.setPadding(0, 0, 0, 0);
		btnHint.setBackgroundResource(R.drawable.focusable_button);
		btnHint.setText(R.string.game_play_hint);
		btnHint.setTextColor(Color.parseColor("#ffc851"));
		btnHint.setTextSize(CommonTools.TEXT_SIZE * 1.3f);
		btnHint.setTypeface(CommonTools.FONT_MOTTSI);
		btnHint.setShadowLayer(0.5f, CommonTools.TEXT_SIZE / 10, CommonTools.TEXT_SIZE / 10, Color.BLACK);
		btnHint.setOnClickListener(this);
		mainLayout.addView(btnHint);

		params[++count] = new LayoutParams(mainLayoutWidth * 30 / 100,
				mainLayoutHeight * 9 / 100);
		params[count].topMargin = 85 * mainLayoutHeight / 100;
		params[count].leftMargin = (67 * mainLayoutWidth / 100);
		btnReset.setLayoutParams(params[count]);
		btnReset.setPadding(0, 0, 0, 0);
		btnReset.setBackgroundResource(R.drawable.focusable_button);
		btnReset.setText(R.string.game_play_reset);
		btnReset.setTextColor(Color.parseColor("#ffc851"));
		btnReset.setTextSize(CommonTools.TEXT_SIZE * 1.3f);
		btnReset.setTypeface(CommonTools.FONT_MOTTSI);
		btnReset.setShadowLayer(0.5f, CommonTools.TEXT_SIZE / 10,
				CommonTools.TEXT_SIZE / 10, Color.BLACK);
		btnReset.setOnClickListener(this);
		mainLayout.addView(btnReset);

		// Ad declaration
		int adMobWidth = (int) (CommonTools.ADMOB_HEIGHT * 6.4f);
		ImageView imgAdMobBg = new ImageView(getApplicationContext());
		params[++count] = new LayoutParams(CommonTools.SCREEN_WIDTH,
				CommonTools.ADMOB_HEIGHT);
		params[count].topMargin = (CommonTools.SCREEN_HEIGHT - CommonTools.ADMOB_HEIGHT);
		imgAdMobBg.setLayoutParams(params[count]);
		imgAdMobBg.setBackgroundColor(Color.BLACK);
		activityLayout.addView(imgAdMobBg);

		adMobBitmap = CommonTools.decodeSampledBitmapFromResource(
				getResources(), R.drawable.our_ad_in_app, adMobWidth,
				CommonTools.ADMOB_HEIGHT);
		params[++count] = new LayoutParams(adMobWidth, CommonTools.ADMOB_HEIGHT);
		params[count].topMargin = CommonTools.SCREEN_HEIGHT
				- CommonTools.ADMOB_HEIGHT;
		params[count].leftMargin = (CommonTools.SCREEN_WIDTH - adMobWidth) / 2;
		imgAdmob.setLayoutParams(params[count]);
		imgAdmob.setBackgroundDrawable(new BitmapDrawable(adMobBitmap));
		activityLayout.addView(imgAdmob);

		// Tapping the built-in banner opens an external store listing through an ACTION_VIEW
		// intent.
		imgAdmob.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(Intent.ACTION_VIEW);
				myIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.thiefandbounty"));
				context.startActivity(myIntent);
			}

		});

		// The shared ad view gets the same bottom slot and is added last, so it draws above the
		// built-in banner.
		params[++count] = new LayoutParams(CommonTools.SCREEN_WIDTH, CommonTools.ADMOB_HEIGHT);
		params[count].topMargin = CommonTools.SCREEN_HEIGHT - CommonTools.ADMOB_HEIGHT;
		CommonTools.adView.setLayoutParams(params[count]);
		addAdView();
	}


	/**
	 * The ad view is a single static instance shared with other screens. An Android view can have
	 * only one parent, so it is detached from its old layout before it is added here.
	 */
	private void addAdView()
	{
		if( CommonTools.adView.getParent() != null )
			((ViewGroup)CommonTools.adView.getParent() ).removeView(CommonTools.adView );

		activityLayout.addView(CommonTools.adView);
	}
	
	
	/**
	 * Both logging helpers send the same event name with a different parameter key, and prefix the
	 * value with a space.
	 */
	private void createFlurryLevelLog(String levelNo){
		Map<String, String> myParams = new HashMap<String, String>();
		myParams.put("level_status", 	" " + levelNo);
		FlurryAgent.logEvent( "BeeHunt :: Game Status", myParams);
	}
	
	private void createFlurryLevelHintLog(String levelNo){
		Map<String, String> myParams = new HashMap<String, String>();
		myParams.put("level_hint_status", " " + levelNo);
		FlurryAgent.logEvent( "BeeHunt :: Game Status", myParams);
	}

	/* Gathers level information for the current level number from the database */
	private void getLevelInformation() {
		// Takes the first result row for this level: the grid string, the bee's start index and
		// the hint string, cast in that order.
		ArrayList<Object> cellsInfoArrayList = CommonTools.dbObj.selectData( "SELECT gridCells ,beePos,hint FROM tbl_game_level WHERE level=" + levelNumber, new String[] { "text", "integer", "text" }).get(0);

		// Rows are separated by "#:#" and cells within a row by commas. The row count is the
		// number of segments, and the column count is taken from the last row parsed.
		String[] gridCellInfoStringArray = ((String) cellsInfoArrayList.get(0)).split("#:#"); 
		int beePosition = (Integer) cellsInfoArrayList.get(1); 
		String hintStr = (String) cellsInfoArrayList.get(2);

		int numOfCellRows = 0;
		int numOfCellColumns = 0;
		int totalGameCells = 0;

		String cellInfo[][] = new String[gridCellInfoStringArray.length][];

		numOfCellRows = cellInfo.length;
		int i;
		for (i = 0; i < cellInfo.length; i++) {

			cellInfo[i] = gridCellInfoStringArray[i].split(",");
			numOfCellColumns = cellInfo[i].length;

			for (int j = 0; j < cellInfo[i].length; j++) {
				// Only cells typed "0" count toward the total the player must cover.
				if (cellInfo[i][j].equals("0")) {
					totalGameCells++;
				}
			}
		}

		// Hint words map to the same direction codes 1 to 6 that the arrows carry. Any word not
		// listed is skipped.
		String[] hintCharArray = hintStr.split(",");
		ArrayList<Integer> alHint = new ArrayList<Integer>();

		for (i = 0; i < hintCharArray.length; i++) {
			if (hintCharArray[i].equals("Left")) {
				alHint.add(1);
			} else if (hintCharArray[i].equals("Right")) {
				alHint.add(2);
			} else if (hintCharArray[i].equals("TopLeft")) {
				alHint.add(3);
			} else if (hintCharArray[i].equals("TopRight")) {
				alHint.add(4);
			} else if (hintCharArray[i].equals("BottomLeft")) {
				alHint.add(5);
			} else if (hintCharArray[i].equals("BottomRight")) {
				alHint.add(6);
			}
		}

		level = new Level();
		level.setLevelNumber(levelNumber);
		level.setGridInfo(cellInfo);
		level.setTotalCells(totalGameCells);
		level.setNumOfRows(numOfCellRows);
		level.setNumOfColumns(numOfCellColumns);
		// The bee's start is a 1-based row-major index. For example, with 8 columns, index 13
		// gives column (12 % 8) + 1 = 5 and row (12 / 8) + 1 = 2.
		level.setBeeColumn(((beePosition - 1) % numOfCellColumns) + 1);
		level.setBeeRow(((beePosition - 1) / numOfCellColumns) + 1);
		level.setHintDirections(alHint);
	}

	/* Takes pixel values from Bee cell and assigns to Bee view */
	private void setBeeLayoutParam() {
		RelativeLayout.LayoutParams beeParams = new RelativeLayout.LayoutParams(
				CellView.CELL_WIDTH, CellView.CELL_WIDTH);
		beeParams.leftMargin = gridLeft + beeView.getPosX();
		beeParams.topMargin = gridTop + beeView.getPosY();
		beeView.setLayoutParams(beeParams);
	}

	/**
	 * Besides positioning the arrow, this adds it to the grid, wires its click and records it in
	 * alArrows. Every arrow must go through here so deleteArrow can remove it.
	 */
	private void setArrowLayoutParam(Arrow arrow) {
		LayoutParams arrowParams;
		arrowParams = new LayoutParams(CellView.CELL_WIDTH, CellView.CELL_WIDTH);
		arrowParams.leftMargin = gridLeft + arrow.getPosX();
		arrowParams.topMargin = gridTop + arrow.getPosY();
		arrow.setLayoutParams(arrowParams);
		gridLayout.addView(arrow);

		arrow.setOnClickListener(this);
		alArrows.add(arrow);
	}

	/**
	 * This method shows all arrows around bee on required cells
	 */
	private void addArrowsAroundBee() {
		int beeRow = beeView.getRow();
		int beeCol = beeView.getCol();
		CellView cellTemp;

		// Add left arrow
		cellTemp = hashMapCells.get(beeRow + "," + (beeCol - 1));
		// A null lookup means the neighbour is off the grid. An arrow is added only when the cell
		// exists and isBeeAlowed allows the bee there.
		if (cellTemp != null) {
			if (cellTemp.isBeeAlowed()) {
				Arrow arrow_left = new Arrow(getApplicationContext(), 1,
						cellTemp.getRow(), cellTemp.getCol());
				setArrowLayoutParam(arrow_left);
			}
		}

		// Add right arrow
		cellTemp = hashMapCells.get(beeRow + "," + (beeCol + 1));
		if (cellTemp != null) {
			if (cellTemp.isBeeAlowed()) {
				Arrow arrow_right = new Arrow(getApplicationContext(), 2,
						cellTemp.getRow(), cellTemp.getCol());
				setArrowLayoutParam(arrow_right);
			}
		}
		// Add top_left arrow
		if (beeRow % 2 == 0) {
			cellTemp = hashMapCells.get((beeRow - 1) + "," + beeCol);
		} else {
			cellTemp = hashMapCells.get((beeRow - 1) + "," + (beeCol - 1));
		}
		if (cellTemp != null) {
			if (cellTemp.isBeeAlowed()) {
				Arrow arrowTopLeft = new Arrow(getApplicationContext(), 3,
						cellTemp.getRow(), cellTemp.getCol());
				setArrowLayoutParam(arrowTopLeft);
			}
		}
		// Add top_right arrow
		if (beeRow % 2 == 0) {
			cellTemp = hashMapCells.get((beeRow - 1) + "," + (beeCol + 1));
		} else {
			cellTemp = hashMapCells.get((beeRow - 1) + "," + beeCol);
		}
		if (cellTemp != null) {
			if (cellTemp.isBeeAlowed()) {
				Arrow arrowTopRight = new Arrow(getApplicationContext(), 4,
						cellTemp.getRow(), cellTemp.getCol());
				setArrowLayoutParam(arrowTopRight);
			}
		}
		// Add bottom_left arrow
		if (beeRow % 2 == 0) {
			cellTemp = hashMapCells.get((beeRow + 1) + "," + beeCol);
		} else {
			cellTemp = hashMapCells.get((beeRow + 1) + "," + (beeCol - 1));
		}
		if (cellTemp != null) {
			if (cellTemp.isBeeAlowed()) {
				Arrow arrow_bottom_left = new Arrow(getApplicationContext(), 5,
						cellTemp.getRow(), cellTemp.getCol());
				setArrowLayoutParam(arrow_bottom_left);
			}
		}
		// Add bottom_right arrow
		if (beeRow % 2 == 0) {
			cellTemp = hashMapCells.get((beeRow + 1) + "," + (beeCol + 1));
		} else {
			cellTemp = hashMapCells.get((beeRow + 1) + "," + beeCol);
		}
		if (cellTemp != null) {
			if (cellTemp.isBeeAlowed()) {
				Arrow arrow_bottom_right = new Arrow(getApplicationContext(), 6,
						cellTemp.getRow(), cellTemp.getCol());
				setArrowLayoutParam(arrow_bottom_right);
			}
		}

		// Each arrow pulses from 80% to full size over 800 ms, reversing, and repeats 4 times.
		// That gives five passes of about 4 s, ending at full size.
		for (int i = 0; i < alArrows.size(); i++) {
			ScaleAnimation scaleAnim = new ScaleAnimation(0.8f, 1.0f, 0.8f,
					1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
					ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

			scaleAnim.setDuration(800);
			scaleAnim.setRepeatCount(4);
			scaleAnim.setRepeatMode(ScaleAnimation.REVERSE);
			scaleAnim.setInterpolator(GamePlayActivity.this,
					android.R.anim.linear_interpolator);
			alArrows.get(i).startAnimation(scaleAnim);
		}
	}

	/**
	 * This method will remove all the arrows
	 */
	private void deleteArrow() {
		// Animations are cleared before each view is removed, and the list is emptied so the next
		// arrow set starts fresh.
		for (int i = 0; i < alArrows.size(); i++) {
			alArrows.get(i).clearAnimation();
			gridLayout.removeView(alArrows.get(i));
		}
		alArrows.clear();
	}

	private void freeBeeAnimationVariables() {
		isAnimationRunning = false;
		animationStartCell = null;
		// Dropping this reference does not touch the undo record, which holds the same vector.
		vecChangedCells = null;
		isUndoMove = false;
	}

	private void addUndoMove() {
		UndoMove undoObj = new UndoMove();
		// Stores the vector instance itself. This is safe across moves because each new move
		// allocates a fresh vector in animateBeeInGivenDirection.
		undoObj.setVecCoveredCells(vecChangedCells);
		undoObj.setStartCell(animationStartCell);

		vecUndoMoves.addElement(undoObj);
	}

	private void undoLastMove() {
		// Requires at least one recorded move, which onClick checks. The record is removed only
		// when the reverse animation ends.
		UndoMove undoObj = vecUndoMoves.lastElement();
		deleteArrow();
		isAnimationRunning = true;
		isUndoMove = true;
		vecChangedCells = undoObj.getVecCoveredCells();
		// The bee slides back to the move's start cell over the same per-cell duration, while the
		// timers below uncover the cells in reverse.
		animateBee(undoObj.getStartCell());

		changeCellsTypeDuringAnimation();
	}

	/**
	 * This method will change the type of the covered cells one by one, every CELL_ANIMATION_DURATION
	 */
	private void changeCellsTypeDuringAnimation() {
		// Schedules one timer per crossed cell at i * 170 ms. For three cells they fire at 0, 170
		// and 340 ms, all before the 510 ms animation ends and freeBeeAnimationVariables clears
		// the fields these timers read.
		for (int i = 0; i < vecChangedCells.size(); i++) {

			final int cellNumber = i;
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// During an undo, the cells are restored to "0" from the destination back
					// toward the start, mirroring the order the move covered them.
					if (isUndoMove) {
						(vecChangedCells.elementAt(vecChangedCells.size() - cellNumber - 1)).setCellType("0");
					} else {
						(vecChangedCells.elementAt(cellNumber)).setCellType("2");
					}
				}
			}, CELL_ANIMATION_DURATION * i);
		}
	}

	/**
	 * This method will reset the cells and the bee to the level's starting state
	 */
	public void resetGame() {
		// Restores every cell to its type in the original level grid, then returns the bee to the
		// start cell by copying that cell's pixel position.
		String cellInfo[][] = level.getGridInfo();

		for (int i = 0; i < level.getNumOfRows(); i++) {
			for (int j = 0; j < level.getNumOfColumns(); j++) {

				CellView tempCell = hashMapCells.get((i + 1) + "," + (j + 1));

				tempCell.setCellType(cellInfo[i][j]);
			}
		}

		CellView temp = hashMapCells.get(level.getBeeRow() + ","
				+ level.getBeeColum());
		beeView.setRow(level.getBeeRow());
		beeView.setCol(level.getBeeColum());
		beeView.setPosX(temp.getPosX());
		beeView.setPosY(temp.getPosY());
		temp.setCellType("2");

		setBeeLayoutParam();
		// Undo history and the covered count are reset with the board. Hint state is left alone
		// here; showHint sets it after calling this.
		vecUndoMoves.removeAllElements();
		cellsCovered = 1;
		deleteArrow();
		addArrowsAroundBee();
	}

	/**
	 * This will check whether the given level is finished or not. If it is finished, it will play sound,
	 * add honey bottles when no hint was used, unlock next level and show the win pop up
	 */
	private boolean checkGameWin() {
		// The five-bottle reward is paid only when no hint ran. The popup waits 800 ms after the
		// win sound, and the next level is unlocked inside that delayed runnable.
		if (cellsCovered == level.getTotalCells()) {
			hasWon = true;
			soundManager.playSound(3);
			if (!isHintOn){
				int oldBottles = preferenceObj.getInt("honey_bottles", 0);
				SharedPreferences.Editor ef = preferenceObj.edit();
				ef.putInt("honey_bottles", oldBottles + 5);
				ef.commit();
			}

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					boolean hasNextLevel = unLockNextLevel();
					// The last flag is true only for a hint-free win on level 3 or above.
					gamePopUp = new GamePopUp(context, "game_win", hasNextLevel, !isHintOn && (levelNumber >= 3));
					gamePopUp.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss() {
							gamePopUp.unbindPopUpDrawables();
							gamePopUp = null;
						}
					});
				}
			}, 800);
		}
		return hasWon;
	}

	private boolean unLockNextLevel() {
		// A next level exists when the current number is below the number of rows in the level
		// table, which assumes levels are numbered from 1 with no gaps. For example, on level 40
		// of 40 nothing is unlocked.
		ArrayList<Object> arrLevelData = CommonTools.dbObj.selectData( "SELECT COUNT(level) FROM tbl_game_level",
				new String[] { "integer" }).get(0);
		int insertedLevelsCount = (Integer) arrLevelData.get(0);
		boolean hasNextLevel =  false;
		if (levelNumber < insertedLevelsCount) {
			hasNextLevel = true;
			// The isUnlock=0 condition limits the update to a next level that is still locked.
			CommonTools.dbObj.createInsertUpdateDeleteData( "UPDATE tbl_game_level SET isUnlock=1 WHERE level=" + (levelNumber + 1) + " AND isUnlock=0");
		}
		return hasNextLevel;
	}

	public void showHint() {
		
		// Only the first hint on a level is charged, and the per-level flag makes later hints on
		// that level free. The cost is 5 bottles for levels 1 and 2 and 10 from level 3 on.
		if (!(preferenceObj.getBoolean("hint_level"+levelNumber, false))){
			int oldBottles = preferenceObj.getInt("honey_bottles", 0);
			SharedPreferences.Editor ef = preferenceObj.edit();
			remainingBottles = oldBottles - ((levelNumber < 3) ? 5 : 10);
			ef.putInt("honey_bottles", remainingBottles);
			ef.putBoolean("hint_level"+levelNumber, true);
			ef.commit();
			txtRemainingBottles.setText(" " + remainingBottles);
		}

		createFlurryLevelHintLog("Hint_Level " + levelNumber);
		// The replay always starts from a reset board. Each later direction is chained by
		// animateBee's end callback, 500 ms apart.
		resetGame();
		hintCounter = 0;
		isHintOn = true;
		animateBeeInGivenDirection(level.getHintDirections().get(hintCounter));
	}

	/**
	 * Has side effects. If the level is already paid for it only returns true. With at least 10
	 * bottles it returns true and also opens the confirmation popup. Otherwise it opens the
	 * low-balance popup and returns false.
	 */
	private boolean hasSufficientHoneyBottles(){
		boolean hasBottles = false;
		if (preferenceObj.getBoolean("hint_level"+levelNumber, false))
			hasBottles = true;
		else if (preferenceObj.getInt("honey_bottles", 0) >= 10) {
			hasBottles = true;
			showHintConfirmationPopUp();
		}

		if (!hasBottles)
			showLowBalancePopUp();
		return hasBottles;
	}

	private void showLowBalancePopUp(){
		lowBalancePopUp = new ExitPopUp(context, "low_balance");
		lowBalancePopUp.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				lowBalancePopUp.unbindPopUpDrawables();
				lowBalancePopUp = null;
			}
		});
	}

	public void showHintWithConfirmation() {
		if (hasSufficientHoneyBottles()) {
			// When the confirmation popup has just been opened, the field is non-null, so the hint
			// starts immediately only for a level that is already paid for.
			if (hintConfirmPopUp == null)
				showHint();
		}
	}

	private void showHintConfirmationPopUp() {
		// Levels 1 and 2 pass an extra true flag to the confirmation popup.
		if (levelNumber < 3) {
			hintConfirmPopUp = new ExitPopUp(context, "hint_confirm", true);
		} else {
			hintConfirmPopUp = new ExitPopUp(context, "hint_confirm");
		}
		hintConfirmPopUp.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				hintConfirmPopUp.unbindPopUpDrawables();
				hintConfirmPopUp = null;
			}
		});
	}

	public void showMessagePopUp(int messageNumber) {
		int stringid = 0;
		if (messageNumber == 1) {
			stringid = R.string.popup_msg1;
		} else if (messageNumber == 2) {
			stringid = R.string.popup_msg2;
		} else if (messageNumber == 3) {
			stringid = R.string.popup_msg3;
		} else if (messageNumber == 4) {
			stringid = R.string.popup_msg4;
		} else if (messageNumber == 5) {
			stringid = R.string.popup_msg5;
		}
		msgPopUp = new MessagePopUp(context, R.drawable.bee_message_icon, stringid);
		animateMessagePopUp();
	}

	/**
	 * The popup is added to the activity layout and slides up into place from 30% of the screen
	 * height below, over 300 ms.
	 */
	private void animateMessagePopUp() {
		activityLayout.addView(msgPopUp);
		TranslateAnimation trans = new TranslateAnimation(0, 0, 30 * CommonTools.SCREEN_HEIGHT / 100, 0);
		trans.setDuration(300);
		trans.setFillEnabled(true);
		msgPopUp.startAnimation(trans);
	}

	public void dismissMessagePopUp() {
		// Slides the popup back down by the same distance. It is removed, and its field cleared,
		// only in the end listener, so it stays visible until the slide finishes. Requires
		// msgPopUp to be non-null.
		TranslateAnimation trans = new TranslateAnimation(0, 0, 0, 30 * CommonTools.SCREEN_HEIGHT / 100);
		trans.setDuration(300);
		trans.setFillEnabled(true);
		msgPopUp.startAnimation(trans);
		trans.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				msgPopUp.unbindPopUpDrawables();
				activityLayout.removeView(msgPopUp);
				msgPopUp = null;
			}
		});
	}

	private void showInformationCircle(Arrow arrow) {
		circlesLayout = new RelativeLayout(getApplicationContext());
		ImageView outerCircle = new ImageView(getApplicationContext());

		// The ring is 180% of a cell wide and centred on the arrow by subtracting half the size
		// difference. For example, with 80 px cells the ring is 144 px and the offset is 32 px.
		int circleWidth = 180 * Arrow.CELL_WIDTH / 100;

		LayoutParams paramsOuterCirlce = new LayoutParams(circleWidth, circleWidth);
		outerCircle.setLayoutParams(paramsOuterCirlce);
		outerCircle.setBackgroundResource(R.drawable.ring_to_highlight);
		circlesLayout.addView(outerCircle);

		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(5000);
		// Turns once every 5 s with no end; it stops only when removeInformationCircle takes the
		// layout off the grid.
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setRepeatMode(RotateAnimation.RESTART);
		rotate.setInterpolator(GamePlayActivity.this, android.R.anim.linear_interpolator);
		rotate.setFillEnabled(true);
		outerCircle.startAnimation(rotate);

		LayoutParams paramsCircleLayout = new LayoutParams(circleWidth, circleWidth);
		paramsCircleLayout.leftMargin = gridLeft + arrow.getPosX() - (circleWidth - Arrow.CELL_WIDTH) / 2;
		paramsCircleLayout.topMargin = gridTop + arrow.getPosY() - (circleWidth - Arrow.CELL_WIDTH) / 2;
		circlesLayout.setLayoutParams(paramsCircleLayout);
		gridLayout.addView(circlesLayout);

	}

	private void removeInformationCircle() {
		gridLayout.removeView(circlesLayout);
		circlesLayout = null;
	}

	public void playPopUpsound() {
		soundManager.playSound(2);
	}

	public void playButtonSound() {
		soundManager.playSound(1);
	}

	@Override
	public void onClick(View view) {
		// All clicks are ignored during a move or a hint replay. Any accepted click first removes
		// a tutorial circle if one is shown.
		if (!(isAnimationRunning) && !(isHintOn)) {
			if (circlesLayout != null) {
				removeInformationCircle();
			}
			if (view instanceof Arrow) {
				soundManager.playSound(1);

				if (msgPopUp != null) {
					dismissMessagePopUp();
				}

				// Level 2 tutorial: the first time the right arrow is pressed with three cells
				// covered, the move is refused. Input is locked for 400 ms, and then the second
				// arrow is circled and message 5 is shown.
				if (levelNumber == 2 && (!isWrongDirectionHintShown)
						&& cellsCovered == 3
						&& ((Arrow) view).getDirection() == 2) {

					isAnimationRunning = true;
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {

							isAnimationRunning = false;
							isWrongDirectionHintShown = true;
							showInformationCircle(alArrows.get(1));
							showMessagePopUp(5);
						}
					}, 400);
				} else {
					int direction = ((Arrow) view).getDirection();
					animateBeeInGivenDirection(direction);
				}
			} else if (view == btnUndo) {
				// Undo with an empty history does nothing, not even the click sound.
				if (vecUndoMoves.size() > 0) {
					soundManager.playSound(1);
					undoLastMove();
				}
			} else if (view == btnHint) {
				showHintWithConfirmation();
			} else if (view == btnReset) {
				soundManager.playSound(1);
				resetGame();
			} 
		}
	}

	private void animateBee(final CellView cell) {
		// Moves the bee by the pixel difference to the target cell, over 170 ms per crossed cell.
		TranslateAnimation transAnim = new TranslateAnimation(0, cell.getPosX()
				- beeView.getPosX(), 0, cell.getPosY() - beeView.getPosY());
		transAnim.setDuration(CELL_ANIMATION_DURATION * vecChangedCells.size());
		transAnim.setFillEnabled(true);
		beeView.startAnimation(transAnim);

		transAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Commits the new row, column and pixel position to the bee so that later
				// neighbour lookups and layouts use the destination.
				beeView.setRow(cell.getRow());
				beeView.setCol(cell.getCol());
				beeView.setPosX(cell.getPosX());
				beeView.setPosY(cell.getPosY());
				setBeeLayoutParam();

				if (isUndoMove) {
					UndoMove undoMove = vecUndoMoves.lastElement();
					vecUndoMoves.removeElement(undoMove);

					// An undo subtracts the reversed move's cells. For example, a count of 7 with
					// a three-cell move being undone becomes 4.
					cellsCovered = cellsCovered - vecChangedCells.size();
					addArrowsAroundBee();
					freeBeeAnimationVariables();
				} else {
					cell.setCellType("2");
					isAnimationRunning = false;
					cellsCovered = cellsCovered + vecChangedCells.size();
					addArrowsAroundBee();
					freeBeeAnimationVariables();

					// The win check runs after the arrows are rebuilt, so an empty arrow list is
					// treated as a loss only when the level was not won.
					boolean hasWon = checkGameWin();

					if (!hasWon) {
						if (alArrows.size() == 0) {
							gamePopUp = new GamePopUp(context, "game_loose", false, false);
							gamePopUp.setOnDismissListener(new OnDismissListener() {
								@Override
								public void onDismiss() {
									gamePopUp.unbindPopUpDrawables();
									gamePopUp = null;
								}
							});
						} else if (isHintOn) {
							// hintCounter was already incremented when the move started, so it
							// equals the number of hint moves made. With four directions, the
							// chain stops after the fourth move and hint mode ends.
							if (hintCounter < level.getHintDirections().size()) {
								handler.postDelayed(new Runnable() {
									@Override
									public void run() {
										animateBeeInGivenDirection(level.getHintDirections().get(hintCounter));
									}
								}, 500);
							} else {
								isHintOn = false;
							}
						} else if (levelNumber == 1) {
							// Tutorial messages are tied to exact covered counts, and in level 2
							// also to the bee reaching row 5, column 8.
							if (cellsCovered == 4) {
								showInformationCircle(alArrows.get(0));
								showMessagePopUp(2);
							}
						} else if (levelNumber == 2) {
							if (cellsCovered == 3) {
								showMessagePopUp(3);
							} else if (cellsCovered == 5
									&& beeView.getRow() == 5
									&& beeView.getCol() == 8) {
								showMessagePopUp(4);
							}
						}
					}
				}
			}
		});
	}



	private void animateBeeInGivenDirection(int direction) {
		// The counter is advanced before the move is computed, so during the animation it already
		// points at the next direction.
		if (isHintOn) {
			hintCounter++;
		}

		int sourceRow = beeView.getRow();
		int sourceCol = beeView.getCol();

		int destinationRow = sourceRow;
		int destinationCol = sourceCol;

		// Each move gets a new vector, so the one stored in the previous undo record is never
		// altered.
		vecChangedCells = new Vector<CellView>();

		int i;

		if (direction == 1) { // Left
			// Straight moves walk along the row and stop just before the first missing or blocked
			// cell. The last cell accepted becomes the destination.
			for (i = sourceCol - 1; i >= 1; i--) {
				String cellKey = sourceRow + "," + i;
				if (hashMapCells.get(cellKey) == null
						|| (!hashMapCells.get(cellKey).isBeeAlowed())) {
					break;
				}
				vecChangedCells.addElement(hashMapCells.get(cellKey));
				destinationCol = i;				
			}
		}
		if (direction == 2) { // Right
			for (i = sourceCol + 1; i <= level.getNumOfColumns(); i++) {
				String cellKey = sourceRow + "," + i;
				if (hashMapCells.get(cellKey) == null
						|| (!hashMapCells.get(cellKey).isBeeAlowed())) {
					break;
				}
				vecChangedCells.addElement(hashMapCells.get(cellKey));
				destinationCol = i;				
			}
		}
		int j;
		if (direction == 3) { // TopLeft
			// Going up, the column shifts only when the new row has the right parity, matching
			// addArrowsAroundBee. For example, top-left from (5,4) visits (4,3), then (3,3), then
			// (2,2).
			for (i = sourceRow - 1, j = sourceCol; i >= 1 && j >= 1; i--) {
				if (i % 2 == 0) {
					j--;
				}
				String cellKey = i + "," + j;
				if ((hashMapCells.get(cellKey) == null)
						|| (!hashMapCells.get(cellKey).isBeeAlowed())) {
					break;
				}
				vecChangedCells.addElement(hashMapCells.get(cellKey));
				destinationRow = i;
				destinationCol = j;				
			}
		}
		if (direction == 4) { // TopRight
			for (i = sourceRow - 1, j = sourceCol; i >= 1
					&& j <= level.getNumOfColumns(); i--) {
				// Top-right adds one to the column on entering an odd row. For example, from (4,4)
				// the first cell is (3,5).
				if (i % 2 == 1) {
					j++;
				}
				String cellKey = i + "," + j;
				if (hashMapCells.get(cellKey) == null
						|| (!hashMapCells.get(cellKey).isBeeAlowed())) {
					break;
				}
				vecChangedCells.addElement(hashMapCells.get(cellKey));
				destinationRow = i;
				destinationCol = j;				
			}
		}
		if (direction == 5) { // BottomLeft
			// Going down uses the same parity rule on the row being entered. For example,
			// bottom-left from (3,4) enters even row 4 at column 3.
			for (i = sourceRow + 1, j = sourceCol; i >= 1 && j >= 1; i++) {
				if (i % 2 == 0) {
					j--;
				}
				String cellKey = i + "," + j;
				if (hashMapCells.get(cellKey) == null
						|| (!hashMapCells.get(cellKey).isBeeAlowed())) {
					break;
				}
				vecChangedCells.addElement(hashMapCells.get(cellKey));
				destinationRow = i;
				destinationCol = j;				
			}
		}
		if (direction == 6) { // BottomRight
			for (i = sourceRow + 1, j = sourceCol; i >= 1
					&& j <= level.getNumOfColumns(); i++) {
				if (i % 2 == 1) {
					j++;
				}
				String cellKey = i + "," + j;
				if (hashMapCells.get(cellKey) == null
						|| (!hashMapCells.get(cellKey).isBeeAlowed())) {
					break;
				}
				vecChangedCells.addElement(hashMapCells.get(cellKey));
				destinationRow = i;
				destinationCol = j;				
			}
		}
		// When the first cell in that direction is blocked, the vector is empty and nothing
		// happens: the arrows stay and input remains open.
		if (sourceCol != destinationCol || sourceRow != destinationRow) {
			// The order matters: arrows are removed and input is locked, the undo record captures
			// the start cell and this vector, the cell timers start, and the bee animates to the
			// last cell collected.
			deleteArrow();
			isAnimationRunning = true;
			animationStartCell = hashMapCells.get(sourceRow + "," + sourceCol);
			addUndoMove();
			changeCellsTypeDuringAnimation();
			animateBee(vecChangedCells.lastElement());
		}
	}

	public void directToLevelScreen() {
		// Each navigation method finishes this activity, so the level screen or the new instance
		// replaces it rather than stacking on top of it.
		Intent levelIntent = new Intent(context, LevelScreen.class);
		startActivity(levelIntent);
		finish();
	}

	/**
	 * Relaunches this activity with the same level number, so the level is rebuilt from the
	 * database.
	 */
	public void startSameLevel() {
		Intent gameIntent = new Intent(context, GamePlayActivity.class);
		gameIntent.putExtra("level_number", levelNumber);
		startActivity(gameIntent);
		finish();
	}

	public void startNextLevel() {
		Intent gameIntent = new Intent(context, GamePlayActivity.class);
		gameIntent.putExtra("level_number", levelNumber + 1);
		startActivity(gameIntent);
		finish();
	}

	/**
	 * Recycles the two decoded bitmaps; it runs from onDestroy before the layout's drawables are
	 * unbound.
	 */
	private void releaseBitmaps() {
		if (bitmapBg != null) {
			bitmapBg.recycle();
		}
		if (adMobBitmap != null) {
			adMobBitmap.recycle();
		}
	}
}
