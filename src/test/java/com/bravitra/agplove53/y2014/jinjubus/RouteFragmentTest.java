/*
 * Drives MainActivity's route tab under Robolectric. Each test opens MainActivity through TestEnv.
 * search then switches the pager to page 1, waits for the tab's history thread to end, submits a
 * query through the toolbar's SearchView and hands back the tab's sticky list. openRoute builds on
 * search to capture the intent that a tap on the first result starts, and RouteRealMainTest opens
 * its screen from that intent. The route database is installed before each test, and the open
 * activities are closed after it.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.StandInServer;

/** The route tab of MainActivity: search by number, open a route, its history. */
@RunWith(RobolectricTestRunner.class)
public class RouteFragmentTest {

    @Before
    public void setUp() throws Exception {
        // The StandInServer is created only to hand to installRouteDb. It is not kept, so nothing
        // here stops it.
        TestEnv.installRouteDb(new StandInServer());
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
    }

    /** Opens the route tab and, once its history has loaded, submits the query in the search box. */
    static StickyListHeadersListView search(MainActivity activity, String query) throws Exception {
        // Page 1 is the route tab. The tag below follows the "android:switcher:<pager
        // id>:<position>" pattern that FragmentPagerAdapter gives its pages, so the position in
        // the tag must match this one.
        activity.pager.setCurrentItem(1);
        final RouteFragment tab = (RouteFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1");
        // historyThread is cast to Thread and polled until it is no longer alive, so the search is
        // submitted only after the history load has ended.
        TestEnv.waitFor(() -> !((Thread) tab.historyThread).isAlive());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery(query, true);
        // Passing true to setQuery submits the query. Idling the main looper runs the posted work,
        // so the list holds the results when it is returned.
        ShadowLooper.idleMainLooper();
        return tab.getView().findViewById(R.id.list);
    }

    /** The intent RouteFragment starts for the first route that a search for the number lists. */
    static Intent openRoute(String number) throws Exception {
        MainActivity main = TestEnv.open(MainActivity.class, null);
        // Clicks position 0 of the wrapped ListView, so only the first listed route is opened.
        search(main, number).getWrappedList().performItemClick(null, 0, 0);
        // getNextStartedActivity consumes the recorded intent, so a second call would return the
        // next one or null.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void searchListsTheRouteAndATapOpensItAndKeepsItInTheHistory() throws Exception {
        MainActivity main = TestEnv.open(MainActivity.class, null);
        final StickyListHeadersListView list = search(main, "100");
        // The query "100" matches exactly one route, the one with id 3600100.
        assertEquals(1, list.getCount());
        assertEquals("3600100", ((BusInfo) list.getItemAtPosition(0)).getRouteId());

        list.getWrappedList().performItemClick(null, 0, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RouteRealMain.class.getName(), intent.getComponent().getClassName());
        assertEquals("3600100", intent.getStringExtra("ROUTE_ID"));
        assertEquals("100", intent.getStringExtra("ROUTE_NUMBER"));
        assertEquals("시외버스터미널↔경상대학교", intent.getStringExtra("ROUTE_DIRECTION"));

        // the history button lists the opened route, dated; a long press deletes it
        main.findViewById(R.id.ic_history_white_24dp).performClick();
        // Polls until the list has switched to the single history row and that row has a select
        // date.
        TestEnv.waitFor(() -> list.getCount() == 1 && !TextUtils.isEmpty(((BusInfo) list.getItemAtPosition(0)).getRegSelectDate()));
        assertEquals("100", ((BusInfo) list.getItemAtPosition(0)).getRouteNumber());
        ListView wrapped = list.getWrappedList();
        // The long-click listener is called directly and must return true to consume the press. It
        // opens the confirmation dialog whose positive button deletes the row.
        assertTrue(wrapped.getOnItemLongClickListener().onItemLongClick(wrapped, null, 0, 0));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, list.getCount());
        // The database is checked too, so the row was deleted and not only dropped from the list.
        assertEquals(0, MainActivity.dbUserHelper.selectRouteHistory().size());
    }

    @Test
    public void aSearchWithNoMatchShowsTheEmptyText() throws Exception {
        MainActivity main = TestEnv.open(MainActivity.class, null);
        // A search with one result runs first, so the empty result below shows that the second
        // search clears the earlier row.
        assertEquals(1, search(main, "100").getCount());
        StickyListHeadersListView list = search(main, "999");
        assertEquals(0, list.getCount());
        // The list's empty view is a TextView that holds the no-data message.
        assertEquals(main.getString(R.string.msg_no_data), ((TextView) list.getEmptyView()).getText().toString());
    }
}
