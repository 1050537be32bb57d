/*
 * Builds a panel over the bottom 30% of the screen: a white card, an icon, a message and a close
 * button, each sized as a percentage of the CommonTools screen size. The three-argument
 * constructor stores the icon and text ids before calling designPopUp, which reads them. The close
 * button asks the host activity to dismiss the panel, and the host chooses when to call
 * unbindPopUpDrawables and remove the view.
 */
package com.calvirix.beehunt;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvirix.common.CommonTools;

public class MessagePopUp extends RelativeLayout implements View.OnClickListener{

	private Context context;
	private ImageView imgBg;
	private ImageView imgPopUpIcon;
	private TextView txtMessage;
	private Button btnClose;
	
	private int msgStringId;
	private int iconResId;
	
	
	/**
	 * Builds no children; only the three-argument constructor lays out the panel.
	 */
	public MessagePopUp(Context context) {
		super(context);
		this.context=context;
	}
	public MessagePopUp(Context context,int imgId,int msgStringId) {
		this(context);
		this.msgStringId=msgStringId;
		iconResId=imgId;
		designPopUp();
	}

	public void designPopUp() {
		imgBg = new ImageView(context.getApplicationContext());
		imgPopUpIcon = new ImageView(context.getApplicationContext());
		txtMessage = new TextView(context.getApplicationContext());
		btnClose = new Button(context.getApplicationContext());

		LayoutParams params[] = new RelativeLayout.LayoutParams[8];
		int paramIndex = -1;

		// The panel is 30% of the screen tall and placed 70% down, so it fills the bottom, which
		// matches the 30% slide used by the hosts.
		params[++paramIndex] = new RelativeLayout.LayoutParams(CommonTools.SCREEN_WIDTH, CommonTools.SCREEN_HEIGHT * 30 / 100);
		params[paramIndex].topMargin = CommonTools.SCREEN_HEIGHT * 70 / 100;
		setLayoutParams(params[paramIndex]);
		// The panel listens to its own clicks, so taps on its body are taken here and do nothing,
		// since only the close button triggers a dismiss.
		setOnClickListener(this);

		params[++paramIndex] = new RelativeLayout.LayoutParams(CommonTools.SCREEN_WIDTH * 90 / 100, CommonTools.SCREEN_HEIGHT * 27 / 100);
		params[paramIndex].topMargin = CommonTools.SCREEN_HEIGHT * 3 / 100;
		params[paramIndex].leftMargin = CommonTools.SCREEN_WIDTH * 5 / 100;
		imgBg.setLayoutParams(params[paramIndex]);
		imgBg.setBackgroundColor(Color.argb(255, 255, 255, 255));
		addView(imgBg);

		params[++paramIndex] = new RelativeLayout.LayoutParams(CommonTools.SCREEN_WIDTH * 18 / 100, CommonTools.SCREEN_WIDTH * 18 / 100);
		params[paramIndex].leftMargin = CommonTools.SCREEN_WIDTH * 8 / 100;
		params[paramIndex].topMargin = CommonTools.SCREEN_HEIGHT * 8 / 100;
		imgPopUpIcon.setLayoutParams(params[paramIndex]);
		imgPopUpIcon.setBackgroundResource(iconResId);
		addView(imgPopUpIcon);

		params[++paramIndex] = new RelativeLayout.LayoutParams(CommonTools.SCREEN_WIDTH * 60 / 100, CommonTools.SCREEN_HEIGHT * 23 / 100);
		params[paramIndex].leftMargin = CommonTools.SCREEN_WIDTH * 30 / 100;
		params[paramIndex].topMargin = CommonTools.SCREEN_HEIGHT * 4 / 100;
		txtMessage.setLayoutParams(params[paramIndex]);
		txtMessage.setText(msgStringId);
		txtMessage.setTextSize(CommonTools.TEXT_SIZE);
		txtMessage.setTextColor(Color.BLACK);
		txtMessage.setGravity(Gravity.CENTER_VERTICAL);
		
		// The custom font is used only for the level 1 message; other messages keep the default
		// typeface.
		if(msgStringId==R.string.popup_msg_level1)
			txtMessage.setTypeface(CommonTools.FONT_MOTTSI);
		
		addView(txtMessage);

		params[++paramIndex] = new RelativeLayout.LayoutParams(CommonTools.SCREEN_WIDTH * 10 / 100, CommonTools.SCREEN_WIDTH * 10 / 100);
		params[paramIndex].leftMargin = CommonTools.SCREEN_WIDTH * 87 / 100;
		params[paramIndex].topMargin = CommonTools.SCREEN_HEIGHT * 1 / 100;
		btnClose.setLayoutParams(params[paramIndex]);
		btnClose.setBackgroundResource(R.drawable.close);
		addView(btnClose);
		btnClose.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		if (v == btnClose) {
			// The exact class of the context picks the host; for any other context the close
			// button does nothing.
			if (context.getClass().equals(GamePlayActivity.class)){
				((GamePlayActivity) context).dismissMessagePopUp();
			}else if (context.getClass().equals(LevelScreen.class)){
					((LevelScreen) context).dismissMessagePopUp();
			}
		}
	}
	public void unbindPopUpDrawables() {
		CommonTools.unbindDrawables(this);
	}
	
}
