/*
 * Re-registers saved schedule alarms with AlarmManager when a broadcast arrives. onReceive stores
 * the context and starts a daemon AlarmScheduleThread. That thread loads schedule rows through
 * UserDbHelper and hands each enabled row to ScheduleManager.ScheduleManagerInsert. It reports
 * back through handler, whose MessageCallback runs on the looper of the thread that built the
 * receiver: 10 means success, 1000 a failed row. The context, scheduleList and scheduleThread
 * fields are shared by onReceive, the worker and the callback.
 */
package com.bravitra.agplove53.y2014.jinjubus.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.jinjubus.R;
import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.util.ArrayList;

/**
 * 부팅 후 시간 알람에 등록되어진 리스트를 매니저에 등록한다.
 */

public class BootingScheduleReceiver extends BroadcastReceiver{

	public static String TAG = "BootingScheduleReceiver";
	Context context;
	AlarmScheduleThread scheduleThread;
	ArrayList<BusInfo> scheduleList = new ArrayList<BusInfo>();
	Handler handler = new Handler(new MessageCallback());
	
	public BootingScheduleReceiver() {
		super();;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Logger.info(TAG, "AlarmReceiver onReceive ");
		// The context must be stored before the thread starts, because the worker opens the
		// database with it and the callback builds toasts with it.
		this.context = context;
		startScheduleThread();
	}
	
	private void startScheduleThread() {
		// An earlier worker that is still running is interrupted, so scheduleThread only ever
		// refers to the newest worker.
		if (scheduleThread != null && scheduleThread.isAlive()) {
			scheduleThread.interrupt();
		}
		scheduleThread = new AlarmScheduleThread();
		scheduleThread.setDaemon(true);
		scheduleThread.start();
	}
	
	private class AlarmScheduleThread extends Thread {
		@Override
		public void run() {
			handler.post(new Runnable() {

				@Override
				public void run() {
				}
			});
			try {
				UserDbHelper mDbHelper = new UserDbHelper(context);
				// If the database cannot be opened, scheduleList keeps its previous value (empty
				// on a new receiver), so nothing is scheduled and success is still reported.
				if (mDbHelper.dbOpen()) {
					scheduleList = mDbHelper.selectScheduleList();
				}
				mDbHelper.dbClose();
				
				for (BusInfo info : scheduleList) {
					if ("Y".equals(info.getUseYn())) {
						
						// Index 0 is unused, so day1..day7 sit at indices 1..7; only day1 and day7
						// set gives {false,true,false,false,false,false,false,true}.
						boolean[] weekDay = new boolean[] {
								false,
								"Y".equals(info.getDay1()),
								"Y".equals(info.getDay2()),
								"Y".equals(info.getDay3()),
								"Y".equals(info.getDay4()),
								"Y".equals(info.getDay5()),
								"Y".equals(info.getDay6()),
								"Y".equals(info.getDay7())
						};
						int ID = info.getId();
						String VIEW_NAME = info.getViewName(); // 보여줄 이름
						String REGION = info.getRegion(); // 지역
						String STATION_ID = info.getStationId(); // 정류장ID
						String STATION_ID_SUB = info.getStationIdSub(); // 정류장SUB ID
						String STATION_QR = info.getStationQr(); // 정류장QR
						String STATION_NAME = info.getStationName(); // 정류장명
						String STATION_AREA = info.getStationArea(); // 정류장 구역
						String STATION_TYPE = info.getStationType(); // 정류장 타입
						String STATION_ORD = info.getStationOrder(); // 정류장 순서
						String STATION_TEMP = info.getStationTemp(); // 정류장 예비
						
						String ROUTE_TYPE = info.getRouteType(); // 타입
						String ROUTE_ID = info.getRouteId(); // 노선ID
						String ROUTE_ID_SUB = info.getRouteIdSub(); // 노선 SUB ID
						String ROUTE_NUMBER = info.getRouteNumber(); // 노선번호
						String ROUTE_NUMBER_SUB = info.getRouteNumberSub(); // 노선번호 SUB
						String ROUTE_CLASS = info.getRouteClass(); // 노선 구분
						String ROUTE_DIRECTION = info.getRouteDirection(); // 노선방향
						String ROUTE_AREA = info.getRouteArea(); // 노선 구역
						String DISTANCE = info.getDistance(); // 거리
						String DRIVING_COUNT = info.getDrivingCount(); // 운행 횟수
						String WEEK_INTERVAL = info.getWeekInterval(); // 주중 배차 간격
						String SATUR_INTERVAL = info.getSaturInterval(); // 토요일 배차 간격
						String HOLI_INTERVAL = info.getHoliInterval(); // 공휴일 배차 간격
						
						String START_STATIONID = info.getStartStationId(); // 기점 정류장 id
						String START_STATION = info.getStartStation(); // 기점 정류장
						String LAST_STATIONID = info.getLastStationId(); // 종점 정류장 id
						String LAST_STATION = info.getLastStation(); // 종점 정류장
						String TURN_STATIONID = info.getTurnStationId(); // 회차 정류장 id
						String TURN_STATION = info.getTurnStation(); // 회차 정류장
						String ROUTE_TEMP = info.getRouteTemp(); // 노선 예비
						String SCHEDULE_TEMP = info.getScheduleTemp(); // 스케쥴 예비
						
						String TIME = info.getAlarmTime();
						
						// The arguments must follow ScheduleManagerInsert's parameter order
						// exactly, because most of them are Strings and a swap would still
						// compile.
						boolean bReturn = ScheduleManager.ScheduleManagerInsert(context, ID, VIEW_NAME, REGION, STATION_ID, STATION_ID_SUB, STATION_QR, STATION_NAME,
								STATION_AREA, STATION_TYPE, STATION_ORD, STATION_TEMP, ROUTE_TYPE, ROUTE_ID, ROUTE_ID_SUB, ROUTE_NUMBER, ROUTE_NUMBER_SUB,
								ROUTE_CLASS, ROUTE_DIRECTION, ROUTE_AREA, DISTANCE, DRIVING_COUNT, WEEK_INTERVAL, SATUR_INTERVAL, HOLI_INTERVAL, START_STATIONID,
								START_STATION, LAST_STATIONID, LAST_STATION, TURN_STATIONID, TURN_STATION, ROUTE_TEMP, TIME, weekDay, "Y", SCHEDULE_TEMP);
						// A false return stops the loop, so rows after the failing one are not
						// scheduled.
						if (!bReturn) {
							throw new Exception();
						}
					}
				}
				handler.sendEmptyMessage(10);
			} catch (Exception e) {
				Logger.info(TAG, "Exception");
				// Passing this thread as obj lets the callback interrupt it only while it is still
				// the current worker.
				handler.obtainMessage(1000, this).sendToTarget();
				handler.removeMessages(10000);
				e.printStackTrace();
			}
			
		}
	}
	
	class MessageCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message msg) {
			// 10 clears pending 10000 messages. 100 and 1000 show the same error toast, and 1000
			// first interrupts the matching live worker. 10000 interrupts any live worker.
			switch (msg.what) {
			case 10:
				handler.removeMessages(10000);
				break;
			case 100:
				Logger.info(TAG, "InterruptedException cancel timeout ");
				Toast.makeText(context, context.getResources().getString(R.string.app_name)+"\n\n"+context.getResources().getString(R.string.msg_schedule_alarm_error), Toast.LENGTH_SHORT).show();
				break;
			case 1000:
				Logger.info(TAG, "Exception error ");
				if (scheduleThread != null && msg.obj == scheduleThread && scheduleThread.isAlive()) {
					scheduleThread.interrupt();
				}
				Toast.makeText(context, context.getResources().getString(R.string.app_name)+"\n\n"+context.getResources().getString(R.string.msg_schedule_alarm_error), Toast.LENGTH_SHORT).show();
				break;
			case 10000:
				Logger.info(TAG, "timeout timeouttimeouttimeout");
				if (scheduleThread != null && scheduleThread.isAlive()) {
					scheduleThread.interrupt();
				}
				break;
			}
			
			// Returning true marks every message as handled; unknown codes are ignored.
			return true;
		}
	}
}
