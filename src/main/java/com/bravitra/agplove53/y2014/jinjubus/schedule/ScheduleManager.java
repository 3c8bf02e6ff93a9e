/*
 * Schedules and cancels one exact wall-clock alarm per schedule row, each of which starts
 * AlarmServiceScheduleSwitch. ScheduleManagerInsert packs the row into the service intent, works
 * out the next occurrence of its HH:mm time and registers it. ScheduleManagerCancel removes the
 * alarm under the same ID, because the row ID is the PendingIntent request code in both methods.
 * Each method returns false instead of throwing.
 */
package com.bravitra.agplove53.y2014.jinjubus.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.bravitra.agplove53.y2014.jinjubus.service.AlarmServiceScheduleSwitch;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ScheduleManager {

	public static String TAG = "ScheduleManager";
	/**
	 * Returns true once the alarm is set, or false if anything throws. Null or empty Strings are
	 * sent as "", except TIME, which is put as given.
	 */
	public static boolean ScheduleManagerInsert(Context context, int ID, String VIEW_NAME, String REGION,
												String STATION_ID, String STATION_ID_SUB, String STATION_QR, String STATION_NAME, String STATION_AREA,
												String STATION_TYPE, String STATION_ORD, String STATION_TEMP, String ROUTE_TYPE, String ROUTE_ID,
												String ROUTE_ID_SUB, String ROUTE_NUMBER, String ROUTE_NUMBER_SUB, String ROUTE_CLASS, String ROUTE_DIRECTION,
												String ROUTE_AREA, String DISTANCE, String DRIVING_COUNT, String WEEK_INTERVAL, String SATUR_INTERVAL,
												String HOLI_INTERVAL, String START_STATIONID, String START_STATION, String LAST_STATIONID, String LAST_STATION,
												String TURN_STATIONID, String TURN_STATION, String ROUTE_TEMP, String TIME, boolean[] weekday, String ALARM_TYPE,
												String SCHEDULE_TEMP){
		
		try{
			Intent intent4 = new Intent(context, AlarmServiceScheduleSwitch.class);
			intent4.putExtra("CALL_TYPE", "ONE");
			intent4.putExtra("REGION", TextUtils.isEmpty(REGION)?"":REGION);
			intent4.putExtra("STATION_ID", TextUtils.isEmpty(STATION_ID)?"":STATION_ID);
			intent4.putExtra("STATION_ID_SUB", TextUtils.isEmpty(STATION_ID_SUB)?"":STATION_ID_SUB);
			intent4.putExtra("STATION_QR", TextUtils.isEmpty(STATION_QR)?"":STATION_QR);
			intent4.putExtra("STATION_NAME", TextUtils.isEmpty(STATION_NAME)?"":STATION_NAME);
			intent4.putExtra("STATION_AREA", TextUtils.isEmpty(STATION_AREA)?"":STATION_AREA);
			intent4.putExtra("STATION_TYPE", TextUtils.isEmpty(STATION_TYPE)?"":STATION_TYPE);
			intent4.putExtra("STATION_TEMP", TextUtils.isEmpty(STATION_TEMP)?"":STATION_TEMP);
			intent4.putExtra("STATION_ORD", TextUtils.isEmpty(STATION_ORD)?"":STATION_ORD);
			intent4.putExtra("ROUTE_TYPE", TextUtils.isEmpty(ROUTE_TYPE)?"":ROUTE_TYPE);
			intent4.putExtra("ROUTE_ID", TextUtils.isEmpty(ROUTE_ID)?"":ROUTE_ID);
			intent4.putExtra("ROUTE_ID_SUB", TextUtils.isEmpty(ROUTE_ID_SUB)?"":ROUTE_ID_SUB);
			intent4.putExtra("ROUTE_NUMBER", TextUtils.isEmpty(ROUTE_NUMBER)?"":ROUTE_NUMBER);
			intent4.putExtra("ROUTE_NUMBER_SUB", TextUtils.isEmpty(ROUTE_NUMBER_SUB)?"":ROUTE_NUMBER_SUB);
			intent4.putExtra("ROUTE_CLASS", TextUtils.isEmpty(ROUTE_CLASS)?"":ROUTE_CLASS);
			intent4.putExtra("ROUTE_DIRECTION", TextUtils.isEmpty(ROUTE_DIRECTION)?"":ROUTE_DIRECTION);
			intent4.putExtra("ROUTE_AREA", TextUtils.isEmpty(ROUTE_AREA)?"":ROUTE_AREA);
			intent4.putExtra("DISTANCE", TextUtils.isEmpty(DISTANCE)?"":DISTANCE);
			intent4.putExtra("DRIVING_COUNT", TextUtils.isEmpty(DRIVING_COUNT)?"":DRIVING_COUNT);
			intent4.putExtra("WEEK_INTERVAL", TextUtils.isEmpty(WEEK_INTERVAL)?"":WEEK_INTERVAL);
			intent4.putExtra("SATUR_INTERVAL", TextUtils.isEmpty(SATUR_INTERVAL)?"":SATUR_INTERVAL);
			intent4.putExtra("HOLI_INTERVAL", TextUtils.isEmpty(HOLI_INTERVAL)?"":HOLI_INTERVAL);
			intent4.putExtra("START_STATIONID", TextUtils.isEmpty(START_STATIONID)?"":START_STATIONID);
			intent4.putExtra("START_STATION", TextUtils.isEmpty(START_STATION)?"":START_STATION);
			intent4.putExtra("LAST_STATIONID", TextUtils.isEmpty(LAST_STATIONID)?"":LAST_STATIONID);
			intent4.putExtra("LAST_STATION", TextUtils.isEmpty(LAST_STATION)?"":LAST_STATION);
			intent4.putExtra("TURN_STATIONID", TextUtils.isEmpty(TURN_STATIONID)?"":TURN_STATIONID);
			intent4.putExtra("TURN_STATION", TextUtils.isEmpty(TURN_STATION)?"":TURN_STATION);
			intent4.putExtra("ROUTE_TEMP", TextUtils.isEmpty(ROUTE_TEMP)?"":ROUTE_TEMP);
			intent4.putExtra("ALARM_TYPE", TextUtils.isEmpty(ALARM_TYPE)?"":ALARM_TYPE);
			intent4.putExtra("SCHEDULE_TEMP", TextUtils.isEmpty(SCHEDULE_TEMP)?"":SCHEDULE_TEMP);
			intent4.putExtra("weekday", weekday);
			intent4.putExtra("TABLE_ID", ID);
			intent4.putExtra("TIME", TIME);
			// With request code ID and FLAG_UPDATE_CURRENT, a repeat insert for the same ID
			// updates the existing PendingIntent's extras. Setting an alarm with it then replaces
			// the earlier alarm instead of adding a second one.
			PendingIntent pi = PendingIntent.getService(context, ID, intent4, PendingIntent.FLAG_UPDATE_CURRENT);
			
			// TIME is split at its first colon, so "07:30" gives hour "07" and minute "30".
			// Without a colon, indexOf returns -1, substring throws, and the method returns false.
			String hour = TIME.substring(0, TIME.indexOf(":"));
			String minute = TIME.substring(TIME.indexOf(":")+1);
	
			// Starts from now and changes only hour, minute and second, so the date is today and
			// the milliseconds keep their current value.
			Calendar alarmTime = Calendar.getInstance(); 
			alarmTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour)); 
			alarmTime.set(Calendar.MINUTE, Integer.parseInt(minute)); 
			alarmTime.set(Calendar.SECOND, 0);
	
			Time timeStart = new Time(alarmTime.getTimeInMillis());
			Time timeNow = new Time(System.currentTimeMillis());
			// A time not later than now moves to tomorrow. At 09:00, a TIME of "08:15" sets hour
			// 32, which the lenient Calendar rolls to 08:15 the next day.
			if(!timeStart.after(timeNow)){
				// 현재 시간 이전임
				alarmTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour)+24); 
			}
	
			try{
				SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy년 MM월 dd일 HH시 mm분 ss초");
				Logger.info(TAG,"ScheduleManager.java | ScheduleManagerInsert (line 116) | "+Build.VERSION.SDK_INT+" : "+((alarmTime.getTimeInMillis()))+" : "+sdfNow.format(alarmTime.getTimeInMillis()) );
	 		} catch(Exception e) {} 
			
			AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
	        // API 23 and up uses setExactAndAllowWhileIdle so the alarm can fire in Doze, API
	        // 19–22 uses setExact, and older versions use set. All three take wall-clock
	        // RTC_WAKEUP time.
	        if(Build.VERSION.SDK_INT >= 23) {
	    		Logger.info(TAG,"ScheduleManager.java | ScheduleManagerInsert (line 119) | 23이상");
	    		mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pi);
	        }
	        else if(Build.VERSION.SDK_INT >= 19) {
	    		Logger.info(TAG,"ScheduleManager.java | ScheduleManagerInsert (line 122) | 19이상");
	        	mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pi);
	        }	
	        else{
	    		Logger.info(TAG,"ScheduleManager.java | ScheduleManagerInsert (line 125) | 18이하");
	    		mAlarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), pi);
	        }        
			
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	};
	
	/**
	 * PendingIntent matching ignores extras, so this bare intent with request code ID finds the
	 * PendingIntent that ScheduleManagerInsert made.
	 */
	public static boolean ScheduleManagerCancel(Context context, int ID){
		
		try{
			Intent intent4 = new Intent(context, AlarmServiceScheduleSwitch.class);
			
			AlarmManager mAlarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		    // FLAG_UPDATE_CURRENT swaps the stored extras for this intent's empty ones before the
		    // cancel. If no alarm exists for ID, a new PendingIntent is created and cancel removes
		    // nothing.
		    PendingIntent pi = PendingIntent.getService(context, ID, intent4, PendingIntent.FLAG_UPDATE_CURRENT);
			mAlarmManager.cancel(pi);
			
			return true;
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
	}
}
