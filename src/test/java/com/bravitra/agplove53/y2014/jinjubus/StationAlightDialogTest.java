/*
 * Follows the get-off alarm from the buttons that open StationAlightDialog, on StationReal and on
 * a RouteRealMain stop row, to the start of StationAlightLocationService. setUp grants the
 * location permission. The app's own consent is a "GPS_USE" string in the "pref" shared
 * preferences, which consent writes. What the dialog does depends on that consent, on the Play
 * services packages that installPlayServices registers with the package manager shadow, and on
 * whether location is switched on. poll drives the main looper until a value appears, and
 * alightService scans the started services for the alight service.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.jinjubus.location.StationAlightLocationService;
import com.google.android.gms.common.GoogleApiAvailability;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

/** The get-off alarm from StationReal's button to the start of its location service. */
@RunWith(RobolectricTestRunner.class)
public class StationAlightDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestEnv.startServer(2024, 5, 13, 10, 0);
        TestEnv.installRouteDb(server);
        // Grants the runtime location permission, so the outcomes below turn on the app's own
        // consent and not on the permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        TestEnv.closeActivities();
        server.stop();
    }

    @Test
    public void alightButtonNeedsTheLocationConsentAndPassesTheStopsCoordinates() throws Exception {
        StationReal screen = stationReal();
        screen.findViewById(R.id.tvAlight).performClick();
        // With GPS_USE unset, the button shows the no-consent toast.
        assertEquals(app.getString(R.string.msg_location_no_agree), ShadowToast.getTextOfLatestToast());
        // Idling first lets any posted start run, so the null check below also covers a late
        // start.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // alightIntent writes consent "1" and clicks the button again on the same screen.
        Intent alight = alightIntent(screen);
        assertEquals(StationAlightDialog.class.getName(), alight.getComponent().getClassName());
        assertEquals("경상대학교", alight.getStringExtra("STATION_NAME"));
        assertEquals(35.15391, alight.getDoubleExtra("TARGET_LAT_X", 0), 1e-9); // Station 10109 of the route database
        assertEquals(128.09934, alight.getDoubleExtra("TARGET_LONG_Y", 0), 1e-9);
    }

    @Test
    public void routeRowsAlarmIconOpensTheDialogWithThatStopsCoordinates() throws Exception {
        // RouteRealMain is opened directly with the route extras, not through the route search.
        Intent route = new Intent(app, RouteRealMain.class).putExtra("REGION", "011").putExtra("ROUTE_TYPE", "1")
                .putExtra("ROUTE_ID", "3600100").putExtra("ROUTE_ID_SUB", "").putExtra("ROUTE_NUMBER", "100").putExtra("ROUTE_CLASS", "간선");
        RouteRealMain screen = TestEnv.open(RouteRealMain.class, route);
        RouteRealFragment stops = (RouteRealFragment) screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
        // Waits until the stop rows have loaded. The returned fragment is not used.
        poll(() -> stops.adapter.getCount() > 0 ? stops : null);
        // Consent is written after the screen has opened, and the row's click still sees it.
        consent("1");
        // The click goes to the row's alarm icon, not to the row itself.
        stops.adapter.getView(2, null, stops.listView).findViewById(R.id.tvAlightAlarm).performClick(); // 진주교
        // poll returns the started intent once the click's work has run.
        Intent alight = poll(() -> shadowOf(screen).getNextStartedActivity());
        assertEquals(StationAlightDialog.class.getName(), alight.getComponent().getClassName());
        assertEquals("10105", alight.getStringExtra("STATION_QR"));
        assertEquals(35.18741, alight.getDoubleExtra("TARGET_LAT_X", 0), 1e-9);
    }

    @Test
    public void dialogStartsNoServiceWithoutConsentOrPlayServices() throws Exception {
        Intent alight = alightIntent(stationReal());
        // Consent is "1" from alightIntent, but no Play services packages are installed yet, so
        // the address field shows the not-available message.
        assertEquals(app.getString(R.string.msg_not_google_play_services), address(open(alight)));

        consent("-1"); // withdrawn before the dialog opened
        installPlayServices();
        // With Play services present but consent "-1", the address field shows the no-consent
        // text, and no alight service starts.
        assertEquals(app.getString(R.string.msg_location_no_agree), address(open(alight)));
        assertNull(alightService());
    }

    @Test
    public void withLocationOffTheDialogAsksToSwitchItOnThenStartsTheService() throws Exception {
        Intent alight = alightIntent(stationReal());
        installPlayServices();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With location off, the dialog starts the system location settings screen before any
        // service starts.
        shadowOf(lm).setLocationEnabled(false);
        StationAlightDialog dialog = open(alight);
        Intent settings = poll(() -> shadowOf(dialog).getNextStartedActivity());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertNull(alightService());

        shadowOf(lm).setLocationEnabled(true);
        // Turning location back on and returning RESULT_OK from the settings screen starts the
        // service with the stop's coordinates.
        shadowOf(dialog).receiveResult(settings, Activity.RESULT_OK, null);
        Intent service = alightService();
        // These are the same coordinates that StationReal put into the dialog's intent for stop
        // 10109.
        assertEquals(35.15391, service.getDoubleExtra("TARGET_LAT_X", 0), 1e-9);
        assertEquals(128.09934, service.getDoubleExtra("TARGET_LONG_Y", 0), 1e-9);
    }

    private StationReal stationReal() {
        Intent intent = new Intent(app, StationReal.class).putExtra("REGION", "011").putExtra("STATION_ID", "10109")
                .putExtra("STATION_ID_SUB", "").putExtra("STATION_QR", "10109").putExtra("STATION_NAME", "경상대학교");
        return TestEnv.open(StationReal.class, intent);
    }

    /** With the consent given (MainActivity's menu writes it), the alight button opens the dialog. */
    private Intent alightIntent(StationReal screen) throws Exception {
        // Consent must be set before the click, or the button only toasts and opens nothing.
        consent("1");
        screen.findViewById(R.id.tvAlight).performClick();
        return poll(() -> shadowOf(screen).getNextStartedActivity());
    }

    /** The start of StationAlightLocationService, if any (Play services' own bindings are passed over). */
    private Intent alightService() {
        // Each getNextStartedService call consumes one recorded start. The loop drains starts
        // until it meets the alight service or runs out, so a later call cannot find a service
        // that an earlier call passed over.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (StationAlightLocationService.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()))
                return i;
        return null;
    }

    private void consent(String value) {
        // commit writes synchronously, so the value is stored before the next click reads it.
        app.getSharedPreferences("pref", 0).edit().putString("GPS_USE", value).commit();
    }

    private static StationAlightDialog open(Intent intent) {
        return TestEnv.open(StationAlightDialog.class, intent);
    }

    private static String address(StationAlightDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.tvAddress)).getText().toString();
    }

    /**
     * What a phone with Play services has: the Play services and Play Store packages, signed with
     * the certificate that the library itself checks them against, at the library's version.
     */
    private void installPlayServices() throws Exception {
        // The class and field names are looked up by string. If a library build names them
        // differently, Class.forName or getDeclaredField throws and the test fails.
        Field certs = Class.forName("com.google.android.gms.common.zzh").getDeclaredField("zzx");
        certs.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zze").getDeclaredMethod("getBytes");
        bytes.setAccessible(true);
        // The bytes of the array's first entry become the Signature that both packages are signed
        // with.
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certs.get(null))[0]));
        // Both the Play services package and the Play Store package are installed.
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = name;
            // The installed version equals the library's own version constant.
            p.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            p.signatures = new Signature[]{google};
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = name;
            shadowOf(app.getPackageManager()).installPackage(p);
        }
    }

    /** Runs the main looper until the value is there, for up to 10 s. */
    private static <T> T poll(Callable<T> value) throws Exception {
        // Up to 200 rounds, each with 100 ms of looper time and a 50 ms sleep. The sleeps give
        // background threads real time: 200 × 50 ms = 10 s.
        for (int i = 0; i < 200; i++) {
            // Runs the main-looper tasks that are due within the next 100 ms of looper time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            T v = value.call();
            if (v != null)
                return v;
            Thread.sleep(50);
        }
        // Reached only when every round returned null.
        throw new AssertionError("timed out");
    }
}
