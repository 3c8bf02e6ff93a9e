/*
 * Shows one bus route in a two-page swipe view, with a live page and a route-info page, plus a
 * toolbar menu for refresh, map, bookmark and home-screen shortcut actions. Route and station
 * values arrive as intent extras in onCreate and are kept in plain fields. The pager titles, menu
 * actions, getInfo and the forwarding calls to the live page all read these fields. Creating the
 * options menu starts a background thread that looks up whether the route is bookmarked. That
 * thread and a timeout report back through numbered messages on one Handler, which toggles the
 * bookmark actions or shows a toast. The database helpers and their open flags are static fields
 * on MainActivity shared with other screens, and an ad manager made in onCreate follows the
 * activity's resume, pause and destroy calls.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.EditText;
import android.widget.Toast;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.jinjubus.common.view.ViewPagerFixed;
import com.bravitra.agplove53.y2014.jinjubus.database.DbInfo;
import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.PageIndicator;
import com.viewpagerindicator.TitlePageIndicator;

import java.lang.ref.WeakReference;

public class RouteRealMain extends AppCompatActivity {
    
    public static String TAG = "RouteRealMain";

    /**
     * Static, so one Toast is shared by every instance and callback. Later messages replace its
     * text with setText instead of stacking new toasts. It is created in onCreate, and the null
     * checks below recreate it if it is ever null.
     */
    public static Toast mToast;

    PageIndicator pageIndicator;
    ViewPagerFixed pager;
    RoutePagerAdapter pagerAdapter;

    /**
     * Current bookmark-lookup thread. startRefreshThread replaces it, and it is interrupted on
     * pause, on destroy, on timeout or after it reports an error.
     */
    RefreshThread refreshThread;

    /**
     * Null until onCreateOptionsMenu runs, which is why the page change listener catches
     * exceptions around it. The handler cases use it without checks because the thread that
     * triggers them starts only after this field is assigned.
     */
    Menu menu;

    /**
     * Built during field setup on the main thread, so MessageCallback runs there and may touch
     * views even for messages sent from RefreshThread. Codes: 50 lookup done, 500 cancelled or
     * timed out, 5000 lookup failed, 50000 timeout fired.
     */
    Handler handler = new Handler(new MessageCallback());

    /**
     * These start empty, but onCreate overwrites each with getStringExtra. That returns null for a
     * missing extra, so later code may see null here.
     */
    String region = "";
    String routeType = "";
    String routeId = "";
    String routeIdSub = "";
    String routeNumber = "";
    String routeNumberSub = "";
    String routeClass = "";
    String routeDirection = "";
    String routeArea = "";
    String routeTemp = "";

    String stationId = "";
    String stationIdSub = "";
    String stationQr = "";

    /**
     * Loaded from resources in onCreate. timeoutMessage becomes errorMessage when the timeout
     * fires, and routeRunInfo is the second page's title.
     */
    private String timeoutMessage = "";
    private String routeRunInfo = "";

    /**
     * Text toasted by message 500 when it is not empty. It is cleared at thread start and before
     * pause or destroy interrupts, so those stops stay silent; only the timeout case fills it.
     */
    String errorMessage = "";

    /**
     * Written by RefreshThread and read by message 50, which the thread sends only after the
     * write.
     */
    boolean bookMarked = false;

    /* ADS */
    private AdlibManager adsManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "RouteRealMain onCreate");
        setContentView(R.layout.activity_route_real_main);

        // Makes the shared toast up front with empty text, so later code only sets its text and
        // shows it.
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        this.timeoutMessage = getString(R.string.msg_timeout);
        this.routeRunInfo = getString(R.string.msg_route_run_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.routeRealMain);
        setSupportActionBar(toolbar);
        // Shows the up arrow; pressing it arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Tab
        pagerAdapter = new RoutePagerAdapter(getSupportFragmentManager());
        // The adapter is set before indicator.setViewPager because the indicator reads the pager's
        // adapter when it is attached.
        pager = (ViewPagerFixed) findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        
        TitlePageIndicator indicator = (TitlePageIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        /* db 가 열려 있지 않으면 다시 연다 */
        if (!MainActivity.isInfoOpen) {
            // Reopens the shared info database only when the static flag says it is closed. The
            // flag then stores dbOpen's result, so a failed open leaves it false and the next
            // screen tries again.
            MainActivity.dbInfoHelper = new DbInfo(this);
            MainActivity.isInfoOpen = MainActivity.dbInfoHelper.dbOpen();
        }
        if (!MainActivity.isUserOpen) {
            // Same for the user database that holds bookmarks. The bookmark code below checks
            // isUserOpen before each use of dbUserHelper.
            MainActivity.dbUserHelper = new UserDbHelper(this);
            MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
        }

        // Every route and station value is read once here and nowhere else.
        Intent intent = getIntent();

        region = intent.getStringExtra("REGION");
        routeType = intent.getStringExtra("ROUTE_TYPE");
        routeId = intent.getStringExtra("ROUTE_ID");
        routeIdSub = intent.getStringExtra("ROUTE_ID_SUB");
        routeNumber = intent.getStringExtra("ROUTE_NUMBER");
        routeNumberSub = intent.getStringExtra("ROUTE_NUMBER_SUB");
        routeClass = intent.getStringExtra("ROUTE_CLASS");
        routeDirection = intent.getStringExtra("ROUTE_DIRECTION");
        routeArea = intent.getStringExtra("ROUTE_AREA");
        routeTemp = intent.getStringExtra("ROUTE_TEMP");

        stationId = intent.getStringExtra("STATION_ID");
        stationIdSub = intent.getStringExtra("STATION_ID_SUB");
        stationQr = intent.getStringExtra("STATION_QR");

        // 0xAA000000 is black at alpha 0xAA (170 of 255) for unselected titles. The selected title
        // takes the route type's color string, which Color.parseColor must recognise or it throws.
        indicator.setTextColor(0xAA000000);
        indicator.setSelectedColor(Color.parseColor(CommonUtil.getRouteTypeColor(routeType)));

        // Only the live page (0) shows the refresh action; the info page (1) hides it. The empty
        // catches cover the time before the menu exists, when menu is still null.
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        try {
                            menu.findItem(R.id.ic_action_refresh).setVisible(true);
                        } catch (Exception e) {
                        }
                        break;
                    case 1:
                        try {
                            menu.findItem(R.id.ic_action_refresh).setVisible(false);
                        } catch (Exception e) {
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        CommonUtil.checkPackageSetting(this);

        /* ADS */
        setupAds();
    }

    @Override
    public void onNewIntent(Intent intent) {
        Logger.i(TAG, "RouteRealMain onNewIntent");
        super.onNewIntent(intent);

        if (intent != null) {
            // Makes later getIntent calls return the new intent. The route fields are filled only
            // in onCreate and keep their values.
            setIntent(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is stored before the thread starts because the messages that thread triggers
        // show or hide this menu's bookmark actions.
        this.menu = menu;
        getMenuInflater().inflate(R.menu.route_real, menu);

        // Each time the menu is created, the bookmark lookup runs again so the actions match the
        // database.
        startRefreshThread();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String name = CommonUtil.getRegionName(region) + "-";
        CommonUtil.getRouteTypeName(routeType);
        // Default label for the bookmark and shortcut dialogs: the route number, plus " / area"
        // when the area is not empty. Number 100 with area Downtown gives "[ 100 / Downtown ]";
        // with no area it is "[ 100 ]".
        final String title = "[ " + routeNumber + (TextUtils.isEmpty(routeArea) ? "" : " / " + routeArea) + " ]";
        AlertDialog.Builder builder;

        switch (item.getItemId()) {
            case android.R.id.home:
                Logger.i(TAG, "home");

                Intent intent = new Intent(this, MainActivity.class);
                // CLEAR_TOP together with SINGLE_TOP returns to an existing MainActivity,
                // finishing the screens above it. That instance receives this intent through
                // onNewIntent instead of a new one being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
                break;
            // Finds the live page by the tag FragmentPagerAdapter gives it: "android:switcher:"
            // plus the pager id plus ":0". It then shows that page's refresh spinner and starts
            // its timer, so the page must already have been created.
            case R.id.ic_action_refresh:
                ((RouteRealFragment) getSupportFragmentManager().findFragmentByTag(
                        "android:switcher:" + pager.getId() + ":0"))
                        .refreshLayout.setRefreshing(true);
                ((RouteRealFragment) getSupportFragmentManager().findFragmentByTag(
                        "android:switcher:" + pager.getId() + ":0"))
                        .timerStart();
                break;
            case R.id.ic_action_map:
                Logger.i(TAG, "ic_action_map");
                // Passes the route extras on to the map screen with CALL_TYPE set to ROUTE;
                // station values are not passed.
                Intent intent2 = new Intent(this, GoogleMapView.class);
                intent2.putExtra("CALL_TYPE", "ROUTE");
                intent2.putExtra("ROUTE_TYPE", routeType);
                intent2.putExtra("REGION", region);
                intent2.putExtra("ROUTE_ID", routeId);
                intent2.putExtra("ROUTE_ID_SUB", routeIdSub);
                intent2.putExtra("ROUTE_NUMBER", routeNumber);
                intent2.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
                intent2.putExtra("ROUTE_CLASS", routeClass);
                intent2.putExtra("ROUTE_DIRECTION", routeDirection);
                intent2.putExtra("ROUTE_AREA", routeArea);
                intent2.putExtra("ROUTE_TEMP", routeTemp);
                startActivity(intent2);
                overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
                break;
            case R.id.ic_action_not_important:
                Logger.i(TAG, "ic_action_not_important");

                try {
                    // Tries the AppCompat dialog style first and falls back to the default builder
                    // if that throws.
                    builder = new AlertDialog.Builder(RouteRealMain.this, R.style.AppCompatAlertDialogStyle);
                } catch (Exception e) {
                    builder = new AlertDialog.Builder(RouteRealMain.this);
                }

                builder.setTitle(getString(R.string.msg_bookmark_insert));
                // Prefilled with the title and given the same title as its hint, so clearing the
                // field still yields a name.
                final EditText editText = new EditText(RouteRealMain.this);
                editText.setText(title);
                editText.setHint(title);
                editText.setTextColor(ContextCompat.getColor(RouteRealMain.this, R.color.colorAccent));
                editText.setHintTextColor(ContextCompat.getColor(RouteRealMain.this, R.color.gray));
                builder.setView(editText);
                builder.setPositiveButton(getString(R.string.msg_insert),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String bookMarkName = editText.getText().toString();
                                // The bookmark key is routeId followed by routeIdSub, so "100" and
                                // "2" give "1002". Removal and the lookup in RefreshThread build
                                // the same key, together with region.
                                String bookMarkKey = routeId + routeIdSub;
                                if (TextUtils.isEmpty(bookMarkName)) {
                                    bookMarkName = editText.getHint().toString();
                                }
                                try {
                                    // When the user database is closed nothing is saved and no
                                    // toast appears.
                                    if (MainActivity.isUserOpen) {
                                        MainActivity.dbUserHelper.insertBookMarkRouteId("routeId",
                                                bookMarkKey, bookMarkName, region,
                                                routeType, routeId, routeIdSub,
                                                routeNumber, routeNumberSub, routeClass, routeDirection,
                                                routeArea, routeTemp);
                                        if (mToast == null) {
                                            mToast = Toast.makeText(RouteRealMain.this, R.string.msg_bookmark_insert_ok, Toast.LENGTH_SHORT);
                                        } else {
                                            mToast.setText(R.string.msg_bookmark_insert_ok);
                                        }
                                        mToast.show();
                                        // Swaps the actions right away, so the menu shows the new
                                        // state without another lookup.
                                        menu.findItem(R.id.ic_action_important).setVisible(true);
                                        menu.findItem(R.id.ic_action_not_important).setVisible(false);
                                    }
                                } catch (Exception e) {
                                    // Any database error shows the generic error toast and leaves
                                    // the actions unchanged.
                                    if (mToast == null) {
                                        mToast = Toast.makeText(RouteRealMain.this, R.string.msg_error, Toast.LENGTH_SHORT);
                                    } else {
                                        mToast.setText(R.string.msg_error);
                                    }
                                    mToast.show();
                                    e.printStackTrace();
                                }
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });
                builder.create().show();
                break;
            case R.id.ic_action_important:
                Logger.i(TAG, "action_important");
                try {
                    builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                } catch (Exception e) {
                    builder = new AlertDialog.Builder(this);
                }
                builder.setMessage(getString(R.string.msg_bookmark_remove));
                builder.setPositiveButton(getString(R.string.msg_remove),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                try {
                                    if (MainActivity.isUserOpen) {
                                        // Deletes by region and the same routeId+routeIdSub key
                                        // used when inserting.
                                        MainActivity.dbUserHelper.deleteBookMarkKey(region,
                                                routeId + routeIdSub);
                                        if (mToast == null) {
                                            mToast = Toast.makeText(RouteRealMain.this, R.string.msg_bookmark_remove_ok, Toast.LENGTH_SHORT);
                                        } else {
                                            mToast.setText(R.string.msg_bookmark_remove_ok);
                                        }
                                        mToast.show();
                                        menu.findItem(R.id.ic_action_important).setVisible(false);
                                        menu.findItem(R.id.ic_action_not_important).setVisible(true);
                                    }
                                } catch (Exception e) {
                                    if (mToast == null) {
                                        mToast = Toast.makeText(RouteRealMain.this, R.string.msg_error, Toast.LENGTH_SHORT);
                                    } else {
                                        mToast.setText(R.string.msg_error);
                                    }
                                    mToast.show();
                                    e.printStackTrace();
                                }
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });
                builder.create().show();
                break;

            case R.id.ic_action_make_available_offline:
                Logger.i(TAG, "ic_action_make_available_offline");

                try {
                    builder = new AlertDialog.Builder(RouteRealMain.this, R.style.AppCompatAlertDialogStyle);
                } catch (Exception e) {
                    builder = new AlertDialog.Builder(RouteRealMain.this);
                }

                builder.setTitle(getString(R.string.msg_shortcut_insert));
                final EditText editText2 = new EditText(this);

                editText2.setText(title);
                editText2.setHint(title);
                editText2.setTextColor(ContextCompat.getColor(RouteRealMain.this, R.color.colorAccent));
                editText2.setHintTextColor(ContextCompat.getColor(RouteRealMain.this, R.color.gray));
                builder.setView(editText2);
                builder.setPositiveButton(getString(R.string.msg_insert),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                String bookMarkName = editText2.getText().toString();
                                if (TextUtils.isEmpty(bookMarkName)) {
                                    bookMarkName = editText2.getHint().toString();
                                }

                                // 바로가기로 열릴 화면
                                Intent shortcutIntent = new Intent(getApplicationContext(), RouteRealMain.class);
                                // The shortcut reopens this activity with the same extras onCreate
                                // reads, so a launch from the home screen rebuilds the same route
                                // view.
                                shortcutIntent.setAction(Intent.ACTION_MAIN);
                                shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                shortcutIntent.putExtra("REGION", region);
                                shortcutIntent.putExtra("ROUTE_TYPE", routeType);
                                shortcutIntent.putExtra("ROUTE_ID", routeId);
                                shortcutIntent.putExtra("ROUTE_ID_SUB", routeIdSub);
                                shortcutIntent.putExtra("ROUTE_NUMBER", routeNumber);
                                shortcutIntent.putExtra("ROUTE_NUMBER_SUB", routeNumberSub);
                                shortcutIntent.putExtra("ROUTE_CLASS", routeClass);
                                shortcutIntent.putExtra("ROUTE_DIRECTION", routeDirection);
                                shortcutIntent.putExtra("ROUTE_AREA", routeArea);
                                shortcutIntent.putExtra("ROUTE_TEMP", routeTemp);

                                // API 26 and later pin the shortcut through ShortcutManager; older
                                // systems get the launcher's install-shortcut broadcast.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    ShortcutInfo.Builder shortcutInfoBuilder = new ShortcutInfo.Builder(
                                            RouteRealMain.this, region + routeType + routeId + routeIdSub + routeClass + routeDirection);
                                    shortcutInfoBuilder.setShortLabel(bookMarkName);
                                    shortcutInfoBuilder.setLongLabel(bookMarkName);
                                    shortcutInfoBuilder.setIcon(Icon.createWithResource(
                                            RouteRealMain.this, R.drawable.ic_custom_widget_shortcut));
                                    // Replaces the ACTION_MAIN set above for the pinned shortcut
                                    // only; the older branch keeps ACTION_MAIN.
                                    shortcutIntent.setAction(Intent.ACTION_CREATE_SHORTCUT);
                                    shortcutInfoBuilder.setIntent(shortcutIntent);

                                    ShortcutInfo shortcutInfo = shortcutInfoBuilder.build();
                                    ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);
                                    // With a null callback, nothing reports back whether the user
                                    // accepted the pin request.
                                    shortcutManager.requestPinShortcut(shortcutInfo, null);
                                } else {
                                    // 런처에 바로가기 설치 요청
                                    Intent intent = new Intent();
                                    intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                                    intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, bookMarkName);
                                    intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                                            Intent.ShortcutIconResource
                                                    .fromContext(getApplicationContext(), R.drawable.ic_custom_widget_shortcut));
                                    // Lets the launcher add another copy even if a shortcut with
                                    // this name already exists.
                                    intent.putExtra("duplicate", true);
                                    intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                                    getApplicationContext().sendBroadcast(intent);
                                }
                            }
                        });
                builder.setNegativeButton(getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // User cancelled the dialog
                            }
                        });
                builder.create().show();
                break;
        }
        // Returns the superclass result for every item, handled or not.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same exit animation as the home action once the activity starts finishing.
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "MainActivity_ onDestroy");
        // The ad manager follows the activity lifecycle; it was created by setupAds at the end of
        // onCreate.
        adsManager.onDestroy(this);
        
        // Clears errorMessage first so no error toast appears for this stop, then interrupts a
        // lookup that is still running.
        if (refreshThread != null && refreshThread.isAlive()) {
            errorMessage = "";
            refreshThread.interrupt();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        adsManager.onPause(this);

        // Stops the lookup when the screen is left. It restarts only when the menu is created
        // again, not in onResume.
        if (refreshThread != null && refreshThread.isAlive()) {
            errorMessage = "";
            refreshThread.interrupt();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume(this);
    }

    private void startRefreshThread() {
        // Interrupts a lookup still running before replacing it. Messages the old thread sends
        // later still reach the same handler.
        if (refreshThread != null && refreshThread.isAlive()) {
            refreshThread.interrupt();
        }
        
        refreshThread = new RefreshThread();
        // Daemon, so this thread never keeps the JVM from exiting.
        refreshThread.setDaemon(true);
        refreshThread.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
    // ViewPager 어뎁터

    class RoutePagerAdapter extends FragmentPagerAdapter implements IconPagerAdapter {
        
        Context context;

        public RoutePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * FragmentPagerAdapter calls getItem only when no fragment with the page's tag exists yet.
         * Page 0 is a RouteRealFragment, which the casts in this activity rely on.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;

            switch (position) {
                case 0:
                    fragment = new RouteRealFragment();
                    break;
                case 1:
                    fragment = new RouteInfoFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Two pages, live (0) and route info (1); any other position would make getItem return
            // null.
            return 2;
        }

        @Override
        public int getIconResId(int position) {
            // No page icons; 0 means none.
            int resId = 0;

            return resId;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Page 0's title is the route type name plus the number, with no space and no area, so
            // name T and number 100 give "[ T100 ]". Page 1 uses routeRunInfo.
            String title = null;

            switch (position) {
                case 0:
                    final String region = CommonUtil.getRegionName(RouteRealMain.this.region) + "-";
                    final String routeType = RouteRealMain.this.routeType;
                    final String routeNumber = RouteRealMain.this.routeNumber;
                    final String routeArea = "";
                    title = "[ " + CommonUtil.getRouteTypeName(routeType) + routeNumber + routeArea + " ]";
                    break;
                case 1:
                    title = RouteRealMain.this.routeRunInfo;
                    break;
            }
            return title;
        }
    }

    class MessageCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Lookup finished. The pending timeout is dropped so it cannot interrupt a
                // finished thread. Then exactly one bookmark action is shown: remove when
                // bookmarked, add when not.
                case 50:
                    handler.removeMessages(50000);
                    Logger.i(TAG, "sBookMarkKey " + bookMarked);
                    if (bookMarked) {
                        menu.findItem(R.id.ic_action_important).setVisible(true);
                        menu.findItem(R.id.ic_action_not_important).setVisible(false);
                    } else {
                        menu.findItem(R.id.ic_action_important).setVisible(false);
                        menu.findItem(R.id.ic_action_not_important).setVisible(true);
                    }
                    break;
                // Cancelled or timed out. This falls back to the add action, as if not bookmarked,
                // and toasts errorMessage only when it is set, which only the timeout case does.
                case 500:
                    Logger.i(TAG, "InterruptedException cancel timeout " + errorMessage);
                    menu.findItem(R.id.ic_action_important).setVisible(false);
                    menu.findItem(R.id.ic_action_not_important).setVisible(true);
                    if (!TextUtils.isEmpty(errorMessage)) {
                        if (mToast == null) {
                            mToast = Toast.makeText(RouteRealMain.this, errorMessage, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(errorMessage);
                        }
                        mToast.show();
                    }
                    break;
                // Lookup failed. msg.obj carries the sending thread, so a failure from an older
                // thread does not interrupt a newer one started since.
                case 5000:
                    Logger.i(TAG, "Exception error ");
                    if (refreshThread != null && msg.obj == refreshThread && refreshThread.isAlive()) {
                        refreshThread.interrupt();
                    }
                    menu.findItem(R.id.ic_action_important).setVisible(false);
                    menu.findItem(R.id.ic_action_not_important).setVisible(true);
                    if (mToast == null) {
                        mToast = Toast.makeText(RouteRealMain.this, R.string.msg_error, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }
                    mToast.show();

                    break;
                // Timeout. It acts only while the lookup is still alive: it sets the timeout text,
                // interrupts the thread and posts 500 to show the text.
                case 50000:
                    Logger.i(TAG, "timeout timeouttimeouttimeout");
                    if (refreshThread != null && refreshThread.isAlive()) {
                        errorMessage = timeoutMessage;
                        refreshThread.interrupt();
                        handler.sendEmptyMessage(500);
                    }
                    break;
            }
            return true;
        }
    }

    private class RefreshThread extends Thread {

        @Override
        public void run() {
            // Clears earlier error text, then schedules the timeout 10 seconds before the reload
            // period. With AUTO_RELOAD of 30 the delay is 30*1000 − 10*1000 = 20000 ms; a value of
            // 10 or less gives zero or a negative delay, which Handler treats as immediate.
            errorMessage = "";
            // 설정한 시간보다 10초 빠르게 타임아웃 메세지 보냄
            handler.sendEmptyMessageDelayed(50000, 1000 * MainActivity.AUTO_RELOAD - 10 * 1000);

            handler.post(new Runnable() {
                @Override
                public void run() {
                }
            });
            
            try {
                // Queries by region and key. With the user database closed, bookmarked keeps its
                // previous value and message 50 is still sent.
                if (MainActivity.isUserOpen) {
                    bookMarked = MainActivity.dbUserHelper.selectBookMarkKey(region,
                            routeId + routeIdSub);
                }
                handler.sendEmptyMessage(50);
            } catch (Exception e) {
                Logger.i(TAG, "Exception");
                // Sends this thread as obj so the handler can match it against refreshThread, and
                // cancels the timeout so no second toast follows.
                handler.obtainMessage(5000, this).sendToTarget();
                handler.removeMessages(50000);
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a new BusInfo from the current route and station fields on each call, so changes made
     * through its setters leave this activity's fields as they are.
     */
    public BusInfo getInfo() {
        BusInfo info = new BusInfo();
        info.setRegion(region);
        info.setRouteType(routeType);
        info.setRouteId(routeId);
        info.setRouteIdSub(routeIdSub);
        info.setRouteNumber(routeNumber);
        info.setRouteNumberSub(routeNumberSub);
        info.setRouteClass(routeClass);
        info.setRouteDirection(routeDirection);
        info.setRouteArea(routeArea);
        info.setRouteTemp(routeTemp);
        info.setStationId(stationId);
        info.setStationIdSub(stationIdSub);
        info.setStationQr(stationQr);

        return info;
    }

    /* 여기서 부터 광고 관련 */

    protected void setupAds() {
        // Creates the manager with a key from CommonUtil and starts it, then points it at the
        // R.id.ads container.
        adsManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
        adsManager.onCreate(this);
        setAdsContainer(R.id.ads);
        
        if (CommonUtil.B_AD_CHECK) {
            /* 특정 플랫폼(ADAM, ADMOB) 바인딩 */
            Logger.i(TAG, CommonUtil.B_MARKET_CHECK + " : adadad CommonUtil.B_AD_CHECK true : " + CommonUtil.B_AD_CHECK);
            // Binds two ad platforms to this package's ad view classes by name, only while the
            // static B_AD_CHECK is true. The assignment after it sets the flag false on both
            // branches of its condition, so later screens skip the binding.
            AdlibConfig.getInstance().bindPlatform("ADAM",
                    "com.bravitra.agplove53.y2014.jinjubus.ads.SubAdlibAdViewAdam");
            AdlibConfig.getInstance().bindPlatform("ADMOB",
                    "com.bravitra.agplove53.y2014.jinjubus.ads.SubAdlibAdViewAdmob");
            // 한번확인한건 더이상 체크안함
            CommonUtil.B_AD_CHECK = CommonUtil.B_MARKET_CHECK ? false : false;
        } else {
            Logger.i(TAG, CommonUtil.B_MARKET_CHECK + " : adadad CommonUtil.B_AD_CHECK false : " + CommonUtil.B_AD_CHECK);
        }

        // Results of ad loading arrive in AdsHandler, which holds this activity only weakly.
        adsManager.setAdsHandler(new AdsHandler(RouteRealMain.this));
    }

    public void setAdsContainer(int adsContainerId) {
        adsManager.setAdsContainer(adsContainerId);
    }

    /* 광고 결과 handler */
    static class AdsHandler extends Handler {
        /**
         * A weak reference, so queued ad messages do not keep a finished activity in memory;
         * handleMessage only logs and never reads it.
         */
        private final WeakReference<RouteRealMain> activityRef;

        AdsHandler(RouteRealMain activity) {
            this.activityRef = new WeakReference<RouteRealMain>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // 1 is a received ad and -1 a failed one. obj is cast to String for the log, and
                // the empty catch swallows a failed cast.
                switch (msg.what) {
                    case 1:
                        Logger.i(RouteRealMain.TAG, "RouteRealMain.java adadad onReceivedAd:" + (String) msg.obj);

                        break;
                    case -1:
                        Logger.i(RouteRealMain.TAG, "RouteRealMain.java adadad onFailedAd:" + (String) msg.obj);

                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Forwards to the live page found by its pager tag, so that page must already have been
     * created.
     */
    public void callGetLocationAlightThread(final String routeId, final String routeIdSub, final String qrId) {
        ((RouteRealFragment) getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":0")).
                callGetLocationAlightThread(routeId, routeIdSub, qrId);
    }

    /**
     * Forwards the same way to the live page found by its pager tag, which must already exist.
     */
    public void showSnackBarMessage() {
        ((RouteRealFragment) getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":0")).showSnackBarMessage();
    }
}
