/*
 * Feeds three location fixes, each closer to the target stop, into the get-off alarm service and
 * checks what it reports after each. setUp clears the databases, grants fine location, sets a 500
 * m alarm distance and collects every intent the service sends on the local "LocationBroadcast"
 * action. After each fix the test checks the latest broadcast's alarm type and remaining distance,
 * the posted notification, how the device vibrates and whether the wake lock is still held.
 */
package com.bravitra.agplove53.y2014.jinjubus.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;

import com.bravitra.agplove53.y2014.jinjubus.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The get-off alarm's service; the device's location fixes are handed to its location callback. */
@RunWith(RobolectricTestRunner.class)
public class StationAlightLocationServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = new ArrayList<>();

    @Before
    public void setUp() {
        TestEnv.resetDatabases();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Registers media info for the default notification and alarm sounds so that the service
        // can play them under Robolectric.
        for (int type : new int[]{RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) // sounds that play
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(type)), new ShadowMediaPlayer.MediaInfo());
        // This 500 m is the alarm distance; the final title check expects "500m".
        app.getSharedPreferences("pref", 0).edit().putInt("ALIGHT_DISTANCE", 500).commit();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The test keeps the intent carried in extra_Intent, not the broadcast that wraps
                // it.
                broadcasts.add((Intent) intent.getParcelableExtra("extra_Intent"));
            }
        }, new IntentFilter("LocationBroadcast"));
    }

    /** Riding route 100 from 진주교 toward 경상대학교 (10109), alarm distance 500 m. */
    @Test
    public void reportsTheFallingDistanceAndRaisesTheAlarmOnlyInsideTheAlarmDistance() {
        Intent start = new Intent(app, StationAlightLocationService.class)
                .putExtra("REGION", "011").putExtra("STATION_ID", "10109").putExtra("STATION_QR", "10109")
                .putExtra("STATION_NAME", "경상대학교").putExtra("TARGET_LAT_X", 35.15391).putExtra("TARGET_LONG_Y", 128.09934);
        // The start intent carries the target stop and its coordinates; get() returns the instance
        // so that fixes can go straight to onLocationChanged.
        StationAlightLocationService service = Robolectric.buildService(StationAlightLocationService.class, start).create().startCommand(0, 1).get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // 3.86 km and 3.15 km away: reported, no alarm; 470 m away: the alarm
        String[] remaining = {"3.86 km", "3.15 km", "0.47 km"};
        double[][] fixes = {{35.18741, 128.08788}, {35.18168, 128.09207}, {35.15800, 128.09800}};
        for (int i = 0; i < fixes.length; i++) {
            service.onLocationChanged(fix(fixes[i][0], fixes[i][1], i));
            // Runs the main-looper work that the fix posted before the assertions read the
            // broadcasts and the notification.
            ShadowLooper.idleMainLooper();
            Intent last = broadcasts.get(broadcasts.size() - 1);
            // Only the third fix, 0.47 km away and under the 0.5 km alarm distance, gives type
            // "-2"; 3.86 km and 3.15 km give "".
            assertEquals(i == 2 ? "-2" : "", last.getStringExtra("ALIGHT_TYPE"));
            assertEquals(remaining[i], last.getStringExtra("ALIGHT_DISTANCE"));
            Notification n = shadowOf(nm).getNotification(999991234);
            // the notification opens the dialog with the latest distances
            assertEquals(remaining[i], shadowOf(n.contentIntent).getSavedIntent().getStringExtra("ALIGHT_DISTANCE"));
            // The notification text names 0.47 km only on the fix that raises the alarm.
            assertEquals(i == 2, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("0.47 km"));
            // the start vibrates once, the arrival until the alarm is ended; tracking stops there
            assertEquals(i == 2 ? 0 : -1, shadowOf(vibrator).getRepeat());
            // The wake lock is held while tracking and has been released by the time the alarm
            // fires.
            assertEquals(i != 2, ShadowPowerManager.getLatestWakeLock().isHeld());
        }
        assertTrue(shadowOf(nm).getNotification(999991234).extras.getCharSequence(Notification.EXTRA_TITLE).toString().contains("500m"));
    }

    private static Location fix(double lat, double lng, int minute) {
        Location l = new Location("fused");
        l.setLatitude(lat);
        l.setLongitude(lng);
        // Fix times are one minute apart from a fixed base; for example, minute 2 gives the base
        // plus 120000 ms.
        l.setTime(1_700_000_000_000L + minute * 60_000L);
        return l;
    }
}
