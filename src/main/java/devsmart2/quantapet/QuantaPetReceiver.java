/*
 * Routes world-service broadcasts to whichever handler is in the static mSingleton field.
 * MainScreenActivity installs its own handler while resumed. Otherwise the default handler posts a
 * status-bar notification that opens the main screen and queues dialog messages in
 * sDialogMessages. The main screen shows and empties that queue after loading. Every notification
 * uses the same id, so a new one replaces the previous one, and clearAttentionMessages cancels it.
 */
package devsmart2.quantapet;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import devsmart2.quantapet.service.QuantaPetWorldService;

import java.util.ArrayList;
import java.util.List;

public class QuantaPetReceiver extends BroadcastReceiver {

	public static final int NOTIFICATION_ID = 1;
	
	public static interface NotificationSystem {
		public void onReceiveQuantaNotification(Context context, Intent intent);
	}
	
	/**
	 * Current broadcast handler; null means use mDefaultHandler, and MainScreenActivity sets it in
	 * onResume and clears it in onPause.
	 */
	public static NotificationSystem mSingleton = null;
	
	/**
	 * Dialog messages received while the main screen was not in front; all access is synchronized
	 * on the list itself.
	 */
	public final static List<String> sDialogMessages = new ArrayList<String>();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		if(mSingleton == null) {
			// The default handler stays installed until MainScreenActivity replaces it on resume.
			mSingleton = mDefaultHandler;
		}
		
		QuantaPetReceiver.mSingleton.onReceiveQuantaNotification(context, intent);
	}
	
	public static NotificationSystem mDefaultHandler = new NotificationSystem() {

		@Override
		public void onReceiveQuantaNotification(Context context, Intent intent) {
			NotificationManager mNotificationManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);   
			
			String msg = intent.getStringExtra("msg");
			Notification notification = new Notification(R.drawable.icon, msg,
					System.currentTimeMillis());
			
			
			Intent quantapetIntent = new Intent(context, MainScreenActivity.class);
			// Opening the notification clears any activities above an existing MainScreenActivity
			// instead of stacking a new copy.
			quantapetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, quantapetIntent, 0);
			
			notification.setLatestEventInfo(context, "Quantapet", msg, contentIntent);			

			// queue dialog messages so the main screen can show them later
			if (intent.getAction().equals(
					QuantaPetWorldService.BROADCAST_DIALOG)) {
				
				synchronized(sDialogMessages) {
					sDialogMessages.add(msg);
				}
			}
			
			mNotificationManager.notify(NOTIFICATION_ID, notification);
		}
		
	};
	
	/**
	 * Removes the notification posted under NOTIFICATION_ID; queued dialog messages are not
	 * touched.
	 */
	public static void clearAttentionMessages(Context context) {
		NotificationManager mNotificationManager =(NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(NOTIFICATION_ID);
	}

}
