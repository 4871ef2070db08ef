/*
 * Schedules a daily repeating broadcast to AlarmReciever at 12:15 local time through AlarmManager
 * and records that in the session preferences. setContext must run first, because both other
 * methods use the AlarmManager and PendingIntent it builds.
 */
package com.beldavo.mobile.aprovechamobile.otros;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.beldavo.mobile.aprovechamobile.AlarmReciever;

import java.util.Calendar;

public class Alarm {

	private static Alarm instancia;
	
	Context context;
	ManejoSesion session;
	
	AlarmManager alarmManager;
	Intent alarm;
	PendingIntent pendingIntent;
	
	public Alarm(){
		
	}
	
	public static Alarm getInstancia(){
		if (instancia == null) { 
			instancia = new Alarm(); 
		}
		return instancia;
	}	
	
	public void setContext(Context context){
		this.context = context;
		// Binds the ManejoSesion singleton to this context as well, which activarNotificaciones
		// needs in order to write its flag.
		session = ManejoSesion.getInstancia();
		session.setContext(context);
		alarmManager = (AlarmManager) context.getApplicationContext().getSystemService(context.ALARM_SERVICE);
		alarm = new Intent(context, AlarmReciever.class);
		// Request code 0 with the same Intent yields a matching PendingIntent on every call, which
		// is what lets cancel remove an alarm set earlier.
		pendingIntent = PendingIntent.getBroadcast(context, 0, alarm, 0);
	}
	
	@SuppressWarnings("static-access")
	public void activarNotificaciones(){
		//Ponemos el alarm a las 12:15, repitiendo cada dia
        desactivarNotificaciones();
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		calendar.set(calendar.HOUR_OF_DAY, 12);
		calendar.set(calendar.MINUTE, 15);
		// Milliseconds keep their current value. If 12:15 has already passed today, the first
		// trigger is tomorrow's, then every 24 hours. RTC does not wake a sleeping device.
		calendar.set(calendar.SECOND, 0);
		if (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			calendar.add(calendar.DAY_OF_MONTH, 1);
		}
		
		alarmManager.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
		// desactivarNotificaciones does not reset this flag.
		session.changeDailyNotification(true);
	}
	
	public void desactivarNotificaciones(){
		alarmManager.cancel(pendingIntent);
	}
	
}
