package com.calvirix.common;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdListener;
import com.google.ads.AdView;

/**
 * State shared by every screen: the display's sizes, the font, the database and the ad views.
 */
public class CommonTools {

	public static boolean isCommonToolsInitialised;

	// display size in pixels
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGHT;

	// ad sizes in pixels: a 50 dp banner and a 300x250 dp rectangle
	public static int ADMOB_HEIGHT;
	public static int RECT_ADMOB_WIDTH;
	public static int RECT_ADMOB_HEIGHT;

	/**
	 * Base text size in sp: 1/32 of the screen's width, so texts keep their place on any screen.
	 */
	public static float TEXT_SIZE;
	public static Typeface FONT_MOTTSI;

	public static DatabaseManager dbObj;

	public static AdView adView;
	public static AdView rectAdView;
	public static boolean isRectAdViewRecieved;
	// set while an AdPopup covers the screen
	public static boolean isAdmobOpen;

	public static void initCommonTools(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		SCREEN_WIDTH = metrics.widthPixels;
		SCREEN_HEIGHT = metrics.heightPixels;
		ADMOB_HEIGHT = (int) (50 * metrics.density);
		RECT_ADMOB_WIDTH = (int) (300 * metrics.density);
		RECT_ADMOB_HEIGHT = (int) (250 * metrics.density);
		TEXT_SIZE = SCREEN_WIDTH / (32 * metrics.scaledDensity);
		FONT_MOTTSI = Typeface.createFromAsset(activity.getAssets(), "Mottsi.ttf");

		dbObj = new DatabaseManager(activity.getApplicationContext());

		adView = new AdView(activity.getApplicationContext());
		rectAdView = new AdView(activity.getApplicationContext());
		rectAdView.setAdListener(new AdListener() {
			@Override
			public void onReceiveAd(AdView ad) {
				isRectAdViewRecieved = true;
			}
		});
		// AdPopup is shown only once a rectangle ad was received, so the first one is asked for here.
		sendRectAdRequest();
		isCommonToolsInitialised = true;
	}

	public static void destroyCommonTools() {
		if (dbObj != null) {
			dbObj.close();
		}
		dbObj = null;
		adView = null;
		rectAdView = null;
		isRectAdViewRecieved = false;
		isAdmobOpen = false;
		isCommonToolsInitialised = false;
	}

	public static void loadAds(Context context) {
		adView.loadAd();
	}

	public static void sendRectAdRequest() {
		rectAdView.loadAd();
	}

	/**
	 * Decodes at the largest power-of-two sample size whose image still covers reqWidth x
	 * reqHeight.
	 */
	public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(res, resId, options);

		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		options.inSampleSize = inSampleSize;
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(res, resId, options);
	}

	public static RelativeLayout.LayoutParams getMyLayoutParam(int left, int top, int width, int height) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = left;
		params.topMargin = top;
		return params;
	}

	/**
	 * Drops the background callbacks and empties the view groups, depth first, so a closed
	 * screen's drawables can be freed.
	 */
	public static void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				unbindDrawables(group.getChildAt(i));
			}
			group.removeAllViews();
		}
	}
}
