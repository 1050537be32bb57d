/*
 * Shows a full-screen dimmed overlay that centres the shared rectangle ad view inside a grey
 * frame, with a close image in the frame's top-right corner. The constructor sets
 * CommonTools.isAdmobOpen to true, moves CommonTools.rectAdView into the frame and asks for a new
 * ad. Tapping the close image clears the flag and removes the overlay from its parent.
 */
package com.calvirix.beehunt;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvirix.common.CommonTools;

public class AdPopup extends RelativeLayout implements View.OnClickListener {

	private RelativeLayout admobContainer;
	private ImageView btnCross;
	
	public AdPopup(Context context) {
		super(context);
		CommonTools.isAdmobOpen = true;
		// The overlay starts at the origin and spans the whole screen, so it covers everything
		// beneath it.
		this.setLayoutParams(CommonTools.getMyLayoutParam(0, 0, CommonTools.SCREEN_WIDTH, CommonTools.SCREEN_HEIGHT));
		this.setBackgroundColor(Color.parseColor("#aa000000"));
		// The frame border is 3% of the ad width. For example, a 300 px wide ad gives a 9 px
		// border.
		int myGap = CommonTools.RECT_ADMOB_WIDTH*3/100;
		RelativeLayout tempLayout = new RelativeLayout(context.getApplicationContext());
		// Centre the ad, then pull back by the border on each side. For example, with a 480 px
		// screen and a 300 px ad, left = 90 - 9 = 81 and the frame is 318 px wide.
		int left = (CommonTools.SCREEN_WIDTH - CommonTools.RECT_ADMOB_WIDTH)/2 - myGap;
		int top = (CommonTools.SCREEN_HEIGHT - CommonTools.RECT_ADMOB_HEIGHT)/2 - myGap;
		tempLayout.setLayoutParams(CommonTools.getMyLayoutParam(left, top, CommonTools.RECT_ADMOB_WIDTH + myGap*2, CommonTools.RECT_ADMOB_HEIGHT + myGap*2));
		tempLayout.setBackgroundColor(Color.parseColor("#828282"));
		this.addView(tempLayout);
		
		CommonTools.rectAdView.setLayoutParams(CommonTools.getMyLayoutParam(myGap, myGap, CommonTools.RECT_ADMOB_WIDTH, CommonTools.RECT_ADMOB_HEIGHT));
		// The ad view is shared through CommonTools, and a View can have only one parent, so it is
		// detached from any earlier container before addView.
		if(CommonTools.rectAdView.getParent()!=null){
			((ViewGroup)CommonTools.rectAdView.getParent()).removeView(CommonTools.rectAdView);
		}
		tempLayout.addView(CommonTools.rectAdView);
		
		CommonTools.rectAdView.setVisibility(View.VISIBLE);
		// Request a new ad for the rectangle ad view.
		CommonTools.sendRectAdRequest();
		
		// The close image is a square with sides 10% of the ad width. Its x position puts its
		// right edge on the ad's right edge, and it sits on the ad's top edge.
		int crossHeight = CommonTools.RECT_ADMOB_WIDTH*10/100;
		btnCross = new ImageView(context.getApplicationContext());
		btnCross.setLayoutParams(CommonTools.getMyLayoutParam(CommonTools.RECT_ADMOB_WIDTH - crossHeight + myGap, myGap, crossHeight, crossHeight));
		btnCross.setImageResource(R.drawable.cross);
		btnCross.setOnClickListener(this);
		tempLayout.addView(btnCross);
				
		// The overlay listens to its own taps, and onClick ignores them, so touches on the dimmed
		// area are consumed and do not reach the views underneath.
		setOnClickListener(this);
	}

	public void onClick(View v) {
		if(v==btnCross){
			// The flag is cleared before removal. The cast assumes the overlay is still attached
			// to a ViewGroup.
			CommonTools.isAdmobOpen = false;
			((ViewGroup)getParent()).removeView(this);			
		}		
	}
}
