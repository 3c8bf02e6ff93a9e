package com.bravitra.agplove53.y2014.jinjubus.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;

import com.bravitra.agplove53.y2014.jinjubus.R;
import com.bravitra.agplove53.y2014.jinjubus.TestEnv;
import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import standin.StandInServer;

/**
 * A schedule's alarm: BootingScheduleReceiver registers it, AlarmServiceScheduleSwitch takes it
 * on the day it fires and starts a slot, whose RealTimeRouteThread polls the stand-in. The switch
 * reads the weekday from the host's clock (the app's classes keep the real clock under
 * Robolectric), so the days are chosen from today in Seoul; the stand-in is set to the moment the
 * alarm rings.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmServiceScheduleSwitchTest {

    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private int today;

    @Before
    public void setUp() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Seoul"));
        today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        TestEnv.resetDatabases();
        server = TestEnv.startServer(2024, 5, 13, 8, 0);
        TestEnv.installRouteDb(server);
    }

    @After
    public void tearDown() {
        server.stop();
        TimeZone.setDefault(zone);
    }

    @Test
    public void afterBootTheAlarmOfASchedulePollsTheServerAndPostsTheArrival() throws Exception {
        UserDbHelper users = new UserDbHelper(app);
        users.dbOpen();
        int on = users.insertSchedule(TestEnv.schedule("08:00", "Y", days(today, true)));
        users.insertSchedule(TestEnv.schedule("09:00", "N", days(today, true)));
        users.dbClose();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ScheduledAlarm alarm = TestEnv.waitFor(() -> alarms().isEmpty() ? null : alarms().get(0));
        assertEquals(1, alarms().size()); // only the schedule that is on
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(on, fired.getIntExtra("TABLE_ID", 0));
        server.setNow(alarm.triggerAtTime); // 08:00 in Seoul

        Intent slot = dispatch(fired);
        assertEquals(AlarmServiceSchedule0.class.getName(), slot.getComponent().getClassName());
        assertEquals(700000, slot.getIntExtra("ALARM_SERVICE_CLASS_NAME", 0));
        ServiceController<AlarmServiceSchedule0> service = Robolectric.buildService(AlarmServiceSchedule0.class, slot)
                .create().startCommand(0, 1);
        try {
            // the 08:00 bus leaves 시외버스터미널, two stops of 180 s before 진주교
            Notification n = TestEnv.waitFor(() -> {
                Notification x = shadowOf(notifications()).getNotification(700000);
                return x != null && text(x, Notification.EXTRA_TEXT).contains("6분") ? x : null;
            });
            assertEquals("100 [ 경남71자1015 ] 진주교-10105", text(n, Notification.EXTRA_TITLE));
            assertTrue(text(n, Notification.EXTRA_TEXT).endsWith("6분 [2번째 전, 시외버스터미널]"));
        } finally {
            Thread poller = service.get().routeTimer.routeThread;
            service.destroy();
            poller.join(10000); // its last answer is handled here, not in the next test
            ShadowLooper.idleMainLooper();
        }
        assertEquals(1, alarms().size()); // re-armed for tomorrow
    }

    @Test
    public void aDayNotChosenStartsNoSlotAndTheNextFreeSlotIsTaken() throws Exception {
        assertNull(dispatch(fired(days(today, false))));
        assertEquals(1, alarms().size()); // the next day's alarm is set all the same

        List<ActivityManager.RunningServiceInfo> busy = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            busy.add(new ActivityManager.RunningServiceInfo());
            busy.get(i).service = new ComponentName(app, slot(i));
            shadowOf(app.getSystemService(ActivityManager.class)).setServices(busy);
            Intent slot = dispatch(fired(days(today, true)));
            if (i < 9) {
                assertEquals(slot(i + 1), slot.getComponent().getClassName());
            } else {
                assertNull(slot);
                assertEquals(app.getString(R.string.msg_schedule_alarm_max_count), ShadowToast.getTextOfLatestToast());
                assertNotNull(shadowOf(notifications()).getNotification(712345));
            }
        }
    }

    /** The full class name of slot i, as the switch looks for it among the running services. */
    private static String slot(int i) {
        return AlarmServiceSchedule0.class.getPackage().getName() + ".AlarmServiceSchedule" + i;
    }

    /** Runs the switch with the alarm's intent; the slot service it started, or null. */
    private Intent dispatch(Intent fired) {
        Robolectric.buildService(AlarmServiceScheduleSwitch.class, fired).create().startCommand(0, 1);
        return shadowOf(app).getNextStartedService();
    }

    private Intent fired(String days) {
        boolean[] weekday = new boolean[8];
        for (int d = 1; d <= 7; d++)
            weekday[d] = days.charAt(d - 1) == 'Y';
        return new Intent(app, AlarmServiceScheduleSwitch.class).putExtra("weekday", weekday)
                .putExtra("TABLE_ID", 7).putExtra("TIME", "08:00").putExtra("ROUTE_NUMBER", "100");
    }

    /** "Y" on that day only, or on every day but that one. */
    private static String days(int day, boolean only) {
        char[] c = new char[7];
        Arrays.fill(c, only ? 'N' : 'Y');
        c[day - 1] = only ? 'Y' : 'N';
        return new String(c);
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    private static String text(Notification n, String key) {
        return String.valueOf(n.extras.getCharSequence(key));
    }
}
