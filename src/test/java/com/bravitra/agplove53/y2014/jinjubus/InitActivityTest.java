package com.bravitra.agplove53.y2014.jinjubus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        TestEnv.resetDatabases();
        CommonUtil.IS_REMOTE_CONFIG_SITE = true; // the first site is raw.githubusercontent.com
        server = TestEnv.startServer(2024, 5, 13, 10, 0);
        // past the first run's PermissionNotice
        RuntimeEnvironment.getApplication().getSharedPreferences("pref", 0).edit().putBoolean("B_PERMISSION_NOTICE", false).commit();
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
        server.stop();
    }

    @Test
    public void launcherShowsItsVersion() {
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).create().get();
        assertEquals("2018.7.1.0", ((TextView) activity.findViewById(R.id.tvVersion)).getText().toString());
    }

    /**
     * Leaving the screen during the download and coming back starts it again. The restart after
     * the unzip is the next launch: the database is there, so no dialog.
     */
    @Test
    public void firstLaunchDownloadsTheDatabaseAndTheNextLaunchGoesToMain() throws Exception {
        InitActivity first = launch(null);
        assertEquals(str(R.string.msg_alert_db_first), message(dialog()));
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // the click starts the download
        // left and back before the download's result reaches the main looper
        first.onPause();
        first.onResume();
        InitActivity next = launch(TestEnv.waitFor(() -> shadowOf(first).getNextStartedActivity()));
        assertEquals(str(R.string.msg_alert_unzip_ok), ShadowToast.getTextOfLatestToast());
        assertTrue(server.getRequests().contains("GET " + StandInServer.GITHUB_HOST + " /example-user/routeinfo_github/master/routeinfo/assets/jinjuBus/new_info.zip"));
        assertTrue(dialog() == null || !dialog().isShowing());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent main = shadowOf(next).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        TestEnv.open(MainActivity.class, main);
        assertEquals(3, MainActivity.dbInfoHelper.selectRouteListAll().size()); // DbInfo reads the download
    }

    @Test
    public void failedDownloadOffersRetryAndTheOtherSite() throws Exception {
        server.setFirstSiteNotFound(true);
        InitActivity activity = launch(null);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog failed = TestEnv.waitFor(() -> dialog() != null && !(dialog() instanceof ProgressDialog) ? dialog() : null);
        assertTrue(message(failed).contains("404"));
        assertEquals(str(R.string.msg_retry), failed.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        Intent next = downloadWith(activity, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(InitActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(server.getRequests().contains("GET " + StandInServer.GITLAB_HOST + " /example-user/Routeinfo_GitLab/raw/master/Routeinfo/app/src/main/assets/jinjuBus/new_info.zip"));
    }

    /**
     * A download that is no zip fails the unzip, whose dialog offers the download again. A
     * new_info.db that is no database brings the recovery dialog after the restart; a zip without
     * one (WITHOUT_DB) leaves no file, so the restart asks for the first download again.
     */
    @Test
    public void badArchiveOffersRetryAndBadDatabaseBringsTheRecoveryDialogAfterTheRestart() throws Exception {
        server.setZipMode(StandInServer.ZipMode.NOT_ZIP);
        InitActivity activity = launch(null);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog failed = TestEnv.waitFor(() -> dialog() != null && !(dialog() instanceof ProgressDialog) ? dialog() : null);
        assertEquals(str(R.string.msg_alert_unzip_fail), message(failed));
        server.setZipMode(StandInServer.ZipMode.BROKEN_DB);
        launch(downloadWith(activity, DialogInterface.BUTTON_POSITIVE));
        assertEquals(str(R.string.msg_alert_db_recovery), message(dialog()));
    }

    @Test
    public void tokenRefreshRegistersTheTokenWithTheServer() throws Exception {
        Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        TestEnv.waitFor(() -> server.getRegisteredTokens().contains(token));
    }

    private static InitActivity launch(Intent intent) {
        return TestEnv.open(InitActivity.class, intent);
    }

    /** Clicks a button of the dialog showing and returns the restart that follows the download and unzip. */
    private static Intent downloadWith(InitActivity activity, int button) throws Exception {
        dialog().getButton(button).performClick();
        return TestEnv.waitFor(() -> shadowOf(activity).getNextStartedActivity());
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static String str(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
