/*
 * Tests the three-arrival stop widget, bound as id 9 and configured for stop 10201 with route 120.
 * The list rows come from WidgetStationThreeService's factory: the test creates the service, gets
 * a factory for id 9 and loads its data. It then acts as the widget host by wrapping the factory
 * in a BaseAdapter on the widget's ListView, laying the list out so rows are built, and clicking a
 * row. Other taps go straight to the views of the last RemoteViews held for id 9, fetched anew
 * after each update, and a delete broadcast checks that the id's keys are gone.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static com.bravitra.agplove53.y2014.jinjubus.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.bravitra.agplove53.y2014.jinjubus.parser.WidgetStationThreeService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetStationThreeTest {

    private StandInServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // 08:01 at 진주시청 (10201): route 120 in 1 stop (180 s), route 250 in 3 stops (840 s)
        server = TestEnv.startServer(2024, 5, 13, 8, 1);
        TestEnv.installRouteDb(server);
        WidgetStationSettingTest.configure(WidgetStationSettingTest.place(WidgetStationThree.class, 9), 9,
                "진주시청", "10201", "3600120");
        // Drops the colour screen's intent, so later getNextStartedActivity calls see only what
        // the widget starts.
        shadowOf(app).getNextStartedActivity(); // the colour screen
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
        server.stop();
        TestEnv.resetDatabases();
    }

    private View widget() {
        // Rebuilt on each call from the latest RemoteViews pushed for id 9.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(9);
    }

    @Test
    public void factoryListsTheArrivalsAndARowTapOpensItsRoute() throws Exception {
        WidgetStationThreeService service = Robolectric.setupService(WidgetStationThreeService.class);
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(
                new Intent(app, WidgetStationThreeService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9));
        // The factory is driven in the host's order, onCreate then onDataSetChanged, and getCount
        // is read only after both.
        factory.onCreate();
        factory.onDataSetChanged();
        // loaded: the factory pushes the widget's view again, with its own click template
        TestEnv.waitFor(() -> app.getString(R.string.msg_arrive_no_info_widget).equals(text(widget(), R.id.empty_view)));
        // Two rows at this clock: route 120 and route 250.
        assertEquals(2, factory.getCount());

        // the host fills the widget's list from the factory, as its RemoteViewsAdapter does
        ListView list = widget().findViewById(R.id.list);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return factory.getCount(); }
            // Only the views are used, so no item object is needed.
            public Object getItem(int i) { return null; }
            public long getItemId(int i) { return i; }
            public View getView(int i, View old, ViewGroup parent) {
                RemoteViews rv = factory.getViewAt(i);
                // Marks the RemoteViews as a collection child, so that applying it treats click
                // fill-ins as rows under the list's click template; both the flag and addFlags are
                // hidden, hence the reflection.
                ReflectionHelpers.callInstanceMethod(rv, "addFlags", ClassParameter.from(int.class,
                        ReflectionHelpers.getStaticField(RemoteViews.class, "FLAG_WIDGET_IS_COLLECTION_CHILD")));
                return rv.apply(app, parent);
            }
        });
        // An exact 480 by 800 measure and a layout make the ListView create its child rows, which
        // it does not build before layout.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("120", text(list.getChildAt(0), R.id.tvRouteNumber));
        View row = list.getChildAt(1);
        assertEquals("250", text(row, R.id.tvRouteNumber));
        // 840 s for route 250 is shown as 14 minutes.
        assertEquals("14분", text(row, R.id.tvArrivalTime2));
        // lineText joins the texts of every view on the line holding the stop name, so the
        // brackets and the separator come from neighbouring TextViews.
        assertEquals("[ 경상대학교 | 3번째 전 ]", TestEnv.lineText(row, R.id.tvStationName1));

        // Passing the row view lets the click run through the template and fill-in set up above,
        // reaching the provider as a host's click would.
        list.performItemClick(row, 1, 1);
        ShadowLooper.idleMainLooper();
        Intent route = shadowOf(app).getNextStartedActivity();
        assertEquals(RouteRealMain.class.getName(), route.getComponent().getClassName());
        // started from the widget's receiver, outside any task: a device refuses it without this
        assertTrue((route.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("3600250", route.getStringExtra("ROUTE_ID"));
        assertEquals("10201", route.getStringExtra("STATION_QR"));
    }

    @Test
    public void reloadAndTitleTapsReachTheProvider() {
        // The reload button makes the provider push a loading state: a visible progress bar and
        // the loading message in the empty view.
        widget().findViewById(R.id.ibReRoad).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, widget().findViewById(R.id.pbWidget).getVisibility());
        assertEquals(app.getString(R.string.msg_dataing), text(widget(), R.id.empty_view));

        // The stop title opens StationReal for the stop, also as a new task.
        widget().findViewById(R.id.tvStationTitle).performClick();
        ShadowLooper.idleMainLooper();
        Intent station = shadowOf(app).getNextStartedActivity();
        assertEquals(StationReal.class.getName(), station.getComponent().getClassName());
        assertTrue((station.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("10201", station.getStringExtra("STATION_QR"));
    }

    @Test
    public void deletingTheWidgetRemovesItsKeys() {
        // The widget's keys end in "_" and its id, so after the removal broadcast no key ending in
        // "_9" may remain.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, WidgetStationThree.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 9));
        ShadowLooper.idleMainLooper();
        assertFalse(app.getSharedPreferences("widget_pref", Context.MODE_PRIVATE).getAll().keySet().stream()
                .anyMatch(k -> k.endsWith("_9")));
    }
}
