package com.bravitra.agplove53.y2014.jinjubus;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bravitra.agplove53.y2014.jinjubus.database.DbInfo;
import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import com.bravitra.agplove53.y2014.jinjubus.util.NotificationChannelUtil;

import java.net.URLDecoder;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String logTag = "MyFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.i(logTag, logTag + ".java | onMessageReceived (line 43) | " + "onMessageReceived");
        // remoteMessage를 체크하고, data 영역을 확인한다..
        try {
            Logger.i(logTag, logTag + ".java | From: " + remoteMessage.getFrom());
            Logger.i(logTag, logTag + ".java | Message data remoteMessage.getData().size() : " + remoteMessage.getData().size());

            if (remoteMessage.getData().size() > 0) {
                Logger.i(logTag, logTag + ".java | Message data payload: " + remoteMessage.getData());
            }

            if (remoteMessage.getNotification() != null) {
                Logger.i(logTag, logTag + ".java | Message Notification Body: " + remoteMessage.getNotification().getBody());
            }

            Logger.i(logTag, "#########################################################################################");
            Logger.i(logTag, logTag + ".java | onMessageReceived 0 toString="+remoteMessage.getData().toString());
            Logger.i(logTag, logTag + ".java | onMessageReceived 1 title="+remoteMessage.getData().get("title"));
            Logger.i(logTag, logTag + ".java | onMessageReceived 2 content="+remoteMessage.getData().get("content"));
            Logger.i(logTag, logTag + ".java | onMessageReceived 3 url="+remoteMessage.getData().get("url"));
			Logger.i(logTag, logTag + ".java | onMessageReceived 4 comboType="+remoteMessage.getData().get("comboType"));
            Logger.i(logTag, "#########################################################################################");
            processMessage(remoteMessage);


        }catch (java.lang.Exception e) {
            e.printStackTrace();
        }
    }

    private void processMessage(RemoteMessage remoteMessage) {

		String sRemoteMessage = "";
        try {
			sRemoteMessage = URLDecoder.decode(remoteMessage.getData().toString(), "UTF-8");
        }catch(Exception e) {
            e.printStackTrace();
        }

		String title = "";
        try {
			title = URLDecoder.decode((String)remoteMessage.getData().get("title"), "UTF-8");
        }catch(Exception e) {
            e.printStackTrace();
        }

		String content = "";
        try {
			content = URLDecoder.decode((String)remoteMessage.getData().get("content"), "UTF-8");
        }catch(Exception e) {
            e.printStackTrace();
        }
        String url = "";
        try {
	        url = URLDecoder.decode((String)remoteMessage.getData().get("url"), "UTF-8");
        }catch(Exception e) {
            e.printStackTrace();
        }

		String comboType = "";
        try {
			comboType = URLDecoder.decode((String)remoteMessage.getData().get("comboType"), "UTF-8");
        }catch(Exception e) {
            e.printStackTrace();
        }


		if ("Y".equals(comboType)) {
			// comboType이 Y이면 :   여기서 직접 넣는다.
            Logger.i(logTag, logTag + ".java |  YYYYYYYYYYYYYYYYYYY");
            try {
                UserDbHelper dbUserHelper = new UserDbHelper(MyFirebaseMessagingService.this);
                if (dbUserHelper.dbOpen()) {
					Logger.i(logTag, logTag + ".java |  YYYYYYYYYYYYYYYYYYY12345 insertNotice ok ");
                    dbUserHelper.insertNotice(title, content, url);
                }
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }

		} else if ("N".equals(comboType)) {
            Logger.i(logTag, logTag + ".java |  NNNNNNNNNNNNNNNNNNNNNNN");

			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				NotificationChannelUtil.userFcmCreateNotificationChannel(this, String.valueOf(999991235));
			}
			Intent intent = new Intent(MyFirebaseMessagingService.this, InitActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(MyFirebaseMessagingService.this, 0, intent, 0);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(MyFirebaseMessagingService.this, String.valueOf(999991235))
					.setAutoCancel(true)
					.setSmallIcon(R.drawable.ic_stat_name)
					.setContentTitle(title)
					.setContentText(content);
			builder.setContentIntent(pendingIntent);
			final NotificationManager mgr = (NotificationManager) MyFirebaseMessagingService.this.getSystemService(Context.NOTIFICATION_SERVICE);
			mgr.notify(999991235, builder.build());

		} else if ("Q".equals(comboType)) {
			Logger.i(logTag, logTag + ".java | DbUser QQQQQQQQQ ");
            try {
                UserDbHelper dbUserHelper = new UserDbHelper(MyFirebaseMessagingService.this);
                if (dbUserHelper.dbOpen()) {
                    Logger.i(logTag, logTag + ".java | DbUser QQQQQQQQQ queryExcute ok ");
                    // DbUser Q Select, Query  실행에 사용되는 인자 파라미터 content 문자열을 배열 변수에 담는다
                    String[] arr = content.split("\\^\\^\\^"); // 3개의 ^ 문자가 구분자로 사용됨
                    Logger.i(logTag, logTag + ".java | "+"DbUser ** sendNotification arr.length # :" + arr.length);

                    for (int cnt = 0; cnt < arr.length; cnt++) {
                        try {
                            Logger.i(logTag, logTag + ".java | " + "DbUser ** sendNotification # :" + cnt + " :");
                            dbUserHelper.queryExcute(arr[cnt]);
                        } catch (java.lang.Exception e) {
                        }
                    }

                }
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }

		} else if ("Q1".equals(comboType)) {
			Logger.i(logTag, logTag + ".java | DbInfo Q1Q1Q1Q1Q1Q1 ");
            try {
                DbInfo dbHelper = new DbInfo(MyFirebaseMessagingService.this);
                if (dbHelper.dbOpen()) {
                    Logger.i(logTag, logTag + ".java | DbInfo Q1Q1Q1Q1Q1 queryExcute ok ");
                    // DbInfo Q1Select, Query  실행에 사용되는 인자 파라미터 content 문자열을 배열 변수에 담는다
                    String[] arr = content.split("\\^\\^\\^"); // 3개의 ^ 문자가 구분자로 사용됨
                    Logger.i(logTag, logTag + ".java | "+"DbInfo ** sendNotification arr.length # :" + arr.length);

                    for (int cnt = 0; cnt < arr.length; cnt++) {
                        try {
                            Logger.i(logTag, logTag + ".java | " + "DbInfo ** sendNotification # :" + cnt + " :");
                            dbHelper.queryExcute(arr[cnt]);
                        } catch (java.lang.Exception e) {
                        }
                    }

                }
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }

		} else if ("UY".equals(comboType) || "UN".equals(comboType)) {

            Logger.i(logTag, logTag + ".java | comboType=" + comboType);
            try {
                boolean isAppUpdate = false;
                if ("UY".equals(comboType)) {
                    isAppUpdate = true;
                } else if ("UN".equals(comboType)) {
                    isAppUpdate = false;
                }
                SharedPreferences pref = getSharedPreferences("pref", MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("APP_UPDATE", isAppUpdate);
                editor.commit();
                String sAppUpdate = pref.getBoolean("APP_UPDATE", false)+"";
                Logger.i(logTag, logTag + ".java | sendNotification (line 194) | APP_UPDATE=" + sAppUpdate);
            } catch (java.lang.Exception e) {
                e.printStackTrace();
            }

        } else {
            // comboType 값이 없으면 :   Nothing...
            Logger.i(logTag, logTag + ".java |  comboType 값이 없으므로 아무 작업도 하지 않는다..");
        }

        Logger.i(logTag, logTag + ".java |  ok");
    }

}
