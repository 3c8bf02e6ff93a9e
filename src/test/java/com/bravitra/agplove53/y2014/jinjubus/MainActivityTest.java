/*
 * Exercises MainActivity and the screens it leads to: the four tab titles and the station tab's
 * search, the location consent menu that lets StationReal's alight button through, the
 * unread-notice popup, and the store-version update offer. Each test starts from reset databases,
 * and tests that reach the network start a StandInServer and stop it in finally. Background work
 * (the station history, the search, the market check) is waited for before the looper is idled and
 * results are asserted, either by joining its thread or by polling with TestEnv.waitFor.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestEnv.resetDatabases();
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
    }

    @Test
    public void tabsAreNamedAndAClearedSearchListsEveryStop() throws Exception {
        // The route database is installed from a StandInServer that is never started.
        TestEnv.installRouteDb(new StandInServer());
        MainActivity main = TestEnv.open(MainActivity.class, null);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < main.pager.getAdapter().getCount(); i++)
            titles.add(main.pager.getAdapter().getPageTitle(i).toString());
        assertEquals(Arrays.asList("즐겨찾기", "노선", "정류장", "스케줄"), titles);

        // the search itself is RouteFragmentTest's and StationFragmentTest's; clearing the box lists every stop
        SearchView search = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Tab 2 is the station tab; tab() idles the looper first so the pager has attached its
        // fragment.
        main.pager.setCurrentItem(2);
        StationFragment stops = (StationFragment) tab(main, 2);
        // The query is set only once the fragment's history thread has ended.
        TestEnv.waitFor(() -> stops.historyThread != null && !((Thread) stops.historyThread).isAlive());
        search.setQuery("중앙시장", true);
        // The name "중앙시장" matches two stops.
        TestEnv.waitFor(() -> stops.adapter.getCount() == 2);
        // 검색어를 지우면 정류장 전체 (jinju.sql 의 17개)
        search.setQuery("", false);
        TestEnv.waitFor(() -> stops.adapter.getCount() == 17);
    }

    @Test
    public void locationConsentLetsTheAlightAlarmPass() throws Exception {
        StandInServer server = TestEnv.startServer(2024, 5, 13, 10, 0);
        try {
            TestEnv.installRouteDb(server);
            // This stop screen is opened before any consent has been given.
            Intent stop = new Intent(app, StationReal.class).putExtra("REGION", "011").putExtra("STATION_ID", "10103")
                    .putExtra("STATION_ID_SUB", "").putExtra("STATION_QR", "10103").putExtra("STATION_NAME", "중앙시장");
            StationReal station = TestEnv.open(StationReal.class, stop);
            station.findViewById(R.id.tvAlight).performClick();
            // Without consent the alight button only shows a toast; idling the looper afterwards
            // confirms that nothing was started.
            assertEquals(app.getString(R.string.msg_location_no_agree), ShadowToast.getTextOfLatestToast());
            ShadowLooper.idleMainLooper();
            assertNull(shadowOf(station).getNextStartedActivity());

            MainActivity main = TestEnv.open(MainActivity.class, null);
            // Agreeing stores GPS_USE "1" in the "pref" file; refusing later stores "-1".
            answerConsent(main, DialogInterface.BUTTON_POSITIVE);
            assertEquals("1", app.getSharedPreferences("pref", 0).getString("GPS_USE", null));

            station.findViewById(R.id.tvAlight).performClick();
            // A one-element array, because the waitFor lambda can assign to an array element but
            // not to a local variable.
            Intent[] alight = new Intent[1];
            TestEnv.waitFor(() -> (alight[0] = shadowOf(station).getNextStartedActivity()) != null);
            // With consent, the same button starts StationAlightDialog with the stop's id.
            assertEquals(StationAlightDialog.class.getName(), alight[0].getComponent().getClassName());
            assertEquals("10103", alight[0].getStringExtra("STATION_ID"));

            answerConsent(main, DialogInterface.BUTTON_NEGATIVE);
            assertEquals("-1", app.getSharedPreferences("pref", 0).getString("GPS_USE", null));
        } finally {
            server.stop();
        }
    }

    @Test
    public void anUnreadNoticePopsUpAndReadingItMarksItRead() throws Exception {
        // A separate helper inserts one unread notice with an empty url, then closes before
        // MainActivity opens, so the screen finds the notice on launch.
        UserDbHelper users = new UserDbHelper(app);
        users.dbOpen();
        users.insertNotice("점검 안내", "오늘 밤 점검합니다.", "");
        users.dbClose();

        MainActivity main = TestEnv.open(MainActivity.class, null);
        Intent popup = shadowOf(main).getNextStartedActivity();
        assertEquals(Notice.class.getName(), popup.getComponent().getClassName());
        Notice notice = TestEnv.open(Notice.class, popup);
        assertEquals("점검 안내", ((TextView) notice.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("오늘 밤 점검합니다.", ((TextView) notice.findViewById(R.id.tvContent)).getText().toString());
        notice.findViewById(R.id.btnRead).performClick();
        // The read button finishes Notice; waitFor polls until it is finishing.
        TestEnv.waitFor(notice::isFinishing);

        // MainActivity's static helper finds no unread notice, and a second launch starts no
        // popup.
        assertTrue(MainActivity.dbUserHelper.selectNoticeUnreadList().isEmpty());
        MainActivity again = TestEnv.open(MainActivity.class, null);
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void theUpdateIsOfferedOnlyForANewerStoreVersion() throws Exception {
        StandInServer server = TestEnv.startServer(2024, 5, 13, 10, 0);
        try {
            // APP_UPDATE true makes MainActivity start its market thread; with false no thread is
            // made, as the last check shows.
            app.getSharedPreferences("pref", 0).edit().putBoolean("APP_UPDATE", true).commit();
            // Equal to the version the launcher shows, so no offer is expected.
            server.setStoreVersion("2018.7.1.0");
            MainActivity same = TestEnv.open(MainActivity.class, null);
            // The thread is joined for up to 10 s, then the looper is idled so any dialog it
            // posted is shown.
            same.marketThread.join(10000);
            ShadowLooper.idleMainLooper();
            assertTrue(server.getRequests().toString().contains("play.google.com"));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            // A newer store version brings the offer, whose positive button opens the store page
            // for this package.
            server.setStoreVersion("2018.8.1.0");
            MainActivity newer = TestEnv.open(MainActivity.class, null);
            newer.marketThread.join(10000);
            ShadowLooper.idleMainLooper();
            AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.msg_app_update), shadowOf(offer).getMessage().toString());
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
            Intent store = shadowOf(newer).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, store.getAction());
            assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());

            app.getSharedPreferences("pref", 0).edit().putBoolean("APP_UPDATE", false).commit();
            assertNull(TestEnv.open(MainActivity.class, null).marketThread);
        } finally {
            server.stop();
        }
    }

    /**
     * The fragment is found by the tag FragmentPagerAdapter gives each page,
     * "android:switcher:<pager id>:<position>"; idling first lets a pending switch attach it.
     */
    private static Fragment tab(MainActivity main, int position) {
        ShadowLooper.idleMainLooper();
        return main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + main.pager.getId() + ":" + position);
    }

    /**
     * Opens the consent menu, presses the given button on the dialog it shows, and idles so the
     * answer is saved before anything is asserted.
     */
    private static void answerConsent(MainActivity main, int button) {
        shadowOf(main).clickMenuItem(R.id.action_location_agree);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}
