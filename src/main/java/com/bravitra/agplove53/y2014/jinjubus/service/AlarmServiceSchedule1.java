package com.bravitra.agplove53.y2014.jinjubus.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import com.bravitra.agplove53.y2014.jinjubus.util.NotificationChannelUtil;

/**
 * One of ten interchangeable slot services. AlarmServiceScheduleSwitch starts the first slot that
 * is not running, so several schedules can track routes at the same time.
 */
public class AlarmServiceSchedule1 extends Service {
	public static String TAG = "";
	
	RealTimeRouteThread routeTimer = null;

	@Override
	public void onCreate() {
		TAG = getClass().getSimpleName();
		Logger.i(TAG,getClass().getSimpleName()+".java** onCreate # :start");
		
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.i(TAG,getClass().getSimpleName()+".java** onStartCommand # :");
		
		CommonUtil.printInent(intent);
		
		// 26이상 적용하기
		if (Build.VERSION.SDK_INT >= 26) {
				
			// This is the per-slot code written by the switch service. It is 0 when the extra is
			// absent.
			int iAlarmServiceClassName = intent.getIntExtra("ALARM_SERVICE_CLASS_NAME", 0);
			
			String iChannelId = "AlarmService"; 
			NotificationChannelUtil.userCreateNotificationChannel(AlarmServiceSchedule1.this, iChannelId);
			// On API 26 and above, a service started with startForegroundService must call
			// startForeground soon, or the system ends the app.
			NotificationChannelUtil.userStartForeground(AlarmServiceSchedule1.this, iChannelId, iAlarmServiceClassName);
    
        }
		
		routeTimer = new RealTimeRouteThread(AlarmServiceSchedule1.this, intent);
		routeTimer.callRouteRealTimeThread();
		
		// After being killed, the service is restarted with this same intent, so the route thread
		// is rebuilt from its extras.
		return START_REDELIVER_INTENT;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		Logger.i(TAG,getClass().getSimpleName()+".java** onDestroy # : onDestroy");
		
		if(routeTimer != null)
		{
			routeTimer.stopTimer();
			routeTimer = null;
		}
	}

	@Override
    public IBinder onBind(Intent arg0) {
		Logger.i(TAG,getClass().getSimpleName()+".java_onBind(63) :");
		return null;
	}
}
