package com.bravitra.agplove53.y2014.jinjubus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import standin.StandInServer;

/** What the tests share: the stand-in server and the app's databases. */
public final class TestEnv {

    private TestEnv() {
    }

    /**
     * MainActivity's database handles are statics, which outlive a test under Robolectric: forget
     * them, so that the next screen opens the databases of its own test.
     */
    public static void resetDatabases() {
        MainActivity.isInfoOpen = false;
        MainActivity.dbInfoHelper = null;
        MainActivity.isUserOpen = false;
        MainActivity.dbUserHelper = null;
    }

    /** Starts the stand-in at the given Korean wall-clock time and routes the app's requests to it. */
    public static StandInServer startServer(int year, int month, int day, int hour, int minute) throws Exception {
        StandInServer server = new StandInServer();
        server.setNow(StandInServer.seoulMillis(year, month, day, hour, minute, 0));
        server.start(0);
        server.useAsProxy();
        return server;
    }

    /** Unzips the stand-in's route database where DbInfo opens it, as InitActivity's download does. */
    public static void installRouteDb(StandInServer server) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File db = context.getDatabasePath("new_info.db");
        db.getParentFile().mkdirs();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(server.zipBytes()))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                if (!"new_info.db".equals(e.getName()))
                    continue;
                try (FileOutputStream out = new FileOutputStream(db)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = zip.read(buf)) > 0; )
                        out.write(buf, 0, n);
                }
            }
        }
        resetDatabases();
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Sets the activity up (created, started, resumed) and keeps it for closeActivities. */
    public static <T extends Activity> T open(Class<T> cls, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Recreates an activity that open started, as a turn of the screen does. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> controller : opened)
            if (controller.get() == activity)
                return (T) controller.recreate().get();
        throw new IllegalArgumentException("not opened: " + activity);
    }

    /** Pauses and destroys what open started, so that their reload timers and threads stop. */
    public static void closeActivities() {
        for (ActivityController<?> controller : opened)
            controller.pause().stop().destroy();
        opened.clear();
    }

    /** Runs the main looper until the value is there (not null, not false), for up to 10 s. */
    public static <T> T waitFor(Callable<T> value) throws Exception {
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v))
                return v;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The texts of the line that holds the view with that id, in their order on the screen. */
    public static String lineText(View row, int id) {
        ViewGroup line = (ViewGroup) row.findViewById(id).getParent();
        StringBuilder texts = new StringBuilder();
        for (int i = 0; i < line.getChildCount(); i++)
            texts.append(((TextView) line.getChildAt(i)).getText());
        return texts.toString();
    }

    /** A schedule of route 100 at 진주교 (10105): time "HH:mm", useYn, days "NYYYYYN" from Sunday (day1). */
    public static BusInfo schedule(String time, String useYn, String days) {
        BusInfo s = new BusInfo();
        s.setViewName("출근");
        s.setRegion("011");
        s.setStationId("10105");
        s.setStationQr("10105");
        s.setStationName("진주교");
        s.setRouteId("3600100");
        s.setRouteNumber("100");
        s.setAlarmTime(time);
        s.setUseYn(useYn);
        s.setDay1(days.substring(0, 1));
        s.setDay2(days.substring(1, 2));
        s.setDay3(days.substring(2, 3));
        s.setDay4(days.substring(3, 4));
        s.setDay5(days.substring(4, 5));
        s.setDay6(days.substring(5, 6));
        s.setDay7(days.substring(6, 7));
        return s;
    }
}
