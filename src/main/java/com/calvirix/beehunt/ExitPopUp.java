/*
 * Displays a full-screen modal confirmation popup whose text and button actions depend on a type
 * string: "game_exit", "app_exit", "low_balance" or "hint_confirm". The two-argument constructor
 * plays the host's popup sound, then designPopUp shows a dimmed layer and builds a centred panel
 * with a header, a title and two buttons on it. onClick casts the stored context to the host
 * activity: HomePageActivity for "app_exit" and GamePlayActivity for the other types. When a
 * rectangle ad has arrived, an AdPopup is layered above the panel. unbindPopUpDrawables releases
 * the background bitmap and the views' drawables.
 */
package com.calvirix.beehunt;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvirix.common.CommonTools;

@SuppressWarnings("deprecation")
public class ExitPopUp extends PopupWindow implements View.OnClickListener{
	
	/**
	 * The context is kept because onClick casts it to the hosting activity to call its methods.
	 */
	private Context context;
	private TextView txtTitle, btnYes, btnNo;
	private RelativeLayout popUpLayout,innerLayout,admobContainer;
	/**
	 * This field selects every text, size and button action. Any other value leaves the texts
	 * unset and the text sizes at 0.
	 */
	private String popUpType;
	private Bitmap bitmapBg;
	
	/**
	 * This constructor only stores the context and builds nothing, so the view fields stay null
	 * until designPopUp runs.
	 */
	public ExitPopUp(Context context) {
		super(context);
		this.context = context;
	}
	
	public ExitPopUp(Context context, String popUpType) {
		this(context);	
		// The exact class is compared, so a subclass of either activity plays no sound here.
		if(context.getClass().equals(GamePlayActivity.class)){
			((GamePlayActivity)context).playPopUpsound();
		}else if(context.getClass().equals(HomePageActivity.class)){
			((HomePageActivity)context).playPopUpsound();
		}
		this.popUpType = popUpType;
		// designPopUp both builds the views and shows the window.
		designPopUp();
	}
	
	public ExitPopUp(Context context, String popUpType, boolean isStartingLevel) {
		this(context,popUpType);
		// This runs after designPopUp, so it rewrites the finished title and replaces every "10"
		// in it with "5".
		txtTitle.setText(txtTitle.getText().toString().replace("10", "5"));
	}
	
	@SuppressWarnings("deprecation")
	public void designPopUp() {
		popUpLayout = new RelativeLayout(context);
		innerLayout = new RelativeLayout(context.getApplicationContext());
		txtTitle = new TextView(context.getApplicationContext());
		btnYes = new TextView(context.getApplicationContext());
		btnNo = new TextView(context.getApplicationContext());
		
		//Creating Index for adding view....
		int index=-1;
		// Setting layout param for main layout
		RelativeLayout.LayoutParams[] relLayoutParam = new RelativeLayout.LayoutParams[12];
		// Setting the layout param of main view in top level
		index++;relLayoutParam[index] = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The root layout fills the popup and is painted black at alpha 160 of 255, which dims the
		// screen behind the panel.
		popUpLayout.setLayoutParams(relLayoutParam[index]);
		popUpLayout .setBackgroundColor(Color.argb(160, 0, 0, 0));		

		//set content view to pop up main layout
		setContentView(popUpLayout);
		// Defining the width and height of pop up
		setWidth(CommonTools.SCREEN_WIDTH);
		setHeight(CommonTools.SCREEN_HEIGHT);
		
		// PopupWindow is given a non-null background drawable, which it uses to handle outside
		// touches and the back key.
		setBackgroundDrawable(new BitmapDrawable());
		// Showing the pop up.........
		showAtLocation(popUpLayout,Gravity.CENTER, 0, 0);	
		
		//INNER LAYOUT SETTING
		//set background of inner layout
		int width = (CommonTools.SCREEN_WIDTH*80)/100;
		// The panel is 80% of the screen width wide and 80% of that tall. For example, on a
		// 480×800 screen it is 384×307, with a top margin of 246 and a left margin of 48 (10%),
		// which centres it.
		int height = (width*80)/100;
		bitmapBg = CommonTools.decodeSampledBitmapFromResource(context.getResources(), R.drawable.pop_up_bg, width, height);
		index++;relLayoutParam[index] = new RelativeLayout.LayoutParams(width,height);
		relLayoutParam[index].topMargin = (CommonTools.SCREEN_HEIGHT-height)/2;
		relLayoutParam[index].leftMargin = (CommonTools.SCREEN_WIDTH*10)/100;
		innerLayout.setLayoutParams(relLayoutParam[index]);
		
		ImageView imgBg = new ImageView(context.getApplicationContext());
		// The background image is 8% of the panel width shorter than the panel. In the example
		// above it ends at 269 px, while the buttons reach 302 px, so they overhang its bottom
		// edge.
		imgBg.setLayoutParams(CommonTools.getMyLayoutParam(0, 0, width, height-(width*8/100)));
		imgBg.setBackgroundResource(R.drawable.pop_up_bg);
		innerLayout.addView(imgBg);
		
		// One size variable is reused for both the header and the title, and it stays 0 if no type
		// matches.
		float size = 0;
		TextView txtHeader = new TextView(context.getApplicationContext());
		// The header box starts 5% in from the panel's left and top edges and spans 90% of the
		// width and 20% of the height.
		txtHeader.setLayoutParams(CommonTools.getMyLayoutParam((width*5)/100, (height*5)/100, (width*90)/100, (height*20)/100));
		if(popUpType.equals("game_exit")){
			txtHeader.setText(R.string.popup_game_exit_header);
			size = CommonTools.TEXT_SIZE * 3.2f;
		}else if(popUpType.equals("app_exit")){
			txtHeader.setText(R.string.popup_game_exit_header);
			size = CommonTools.TEXT_SIZE * 3.2f;
		}else if(popUpType.equals("low_balance")){
			txtHeader.setText(R.string.popup_lblTitleLowBalance_header);
			size = CommonTools.TEXT_SIZE * 2.8f;
		}else if(popUpType.equals("hint_confirm")){
			txtHeader.setText(R.string.popup_lblTitleHint_header);
			size = CommonTools.TEXT_SIZE * 2.8f;
		}
		txtHeader.setTextSize(size);
		txtHeader.setTextColor(Color.parseColor("#000000"));
		txtHeader.setShadowLayer(1.2f, CommonTools.TEXT_SIZE/10, CommonTools.TEXT_SIZE/10, Color.WHITE);
		txtHeader.setGravity(Gravity.CENTER);
		txtHeader.setTypeface(CommonTools.FONT_MOTTSI);
		innerLayout.addView(txtHeader);
		
		// Title
		// Setting inner layout params for Title
		index++;relLayoutParam[index] = new RelativeLayout.LayoutParams((width*90)/100,(height*35)/100);
		// The title box starts 30% down the panel and is 90% wide and 35% tall, so it sits between
		// the header and the buttons.
		relLayoutParam[index].topMargin = (height*30)/100;
		relLayoutParam[index].leftMargin = (width*5)/100;
		txtTitle.setLayoutParams(relLayoutParam[index]);				
		if(popUpType.equals("game_exit")){
			txtTitle.setText(R.string.popup_game_exit_title);
			size = CommonTools.TEXT_SIZE * 1.7f;
		}else if(popUpType.equals("app_exit")){
			txtTitle.setText(R.string.popup_app_exit_title);
			size = CommonTools.TEXT_SIZE * 1.7f;
		}else if(popUpType.equals("low_balance")){
			txtTitle.setText(R.string.popup_lblTitleLowBalance);
			size = CommonTools.TEXT_SIZE * 1.1f;
		}else if(popUpType.equals("hint_confirm")){
			txtTitle.setText(R.string.popup_lblTitleHint);
			size = CommonTools.TEXT_SIZE * 1.1f;
		}
		txtTitle.setTextSize(size);
		txtTitle.setTextColor(Color.parseColor("#000000"));
		txtTitle.setGravity(Gravity.CENTER);
		txtTitle.setTypeface(CommonTools.FONT_MOTTSI);
		innerLayout.addView(txtTitle);
			
		// Setting the layout Params for first Button
		int btnWidth = (CommonTools.SCREEN_WIDTH*30)/100;
		// Each button is 30% of the screen width wide and 40% of that tall, with its top 80% down
		// the panel. In the 480 px example each button is 144×57.
		index++;relLayoutParam[index] = new RelativeLayout.LayoutParams(btnWidth,(btnWidth*40)/100);
		// The left margins are fractions of the screen width, not the panel width. In the 480 px
		// example btnYes spans 38 to 182 and btnNo spans 201 to 345 inside the 384 px panel.
		relLayoutParam[index].leftMargin = (CommonTools.SCREEN_WIDTH*8)/100;
		relLayoutParam[index].topMargin = (height*80)/100;
		// setting Layout Params to button btnYes
		btnYes.setLayoutParams(relLayoutParam[index]);		
		// For the two exit types, btnYes carries the popup_btnNo label and btnNo carries
		// popup_btnYes. The handlers in onClick follow the buttons, not the labels.
		if(popUpType.equals("game_exit")){
			btnYes.setText(R.string.popup_btnNo);
		}else if(popUpType.equals("app_exit")){
			btnYes.setText(R.string.popup_btnNo);
		}else if(popUpType.equals("low_balance")){
			btnYes.setText(R.string.popup_btnOk);
		}else if(popUpType.equals("hint_confirm")){
			btnYes.setText(R.string.popup_btnOk);
		}		
		btnYes.setTextColor(Color.parseColor("#ffffff"));
		btnYes.setTextSize(CommonTools.TEXT_SIZE*1.8f);
		btnYes.setTypeface(CommonTools.FONT_MOTTSI);
		btnYes.setGravity(Gravity.CENTER);
		btnYes.setShadowLayer(0.8f, CommonTools.TEXT_SIZE/10, CommonTools.TEXT_SIZE/10, Color.BLACK);
		btnYes.setBackgroundResource(R.drawable.blank_button);
		btnYes.setPadding(0, 0, 0, 0);
		innerLayout.addView(btnYes);
		btnYes.setOnClickListener(this);
		
		// Setting the layout Params for second Button
		index++;relLayoutParam[index] = new RelativeLayout.LayoutParams(btnWidth,(btnWidth*40)/100);
		relLayoutParam[index].leftMargin = (CommonTools.SCREEN_WIDTH*42)/100;
		relLayoutParam[index].topMargin = (height*80)/100;
		btnNo.setLayoutParams(relLayoutParam[index]);		
		if(popUpType.equals("game_exit")){
			btnNo.setText(R.string.popup_btnYes);
		}else if(popUpType.equals("app_exit")){
			btnNo.setText(R.string.popup_btnYes);
		}else if(popUpType.equals("low_balance")){
			btnNo.setText(R.string.popup_btnHome);
		}else if(popUpType.equals("hint_confirm")){
			btnNo.setText(R.string.popup_btnHintBack);
		}
		btnNo.setTextColor(Color.parseColor("#891d00"));
		btnNo.setGravity(Gravity.CENTER);
		btnNo.setTextSize(CommonTools.TEXT_SIZE*1.8f);
		btnNo.setTypeface(CommonTools.FONT_MOTTSI);
		btnNo.setShadowLayer(0.8f, CommonTools.TEXT_SIZE/10, CommonTools.TEXT_SIZE/10, Color.BLACK);
		btnNo.setBackgroundResource(R.drawable.blank_button);
		btnNo.setPadding(0, 0, 0, 0);
		innerLayout.addView(btnNo);
		btnNo.setOnClickListener(this);
		
		popUpLayout.addView(innerLayout);
		
		// The ad overlay is added last, so it is drawn above the panel and intercepts touches
		// until it is closed.
		if(CommonTools.isRectAdViewRecieved){
			AdPopup adPopup = new AdPopup(context.getApplicationContext());
			popUpLayout.addView(adPopup);
		}
	}

	public void onClick(View v) {
		// Only the exit types play a button sound, each through the activity class matching its
		// type.
		if(popUpType.equals("game_exit")){
			((GamePlayActivity)context).playButtonSound();
		}else if(popUpType.equals("app_exit")){
			((HomePageActivity)context).playButtonSound();
		}
		// btnYes always dismisses the popup. For "hint_confirm" it also calls showHint after
		// dismissing.
		if(v==btnYes){
			if(popUpType.equals("game_exit")){
				dismiss();
			}else if(popUpType.equals("app_exit")){
				dismiss();
			}else if(popUpType.equals("low_balance")){
				dismiss();
			}else if(popUpType.equals("hint_confirm")){
				dismiss();
				((GamePlayActivity)context).showHint();
			}
		}else if(v==btnNo){
			// btnNo sends "game_exit" and "low_balance" to the level screen, finishes the activity
			// for "app_exit", and only dismisses for "hint_confirm".
			if(popUpType.equals("game_exit")){
				((GamePlayActivity)context).directToLevelScreen();
			}else if(popUpType.equals("app_exit")){
				((HomePageActivity)context).finishCurrentActitvity();
			}else if(popUpType.equals("low_balance")){
				((GamePlayActivity)context).directToLevelScreen();
			}else if(popUpType.equals("hint_confirm")){
				dismiss();
			}			
		}		
	}
	
	public void unbindPopUpDrawables(){
		// recycle frees the bitmap's pixel memory, so this method belongs after the popup is
		// dismissed, once nothing will draw the bitmap again.
		if(bitmapBg!=null)
			bitmapBg.recycle();
		// The drawables are unbound starting from the root layout, which holds the inner panel and
		// any AdPopup.
		CommonTools.unbindDrawables(popUpLayout);		
	}
}
