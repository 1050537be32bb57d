/*
 * Shows a dimmed full-screen overlay with a rate-us image and two image buttons, all sized from
 * screen-size percentages. Tapping the first button adds 30 honey bottles, marks the popup as
 * shown and opens the store listing; tapping the second only dismisses it. Both buttons remove the
 * overlay from its parent, and with type 0 both also call back into the hosting GamePlayActivity.
 */
package com.calvirix.beehunt;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvirix.common.CommonTools;

public class RateUsPopup extends RelativeLayout implements View.OnClickListener {

	private Activity context;
	private ImageView btnRateUs,btnNo;
	private SharedPreferences preferenceObj;
	private int type;			//type 0 = shown from GamePlayActivity
	
	public RateUsPopup(Activity context,int type) {
		super(context.getApplicationContext());
		this.context=context;
		this.type=type;
		
		// Same preferences file that SplashScreen seeds, so honey_bottles and
		// is_rate_us_popup_shown are shared with it.
		preferenceObj = context.getSharedPreferences("com.bee_hunt", Context.MODE_PRIVATE);
		
		this.setLayoutParams(CommonTools.getMyLayoutParam(0, 0, CommonTools.SCREEN_WIDTH, CommonTools.SCREEN_HEIGHT));
		setBackgroundColor(Color.parseColor("#aa000000"));
		
		// The box is 80% of screen width, its height is 80% of that, and it is centred: a
		// 1000x1600 screen gives w=800, h=640, x=100, y=480.
		int w=(CommonTools.SCREEN_WIDTH*80)/100;
		int h=(w*80)/100;
		
		int x= (CommonTools.SCREEN_WIDTH-w)/2;
		int y= (CommonTools.SCREEN_HEIGHT-h)/2;
		
		RelativeLayout main=new RelativeLayout(context.getApplicationContext());
		main.setLayoutParams(CommonTools.getMyLayoutParam(x, y, w, h));
		addView(main);
		
		ImageView img=new ImageView(context.getApplicationContext());
		img.setLayoutParams(CommonTools.getMyLayoutParam(0, 0, w, (w*70)/100));
		img.setImageResource(R.drawable.rate_us_popup);
		main.addView(img);
		
		int popupW=w;
		// On that screen each button is 300x120, placed at x=80 and x=420 with its top at
		// 560-60=500.
		w=(CommonTools.SCREEN_WIDTH*30)/100;
		h=(w*40)/100;
		
		// buttons are centred on the bottom edge of the popup image
		btnRateUs=new ImageView(context.getApplicationContext());
		btnRateUs.setLayoutParams(CommonTools.getMyLayoutParam((CommonTools.SCREEN_WIDTH*8)/100, ((popupW*70)/100) - (h/2), w, h));
		btnRateUs.setOnClickListener(this);
		btnRateUs.setBackgroundResource(R.drawable.sure);
		main.addView(btnRateUs);
		
		btnNo=new ImageView(context.getApplicationContext());
		btnNo.setLayoutParams(CommonTools.getMyLayoutParam((CommonTools.SCREEN_WIDTH*42)/100, ((popupW*70)/100) - (h/2), w, h));
		btnNo.setOnClickListener(this);
		btnNo.setBackgroundResource(R.drawable.nothanks);
		main.addView(btnNo);
		
		// Makes the overlay clickable so taps outside the buttons are absorbed, and onClick
		// ignores them.
		this.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		
		if(v==btnRateUs)
		{
			// The reward is committed before leaving for the store, so 12 stored bottles become
			// 42.
			SharedPreferences.Editor edit=preferenceObj.edit();
			edit.putInt("honey_bottles",preferenceObj.getInt("honey_bottles", 0)+30);
			edit.putBoolean("is_rate_us_popup_shown",true);
			edit.commit();
			
			try {
				context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=com.calvirix.beehunt")));
			} 
			catch (ActivityNotFoundException e) {
				
				// Used when no app handles the market scheme.
				context.startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id=com.calvirix.beehunt")));
			}
			
			((ViewGroup)getParent()).removeView(this);
			// Type 0 requires the context to be a GamePlayActivity, or the cast fails.
			if(type==0) {
				((GamePlayActivity)context).updateHoneyBottles(30);
			}
		}
		else if(v==btnNo) {
			if(type==0) {
				((GamePlayActivity)context).updateRateUsShowingLevels();
			}
			((ViewGroup)getParent()).removeView(this);
		}
		
	}
	
}
