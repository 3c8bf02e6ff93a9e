/*
 * Runs each time a scheduled alarm fires. It first re-registers the same intent with AlarmManager
 * for the next occurrence of its HH:mm time. It then checks the "weekday" flags against today and
 * stops if today is switched off. On an active day it starts the first of AlarmServiceSchedule0 to
 * AlarmServiceSchedule9 that is not already running, copying every extra and adding that slot's
 * code; when all ten are busy it shows a toast and a notification instead. Every path ends in
 * stopSelf, so this service does not stay running between alarms.
 */
package com.bravitra.agplove53.y2014.jinjubus.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.jinjubus.R;
import com.bravitra.agplove53.y2014.jinjubus.StationRealDialog;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Calendar;

//로컬 서비스
public class AlarmServiceScheduleSwitch extends Service{
	public static String TAG = "AlarmServiceScheduleSwitch" ;
	
	/**
	 * Static, so one Toast object is reused across starts and only has its text replaced.
	 */
	public static Toast mToast;
	/**
	 * Code of the chosen slot, used as the ALARM_SERVICE_CLASS_NAME extra, the notification id and
	 * the PendingIntent request code. It is overwritten only when a free slot is found, so in the
	 * all-busy case it keeps its earlier value, 712345 for a fresh instance.
	 */
	int alarmServiceCode = 712345;
	
	@Override
	public void onCreate(){		
		Logger.i(TAG,getClass().getSimpleName()+".java_onCreate(24) :");
	}
	
	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;
	
	
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId){
    	Logger.i(TAG,getClass().getSimpleName()+".java_onStartCommand(32) :");
    	
    	//다음 알람을 다시 등록 한다.
    	ReAddAlarmManager(intent);
    	
    	//일, 월, 화, 수, 목, 금, 토를 체크하여 서비스를 시작할지 종료 할지 결정한다
		boolean[] btnSwitch;
		// The alarm is re-registered before this check, so the daily chain keeps going on days
		// that are switched off. The array is indexed directly by Calendar.DAY_OF_WEEK (1 = Sunday
		// to 7 = Saturday), so it needs at least eight entries and index 0 is never read.
		btnSwitch = intent.getBooleanArrayExtra("weekday");
		
		Logger.i(getClass().getSimpleName()+".java| onReceive","|일 : "+btnSwitch[1]);
		Logger.i(getClass().getSimpleName()+".java| onReceive","|월 : "+btnSwitch[2]);
		Logger.i(getClass().getSimpleName()+".java| onReceive","|화 : "+btnSwitch[3]);
		Logger.i(getClass().getSimpleName()+".java| onReceive","|수 : "+btnSwitch[4]);
		Logger.i(getClass().getSimpleName()+".java| onReceive","|목 : "+btnSwitch[5]);
		Logger.i(getClass().getSimpleName()+".java| onReceive","|금 : "+btnSwitch[6]);
		Logger.i(getClass().getSimpleName()+".java| onReceive","|토 : "+btnSwitch[7]);
		
		Calendar cal = Calendar.getInstance();
		Logger.i(getClass().getSimpleName()+".java| onReceive","|"+cal.get(Calendar.DAY_OF_WEEK)+"|");
		
		// Example: on a Wednesday DAY_OF_WEEK is 4, so btnSwitch[4] decides; if it is false, no
		// slot starts and the service stops at once.
		if(btnSwitch[cal.get(Calendar.DAY_OF_WEEK)] == false) {

			Logger.i(TAG,"AlarmServiceScheduleSwitch.java | onStartCommand (line 141) | " 
						+ "오늘은 스케쥴이 안 울리는 요일이라서 리턴한다.");
			stopSelf();
			
			// Not restarted if killed; the next run comes from the alarm registered above.
			return START_NOT_STICKY;
		}
    	
		
		
		// 스케줄 서비스가 0까지 생성된 상태인지 검사 한다. 0까지 생성된 상태라면 1... n까지 생성 가능 하다.
		Intent serviceIntent;
		
    	// Slots are tried in order from 0 to 9 and the first one not running is used. While
    	// earlier slots are still running, a new alarm goes to the next one, each with its own
    	// code: 700000, 711111 and so on up to 799999.
    	if( !isServiceRunning("AlarmServiceSchedule0")) {
    		serviceIntent = new Intent(getApplicationContext(), AlarmServiceSchedule0.class);
    		alarmServiceCode = 700000;
    	} else if( !isServiceRunning("AlarmServiceSchedule1")) {
    		serviceIntent = new Intent(getApplicationContext(), AlarmServiceSchedule1.class);
    		alarmServiceCode = 711111;
    	} else if( !isServiceRunning("AlarmServiceSchedule2")) {
    		serviceIntent = new Intent(getApplicationContext(), AlarmServiceSchedule2.class);
    		alarmServiceCode = 722222;
    	} else if( !isServiceRunning("AlarmServiceSchedule3")) {
    		serviceIntent = new Intent(getApplicationContext(), AlarmServiceSchedule3.class);
    		alarmServiceCode = 733333;
    	} else if( !isServiceRunning("AlarmServiceSchedule4")) {
    		serviceIntent = new Intent(getApplicationContext(), AlarmServiceSchedule4.class);
    		alarmServiceCode = 744444;
    	} else if( !isServiceRunning("AlarmServiceSchedule5")) {
    		serviceIntent = new Intent(getApplicationContext(), AlarmServiceSchedule5.class);
    		alarmServiceCode = 755555;
    	} else if( !isServiceRunning("AlarmServiceSchedule6")) {
    		serviceIntent = new Intent(getApplicationContext(), AlarmServiceSchedule6.class);
    		alarmServiceCode = 766666;
    	} else if( !isServiceRunning("AlarmServiceSchedule7")) {
    		serviceIntent = new Intent(getApplicationContext(), AlarmServiceSchedule7.class);
    		alarmServiceCode = 777777;
    	} else if( !isServiceRunning("AlarmServiceSchedule8")) {
    		serviceIntent = new Intent(getApplicationContext(), AlarmServiceSchedule8.class);
    		alarmServiceCode = 788888;
    	} else if( !isServiceRunning("AlarmServiceSchedule9")) {
    		serviceIntent = new Intent(getApplicationContext(), AlarmServiceSchedule9.class);
    		alarmServiceCode = 799999;
    	} else {
    		
    		// Reached only when all ten slots are running. Nothing new is started; the user gets a
    		// toast plus a notification, and showNotification stops this service.
    		String iMsg = AlarmServiceScheduleSwitch.this.getString(R.string.msg_schedule_alarm_max_count); 
    		
			// 알람 설정 횟수 초과 메시지 출력
			if (mToast == null) {
				mToast = Toast.makeText(getApplicationContext(), iMsg, Toast.LENGTH_SHORT);
			} else {
				mToast.setText(iMsg);
			}
			mToast.show();
			showNotification(intent);
			
    		return START_NOT_STICKY;
		}
    	
    	// Serivce Code 동적으로 변경
    	serviceIntent.putExtras(intent);
    	// The putExtras call above copies every extra of the alarm intent, and this line then adds
    	// the slot code. The slot reads it to start in the foreground under that code.
    	serviceIntent.putExtra("ALARM_SERVICE_CLASS_NAME", alarmServiceCode);
    	
    	// 26이상 적용하기
		if (Build.VERSION.SDK_INT >= 26) {
    		
        	// Foreground 서비스 시작
        	startForegroundService(serviceIntent);
		} else {
			
	    	// 서비스 시작
	    	startService(serviceIntent);
		}
    	
    	// The slot service now carries the work, so this dispatcher stops right after starting it.
    	stopSelf();
    	
		return START_NOT_STICKY;
    }
    
	
	// 서비스 실행여부 확인
	private boolean isServiceRunning(String iServiceName) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boolean isRunning = false;

        // Matching uses the fully qualified class name, so the names passed in must equal the
        // simple class names in this package exactly.
        iServiceName = "com.bravitra.agplove53.y2014.jinjubus.service."+iServiceName;
        // Integer.MAX_VALUE asks for every running service the system reports. The loop stops at
        // the first match and leaves false if none matches.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (iServiceName.equals(service.service.getClassName())) { 
                isRunning = true;
                break;
            }
        }
        
	    return isRunning;
    }//isServiceRunning
	
	//상태바 아이콘 표시 및 알림메시지
	private void showNotification(Intent intent) {
		
		Logger.i(TAG,getClass().getSimpleName()+".java_showNotification(917) :"
				+"iAlarmServiceClassName : "+alarmServiceCode);
		
		String iQR =  intent.getStringExtra("STATION_QR");
		// 장소명
		String iSName =  intent.getStringExtra("STATION_NAME");
		// 노선명
		String iRouteName =  intent.getStringExtra("ROUTE_NUMBER");
		
		Intent i = new Intent(getApplicationContext(), StationRealDialog.class);
		
		// 한번만 띄우도록 만들기
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtras(intent);
		i.putExtra("CALL_CLASS", "SERVICE");
		i.putExtra("ALARM_SERVICE_CLASS_NAME", alarmServiceCode);
		
		// Request code alarmServiceCode with FLAG_UPDATE_CURRENT reuses the same PendingIntent for
		// a later overflow with that code and swaps in the newest extras. Tapping opens
		// StationRealDialog with CALL_CLASS "SERVICE".
		PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), alarmServiceCode, i, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		// Uses the same "AlarmService" channel id that the slot services create on API 26 and
		// above.
		notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "AlarmService");
		
		String iAlert = getString(R.string.msg_schedule_alarm_max_count);
		// The title has the form "[ route ] station-QR", built from ROUTE_NUMBER, STATION_NAME and
		// STATION_QR; a missing extra appears as the text null.
		notificationBuilder.setContentTitle("[ "+iRouteName+" ] "+iSName+"-"+iQR)
		.setContentText(iAlert)
		.setTicker(iAlert)
		.setOngoing(false)
		.setAutoCancel(true)
		.setContentIntent(pendingIntent)
		.setWhen(System.currentTimeMillis())
		.setSmallIcon(R.drawable.ic_custom_route_color_ffffffff); // 작은 아이콘
		
		NotificationCompat.Style style = new NotificationCompat.BigTextStyle().setBigContentTitle("")
				.bigText("[ "+iRouteName+" ] "+iSName+"-"+iQR + "\n\n" +
								iAlert)
				.setSummaryText(iRouteName +" "+iSName);
		
		notificationBuilder.setStyle(style);
		
		// The slot code is also the notification id, so repeated overflows with the same code
		// replace one notification rather than stacking.
		notificationManager.notify(alarmServiceCode, notificationBuilder.build());

		stopSelf();
	}    
    
	//알람을 다시 등록 하는 부분
	public void ReAddAlarmManager(Intent intent) {
    	// Any failure in here, such as a missing TIME extra or one without a colon, is caught at
    	// the end. In that case no new alarm is set, but onStartCommand still goes on to the
    	// weekday check.
    	try {
    		
    		CommonUtil.printInent(intent);
    		
        	// TABLE_ID becomes the PendingIntent request code below, so each schedule row keeps
        	// its own alarm; it defaults to 0 when absent.
        	int iTableID = intent.getIntExtra("TABLE_ID", 0);
        	// 시간 값 HH:mm
        	String iSchData = intent.getStringExtra("TIME");
			//Hour
			String hour = iSchData.substring(0,iSchData.indexOf(":"));
			// Minute
			String min = iSchData.substring(iSchData.indexOf(":")+1);
    		
			// Example: TIME "07:30" gives hour "07" and min "30", so the calendar becomes today at
			// 07:30:00 local time.
			Calendar cal = Calendar.getInstance();
			
			//설정할 날짜 모두 설정
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
			cal.set(Calendar.MINUTE, Integer.parseInt(min));
			
			//초를 반드시 0초로 설정해준다.
			cal.set(Calendar.SECOND, 0);
			
			// 현재 시간과 비교해서 이전이면 다음날 동일 시간으로 설정한다.
			Time setTime = new Time(cal.getTimeInMillis());
			// java.sql.Time keeps the full millisecond value, so after() below compares whole
			// instants, date included, not just the clock time.
			Time curTime = new Time(System.currentTimeMillis());
			
			try {
				
				Logger.i(TAG,"AlarmServiceScheduleSwitch.java | ReAddAlarmManager (line 73) cal.getTimeInMillis() | "
						+ new SimpleDateFormat("yyyy년 MM월 dd일 HH시 mm분 ss초").format(cal.getTimeInMillis()));
				Logger.i(TAG,"AlarmServiceScheduleSwitch.java | ReAddAlarmManager (line 73) System.currentTimeMillis() | "
						+ new SimpleDateFormat("yyyy년 MM월 dd일 HH시 mm분 ss초").format(System.currentTimeMillis()));
				
				
			} catch (Exception e) {
				// 로그 출력 실패는 무시한다.
			}
			

			// 현재 시간 보다 이후 인 경우
			if(setTime.after(curTime) == true) {
				Logger.i(TAG,"AlarmServiceScheduleSwitch.java | ReAddAlarmManager (line 77) | 이후");
				
				// 현재 시간 보다 이전 인 경우
			} else {
				Logger.i(TAG,"AlarmServiceScheduleSwitch.java | ReAddAlarmManager (line 80) | 이전");
				int iInHourOfDay = Integer.parseInt(hour);
				// Calendar is lenient by default, so hour+24 rolls over into the next day. With
				// TIME "07:30" at 08:00, hour 31 becomes 07:30 tomorrow. A time not strictly after
				// now also moves a day ahead.
				cal.set(Calendar.HOUR_OF_DAY, iInHourOfDay+24);
			}
			
			
			// The alarm is registered with the intent that started this service, so when it fires
			// it starts this dispatcher again with the same extras. Request code TABLE_ID with
			// FLAG_UPDATE_CURRENT gives the same PendingIntent for that row, so the new alarm
			// replaces any earlier one.
			PendingIntent sender = PendingIntent.getService( getApplicationContext(), iTableID, intent,
		               PendingIntent.FLAG_UPDATE_CURRENT);

		    // Get the AlarmManager service
		    AlarmManager am = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
		    
		    Logger.i(TAG,"AlarmServiceScheduleSwitch.java | ReAddAlarmManager (line 116) | " 
		    			+ Build.VERSION.SDK_INT + " : " 
		    			+ cal.getTimeInMillis()  + " : " 
        				+ new SimpleDateFormat("yyyy년 MM월 dd일 HH시 mm분 ss초").format(cal.getTimeInMillis()));
		    
		    //버전 분기 처리: 버전에 따라 다른 AlarmManager 함수 호출
		    if (Build.VERSION.SDK_INT >= 23) {						// API 23 이상
		    	Logger.i(TAG,"AlarmServiceScheduleSwitch.java | ReAddAlarmManager (line 119) | 23이상");
		    	// API 23 and above use setExactAndAllowWhileIdle so the alarm can fire during
		    	// Doze. API 19 to 22 use setExact because plain set is inexact from 19 on. Older
		    	// devices use set, which is exact there.
		    	am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);

			}
			else if (Build.VERSION.SDK_INT >= 19)		// API 19 이상
			{
				Logger.i(TAG,"AlarmServiceScheduleSwitch.java | ReAddAlarmManager (line 122) | 19이상");
				am.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
			}
			else										// API 19 미만
			{
				Logger.i(TAG,"AlarmServiceScheduleSwitch.java | ReAddAlarmManager (line 125) | 18이하");
				am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), sender);
			}
			
        } catch (Exception e) {
        	// Errors are only printed; the caller is not told that rescheduling failed.
        	e.printStackTrace();
        }
    }
    
    @Override
    public void onDestroy(){
    	super.onDestroy();
		Logger.i(TAG,getClass().getSimpleName()+".java_onDestroy(220) :");
    }
    
    @Override
    public IBinder onBind(Intent arg0) {
		Logger.i(TAG,getClass().getSimpleName()+".java_onBind(226) :");
    	return null;
    }
    
    
}
