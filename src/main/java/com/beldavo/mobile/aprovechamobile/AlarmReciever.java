/*
 * Posts a "new promotions" notification on each broadcast it receives; tapping the notification
 * opens MainActivity with the "NOTIFICACION" extra set to true. onReceive stores the context in a
 * field that createNotification then uses, so createNotification relies on onReceive having run
 * first.
 */
package com.beldavo.mobile.aprovechamobile;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.beldavo.mobile.aprovechamobile.otros.ManejoSesion;

public class AlarmReciever extends BroadcastReceiver{

	Context context; 
	ManejoSesion session;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		
		this.context = context;
		createNotification();
	}
	
public void createNotification() {
		
		Intent intent;
		
		intent = new Intent(context, MainActivity.class);
		
		// NEW_TASK is needed because the activity is started from a receiver context rather than
		// from an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | 
			  	Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("NOTIFICACION", true);
		
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, 0);
		
		// build notification
		Notification noti = new Notification.Builder(context)
		       .setContentTitle("Tenemos nuevas promociones para ti")
		       .setContentText("Entra para aprovecharlas")
		       .setSmallIcon(R.drawable.clip)
		       .setContentIntent(pIntent)
		       .build();
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			 
		// Auto-cancel removes the notification once it is tapped. Because every alarm posts with
		// notification id 0, a later alarm replaces the earlier notification instead of adding a
		// new one.
		noti.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
		// hide the notification after its selected
		notificationManager.notify(0, noti);
 
	}
}
