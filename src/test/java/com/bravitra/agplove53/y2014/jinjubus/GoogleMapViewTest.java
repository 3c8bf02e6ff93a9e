/*
 * Opens GoogleMapView in three ways and checks the markers, polylines and circles it draws: from
 * the route screen's map menu, straight for one stop, and from the alight dialog. The screen gets
 * a real GoogleMap whose delegate is a MapRecorder proxy. Each delegate call is logged by name
 * with its first argument, and each interface result is another proxy on the same log, so the
 * options the screen passed can be read back. setUp runs in a fixed order: server, route database,
 * both MainActivity helpers, then the factory recorders. Opening the screen supplies no map here,
 * so showMap calls onMapReady itself, and await waits for drawing before the log is read.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.bravitra.agplove53.y2014.jinjubus.database.DbInfo;
import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The map screen; the device's map is a GoogleMap over a delegate that records what is drawn. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapViewTest {

    /**
     * Started by each setUp and stopped in tearDown; installRouteDb takes it, so it has to be
     * running first.
     */
    private StandInServer server;
    /**
     * One recorder sits behind both factories and every GoogleMap of a test, so all their calls
     * land in one log in call order; the radius test clears that log to see only the redraw.
     */
    private final MapRecorder map = new MapRecorder();

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer(2024, 5, 13, 10, 0);
        TestEnv.installRouteDb(server);
        // the screens that start the map (StationReal, RouteRealMain) open both databases
        MainActivity.dbInfoHelper = new DbInfo(RuntimeEnvironment.getApplication());
        // The helpers and open flags are static on MainActivity, so each setUp replaces whatever
        // an earlier test left there.
        MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
        MainActivity.dbUserHelper = new UserDbHelper(RuntimeEnvironment.getApplication());
        MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
        // Both static factories are handed a recorder typed as the interface each takes, so the
        // icons and camera updates the screen builds are recorder proxies whose calls are logged
        // as well.
        BitmapDescriptorFactory.zza(map.of(zze.class));
        CameraUpdateFactory.zza(map.of(ICameraUpdateFactoryDelegate.class));
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
        server.stop();
    }

    @Test
    public void routeMapMarksEveryStopAndDrawsTheUpAndDownLines() throws Exception {
        Intent route = new Intent(RuntimeEnvironment.getApplication(), RouteRealMain.class).putExtra("REGION", "011").putExtra("ROUTE_TYPE", "1")
                .putExtra("ROUTE_ID", "3600100").putExtra("ROUTE_ID_SUB", "").putExtra("ROUTE_NUMBER", "100").putExtra("ROUTE_CLASS", "간선");
        RouteRealMain screen = TestEnv.open(RouteRealMain.class, route);
        // The menu click does not show the map by itself; the started intent is captured and then
        // opened through showMap.
        shadowOf(screen).clickMenuItem(R.id.ic_action_map);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals("ROUTE", intent.getStringExtra("CALL_TYPE"));
        showMap(intent);
        // Two polylines are expected, the up and the down line.
        List<Object> lines = map.await("addPolyline", 2);
        // Stops are marked up the odd ids to 10109, then back down the even ones.
        assertEquals(List.of("10101", "10103", "10105", "10107", "10109", "10108", "10106", "10104", "10102"), markedStops());
        // The first line falls to 35.15391, the latitude the alight test gives for stop 10109. The
        // second line starts from that same point and rises back, so the two lines meet at that
        // stop.
        assertEquals(List.of(35.19265, 35.19048, 35.18741, 35.18168, 35.15391), lats((PolylineOptions) lines.get(0)));
        assertEquals(List.of(35.15391, 35.18157, 35.18762, 35.19069, 35.19282), lats((PolylineOptions) lines.get(1)));
    }

    @Test
    public void aroundAStopListsTheStopsInsideTheRadiusAndAChangedRadiusIsStored() throws Exception {
        // Only the stop's extras are given, with no CALL_TYPE, and the map is opened directly
        // rather than from another screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoogleMapView.class)
                .putExtra("REGION", "011").putExtra("STATION_ID", "10103").putExtra("STATION_QR", "10103")
                .putExtra("STATION_NAME", "중앙시장").putExtra("LAT_X", 35.19048).putExtra("LONG_Y", 128.08642);
        GoogleMapView view = showMap(intent);
        map.await("addCircle", 6);
        // nearest first, then the stop itself with its info window; 10107 (1.1 km) and beyond are left out
        assertEquals(List.of("10103", "10104", "10102", "10101", "10106", "10105", "10103"), markedStops());

        // Only the log is cleared, so the counts that follow belong to the redraw after the new
        // radius.
        map.calls.clear();
        view.findViewById(R.id.ic_radius).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 2, 2); // 300 m
        // The chosen radius is kept in the "pref" file under RADIUS in metres; list item 2 stores
        // 300.
        assertEquals(300, view.getSharedPreferences("pref", 0).getInt("RADIUS", 0));
        // At 300 m the redraw brings four circles and marks only the stop itself and 10104.
        map.await("addCircle", 4);
        assertEquals(List.of("10103", "10104"), markedStops());
    }

    /** The alight dialog, opened from its service's notification, shows the way from here to the stop. */
    @Test
    public void alightMapDrawsTheLineFromMyPositionToTheStop() throws Exception {
        // TARGET_LAT_X 35.15391 is stop 10109's latitude, and CURRENT_LAT_X 35.18168 is the fourth
        // point of the route's first line.
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), StationAlightDialog.class)
                .putExtra("CALL_CLASS", "SERVICE").putExtra("ALIGHT_TYPE", "1").putExtra("REGION", "011")
                .putExtra("STATION_QR", "10109").putExtra("STATION_NAME", "경상대학교")
                .putExtra("TARGET_LAT_X", 35.15391).putExtra("TARGET_LONG_Y", 128.09934)
                .putExtra("CURRENT_LAT_X", 35.18168).putExtra("CURRENT_LONG_Y", 128.09207);
        StationAlightDialog dialog = TestEnv.open(StationAlightDialog.class, fromNotification);
        // btnLocation starts the map with CALL_TYPE ALIGHT rather than showing it, so the intent
        // is taken and opened here.
        dialog.findViewById(R.id.btnLocation).performClick();
        Intent intent = shadowOf(dialog).getNextStartedActivity();
        assertEquals("ALIGHT", intent.getStringExtra("CALL_TYPE"));
        showMap(intent);
        assertEquals(List.of("10109", "00000"), markedStops()); // the stop, then my position
        List<Object> line = map.await("addPolyline", 1);
        // The line runs from the stop (35.15391) to the current position (35.18168), in that
        // order.
        assertEquals(List.of(35.15391, 35.18168), lats((PolylineOptions) line.get(0)));
    }

    /**
     * Opening the activity gives it no map, so onMapReady is called here with a GoogleMap over a
     * new proxy on the test's log.
     */
    private GoogleMapView showMap(Intent intent) {
        GoogleMapView view = TestEnv.open(GoogleMapView.class, intent);
        view.onMapReady(new GoogleMap(map.of(IGoogleMapDelegate.class)));
        return view;
    }

    /** The QR field of each marker's title, in the order drawn. */
    private List<String> markedStops() {
        // Field 3 of the comma-split title is read, so a marker title with fewer than four fields
        // would throw here.
        List<String> qrs = new ArrayList<>();
        for (Object o : map.args("addMarker"))
            qrs.add(((MarkerOptions) o).getTitle().split(",")[3]);
        return qrs;
    }

    private static List<Double> lats(PolylineOptions line) {
        List<Double> lats = new ArrayList<>();
        for (LatLng p : line.getPoints())
            lats.add(p.latitude);
        return lats;
    }

    /** Records each call (name and first argument); every interface result is another recorder. */
    static final class MapRecorder implements InvocationHandler {
        /**
         * Each entry is {method name, first argument}, with null for a call that has no arguments;
         * every proxy of this recorder shares the list.
         */
        final List<Object[]> calls = new ArrayList<>();

        <T> T of(Class<T> type) {
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, this));
        }

        @Override
        public synchronized Object invoke(Object proxy, Method m, Object[] args) {
            // Object's own methods are answered without logging: equals and hashCode by identity,
            // toString as "map".
            if (m.getDeclaringClass() == Object.class)
                return m.getName().equals("equals") ? proxy == args[0] : m.getName().equals("hashCode") ? System.identityHashCode(proxy) : "map";
            calls.add(new Object[]{m.getName(), args == null ? null : args[0]});
            Class<?> r = m.getReturnType();
            // An interface result becomes a new proxy on this handler, so calls on returned
            // objects go into the same list.
            if (r.isInterface())
                return of(r);
            // Primitive results need boxed defaults, because returning null for a primitive return
            // type fails on unboxing; every other type gets null.
            if (r == boolean.class)
                return false;
            if (r == int.class)
                return 0;
            if (r == float.class)
                return 0f;
            return r == double.class ? 0d : null;
        }

        synchronized List<Object> args(String name) {
            List<Object> found = new ArrayList<>();
            for (Object[] c : calls)
                if (c[0].equals(name))
                    found.add(c[1]);
            return found;
        }

        /** Runs the main looper until the map has had that many such calls, for up to 10 s. */
        List<Object> await(String name, int count) throws InterruptedException {
            // Each round moves the main looper's clock on 100 ms and gives other threads 50 ms of
            // real time; 200 rounds add up to about 10 s of sleep.
            for (int i = 0; i < 200 && args(name).size() < count; i++) {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            // The count must match exactly, so extra calls of that name fail the check as surely
            // as missing ones.
            assertEquals(count, args(name).size());
            return args(name);
        }
    }
}
