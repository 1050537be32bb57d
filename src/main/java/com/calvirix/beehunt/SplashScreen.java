/*
 * Shows the splash image for about three seconds, then starts HomePageActivity. When preferences
 * are missing, onCreate seeds defaults and schedules the daily notification alarm. It then resets
 * and initializes CommonTools, starts a polling thread for the delay, and fills the level table
 * from a raw resource if the table is empty. The thread and onPause share the volatile isScreenOn
 * flag, so leaving the screen early finishes the activity and stops the loop before the home page
 * opens.
 */
package com.calvirix.beehunt;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RelativeLayout;

import com.crittercism.app.Crittercism;
import com.calvirix.common.CommonTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

public class SplashScreen extends Activity {

	private RelativeLayout mainLayout;
	/**
	 * onPause writes this on the UI thread and the polling thread reads it; volatile makes the
	 * change visible so the loop exits.
	 */
	private volatile boolean isScreenOn;
	private long startTime;
	private SharedPreferences preferenceObj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);

		Crittercism.init(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		
		startTime = System.currentTimeMillis();
		isScreenOn = true;
		
		mainLayout = (RelativeLayout) findViewById(R.id.Splash_layout);
		mainLayout.setBackgroundResource(R.drawable.splash_screen);
		
		preferenceObj = getSharedPreferences("com.bee_hunt", MODE_PRIVATE);
		if(!preferenceObj.contains("sound_status")) {
			SharedPreferences.Editor edit=preferenceObj.edit();
			edit.putBoolean("sound_status",true);
			edit.putInt("honey_bottles",0);
			edit.putBoolean("level1_played", false);
			edit.putBoolean("first_time_msg_shown", false);
			edit.putBoolean("is_rate_us_popup_shown",false);
			edit.putString("rate_us_popup_coming_levels",",5,7,");
			edit.commit();
			
			startNotificationService();
		}
		
		// The block above already writes this key, so this runs only when preferences have
		// sound_status but lack it; those installs get the alarm here.
		if(!preferenceObj.contains("is_rate_us_popup_shown")) {

			SharedPreferences.Editor edit=preferenceObj.edit();
			edit.putBoolean("is_rate_us_popup_shown",false);
			edit.putString("rate_us_popup_coming_levels",",5,7,");
			edit.commit();
			
			startNotificationService();
		}
		
		CommonTools.destroyCommonTools();
		// Must run before createAndInsertIntoDatabase, which uses CommonTools.dbObj.
		CommonTools.initCommonTools(this);
		
		
		// splash thread
		Runnable r = new Runnable() {
			@Override
			public void run() {
				while (isScreenOn) {
					// Polls the clock without sleeping until 3000 ms have passed since onCreate.
					if (System.currentTimeMillis() - startTime > 3000) {
						Intent homeIntent = new Intent(SplashScreen.this,
								HomePageActivity.class);
						startActivity(homeIntent);
						finish();
						break;
					}
				}
			}
		};
		Thread t = new Thread(r);
		t.start();
		
		createAndInsertIntoDatabase();
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the splash background drawable once the activity is gone.
		CommonTools.unbindDrawables(mainLayout);
		System.gc();
	}

	/**
	 * Prevent for back press key
	 */
	@Override
	public void onBackPressed() {
		// do nothing
	}

	/**
	 * finish screen when it is paused
	 */
	@Override
	protected void onPause() {
		isScreenOn = false;
		// Finishing here also ends the splash when the user leaves early; with isScreenOn false,
		// the thread never starts the home page.
		finish();
		super.onPause();
	}
	
	// schedule a daily notification at 17:00
	private void startNotificationService() {
		Intent myIntent = new Intent(getApplicationContext(),BeeHuntService.class);
		// Request code 0 with flags 0 returns any matching existing PendingIntent, so a later
		// setRepeating replaces that alarm instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, myIntent,0);

		AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY,17);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.add(Calendar.HOUR_OF_DAY,0);
		calendar.add(Calendar.MINUTE, 0);
		calendar.add(Calendar.SECOND, 0);
		
		// Repeats every 24*60*60*1000 = 86,400,000 ms, and RTC_WAKEUP wakes the device to deliver
		// it.
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),(24*60*60*1000), pendingIntent);

		SharedPreferences.Editor e = preferenceObj.edit();
		e.putBoolean("alarm_set", true);
		e.commit();
		
	}
	
	private void createAndInsertIntoDatabase() {

		CommonTools.dbObj.createInsertUpdateDeleteData("CREATE TABLE IF NOT EXISTS tbl_game_level (level INTEGER,gridCells TEXT,beePos INTEGER,hint TEXT,isUnlock INTEGER,score INTEGER);");
		
		// check for record existence in tbl_game_level table
		if(!CommonTools.dbObj.selectToRecordExists("SELECT level FROM tbl_game_level")) 
		{
			InputStream fstream = null;
			BufferedReader br = null;
			int k = 0;
			try {
				SharedPreferences.Editor edit=preferenceObj.edit();
				
				// open the raw level data file
				fstream = getResources().openRawResource(R.raw.level);
				br = new BufferedReader(new InputStreamReader(fstream));
				String strLine;
				// Read File Line By Line
				while ((strLine = br.readLine()) != null) {
					// k is the 1-based level number taken from the line count; only level 1 starts
					// unlocked, and every score starts at 0.
					k++;
					
					edit.putBoolean("hint_level"+k, false);
					
					// Fields are separated by #::#. Field 2 is used as the grid, while fields 3
					// and 4 hold key#:#value pairs whose values become beePos and hint.
					String[] aryStringTwo = strLine.trim().split("#::#");
					String gridCells = aryStringTwo[2];
					
					String sdata = aryStringTwo[3].split("#:#")[1];
					int beePos = Integer.parseInt(sdata);
					
					sdata = aryStringTwo[4].split("#:#")[1];
					String hint = sdata;
					
					int isUnlock = 0;
					if (k == 1) {isUnlock = 1;}
					
					CommonTools.dbObj.createInsertUpdateDeleteData("INSERT INTO tbl_game_level (level ,gridCells ,beePos,hint,isUnlock,score) values ("+ k+",'"+ gridCells+"',"+ beePos+",'"+ hint+"',"+ isUnlock+",0)");
				}
				// The hint flags are committed only after the whole file is read, so an exception
				// mid-file skips this commit but keeps the rows already inserted.
				edit.commit();
			} catch (Exception e) {
				System.err.println("Error: " + e.getMessage());
			} finally {
				// Closing br also closes fstream beneath it; the second close covers the case
				// where the reader was never created.
				try {
					if (br != null) {br.close();}
					if (fstream != null) {fstream.close();}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
}
