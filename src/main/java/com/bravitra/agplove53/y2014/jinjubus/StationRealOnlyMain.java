/*
 * Shows live arrival details for one station on one route, split into two swipeable pages.
 * onCreate copies the station and route fields from the launching Intent's extras, and getInfo
 * later packs them into a BusInfo. The menu opens the route map, refreshes the first page, looks
 * up the station's coordinates, adds or removes a bookmark, or pins a home-screen shortcut.
 * BookMarkThread and LocationThread run database lookups off the main thread and write results
 * into shared fields. They then post numeric codes to handler, whose MessageCallback updates the
 * menu and toasts on the main thread. Each thread also schedules a delayed timeout message that
 * interrupts it, and startBookMarkThread runs only after the menu exists, because the callback
 * changes menu items.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.jinjubus.common.view.ViewPagerFixed;
import com.bravitra.agplove53.y2014.jinjubus.database.DbInfo;
import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.AppPreferences;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;

public class StationRealOnlyMain extends AppCompatActivity {
    /**
     * Log tag used by every Logger call here, including those from the static AdHandler, which
     * cannot reach instance fields.
     */
    public static String TAG = "StationRealOnlyMain";

    StationPagerAdapter pagerAdapter;
    ViewPagerFixed viewPager;

    PageIndicator pageIndicator;

    /**
     * Station and route fields are filled once in onCreate from Intent extras, and any of them is
     * null when its extra is absent. The same fields are reused to build the bookmark key, the
     * shortcut Intent, the map Intents and getInfo, so a new field must be added to each of those
     * to survive a shortcut round trip.
     */
    String region;
    String stationId;
    String stationIdSub;
    String stationQr;
    String stationName;
    String stationArea;
    String stationType;
    String stationOrder;
    String stationTemp;

    String routeType;
    String routeId;
    String routeIdSub;
    String routeNumber;
    String routeNumberSub;
    String routeClass;
    String routeDirection;
    String routeArea;
    String routeTemp;
    /**
     * Replaced in onCreate by a string resource and returned as the title of page 1.
     */
    String routeRunInfo = "";

    /**
     * Stays null until onCreateOptionsMenu runs, so the page listener wraps its menu calls in try
     * blocks.
     */
    Menu menu;

    /**
     * Static and shared, so one Toast is reused and each new message replaces the text of the
     * previous one instead of queueing behind it.
     */
    public static Toast mToast;

    LocationThread locationThread;
    /**
     * Text toasted by message 200. It stays empty when a thread is cancelled on purpose, so no
     * toast appears, and holds the timeout or network text otherwise.
     */
    String locationError = "";
    BookMarkThread bookMarkThread;
    String bookMarkError = "";

    /**
     * Replaced wholesale by LocationThread; message 20 reads it on the main thread after the
     * thread posts success.
     */
    ArrayList<BusInfo> stationInfos = new ArrayList<BusInfo>();

    /**
     * Built while the activity is constructed on the main thread, so it binds to the main looper
     * and MessageCallback runs where views and menu items may be touched.
     */
    Handler handler = new Handler(new MessageCallback());

    /**
     * Written by BookMarkThread, read by message 50 to pick which bookmark icon is visible.
     */
    boolean bookMarked = false;

    /** ADS **/
    private AdlibManager adManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Logger.i(TAG, "StationRealInfoMain onCreate");

        setContentView(R.layout.activity_station_real_only_main);
        // Made with the application context so the shared static Toast does not hold this
        // activity.
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        // Page 1's title comes from this resource string rather than from the Intent.
        routeRunInfo = getString(R.string.msg_route_run_info);

        /** NavigationBar */
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.stationRealOnlyMain);
        setSupportActionBar(toolbar);
        // Shows the up arrow, which is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Adapter must be set on the pager before the indicator is attached, because the indicator
        // reads titles and count from it.
        pagerAdapter = new StationPagerAdapter(getSupportFragmentManager());

        // set viewpager and indication
        viewPager = (ViewPagerFixed) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);

        // setting the database
        if(!MainActivity.isInfoOpen) {
            MainActivity.dbInfoHelper = new DbInfo(this);
            MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
        }
        if(!MainActivity.isUserOpen) {
            MainActivity.dbUserHelper = new UserDbHelper(this);
            MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
        }

        // The information from Intent
        Intent intent = getIntent();
        // Keys read here must match the extras written by the shortcut Intent below, so a shortcut
        // reopens exactly this station and route.
        region = intent.getStringExtra("REGION");
        stationId = intent.getStringExtra("STATION_ID");
        stationIdSub = intent.getStringExtra("STATION_ID_SUB");
        stationQr = intent.getStringExtra("STATION_QR");
        stationName = intent.getStringExtra("STATION_NAME");
        stationArea = intent.getStringExtra("STATION_AREA");
        stationType = intent.getStringExtra("STATION_TYPE");
        stationTemp = intent.getStringExtra("STATION_TEMP");
        stationOrder = intent.getStringExtra("STATION_ORD");

        routeType = intent.getStringExtra("ROUTE_TYPE");
        routeId = intent.getStringExtra("ROUTE_ID");
        routeIdSub = intent.getStringExtra("ROUTE_ID_SUB");
        routeNumber = intent.getStringExtra("ROUTE_NUMBER");
        routeNumberSub = intent.getStringExtra("ROUTE_NUMBER_SUB");
        routeClass = intent.getStringExtra("ROUTE_CLASS");
        routeDirection = intent.getStringExtra("ROUTE_DIRECTION");
        routeArea = intent.getStringExtra("ROUTE_AREA");
        routeTemp = intent.getStringExtra("ROUTE_TEMP");

        // Set the indicator
        indicator.setTextColor(Color.parseColor("#AA000000"));
        // The selected-tab colour follows the route type, using the hex string that
        // CommonUtil.getRouteTypeColor returns.
        indicator.setSelectedColor(Color.parseColor(CommonUtil.getRouteTypeColor(routeType)));
        // Page 0 (live info) shows refresh and hides map; page 1 (route run info) does the
        // reverse. Exceptions are swallowed because menu can still be null when a page change
        // fires before the options menu is built.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                case 0:
                    try {
                        menu.findItem(R.id.ic_action_refresh).setVisible(true);
                        menu.findItem(R.id.ic_action_map).setVisible(false);
                    } catch (Exception e) {
                    }
                    break;
                case 1: /** Route RUN INFO */
                    try {
                        menu.findItem(R.id.ic_action_refresh).setVisible(false);
                        menu.findItem(R.id.ic_action_map).setVisible(true);
                    } catch (Exception e) {
                    }
                    break;
                }
            }
        });

        CommonUtil.checkPackageSetting(this);

        /** Snack Bar */
        AppPreferences appPreferences = new AppPreferences(this);
        // Defaults to true, so the notice appears on every visit until the user taps the close
        // action once.
        boolean appPreferenceBoolean = appPreferences.getBoolean("StationRealOnlyMain_SnackBar", true);
        if(appPreferenceBoolean) {
            Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.msg_stationrealonly_notice, Snackbar.LENGTH_LONG);
            View sbView = snackbar.getView();
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) sbView.getLayoutParams();
            // Lifts the snackbar 50 dp above the bottom edge and stretches it to full width; the
            // cast assumes the snackbar view sits in a FrameLayout.
            params.bottomMargin = CommonUtil.getDpToPixel(this, 50);
            params.width = FrameLayout.LayoutParams.MATCH_PARENT;
            sbView.setLayoutParams(params);

            sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_background_color));
            TextView textView = (TextView) sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);

            TextView button = (TextView) sbView.findViewById(R.id.snackbar_action);
            button.setTextColor(Color.YELLOW);
            button.setTypeface(button.getTypeface(), Typeface.BOLD);

            // Only tapping the action stores false; letting the snackbar time out keeps showing it
            // on later visits.
            snackbar.setAction(getString(R.string.msg_close), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // don't show the notice again
                    AppPreferences appPreferences = new AppPreferences(StationRealOnlyMain.this);
                    appPreferences.saveBoolean("StationRealOnlyMain_SnackBar", false);
                }
            });
            snackbar.show();
        }

        /** Ads_Banner */
        initAds();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.i(TAG, "StationRealOnlyMain onNewIntent");
        super.onNewIntent(intent);
        if (intent != null) {
            // Only replaces the stored Intent. The station and route fields were read in onCreate
            // and are not reread here, so the screen keeps showing the first station.
            setIntent(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Stored before the bookmark thread starts, because the thread's result message hides or
        // shows items on this menu.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.station_real_only_main, menu);

        /** BookMark Thread Starting */
        startBookMarkThread();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Label used as the default text for both the bookmark and the shortcut dialogs, built
        // from whichever fields are non-empty. For example, if getRegionName returns R, stationQr
        // is 123, routeNumber is 10 and stationName is Main St with no area or type, it reads
        // [R123] 10 / Main St.
        String shortcutName = "["
                + CommonUtil.getRegionName(region)
                + (TextUtils.isEmpty(stationQr) ? "" : stationQr)
                + "]"
                + (TextUtils.isEmpty(routeNumber) ? "" : (" " + routeNumber))
                + (TextUtils.isEmpty(stationName) ? "" : (" / " + stationName))
                + (TextUtils.isEmpty(stationArea) ? "" : (" / " + stationArea))
                + (TextUtils.isEmpty(stationType) ? "" : (" / " + CommonUtil.getStationTypeName(stationType)));
        Logger.i(TAG, "acd " + shortcutName);

        switch (item.getItemId()) {
        case android.R.id.home: {
            Logger.i(TAG, "home");

            // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity and removes screens
            // above it, instead of stacking a new copy.
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
        }
            break;
        case R.id.ic_action_map: {
            Logger.i(TAG, "ic_action_map");

            // CALL_TYPE ROUTE, with only route extras, makes the map screen draw the route rather
            // than a single station.
            Intent intent = new Intent(StationRealOnlyMain.this, GoogleMapView.class);
            intent.putExtra("CALL_TYPE", "ROUTE");
            intent.putExtra("REGION", region);
            intent.putExtra("ROUTE_TYPE", routeType);
            intent.putExtra("ROUTE_ID", routeId);
            intent.putExtra("ROUTE_ID_SUB", routeIdSub);
            intent.putExtra("ROUTE_NUMBER", routeNumber);
            intent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
            intent.putExtra("ROUTE_CLASS", routeClass);
            intent.putExtra("ROUTE_DIRECTION", routeDirection);
            intent.putExtra("ROUTE_AREA", routeArea);
            intent.putExtra("ROUTE_TEMP", routeTemp);
            StationRealOnlyMain.this.startActivity(intent);
            StationRealOnlyMain.this.overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
        }
            break;
        case R.id.ic_action_refresh: {
            Logger.i(TAG, "ic_action_refresh");

            // FragmentPagerAdapter tags each fragment it adds as
            // android:switcher:<pagerId>:<position>, so this finds the page 0 fragment and
            // restarts its timer.
            StationRealOnlyFragment stationRealOnlyFragment = (StationRealOnlyFragment)
                    getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":0");
            stationRealOnlyFragment.timerStart();
        }
            break;
        case R.id.ic_action_place: {
            Logger.i(TAG, "ic_action_place");

            // Starts the coordinate lookup; the map opens later from message 20 if coordinates are
            // found.
            callGetLocationThread();
        }
            break;
        case R.id.ic_action_important: {
            Logger.i(TAG, "ic_action_important");

            // The themed builder is tried first, and the plain builder is used if the themed one
            // throws.
            AlertDialog.Builder alert;
            try {
                alert = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            } catch (Exception e) {
                alert = new AlertDialog.Builder(this);
            }
            alert.setMessage(getString(R.string.msg_bookmark_remove));
            alert.setPositiveButton(getString(R.string.msg_remove),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            try {
                                if (MainActivity.isUserOpen) {
                                    // The key is routeId + routeIdSub + "_" + stationId +
                                    // stationIdSub, the same form used by insert and select. For
                                    // example, R1, A, S9 and an empty sub give R1A_S9, and a null
                                    // part becomes the text null. The menu icons swap only when
                                    // the user database is open.
                                    MainActivity.dbUserHelper.deleteBookMarkKey(
                                            region,
                                            routeId + routeIdSub
                                                    + "_"
                                                    + stationId
                                                    + stationIdSub);
                                    if(mToast == null) {
                                        mToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_bookmark_remove_ok, Toast.LENGTH_SHORT);
                                    } else {
                                        mToast.setText(R.string.msg_bookmark_remove_ok);
                                    }
                                    mToast.show();
                                    // Hides the filled bookmark icon and shows the empty one,
                                    // matching the state that message 50 would set for a missing
                                    // bookmark.
                                    menu.findItem(R.id.ic_action_important).setVisible(false);
                                    menu.findItem(R.id.ic_action_not_important).setVisible(true);
                                }
                            }  catch (Exception e) {
                                if(mToast == null) {
                                    mToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_error, Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(R.string.msg_error);
                                }
                                mToast.show();
                                e.printStackTrace();
                            }
                        }
                    });
            alert.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                        }
                    });
            AlertDialog dialog = alert.create();
            dialog.show();
        }
            break;
        case R.id.ic_action_not_important: {
            Logger.i(TAG, "ic_action_not_important");

            AlertDialog.Builder alert;
            try {
                alert = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            } catch (Exception e) {
                alert = new AlertDialog.Builder(this);
            }
            alert.setTitle(getString(R.string.msg_bookmark_insert));
            // The field starts with the generated label. If the user clears it, the hint, which
            // holds the same label, is used instead.
            final EditText editText = new EditText(this);
            editText.setText(shortcutName);
            editText.setHint(shortcutName);
            editText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            editText.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
            alert.setView(editText);
            alert.setPositiveButton(getString(R.string.msg_insert),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String input = editText.getText().toString();
                            if (TextUtils.isEmpty(input)) {
                                input = editText.getHint().toString();
                            }
                            try {
                                if (MainActivity.isUserOpen) {
                                    // The first argument names the key type, and the second is the
                                    // combined route/station key that selectBookMarkKey and
                                    // deleteBookMarkKey also use. The full field set is stored
                                    // with it.
                                    MainActivity.dbUserHelper.insertBookMarkRouteIdStationId(
                                            "routeId_stationId"
                                            , routeId + routeIdSub
                                                    + "_"
                                                    + stationId
                                                    + stationIdSub
                                            , input
                                            , region
                                            , routeType
                                            , routeId, routeIdSub
                                            , routeNumber, routeNumberSub, routeClass, routeDirection
                                            , routeArea
                                            , stationId, stationIdSub, stationQr, stationName, stationArea
                                            , stationType, stationOrder
                                            , routeTemp, stationTemp);
                                    if(mToast == null) {
                                        mToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_bookmark_insert_ok, Toast.LENGTH_SHORT);
                                    } else {
                                        mToast.setText(R.string.msg_bookmark_insert_ok);
                                    }
                                    mToast.show();
                                    // Shows the filled bookmark icon right after the insert,
                                    // without rerunning BookMarkThread.
                                    menu.findItem(R.id.ic_action_important).setVisible(true);
                                    menu.findItem(R.id.ic_action_not_important).setVisible(false);
                                }
                            }  catch (Exception e) {
                                if(mToast == null) {
                                    mToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_error, Toast.LENGTH_SHORT);
                                } else {
                                    mToast.setText(R.string.msg_error);
                                }
                                mToast.show();
                                e.printStackTrace();
                            }
                        }
                    });
            alert.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
            AlertDialog dialog = alert.create();
            dialog.show();
        }
            break;
        case R.id.ic_action_make_available_offline: {
            Logger.i(TAG, "ic_action_make_available_offline");

            // Alert Dialog and user input
            AlertDialog.Builder alert;
            try {
                alert = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            } catch (Exception e) {
                alert = new AlertDialog.Builder(this);
            }
            alert.setTitle(getString(R.string.msg_shortcut_insert));
            final EditText editText = new EditText(this);
            editText.setText(shortcutName);
            editText.setHint(shortcutName);
            editText.setTextColor(ContextCompat.getColor(this, R.color.colorAccent));
            editText.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
            alert.setView(editText);

            alert.setPositiveButton(getString(R.string.msg_insert),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String input = editText.getText().toString();
                            // An empty entry falls back to the hint, so the shortcut label is
                            // never blank.
                            if (TextUtils.isEmpty(input)) {
                                input = editText.getHint().toString();
                            }

                            // Carries the same extras that onCreate reads, so tapping the shortcut
                            // rebuilds this screen for the same station and route; CLEAR_TOP
                            // reuses an existing instance already in the task.
                            Intent shortcutIntent = new Intent(getApplicationContext(), StationRealOnlyMain.class);
                            shortcutIntent.setAction(Intent.ACTION_MAIN);
                            shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            shortcutIntent.putExtra("REGION", region);
                            shortcutIntent.putExtra("STATION_ID", stationId);
                            shortcutIntent.putExtra("STATION_ID_SUB", stationIdSub);
                            shortcutIntent.putExtra("STATION_QR", stationQr);
                            shortcutIntent.putExtra("STATION_NAME", stationName);
                            shortcutIntent.putExtra("STATION_AREA", stationArea);
                            shortcutIntent.putExtra("STATION_TYPE", stationType);
                            shortcutIntent.putExtra("STATION_TEMP", stationTemp);
                            shortcutIntent.putExtra("STATION_ORD", stationOrder);
                            shortcutIntent.putExtra("ROUTE_TYPE", routeType);
                            shortcutIntent.putExtra("ROUTE_ID", routeId);
                            shortcutIntent.putExtra("ROUTE_ID_SUB", routeIdSub);
                            shortcutIntent.putExtra("ROUTE_NUMBER", routeNumber);
                            shortcutIntent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
                            shortcutIntent.putExtra("ROUTE_CLASS", routeClass);
                            shortcutIntent.putExtra("ROUTE_DIRECTION", routeDirection);
                            shortcutIntent.putExtra("ROUTE_AREA", routeArea);
                            shortcutIntent.putExtra("ROUTE_TEMP", routeTemp);

                            // shortcut create
                            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // On API 26 and later the shortcut is pinned through
                                // ShortcutManager. Its id concatenates region, station and route
                                // keys, so pinning the same station and route again reuses the id.
                                // The action is switched to ACTION_CREATE_SHORTCUT before the
                                // Intent is attached.
                                ShortcutInfo.Builder pinShortcutInfo = new ShortcutInfo.Builder(StationRealOnlyMain.this, region + stationId + stationIdSub + stationQr + routeType + routeId + routeIdSub);
                                pinShortcutInfo.setShortLabel(input);
                                pinShortcutInfo.setLongLabel(input);
                                pinShortcutInfo.setIcon(Icon.createWithResource(StationRealOnlyMain.this, R.drawable.ic_custom_widget_shortcut));
                                shortcutIntent.setAction(Intent.ACTION_CREATE_SHORTCUT);
                                pinShortcutInfo.setIntent(shortcutIntent);
                                ShortcutInfo pinShortcutInfo2 = pinShortcutInfo.build();
                                ShortcutManager manager = getSystemService(ShortcutManager.class);
                                manager.requestPinShortcut(pinShortcutInfo2, null);
                            } else {
                                // Before API 26, the shortcut is requested by broadcasting the
                                // launcher's install-shortcut action with the target Intent, label
                                // and icon; the duplicate extra is set to true.
                                Intent intent = new Intent();
                                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, input);
                                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.ic_custom_widget_shortcut));
                                intent.putExtra("duplicate", true);
                                intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                                sendBroadcast(intent);
                            }
                        }
                    });

            alert.setNegativeButton(getString(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
            AlertDialog dialog = alert.create();
            dialog.show();
        }
            break;
        }
        // Every item, handled or not, falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the same slide-out animation as the up button.
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }

    /**
     * Returns a new BusInfo on each call holding the current station and route fields, so callers
     * can change it without touching this activity.
     */
    public BusInfo getInfo() {
        BusInfo busInfo = new BusInfo();
        busInfo.setRegion(region);
        busInfo.setStationId(stationId);
        busInfo.setStationIdSub(stationIdSub);
        busInfo.setStationQr(stationQr);
        busInfo.setStationName(stationName);
        busInfo.setStationArea(stationArea);
        busInfo.setStationType(stationType);
        busInfo.setStationTemp(stationTemp);
        busInfo.setStationOrder(stationOrder);
        busInfo.setRouteType(routeType);
        busInfo.setRouteId(routeId);
        busInfo.setRouteIdSub(routeIdSub);
        busInfo.setRouteNumber(routeNumber);
        busInfo.setRouteNumberSub(routeNumberSub);
        busInfo.setRouteClass(routeClass);
        busInfo.setRouteDirection(routeDirection);
        busInfo.setRouteArea(routeArea);
        busInfo.setRouteTemp(routeTemp);
        return busInfo;
    }

    @Override
    protected void onDestroy() {
        // Clearing the error text before interrupting makes the threads' interrupted path (500 or
        // 200) finish without a toast.
        super.onDestroy();
        Logger.i(TAG, "MainActivity_ onDestroy");
        /** ADS **/
        adManager.onDestroy(this);

        if(bookMarkThread != null && bookMarkThread.isAlive()) {
            bookMarkError = "";
            bookMarkThread.interrupt();
        }
        if(locationThread != null && locationThread.isAlive()) {
            locationError = "";
            locationThread.interrupt();
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen cancels any running lookup silently; onResume does not restart the
        // bookmark check, which is started only from onCreateOptionsMenu.
        super.onPause();
        /** ADS **/
        adManager.onPause(this);

        if(bookMarkThread != null && bookMarkThread.isAlive()) {
            bookMarkError = "";
            bookMarkThread.interrupt();
        }
        if(locationThread != null && locationThread.isAlive()) {
            locationError = "";
            locationThread.interrupt();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the ad manager paused in onPause.
        Logger.i(TAG, "StationRealInfoMain_onResume");

        /** ADS **/
        adManager.onResume(this);
    }

    /**
     * Interrupts any earlier run first so two threads never race to write bookMarked; daemon
     * status keeps the thread from holding the process open.
     */
    private void startBookMarkThread() {
        // stop the thread if it's running
        if (bookMarkThread != null && bookMarkThread.isAlive()) {
            bookMarkThread.interrupt();
        }

        bookMarkThread = new BookMarkThread();
        bookMarkThread.setDaemon(true);
        bookMarkThread.start();
    }

    /**
     * Same restart pattern as the bookmark thread: the previous lookup is interrupted, and a new
     * daemon thread replaces the stored reference.
     */
    public void callGetLocationThread() {
        // stop the thread if it's running
        if(locationThread != null && locationThread.isAlive()) {
            locationThread.interrupt();
        }

        locationThread = new LocationThread();
        locationThread.setDaemon(true);
        locationThread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    protected void initAds() {
        /** ADS **/
        adManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
        adManager.onCreate(this);
        adManager.setAdsContainer(R.id.ads);

        // B_AD_CHECK is a static flag that is cleared after binding, so the two ad platforms are
        // registered once per process rather than on every visit to this screen.
        if (CommonUtil.B_AD_CHECK) {
            Logger.i(TAG, CommonUtil.B_MARKET_CHECK + " : " + "adadad CommonUtil.B_AD_CHECK true : " + CommonUtil.B_AD_CHECK);
            AdlibConfig.getInstance().bindPlatform("ADAM", "com.bravitra.agplove53.y2014.jinjubus.ads.SubAdlibAdViewAdam");
            AdlibConfig.getInstance().bindPlatform("ADMOB", "com.bravitra.agplove53.y2014.jinjubus.ads.SubAdlibAdViewAdmob");
            CommonUtil.B_AD_CHECK = false;
        } else {
            Logger.i(TAG, CommonUtil.B_MARKET_CHECK + " : " + "adadad CommonUtil.B_AD_CHECK false : " + CommonUtil.B_AD_CHECK);
        }

        // Ad results go to a static handler holding only a weak reference, so a pending ad
        // callback does not keep a destroyed activity in memory.
        adManager.setAdsHandler(new AdHandler(this));
    }

    /**
     * Receives ad callbacks, where what 1 means an ad arrived and -1 means it failed; both only
     * log the message text carried in obj.
     */
    static class AdHandler extends Handler {
        private final WeakReference<StationRealOnlyMain> activityRef;

        AdHandler(StationRealOnlyMain activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case 1: /** onReceivedAd */
                    Logger.i(TAG, "StationRealOnlyMain.java " + "adadad onReceivedAd:" + (String) msg.obj);
                    break;
                case -1: /** onFailedToReceivedAd */
                    Logger.i(TAG, "StationRealOnlyMain.java " + "adadad onFailedAd:" + (String) msg.obj);
                    break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Handles every message from the two worker threads on the main thread. Success codes are 50
     * and 20, interrupted codes 500 and 200, error codes 5000 and 2000. Timeout codes 50000 and
     * 20000 are delayed messages that interrupt the thread, which then reports through its
     * interrupted path. All messages are dropped once the activity is finishing.
     */
    class MessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {

            if (isFinishing()) {
                Logger.i(TAG, "IncomingHandlerCallback.java | handleMessage (line 715) | = ");
                return true;
            }

            String name, qr, temp, area, type, id, idSub;
            double latX, longY;

            switch (msg.what) {
                // On a bookmark lookup error, the screen falls back to showing the not-bookmarked
                // icon and a generic error toast.
                case 5000   : /** BookMark Exception Error */
                    Logger.i(TAG, "Exception error ");
                    if(bookMarkThread != null && bookMarkThread.isAlive()) {
                        bookMarkThread.interrupt();
                    }
                    menu.findItem(R.id.ic_action_important).setVisible(false);
                    menu.findItem(R.id.ic_action_not_important).setVisible(true);
                    if(mToast == null) {
                        mToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_error, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }
                    mToast.show();
                    break;
                case 50     : /** BookMark OK 1st Success */
                    Logger.i(TAG, "sBookMarkKey " + bookMarked);
                    // Cancels the pending timeout so it cannot interrupt a thread that has already
                    // finished, then shows the icon matching bookMarked.
                    handler.removeMessages(50000);
                    if (bookMarked) {
                        menu.findItem(R.id.ic_action_important).setVisible(true);
                        menu.findItem(R.id.ic_action_not_important).setVisible(false);
                    } else {
                        menu.findItem(R.id.ic_action_important).setVisible(false);
                        menu.findItem(R.id.ic_action_not_important).setVisible(true);
                    }
                    break;
                case 50000  : /** BookMark thread TimeOut */
                    Logger.i(TAG, "timeout timeouttimeouttimeout");
                    if(bookMarkThread != null && bookMarkThread.isAlive()) {
                        // The timeout text is set before the interrupt so that message 500 toasts
                        // it; if the thread already ended, nothing happens.
                        bookMarkError = getString(R.string.msg_timeout);
                        bookMarkThread.interrupt();
                    }
                    break;
                case 500    : /** BookMark InterruptException Error. Cancel thread */
                    Logger.i(TAG, "InterruptedException cancel timeout " + bookMarkError);

                    // Any cancelled check, whether by timeout, pause or destroy, resets the menu
                    // to not-bookmarked; the toast appears only when an error text was set.
                    menu.findItem(R.id.ic_action_important).setVisible(false);
                    menu.findItem(R.id.ic_action_not_important).setVisible(true);

                    if(!TextUtils.isEmpty(bookMarkError)) {
                        if(mToast == null) {
                            mToast = Toast.makeText(StationRealOnlyMain.this, bookMarkError, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(bookMarkError);
                        }
                        mToast.show();
                    }
                    break;
                case 20000  : /** LocationThread TimeOut */
                    Logger.i(TAG, "timeout timeouttimeouttimeout");
                    if(locationThread != null && locationThread.isAlive()) {
                        // Fires 5 seconds after LocationThread starts. It sets the timeout text
                        // and interrupts the thread, and the resulting message 200 shows that
                        // text.
                        locationError = getString(R.string.msg_timeout);
                        locationThread.interrupt();
                    }
                    break;
                case 2000   : /** Location Exception Error */
                    Logger.i(TAG, "Exception error ");
                    if(locationThread != null && locationThread.isAlive()) {
                        locationThread.interrupt();
                    }
                    if(mToast == null) {
                        mToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_error, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }
                    mToast.show();
                    break;
                case 200    : /** Location InterruptException Error. Cancel thread */
                    Logger.i(TAG, "InterruptedException cancel timeout");
                    // Empty locationError means a silent cancel from onPause or onDestroy;
                    // UnknownHostException and timeout leave text to show.
                    if(!TextUtils.isEmpty(locationError)) {
                        if(mToast == null) {
                            mToast = Toast.makeText(StationRealOnlyMain.this, locationError, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(locationError);
                        }
                        mToast.show();
                    }
                    break;
                case 20     : /** LocationThread OK 1st Success */
                    Logger.i(TAG, "okOkokOkokOkokOkokOkokOk");
                    // Cancels the location timeout before using the result.
                    handler.removeMessages(20000);

                    id = "";
                    idSub = "";
                    qr = "";
                    name = "";
                    area = "";
                    type = "";
                    latX = 0;
                    longY = 0;
                    temp = "";
                    // The loop keeps the values of the last entry only. For example, with two rows
                    // where the second has latX 35.1 and longY 128.0, the map opens for the
                    // second. An empty list leaves all values zero or empty.
                    for (int i = 0; i < stationInfos.size(); i++) {
                        BusInfo busInfo = stationInfos.get(i);
                        id = busInfo.getStationId();
                        idSub = busInfo.getStationIdSub();
                        qr = busInfo.getStationQr();
                        name = busInfo.getStationName();
                        area = busInfo.getStationArea();
                        type = busInfo.getStationType();
                        latX = busInfo.getLatX();
                        longY = busInfo.getLongY();
                        temp = busInfo.getStationTemp();
                    }

                    // A zero in either coordinate counts as unknown position, so the user gets a
                    // no-info toast instead of a map.
                    if (latX == 0 || longY == 0) {
                        if(mToast == null) {
                            mToast = Toast.makeText(StationRealOnlyMain.this, R.string.msg_station_no_info, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_station_no_info);
                        }
                        mToast.show();
                    } else {
                        // Unlike the route map, this Intent carries no CALL_TYPE and passes the
                        // found station with its LAT_X and LONG_Y.
                        Intent intent = new Intent(StationRealOnlyMain.this, GoogleMapView.class);
                        intent.putExtra("REGION", region);
                        intent.putExtra("STATION_ID", id);
                        intent.putExtra("STATION_ID_SUB", idSub);
                        intent.putExtra("STATION_QR", qr);
                        intent.putExtra("STATION_NAME", name);
                        intent.putExtra("STATION_AREA", area);
                        intent.putExtra("STATION_TYPE", type);
                        intent.putExtra("STATION_TEMP", temp);
                        intent.putExtra("LAT_X", latX);
                        intent.putExtra("LONG_Y", longY);
                        StationRealOnlyMain.this.startActivity(intent);
                        StationRealOnlyMain.this.overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
                    }
                    break;
            }
            return true;
        }
    }

    // Asynchronous processing for station information
    private class LocationThread extends Thread {
        @Override
        public void run() {
            // Cleared at start so an error from an earlier run is not shown for this one.
            locationError = "";
            // The timeout message carries this thread as obj, so the interrupted path can remove
            // only its own pending timeout.
            handler.sendMessageDelayed(handler.obtainMessage(20000, this), 5000);
            handler.post(new Runnable() {
                public void run() {
                }
            });
            // If the info database is closed, the query is skipped and success is still posted, so
            // message 20 reads whatever stationInfos already held.
            try {
                // retrieve the data
                if (MainActivity.isInfoOpen) {
                    stationInfos = MainActivity.dbInfoHelper.getStationLocationStationId(
                            region
                            , stationId, stationIdSub);
                }

                // Sending OK message
                handler.sendEmptyMessage(20);
            } catch (InterruptedException e) {
                Logger.i(TAG, "InterruptedException");
                handler.sendEmptyMessage(200);
                // Removes only the timeout tagged with this thread; the other catch blocks remove
                // every pending 20000 message.
                handler.removeMessages(20000, this);
                e.printStackTrace();
            } catch (UnknownHostException e) {
                Logger.i(TAG, "UnknownHostException");
                // A network failure reuses the interrupted path 200 but with the network-check
                // text, so the user sees that text instead of a generic error.
                locationError = getString(R.string.msg_network_check);
                handler.sendEmptyMessage(200);
                handler.removeMessages(20000);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.i(TAG, "Exception");
                // Any other failure reports 2000, which always shows the generic error toast.
                handler.sendEmptyMessage(2000);
                handler.removeMessages(20000);
                e.printStackTrace();
            }
        }
    }

    private class BookMarkThread extends Thread {
        @Override
        public void run() {
            bookMarkError = "";
            // The timeout is AUTO_RELOAD seconds minus 10 seconds, in milliseconds; for example,
            // an AUTO_RELOAD of 30 gives 20000 ms. Handler treats a negative delay as zero, so a
            // value of 10 or less times out at once.
            handler.sendMessageDelayed(handler.obtainMessage(50000, this), (MainActivity.AUTO_RELOAD * 1000) - 10000);
            handler.post(new Runnable() {
                public void run() {
                }
            });
            try {
                // DB에서 routeId 즐겨찾기 여부 생성
                if (MainActivity.isUserOpen) {
                    // bookMarked changes only when the user database is open; otherwise it keeps
                    // its earlier value, which starts as false.
                    bookMarked = MainActivity.dbUserHelper.selectBookMarkKey(
                                                region,
                                                routeId + routeIdSub
                                                        + "_"
                                                        + stationId
                                                        + stationIdSub);
                }

                // Sending OK message
                handler.sendEmptyMessage(50);
            } catch (InterruptedException e) {
                Logger.i(TAG, "InterruptedException");
                // Reported as 500 so the menu resets; the timeout tagged with this thread is
                // removed.
                handler.sendEmptyMessage(500);
                handler.removeMessages(50000, this);
                e.printStackTrace();
            } catch (Exception e) {
                Logger.i(TAG, "Exception");
                // Other failures go to 5000, which resets the icons and shows the generic error.
                handler.sendEmptyMessage(5000);
                handler.removeMessages(50000);
                e.printStackTrace();
            }
        }
    }

    /**
     * Supplies two pages, live station info at position 0 and route run info at position 1;
     * positions must match the cases in the page listener and the refresh lookup by tag.
     */
    class StationPagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        Context context;

        public StationPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int index) {

            Fragment stationFragment;

            // FragmentPagerAdapter calls this only when no fragment with that position's tag
            // exists yet, so a restored fragment is reused rather than rebuilt here.
            switch (index) {
            case 0:
                // stationFragment Real
                stationFragment = new StationRealOnlyFragment();
                break;
            case 1:
                // stationFragment Route
                stationFragment = new StationRouteInfoFragment();
                break;
            default:
                return null;
            }
            return stationFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // The local region variable shadows the activity field, so the field is read through
            // StationRealOnlyMain.this; an empty region gives an empty prefix.
            String region = TextUtils.isEmpty(StationRealOnlyMain.this.region) ? "" : CommonUtil.getRegionName(StationRealOnlyMain.this.region);
            String qrName = TextUtils.isEmpty(stationQr) ? "" : stationQr;
            String routeName = TextUtils.isEmpty(routeNumber) ? "" : " " + routeNumber;

            switch (position) {
                case 0:
                    // For example, with region name R, stationQr 123 and routeNumber 10, the page
                    // 0 title reads [ R123 ] 10.
                    return "[ " + region + qrName + " ]" + routeName;
                case 1:
                    return routeRunInfo;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Fixed at two pages; adding a page also needs a case in getItem, getPageTitle and the
            // page listener.
            return 2;
        }

        @Override
        public int getIconResId(int index) {
            // Returning 0 for every index means the indicator shows no icons.
            return 0;
        }
    }
}
