package com.bravitra.agplove53.y2014.jinjubus;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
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
}
