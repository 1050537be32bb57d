/*
 * Builds a full-screen popup window for a level result. "game_win" shows victory art with Replay,
 * Home and, when isShowingNext is true, Next. "game_loose" shows a stuck message with Hint, Replay
 * and Home. The four-argument constructor plays the popup sound, stores the type and flags, then
 * calls designPopUp, which builds the window and shows it. Taps reach onClick, which calls back
 * into the context cast to GamePlayActivity, so that context must be a GamePlayActivity.
 */
package com.calvirix.beehunt;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvirix.common.CommonTools;

public class GamePopUp extends PopupWindow implements View.OnClickListener{

	private Context context;
	private String popUpType;
	private Button btnNext, btnReplay, btnHome;
	private boolean isShowingNext;
	private boolean isBottleAwarded;
	private RelativeLayout popUpLayout;
	private RelativeLayout innerLayout;

	/**
	 * Only stores the context; designPopUp reads popUpType, which is set only by the four-argument
	 * constructor.
	 */
	public GamePopUp(Context context) {
		super(context);
		this.context = context;
	}
	
	public GamePopUp(Context context, String popUpType,boolean isShowingNext, boolean isBottleAwarded){
		this(context);
		((GamePlayActivity)context).playPopUpsound();
		this.popUpType = popUpType;
		this.isShowingNext = isShowingNext;
		this.isBottleAwarded = isBottleAwarded;
		// Called last because it reads the three fields assigned just above.
		designPopUp();
	}
	
	public void designPopUp(){
		popUpLayout = new RelativeLayout(context);
		btnNext = new Button(context.getApplicationContext());
		btnReplay = new Button(context.getApplicationContext());
		btnHome = new Button(context.getApplicationContext());
		int index = -1;
		// Filled through a pre-incremented index; three of the nine slots are used.
		RelativeLayout.LayoutParams[] params = new RelativeLayout.LayoutParams[9];
		params[++index] = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		popUpLayout.setLayoutParams(params[index]);
		
		setContentView(popUpLayout);
		setWidth(CommonTools.SCREEN_WIDTH);
		setHeight(CommonTools.SCREEN_HEIGHT);
		setBackgroundDrawable(new BitmapDrawable());
		
		// The panel is 80% of the screen width, and its height is 80% of that. On 720x1280 it is
		// 576x460, with top (1280-460)/2 = 410 and left 72.
		int blockWidth = CommonTools.SCREEN_WIDTH*80/100;
		int blockHeight = blockWidth*80/100;
		
		TextView lblTitle;
		
		innerLayout = new RelativeLayout(context.getApplicationContext());
		params[++index] = new RelativeLayout.LayoutParams(blockWidth, blockHeight);
		params[index].topMargin = (CommonTools.SCREEN_HEIGHT - blockHeight)/2;
		params[index].leftMargin = CommonTools.SCREEN_WIDTH*10/100;
		innerLayout.setLayoutParams(params[index]);
		popUpLayout.addView(innerLayout);

		ImageView imgBg = new ImageView(context.getApplicationContext());
		imgBg.setLayoutParams(CommonTools.getMyLayoutParam(0, 0, blockWidth, blockHeight - (blockWidth*5/100)));
		imgBg.setBackgroundResource(R.drawable.pop_up_bg);
		innerLayout.addView(imgBg);
		
		// The window is shown before the header, the message and the buttons are added, so they
		// appear in a layout that is already on screen.
		showAtLocation(popUpLayout, Gravity.CENTER,0,0);
		
		// Buttons are 22% of the screen width and half as tall: 158x79 on a 720 screen.
		int btnWidth = (CommonTools.SCREEN_WIDTH)*22/100;
		int btnHeight = btnWidth*50/100;
		
		int widthSpaceBtw = 0;
		int buttonsTopMargin = 0;
		
		TextView txtHeader = new TextView(context.getApplicationContext());
		txtHeader.setLayoutParams(CommonTools.getMyLayoutParam(blockWidth*5/100, blockHeight*5/100, blockWidth*90/100, blockHeight*20/100));
		txtHeader.setTextSize(CommonTools.TEXT_SIZE*2.8f);
		txtHeader.setTextColor(Color.parseColor("#000000"));
		txtHeader.setShadowLayer(1.2f, CommonTools.TEXT_SIZE/10, CommonTools.TEXT_SIZE/10, Color.WHITE);
		txtHeader.setGravity(Gravity.CENTER);
		txtHeader.setTypeface(CommonTools.FONT_MOTTSI);
		innerLayout.addView(txtHeader);
		
		lblTitle = new TextView(context.getApplicationContext());
		params[++index] = new RelativeLayout.LayoutParams(80*CommonTools.SCREEN_WIDTH/100, 25*CommonTools.SCREEN_HEIGHT/100);
		params[index].topMargin = 10*CommonTools.SCREEN_HEIGHT/100;
		params[index].leftMargin = 3*CommonTools.SCREEN_WIDTH/100;
		lblTitle.setLayoutParams(params[index]);
		lblTitle.setTextColor(Color.parseColor("#000000"));
		lblTitle.setTypeface(CommonTools.FONT_MOTTSI);
		lblTitle.setGravity(Gravity.CENTER);
		// The size stays 0 for "game_win", where the header and message get no text and the
		// victory image replaces the panel background.
		float textSize = 0;
		if(popUpType.equals("game_win")){
			imgBg.setBackgroundResource(R.drawable.victory_pop_up);
		}else if(popUpType.equals("game_loose")){
			txtHeader.setText("Hummmm!");
			lblTitle.setText(R.string.popup_lblStuckMsg);
			textSize = CommonTools.TEXT_SIZE*1.3f;
		}
		lblTitle.setTextSize(textSize);
		innerLayout.addView(lblTitle);
		
		// Next is added on a win only when isShowingNext is true, and Hint is always added on a
		// loss. With slots at 4%, 29% and 54% of a 720 width (x = 28, 208, 388), a win puts Next
		// first and Replay second, while a loss puts Replay first and Hint second.
		if(isShowingNext || popUpType.equals("game_loose")){
			if(popUpType.equals("game_win")){
				widthSpaceBtw = 4*CommonTools.SCREEN_WIDTH/100;
			}
			else if(popUpType.equals("game_loose")){
				widthSpaceBtw = 29*CommonTools.SCREEN_WIDTH/100;
			}
			// Buttons sit on the panel's bottom edge: 460 - 79 = 381.
			buttonsTopMargin = blockHeight - btnHeight;
			btnNext.setLayoutParams(CommonTools.getMyLayoutParam(widthSpaceBtw, buttonsTopMargin, btnWidth, btnHeight));
			if(popUpType.equals("game_win")){
				btnNext.setText(R.string.popup_btnNext);
			}else{
				btnNext.setText(R.string.popup_btnHint);
			}
			btnNext.setTextColor(Color.parseColor("#ffffff"));
			btnNext.setTextSize(CommonTools.TEXT_SIZE*1.2f);
			btnNext.setTypeface(CommonTools.FONT_MOTTSI);
			btnNext.setShadowLayer(0.8f, CommonTools.TEXT_SIZE/10, CommonTools.TEXT_SIZE/10, Color.parseColor("#ff000000"));
			btnNext.setBackgroundResource(R.drawable.blank_button);
			btnNext.setPadding(0, 0, 0, 0);
			innerLayout.addView(btnNext);
			btnNext.setOnClickListener(this);
		}
		// Any other type keeps the earlier widthSpaceBtw, which is 0 when the Next block was
		// skipped.
		if(popUpType.equals("game_win")){
			widthSpaceBtw = 29*CommonTools.SCREEN_WIDTH/100;
		}else if(popUpType.equals("game_loose")){
			widthSpaceBtw = 4*CommonTools.SCREEN_WIDTH/100;
		}
		btnReplay.setLayoutParams(CommonTools.getMyLayoutParam(widthSpaceBtw, blockHeight - btnHeight, btnWidth, btnHeight));
		btnReplay.setText(R.string.popup_btnReplay);
		btnReplay.setTextColor(Color.parseColor("#ffffff"));
		btnReplay.setTextSize(CommonTools.TEXT_SIZE*1.2f);
		btnReplay.setTypeface(CommonTools.FONT_MOTTSI);
		btnReplay.setShadowLayer(0.8f, CommonTools.TEXT_SIZE/10, CommonTools.TEXT_SIZE/10, Color.parseColor("#ff000000"));
		btnReplay.setBackgroundResource(R.drawable.blank_button);
		btnReplay.setPadding(0, 0, 0, 0);
		innerLayout.addView(btnReplay);
		btnReplay.setOnClickListener(this);
		
		btnHome.setLayoutParams(CommonTools.getMyLayoutParam((54*CommonTools.SCREEN_WIDTH)/100, blockHeight - btnHeight, btnWidth, btnHeight));
		btnHome.setText(R.string.popup_btnHome);
		btnHome.setTextColor(Color.parseColor("#ffffff"));
		btnHome.setTextSize(CommonTools.TEXT_SIZE*1.2f);
		btnHome.setTypeface(CommonTools.FONT_MOTTSI);
		btnHome.setShadowLayer(0.8f, CommonTools.TEXT_SIZE/10, CommonTools.TEXT_SIZE/10, Color.parseColor("#ff000000"));
		btnHome.setBackgroundResource(R.drawable.blank_button);
		btnHome.setPadding(0, 0, 0, 0);
		innerLayout.addView(btnHome);
		btnHome.setOnClickListener(this);
		// The ad view goes on the full-screen layout, not inside the panel.
		if(CommonTools.isRectAdViewRecieved){
			AdPopup adPopup = new AdPopup(context.getApplicationContext());
			popUpLayout.addView(adPopup);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Matches by reference against the three buttons built in designPopUp.
		if(v == btnNext){
			if(popUpType.equals("game_win")){
				((GamePlayActivity)context).startNextLevel();
			}else if(popUpType.equals("game_loose")){
				// Only the Hint path dismisses the popup here, before asking for the hint
				// confirmation.
				this.dismiss();
				((GamePlayActivity)context).showHintWithConfirmation();
			}
		}else if(v == btnReplay){
			((GamePlayActivity)context).startSameLevel();
		}else if(v == btnHome){
			((GamePlayActivity)context).directToLevelScreen();
		}
	}
	public void removeAdMob() {
	}
	
	/**
	 * Valid only after designPopUp has set popUpLayout.
	 */
	public void unbindPopUpDrawables(){
		CommonTools.unbindDrawables(popUpLayout);
	}
}
