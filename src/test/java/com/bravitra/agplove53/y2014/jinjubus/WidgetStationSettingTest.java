/*
 * Exercises the configure screen of the stop widgets and provides place and configure, which
 * WidgetStationOneTest and WidgetStationThreeTest also call in their setUp. place reads the
 * provider's widget description as a launcher would and binds an id to it in the shadow
 * AppWidgetManager. configure then opens WidgetStationSetting with that id, searches for a stop
 * through the toolbar's SearchView, taps the stop's row once it appears, and taps the route's row
 * once the route list loads. The test checks the preference keys saved for the id, the text on the
 * widget view, the OK result carrying the id, and the colour screen started next.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static com.bravitra.agplove53.y2014.jinjubus.TestEnv.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xmlpull.v1.XmlPullParser;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WidgetStationSettingTest {

    /**
     * The Android XML namespace, needed to read android: attributes from the widget description.
     */
    static final String ANDROID = "http://schemas.android.com/apk/res/android";

    private StandInServer server;
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // 08:01: route 120 is 1 stop (180 s) and route 250 3 stops (840 s) from 진주시청 (10201)
        server = TestEnv.startServer(2024, 5, 13, 8, 1);
        TestEnv.installRouteDb(server);
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
        server.stop();
        TestEnv.resetDatabases();
    }

    @Test
    public void configuringOneSavesItsKeysAndShowsTheRoute() throws Exception {
        AppWidgetProviderInfo info = place(WidgetStationOne.class, 42);
        // The provider's description must point at the single-stop layout.
        assertEquals(R.layout.activity_widget_station_one, info.initialLayout);

        WidgetStationSetting setting = configure(info, 42, "진주시청", "10201", "3600250");

        SharedPreferences prefs = app.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
        assertEquals("ONE", prefs.getString("WIDGET_CALL_TYPE_42", null));
        assertEquals("10201", prefs.getString("WIDGET_STATION_QR_42", null));
        assertEquals("진주시청", prefs.getString("WIDGET_STATION_NAME_42", null));
        assertEquals("3600250", prefs.getString("WIDGET_ROUTE_ID_42", null));
        assertEquals("250", prefs.getString("WIDGET_ROUTE_NUMBER_42", null));

        View widget = shadowOf(AppWidgetManager.getInstance(app)).getViewFor(42);
        // The stop name is followed by a bracketed label that ends in the stop code 10201.
        assertEquals("진주시청[진주10201]", text(widget, R.id.tvStationName));
        assertEquals("250 [진주시내]", text(widget, R.id.tvRouteNumber));
        // Until the widget is tapped, it shows the touch prompt in place of an arrival time.
        assertEquals(app.getString(R.string.msg_touch), text(widget, R.id.tvRouteTime));

        // RESULT_OK with the widget id in the result intent tells the host that configuration
        // succeeded; a host discards a widget whose configure screen does not return it.
        assertEquals(Activity.RESULT_OK, shadowOf(setting).getResultCode());
        assertEquals(42, shadowOf(setting).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertEquals(WidgetStationSettingColor.class.getName(), next.getComponent().getClassName());
        assertEquals(42, next.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    /**
     * Places a widget as a launcher does: binds the id to the provider that the manifest and its
     * res/xml file describe.
     */
    static AppWidgetProviderInfo place(Class<?> provider, int widgetId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app, provider);
        // Without GET_META_DATA, receiver.metaData would be null; its META_DATA_APPWIDGET_PROVIDER
        // entry holds the resource id of the res/xml description.
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(info.provider, PackageManager.GET_META_DATA);
        try (XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))) {
            // Advances to the first start tag, the root element of the description, whose
            // attributes are read below.
            while (xml.next() != XmlPullParser.START_TAG) {
            }
            // A missing attribute yields 0, which the layout assertion in the test would catch.
            info.initialLayout = xml.getAttributeResourceValue(ANDROID, "initialLayout", 0);
            // The configure attribute is a class name, turned into a ComponentName within this
            // app's package.
            info.configure = new ComponentName(app, xml.getAttributeValue(ANDROID, "configure"));
        }
        assertEquals(WidgetStationSetting.class.getName(), info.configure.getClassName());
        // After binding, the provider's updates for this id can be read back through getViewFor.
        shadowOf(AppWidgetManager.getInstance(app)).addBoundWidget(widgetId, info);
        return info;
    }

    /** Starts the configure screen for the widget, searches the stop, picks it and then the route. */
    static WidgetStationSetting configure(AppWidgetProviderInfo info, int widgetId, String query, String stationQr,
                                          String routeId) throws Exception {
        // A host starts the screen with the configure action, an explicit component and the widget
        // id.
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setComponent(info.configure)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        WidgetStationSetting setting = TestEnv.open(WidgetStationSetting.class, intent);
        Toolbar toolbar = setting.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.ic_action_search).getActionView()).setQuery(query, true);
        // Polls until a row with the wanted stop code is listed and then returns the inner
        // ListView; returning null keeps waitFor going.
        ListView stations = TestEnv.waitFor(() -> row(setting, R.id.stStationListView, stationQr) >= 0 ? wrapped(setting, R.id.stStationListView) : null);
        // The row is looked up again because waitFor returned the list, not the row's position.
        int s = row(setting, R.id.stStationListView, stationQr);
        stations.performItemClick(null, s, s);
        // The index is returned boxed, or null while the route is absent; a hit at index 0 still
        // ends the wait, since waitFor treats only null and false as not ready.
        int r = TestEnv.waitFor(() -> {
            int i = row(setting, R.id.routeListView, routeId);
            return i >= 0 ? i : null;
        });
        wrapped(setting, R.id.routeListView).performItemClick(null, r, r);
        return setting;
    }

    private static ListView wrapped(Activity a, int id) {
        // StickyListHeadersListView wraps a plain ListView; item lookups and clicks go through
        // that inner list.
        return ((StickyListHeadersListView) a.findViewById(id)).getWrappedList();
    }

    /** The row whose stop (station list) or route (route list) has the given id, or -1. */
    private static int row(Activity a, int listId, String key) {
        ListView list = wrapped(a, listId);
        for (int i = 0; i < list.getCount(); i++) {
            BusInfo b = (BusInfo) list.getItemAtPosition(i);
            // One helper serves both lists: the station list is matched on stop code and any other
            // list on route id.
            if (key.equals(listId == R.id.stStationListView ? b.getStationQr() : b.getRouteId()))
                return i;
        }
        return -1;
    }

}
