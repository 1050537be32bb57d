/*
 * A started service that posts one notification each time it is created, then stops itself. It
 * reads a day counter (1 to 6, default 1) from private shared preferences. The counter picks both
 * the notification message and what a tap opens. After posting, the counter is advanced with a
 * wrap from 6 back to 1 and saved, so successive starts cycle through the six messages.
 */
package com.calvirix.beehunt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.widget.RemoteViews;

public class BeeHuntService extends Service {
	
	private int dayCounter;
	private String notificationMessage;
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind; the service is used only through start
		// requests.
		return null;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// The counter is read first because both the message choice here and the intent choice in
		// showNotification depend on it.
		dayCounter = getDayCounter();
		// A counter outside 1 to 6 falls to the default branch and leaves the message as this
		// empty string.
		notificationMessage = "" ;
		switch (dayCounter) {
		case 1:
			notificationMessage = getString(R.string.notifcationMessage1);
			break;
		case 2:
			notificationMessage = getString(R.string.notifcationMessage2);
			break;
		case 3:
			notificationMessage = getString(R.string.notifcationMessage3);
			break;
		case 4:
			notificationMessage = getString(R.string.notifcationMessage4);
			break;
		case 5:
			notificationMessage = getString(R.string.notifcationMessage5);
			break;
		case 6:
			notificationMessage = getString(R.string.notifcationMessage6);
			break;

		default:
			break;
		}
		showNotification();
	}

	public void showNotification() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The older Notification constructor takes the icon, the ticker text and a timestamp of
		// now.
		Notification notification = new Notification(R.drawable.app_icon,
				notificationMessage, System.currentTimeMillis());
		// FLAG_AUTO_CANCEL removes the notification once the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		RemoteViews notificationView = new RemoteViews(getPackageName(), R.layout.notification_context);

		notificationView.setImageViewResource(R.id.lblNotificationContent, R.drawable.app_icon);
		
		notification.contentView = notificationView;
		
		// Counters 2, 4, 5 and 6 open a web URL through ACTION_VIEW, while 1 and 3 open
		// HomePageActivity.
		Intent notificationIntent = null;
		if (dayCounter ==6) {
			notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.brick.breaker"));
		} else if(dayCounter ==5){
			notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.plot4"));
		} else if(dayCounter ==4){
			notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.calvirix.matchup"));
		} else if(dayCounter ==2){
			notificationIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.thiefandbounty"));
		}else if(dayCounter ==1 || dayCounter ==3){
			notificationIntent = new Intent(getBaseContext(),HomePageActivity.class);
		}

		// Request code 0 and no flags are passed, so each new PendingIntent shares the same
		// identity as the ones before it.
		PendingIntent contentIntent = PendingIntent.getActivity(getBaseContext(), 0, notificationIntent, 0);
		notification.setLatestEventInfo(getBaseContext(), getString(R.string.notifcationHeader),
				notificationMessage, contentIntent);
		// A fixed notification id means each new post replaces the previous notification instead
		// of stacking.
		notificationManager.notify(970979, notification);
		// The counter advances only after the notification is posted, and stopSelf then ends the
		// service until its next start.
		updateDayCounterValue();
		stopSelf();
	}
	
	public int getDayCounter(){ 
		SharedPreferences pref = getSharedPreferences ("com.bee_hunt", MODE_PRIVATE);
		// On first run the key is absent, so the cycle begins at 1.
		int day_counter =pref.getInt("day_counter", 1);
		return day_counter;
	}
	
	public void updateDayCounterValue(){
		SharedPreferences pref = getSharedPreferences("com.bee_hunt", MODE_PRIVATE);
		SharedPreferences.Editor editor =pref.edit();
		// Example of the wrap: a counter of 6 becomes 7, which is reset to 1.
		dayCounter++;
		if(dayCounter>6){
			dayCounter=1;
		}
		editor.putInt("day_counter", dayCounter);
		// commit writes synchronously, so the new value is stored before stopSelf runs.
		editor.commit();
	}

}
