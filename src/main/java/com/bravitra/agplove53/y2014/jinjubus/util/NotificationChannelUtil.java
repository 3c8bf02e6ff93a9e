/*
 * Creates, deletes and uses Android notification channels, remembering in the private "pref"
 * SharedPreferences whether each channel id still needs to be created. The three create methods
 * build the bus arrival, alight and notice channels, and run only on API 26 and above. Each one
 * reads a boolean keyed by the channel id, defaulting to true; on true it writes false and then
 * builds the channel. userdeleteNotificationChannel removes a channel and sets its flag back to
 * true, so the next create call rebuilds it. userStartForeground posts a notification on a given
 * channel and moves the calling service to the foreground with it.
 */
package com.bravitra.agplove53.y2014.jinjubus.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.bravitra.agplove53.y2014.jinjubus.R;

public class NotificationChannelUtil {

	public static String	TAG 	= "NotificationChannelUtil";

	// 채널 생성
	public static void userCreateNotificationChannel( Context mContext, String sChannelId ){

		// NotificationChannel exists only from API 26, so on older devices nothing is created or
		// stored.
		if( Build.VERSION.SDK_INT >= 26 ) {

			SharedPreferences oSharedPreferences	= mContext.getSharedPreferences( "pref", Context.MODE_PRIVATE );
			SharedPreferences.Editor 			oEditor = null;

			// True, which includes a key that has never been written, means this class has not yet
			// made the channel.
			boolean	bCreateNotificationChannel	= oSharedPreferences.getBoolean(sChannelId, true );

			Logger.info( TAG, "NotificationChannelUtil.java | userCreateNotificationChannel (line 26) | = bCreateNotificationChannel=" + bCreateNotificationChannel );

			if( bCreateNotificationChannel ) {

				Logger.info( TAG, "NotificationChannelUtil.java | userCreateNotificationChannel (line 27) | = 생성한다." );

				oEditor = oSharedPreferences.edit();
				// The flag is committed before the channel is created. If creation then fails,
				// later calls still read false and skip creation until
				// userdeleteNotificationChannel resets the flag.
				oEditor.putBoolean(sChannelId, false );
				oEditor.commit();

				NotificationManager oNotificationManager	= (NotificationManager) mContext.getSystemService( Context.NOTIFICATION_SERVICE );

				String 			oName 					= mContext.getString( R.string.msg_bus_arrival_alarm );
				// IMPORTANCE_DEFAULT lets the channel play a sound. No sound is set here, so the
				// system default applies.
				NotificationChannel	oNotificationChannel 	= new NotificationChannel( sChannelId, oName, NotificationManager.IMPORTANCE_DEFAULT );

				oNotificationChannel.setDescription( mContext.getString( R.string.msg_bus_arrival_alarm ) + mContext.getString( R.string.msg_channel_for_providing ) );
				oNotificationChannel.enableLights(true);
				oNotificationChannel.setLightColor(Color.GREEN);
				oNotificationChannel.enableVibration(true);
				// The pattern holds a single 0 entry, unlike the 500/1000 pattern of the notice
				// channel.
				oNotificationChannel.setVibrationPattern( new long[]{0} );
				oNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
				// If a channel with this id already exists on the system, the platform keeps its
				// user-visible settings and updates only fields such as the name and description.
				oNotificationManager.createNotificationChannel( oNotificationChannel );

			} else {

				Logger.info( TAG, "NotificationChannelUtil.java | userCreateNotificationChannel (line 50) | = 생성이 되어 있어 생성 안한다." );

			}

		}

	}



	/**
	 * mContext must be a Service, because it is cast for startForeground. On API 26 and above,
	 * sChannelId should already have been created by one of the create methods. notify and
	 * startForeground use the same id, so both refer to one notification, and setAutoCancel(false)
	 * keeps it in place when it is tapped.
	 */
	public static void userStartForeground( Context mContext, String sChannelId, int iNotificationId ) {

		Logger.info( TAG, "NotificationChannelUtil.java | userStartForeground (line 62) | = " + sChannelId + " " + iNotificationId );

		Notification 			oNotification 			= null;

		oNotification = new NotificationCompat.Builder( mContext, sChannelId )
		.setContentTitle( mContext.getString( R.string.msg_infomation ) )
		.setContentText( mContext.getString( R.string.msg_dataing ) )
		.setSmallIcon( R.drawable.ic_custom_route_color_ffffffff )
		.setAutoCancel( false )
		.build();

		((NotificationManager) mContext.getSystemService( Context.NOTIFICATION_SERVICE)).notify( iNotificationId, oNotification );

		( (Service) mContext).startForeground( iNotificationId, oNotification );

	}



	// 위치채널 만들기
	public static void userAlightLocationCreateNotificationChannel( Context mContext, String sChannelId ){

		if( Build.VERSION.SDK_INT >= 26 ) {

			SharedPreferences oSharedPreferences	= mContext.getSharedPreferences( "pref", Context.MODE_PRIVATE );
			SharedPreferences.Editor 			oEditor = null;

			// The flag is keyed only by channel id. Passing an id that another create method has
			// already used therefore skips creation here.
			boolean	bCreateNotificationChannel	= oSharedPreferences.getBoolean(sChannelId, true );

			Logger.info( TAG, "NotificationChannelUtil.java | userAlightLocationCreateNotificationChannel (line 26) | = bCreateNotificationChannel=" + bCreateNotificationChannel );

			if( bCreateNotificationChannel ) {

				Logger.info( TAG, "NotificationChannelUtil.java | userAlightLocationCreateNotificationChannel (line 27) | = 생성한다." );

				oEditor = oSharedPreferences.edit();
				oEditor.putBoolean(sChannelId, false );
				oEditor.commit();

				NotificationManager oNotificationManager	= (NotificationManager) mContext.getSystemService( Context.NOTIFICATION_SERVICE );

				String 			oName 					= mContext.getString( R.string.msg_alight_alarm );
				NotificationChannel	oNotificationChannel 	= new NotificationChannel( sChannelId, oName, NotificationManager.IMPORTANCE_DEFAULT );

				oNotificationChannel.setDescription( mContext.getString( R.string.msg_alight_alarm ) + mContext.getString( R.string.msg_channel_for_providing ) );
				oNotificationChannel.enableLights(true);
				oNotificationChannel.setLightColor(Color.GREEN);
				oNotificationChannel.enableVibration(true);
				oNotificationChannel.setVibrationPattern( new long[]{0} );
				// A null sound makes the alight channel silent, unlike the other two channels.
				oNotificationChannel.setSound( null, null);
				oNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
				oNotificationManager.createNotificationChannel( oNotificationChannel );

			} else {

				Logger.info( TAG, "NotificationChannelUtil.java | userAlightLocationCreateNotificationChannel (line 50) | = 생성이 되어 있어 생성 안한다." );

			}

		}

	}


	public static void userFcmCreateNotificationChannel( Context mContext, String sChannelId ){

		if( Build.VERSION.SDK_INT >= 26 ) {

			SharedPreferences oSharedPreferences	= mContext.getSharedPreferences( "pref", Context.MODE_PRIVATE );
			SharedPreferences.Editor 			oEditor = null;

			boolean	bCreateNotificationChannel	= oSharedPreferences.getBoolean(sChannelId, true );

			Logger.info( TAG, "NotificationChannelUtil.java | userFcmCreateNotificationChannel (line 26) | = bCreateNotificationChannel=" + bCreateNotificationChannel );

			if( bCreateNotificationChannel ) {

				Logger.info( TAG, "NotificationChannelUtil.java | userFcmCreateNotificationChannel (line 27) | = 생성한다." );

				oEditor = oSharedPreferences.edit();
				oEditor.putBoolean(sChannelId, false );
				oEditor.commit();

				NotificationManager oNotificationManager	= (NotificationManager) mContext.getSystemService( Context.NOTIFICATION_SERVICE );

				String 			oName 					= mContext.getString( R.string.title_activity_notice );
				NotificationChannel	oNotificationChannel 	= new NotificationChannel( sChannelId, oName, NotificationManager.IMPORTANCE_DEFAULT );

				oNotificationChannel.setDescription( mContext.getString( R.string.title_activity_notice ) + mContext.getString( R.string.msg_alarm ) );
				oNotificationChannel.enableLights(true);
				oNotificationChannel.setLightColor(Color.GREEN);
				oNotificationChannel.enableVibration(true);
				// Waits 500 ms, then vibrates for 1000 ms.
				oNotificationChannel.setVibrationPattern( new long[]{500, 1000 } );
				// Uses the system default notification tone, passed with no audio attributes.
				oNotificationChannel.setSound(  RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION ), null);
				oNotificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
				oNotificationManager.createNotificationChannel( oNotificationChannel );

			} else {

				Logger.info( TAG, "NotificationChannelUtil.java | userFcmCreateNotificationChannel (line 50) | = 생성이 되어 있어 생성 안한다." );

			}

		}

	}


	// 채널 삭제하기
	public static void userdeleteNotificationChannel( Context mContext, String sChannelId  ){

		Logger.info( TAG, "NotificationChannelUtil.java | userdeleteNotificationChannel (line 122) | = " + sChannelId );


		if( Build.VERSION.SDK_INT >= 26 ) {

			NotificationManager oNotificationManager	= (NotificationManager) mContext.getSystemService( Context.NOTIFICATION_SERVICE );

			oNotificationManager.deleteNotificationChannel( sChannelId );


			SharedPreferences oSharedPreferences	= mContext.getSharedPreferences( "pref", Context.MODE_PRIVATE );
			SharedPreferences.Editor 			oEditor = oSharedPreferences.edit();;

			// Setting the flag back to true lets the matching create method rebuild the channel
			// with the sound and vibration set in code.
			oEditor.putBoolean(sChannelId, true );
			oEditor.commit();

		}

	}



}
