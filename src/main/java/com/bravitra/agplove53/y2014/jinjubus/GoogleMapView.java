/*
 * Shows a map of bus stops in one of three modes, chosen by the launching intent's CALL_TYPE
 * extra: a whole route with separate up and down lines ("ROUTE"), a straight line from the user's
 * position to one stop ("ALIGHT"), or the stops around a chosen stop with rings out to a user-set
 * radius (any other value, including none). Map setup is asynchronous: onCreate requests the map,
 * onMapReady stores it, startGoogleMap attaches listeners and initGoogleMap reads the intent and
 * starts the matching work. Lookups run on daemon worker threads that assign the shared
 * stationList and report back to _handler by message code. IncomingHandlerCallback then draws
 * markers, lines, rings and toasts on the main thread. Each marker carries its stop data as a
 * comma-separated title, which StationInfoWindowAdapter and onInfoWindowClick split back into
 * fields.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.crash.FirebaseCrash;
import com.rentanix.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.error.ErrorMessages;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.parser.BusRouteParser;
import com.bravitra.agplove53.y2014.jinjubus.parser.JinjuBusHtmlParser;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.lang.ref.WeakReference;
import java.net.UnknownHostException;
import java.util.ArrayList;

/**
 * The activity is its own listener for the radius button and for map taps, marker taps,
 * info-window taps and the my-location button. The map listeners are attached only in
 * startGoogleMap, after the map is ready, so none of the map callbacks can run before googleMap is
 * set.
 */
public class GoogleMapView extends AppCompatActivity implements
        View.OnClickListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMyLocationButtonClickListener,
        OnMapReadyCallback {

    public static String TAG = "GoogleMapView";
    /**
     * Null until onMapReady runs, and set back to null in onDestroy. IncomingHandlerCallback
     * checks it before drawing, and the option menu handlers check it before changing the map
     * type.
     */
    GoogleMap googleMap;
    /**
     * Default center used when the intent carries no coordinates. The "ALIGHT" and default modes
     * overwrite it from the intent, and the info window for a "00000" marker prints it as the
     * user's position.
     */
    double startLat = 35.18225;
    double startLng = 128.08985;
    final int codeOne = 1;
    final int codeTwo = 2;
    final int codeThree = 3;
    final int codeFour = 4;

    /**
     * Identity of the stop passed in by the intent. These eight values are joined in this order,
     * followed by a distance of "0", into the title of that stop's own marker in drawRoute and in
     * message 20.
     */
    String regionCode = "";
    String stationId = "";
    String stationIdSub = "";
    String stationQr = "";
    String stationName = "";
    String stationArea = "";
    String stationType = "";
    String stationTemp = "";

    /**
     * Result of the latest lookup. Each worker thread assigns a whole new list rather than adding
     * to it, the result messages read it, and the error messages (100 to 3000) empty it.
     */
    ArrayList<BusInfo> stationList = new ArrayList<BusInfo>();

    /**
     * Launch mode read in initGoogleMap. It may be null; the literal-first equals checks then
     * treat it like any mode other than "ROUTE" or "ALIGHT", and onMapClick also uses it to ignore
     * taps in those two modes.
     */
    String callType = "";

    /**
     * Shared by the whole class and reused by setting new text, so a new message replaces the one
     * on screen instead of queuing another toast behind it.
     */
    public static Toast mToast;

    /**
     * Ring radius in meters, saved under the "RADIUS" preference with 500 as the default. Messages
     * 10 and 20 draw one ring every 100 m up to this value, and the floating button shows it as
     * text.
     */
    int radius = 500;
    /**
     * Center of the latest nearby search. MyAroundThread sets it in its constructor, on the
     * caller's thread, so it already holds the new point when message 10 draws rings around it.
     */
    LatLng myAroundCenter = null;
    /**
     * One error text per worker kind, shown by messages 100, 200 and 300 respectively. A worker
     * clears its text when it starts; a timeout, cancel, network failure or ErrorException fills
     * it. onPause and onDestroy clear it again before interrupting, so those interrupts show no
     * toast.
     */
    String myAroundError = "";
    String stationSearchError = "";
    String lineSearchError = "";

    SharedPreferences pref;
    SharedPreferences.Editor editor;

    /**
     * Floating button that shows the current radius as a rendered number and opens the radius
     * dialog. initGoogleMap hides it in "ROUTE" and "ALIGHT" modes, where no rings are drawn.
     */
    FloatingActionButton ic_Radius;

    // 마지막으로 추가한 마커의 위치를 저장한다.
    LatLng lastMarkerPosition;

    CameraPosition cameraPosition;
    /**
     * Last map tap outside "ROUTE" and "ALIGHT" modes. A radius change reruns the nearby search
     * here, or at startLat/startLng while no tap has happened yet.
     */
    LatLng clickedPosition;
    private AdlibManager adlibManager;
    /**
     * The Handler binds to the looper of the thread that constructs the activity, which for an
     * activity is the main thread. Every message the workers send is therefore handled where views
     * and the map may be touched.
     */
    Handler _handler = new Handler(new IncomingHandlerCallback());
    /**
     * Spinner shown only while a route lookup runs. Messages 30, 300 and 3000 dismiss it, and so
     * do the null-map branch of the handler and onDestroy.
     */
    ProgressDialog progress;
    Toolbar toolbar;
    /**
     * Most recent worker of each kind. The call...Thread methods interrupt a live one before
     * replacing it, and messages 1000, 2000 and 3000 compare message.obj with these fields so that
     * they act only on the current worker.
     */
    StationSearchThread statationSearchThread;
    LineSearchThread lineSearchThread;
    MyAroundThread myAroundThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "GoogleMapView_onCreate");
        // Window features must be requested before any content is set, so this call comes ahead of
        // setContentView. The overlay feature makes the action bar float over the content instead
        // of pushing it down.
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_google_map_view);
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        // Private preferences file that holds the chosen radius. The dialog in onClick writes to
        // it, and the next onCreate reads it back.
        pref = getSharedPreferences("pref", Activity.MODE_PRIVATE);

        // Lets vector drawables load from resources on older platform versions; toBitmapDescriptor
        // depends on this when it loads marker icons.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.app_name);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Restores the last chosen radius, or 500 when none has been saved.
        radius = pref.getInt("RADIUS", 500);

        ic_Radius = (FloatingActionButton) findViewById(R.id.ic_radius);
        ic_Radius.setOnClickListener(this);
        // The button shows the number itself, drawn by CommonUtil.textAsBitmap at size 30 in
        // white. The radius dialog redraws it the same way after each change.
        ic_Radius.setImageBitmap(CommonUtil.textAsBitmap(String.valueOf(radius), 30, Color.WHITE));

        // 구글 맵 객체를 불러온다.
        MapFragment fm = (MapFragment) getFragmentManager().findFragmentById(R.id.map);
        // The map is not usable yet. onMapReady receives it later, and all drawing starts from
        // there.
        fm.getMapAsync(this);

        Logger.info(TAG, "2222222222222222  : " + stationName + " : " + stationQr + " : " + startLat + " : " + startLng + " : " + stationId);
        // 광고관련
        adlibManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
        // The ad manager needs the activity lifecycle passed on to it. onResume, onPause and
        // onDestroy forward the matching calls.
        adlibManager.onCreate(this);
        // Layout ID 를 지정해주면 그 ViewGroup에 ad 를 표시한다.
        setAdsContainer(R.id.ads);
        // 광고수신에 관한 부분 핸들러 등록
        adlibManager.setAdsHandler(new AdsHandler(this));

        adlibManager.setAdlibTestMode(false);
        boolean isLoadFull = MainActivity.LOADFULL_INTERSTITIAL_AD;

    }

    @Override
    public void onClick(View v) {
        // Only the radius button is registered with this listener, so it is the only case.
        switch (v.getId()) {
            case R.id.ic_radius:
                AlertDialog.Builder alertDialogBuilder = null;
                try {
                    // Tries the app's dialog style first and falls back to the default theme if
                    // building with that style throws.
                    alertDialogBuilder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                } catch (Exception e) {
                    alertDialogBuilder = new AlertDialog.Builder(this);
                }
                // Index of the current radius among the dialog items, so the dialog opens with
                // that item already checked.
                int checkValue = CommonUtil.getAlightDistanceDialogSelectValue(String.valueOf(radius));
                // The labels come from R.array.radius, while the stored numbers come from
                // R.array.radiusValues at the same index, so the two arrays must stay in step.
                // Choosing an item applies it at once; there is no confirm button, only cancel.
                alertDialogBuilder.setTitle(getString(R.string.msg_alight) + " " + getString(R.string.msg_alarm) + " " + getString(R.string.msg_distance))
                        .setCancelable(false)
                        .setSingleChoiceItems(R.array.radius, checkValue,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Default value if the array lookup fails. On any
                                        // exception the preference is also reset to 500.
                                        String selectValue = "500";
                                        try {
                                            selectValue = getResources().getStringArray(R.array.radiusValues)[id];
                                            editor = pref.edit();
                                            editor.putInt("RADIUS", Integer.parseInt(selectValue));
                                            editor.commit();
                                        } catch (Exception e) {
                                            editor = pref.edit();
                                            editor.putInt("RADIUS", 500);
                                            editor.commit();
                                        }
                                        // The button, the field, the map and the search are all
                                        // updated from the new value. The map is cleared and the
                                        // nearby search reruns. Example: picking the item whose
                                        // value is 300 redraws four rings, at 0, 100, 200 and 300
                                        // m, around the same center.
                                        ic_Radius.setImageBitmap(CommonUtil.textAsBitmap(selectValue, 30, Color.WHITE));
                                        radius = Integer.parseInt(selectValue);
                                        // Clearing removes every marker, line and circle. The
                                        // search that follows redraws everything through message
                                        // 10.
                                        googleMap.clear();
                                        if (clickedPosition != null) {
                                            com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "GoogleMapView.java | onClick (line 316) | = ");
                                            callSearchMapClickThread(clickedPosition);
                                            googleMap.animateCamera(CameraUpdateFactory.newLatLng(clickedPosition));
                                        } else {
                                            com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "GoogleMapView.java | onClick (line 321) | = ");
                                            callSearchMapClickThread(new LatLng(startLat, startLng));
                                            googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(startLat, startLng)));
                                        }
                                        // The dialog closes on the first choice, so each selection
                                        // starts exactly one new search.
                                        dialog.dismiss();
                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // if this button is clicked, just close
                                // the dialog box and do nothing
                                dialog.cancel();
                            }
                        });
                // create alert dialog
                AlertDialog alertDialog = alertDialogBuilder.create();
                // show it
                alertDialog.show();
                break;
        }
    }

    void drawRoute(double mylat, double mylng, double stationlat, double stationlng) {
        try {
            PolylineOptions options = new PolylineOptions();
            options.color(Color.RED);
            options.width(3);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // lastMarkerPosition is reused for both points. After the second assignment it holds
            // the user's position, which the camera fallback below centers on.
            lastMarkerPosition = new LatLng(stationlat, stationlng);
            int id = CommonUtil.getRegionMapIcon(regionCode);
            googleMap.addMarker(new MarkerOptions().icon(toBitmapDescriptor(this, id)).position(lastMarkerPosition).title(regionCode + "," +
                    stationId + "," + stationIdSub + "," + stationQr + "," + stationName + "," + stationArea + "," + stationType + "," + stationTemp + "," + "0"));
            options.add(lastMarkerPosition);
            builder.include(lastMarkerPosition);
            lastMarkerPosition = new LatLng(mylat, mylng);
            // showInfoWindow opens the user's popup right away. The map keeps only one info window
            // open at a time, so the stop's popup stays closed until its marker is tapped.
            googleMap.addMarker(new MarkerOptions().position(lastMarkerPosition).title("00000" + "," +
                    "00000" + "," + "" + "," + "00000" + "," + getString(R.string.msg_my_location) + "," + "" + "," + "" + "," + "" + "," + "0")).showInfoWindow();
            options.add(lastMarkerPosition);
            builder.include(lastMarkerPosition);

            googleMap.addPolyline(options);
            try {
                // Pads the two points by 150 px. Updating the camera to bounds can throw, for
                // example when the map has not been laid out yet; the catch then centers on the
                // user's position at zoom 11.
                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 150);
                googleMap.moveCamera(cu);
                googleMap.animateCamera(cu);
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrash.log("283=" + e.toString());
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(lastMarkerPosition));
                googleMap.animateCamera(CameraUpdateFactory.zoomTo(11));
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrash.log("289=" + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "GoogleMapView_onDestroy");
        adlibManager.onDestroy(this);
        if (googleMap != null) {
            // After this point IncomingHandlerCallback sees a null map. Any late worker message
            // goes through its null-map branch instead of drawing.
            googleMap = null;
        }
        // Each running worker is interrupted after its error text is cleared. The 100, 200 or 300
        // message it may send as a result then empties the list without a toast.
        if (myAroundThread != null && myAroundThread.isAlive()) {
            myAroundError = "";
            myAroundThread.interrupt();
        }
        if (statationSearchThread != null && statationSearchThread.isAlive()) {
            stationSearchError = "";
            statationSearchThread.interrupt();
        }
        if (lineSearchThread != null && lineSearchThread.isAlive()) {
            lineSearchError = "";
            lineSearchThread.interrupt();
        }
        // The spinner can be open here only if a route lookup was still running.
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "GoogleMapView_onPause");
        adlibManager.onPause(this);
        // The same interrupts as in onDestroy, again with the texts cleared first, but the map and
        // the spinner are kept.
        if (myAroundThread != null && myAroundThread.isAlive()) {
            myAroundError = "";
            myAroundThread.interrupt();
        }
        if (statationSearchThread != null && statationSearchThread.isAlive()) {
            stationSearchError = "";
            statationSearchThread.interrupt();
        }
        if (lineSearchThread != null && lineSearchThread.isAlive()) {
            lineSearchError = "";
            lineSearchThread.interrupt();
        }
    }

    @Override
    protected void onResume() {
        com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "GoogleMapView_onResume");
        super.onResume();
        adlibManager.onResume(this);
        // AdlibManager 에 필요한 onResume 메소드호출
        if (googleMap == null) {
            Logger.info(TAG, "GoogleMapView_onResume _googleMap null");
        } else {
            Logger.info(TAG, "GoogleMapView_onResume _googleMap not null");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "GoogleMapView.java | onConfigurationChanged (line 347) | ");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the closing pair of animations, which the toolbar home button also uses.
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.google_map_view, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "item.getItemId() " + item.getItemId());
        // The map type items act only once the map exists. Home finishes the activity with the
        // closing animation. super is called for every item, so the base class decides the return
        // value.
        switch (item.getItemId()) {
            case R.id.map_normal:
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                }
                break;
            case R.id.map_geo:
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                }
                break;
            case R.id.map_none:
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                }
                break;
            case R.id.map_terrain:
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                }
                break;
            case R.id.map_hybrid:
                if (googleMap != null) {
                    googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                }
                break;
            case android.R.id.home:
                com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "home");
                finish();
                overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // 구글맵 Control
    @Override
    public boolean onMyLocationButtonClick() {
        // Returns false, so the map's default action of moving the camera to the user's position
        // still runs together with this zoom to level 16.
        googleMap.animateCamera(CameraUpdateFactory.zoomTo(16));
        return false;
    }

    @Override
    public void onMapClick(LatLng clickedLatLng) {
        // Taps are ignored until the map exists, and also in "ROUTE" and "ALIGHT" modes, so a
        // drawn route is not cleared by a tap. Otherwise the map is wiped, the camera follows the
        // tap and a new nearby search starts there.
        if (googleMap != null) {
            if (!"ROUTE".equals(callType) && !"ALIGHT".equals(callType)) {
                clickedPosition = clickedLatLng;
                MarkerOptions options = new MarkerOptions();
                options.position(clickedLatLng);
                googleMap.clear();
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(clickedLatLng));
                callSearchMapClickThread(clickedLatLng);

            }
        }
    }

    /**
     * Starts a nearby-stop search around the given point, interrupting an earlier search that is
     * still running. As daemon threads, the workers do not keep the process alive.
     */
    public void callSearchMapClickThread(LatLng clickedLatLng) {
        com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "GoogleMapView.java | callSearchMapClickThread abcd1234 (line 591) 지도를 클릭한 경우| = ");
        if (myAroundThread != null && myAroundThread.isAlive()) {
            myAroundThread.interrupt();
        }
        myAroundThread = new MyAroundThread(clickedLatLng);
        myAroundThread.setDaemon(true);
        myAroundThread.start();
    }

    /**
     * Runs the lookup for the stop passed in by the intent (default mode), using the same
     * interrupt-and-replace pattern.
     */
    public void callSelectStationThread(Double lat, Double longt) {
        com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "GoogleMapView.java | callSelectStationThread abcd1234 (line 651) 화면에서 들어오는 경우 | = ");
        if (statationSearchThread != null && statationSearchThread.isAlive()) {
            statationSearchThread.interrupt();
        }
        statationSearchThread = new StationSearchThread(lat, longt);
        statationSearchThread.setDaemon(true);
        statationSearchThread.start();
    }

    /**
     * Runs the route lookup for "ROUTE" mode. The ten intent values are handed to the thread,
     * which picks a parser by region.
     */
    public void callSelectLineThread(String region, String routeType, String routeId, String routeIdSub, String routeNumber, String routeNumberSub, String routeClass, String routeDirection, String routeArea, String routeTemp) {
        if (lineSearchThread != null && lineSearchThread.isAlive()) {
            lineSearchThread.interrupt();
        }
        lineSearchThread = new LineSearchThread(region, routeType, routeId, routeIdSub, routeNumber, routeNumberSub, routeClass, routeDirection, routeArea, routeTemp);
        lineSearchThread.setDaemon(true);
        lineSearchThread.start();
    }

    /**
     * Draws the drawable, vector or bitmap, onto an ARGB_8888 bitmap of its intrinsic width and
     * height and wraps the result as a marker icon. It is called once per marker, so each marker
     * gets its own bitmap.
     */
    private BitmapDescriptor toBitmapDescriptor(Context context, int id) {
        Drawable vectorDrawable = ContextCompat.getDrawable(context, id);
        vectorDrawable.setBounds(0, 0, vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(vectorDrawable.getIntrinsicWidth(), vectorDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        final Intent intent = new Intent(this, StationReal.class);
        try {
            String[] bean = {"", "", "", "", "", "", "", ""};
            String[] temp = marker.getTitle().split(",");
            // An empty stop code means there is nothing to show, so only a toast appears and no
            // screen opens.
            if (TextUtils.isEmpty(temp[3])) {
                if (mToast == null) {
                    mToast = Toast.makeText(this, R.string.msg_station_info_no, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(R.string.msg_station_info_no);
                }
                mToast.show();
                return;
            } else {
                intent.putExtra("REGION", temp[0]);
                intent.putExtra("STATION_ID", temp[1]);
                intent.putExtra("STATION_ID_SUB", temp[2]);
                intent.putExtra("STATION_QR", temp[3]);
                intent.putExtra("STATION_NAME", temp[4]);
                intent.putExtra("STATION_AREA", temp[5]);
                intent.putExtra("STATION_TYPE", temp[6]);
                intent.putExtra("STATION_TEMP", temp[7]);
            }
            // The user's marker carries "00000" in the stop id field. It gets a toast instead of
            // the detail screen, although its extras were already filled above.
            if ("00000".equals(temp[1])) { // 현재 위치 마커
                if (mToast == null) {
                    mToast = Toast.makeText(this, R.string.msg_curront_location, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(R.string.msg_curront_location);
                }
                mToast.show();
            } else {
                startActivity(intent);
                // Opening animation paired with the closing one used by the back key and the home
                // button.
                overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mToast == null) {
                mToast = Toast.makeText(this, R.string.msg_error, Toast.LENGTH_SHORT);
            } else {
                mToast.setText(R.string.msg_error);
            }
            mToast.show();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        Logger.info(TAG, marker.toString());
        return false;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public void setAdsContainer(int layoutId) {
        adlibManager.setAdsContainer(layoutId);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "GoogleMapView.java | onMapReady (line 1233) | abcd");
        googleMap = map;
        startGoogleMap();
    }

    private void startGoogleMap() {
        com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "GoogleMapView.java | startGoogleMap (line 1242) | abcd");
        try {
            if (googleMap != null) {
                // 구글 맵 현재 위치 적용하기 (권한 체크)
                try {
                    // Turns on the my-location layer only if either location permission has
                    // already been granted; no permission is requested here. The catch covers a
                    // security exception thrown by the map.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        googleMap.setMyLocationEnabled(true);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Listeners, zoom buttons, compass and the custom info window are all set before
                // initGoogleMap starts any lookup, so the first markers and taps already use them.
                googleMap.setOnMyLocationButtonClickListener(this);
                googleMap.setOnMapClickListener(this);
                googleMap.setOnMarkerClickListener(this);
                googleMap.setOnInfoWindowClickListener(this);
                //구글 맵 줌 버튼 활성화
                UiSettings uiSettings = googleMap.getUiSettings();
                uiSettings.setZoomControlsEnabled(true);
                uiSettings.setCompassEnabled(true);
                googleMap.setInfoWindowAdapter(new StationInfoWindowAdapter(this));
                initGoogleMap();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 구글맵 세팅
    private void initGoogleMap() {
        com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "GoogleMapView.java | initGoogleMap (line 1279) | abcd");
        try {
            final Intent intent = getIntent();
            // Read only now, after the map is ready, because every branch either draws at once or
            // starts a worker whose result draws on the map.
            callType = intent.getStringExtra("CALL_TYPE");
            Logger.info(TAG, ">>>>>>>>>>>>>sCallType " + callType);
            if ("ROUTE".equals(callType)) {
                // Route mode draws no rings, so the radius button is hidden, and the route values
                // go straight to the worker.
                ic_Radius.setVisibility(View.GONE);
                callSelectLineThread(intent.getStringExtra("REGION"), intent.getStringExtra("ROUTE_TYPE"),
                        intent.getStringExtra("ROUTE_ID"), intent.getStringExtra("ROUTE_ID_SUB"),
                        intent.getStringExtra("ROUTE_NUMBER"), intent.getStringExtra("ROUTE_NUMBER_SUB"),
                        intent.getStringExtra("ROUTE_CLASS"), intent.getStringExtra("ROUTE_DIRECTION"),
                        intent.getStringExtra("ROUTE_AREA"), intent.getStringExtra("ROUTE_TEMP"));
            } else if ("ALIGHT".equals(callType)) {
                ic_Radius.setVisibility(View.GONE);
                regionCode = intent.getStringExtra("REGION");
                stationId = intent.getStringExtra("STATION_ID");
                stationIdSub = intent.getStringExtra("STATION_ID_SUB");
                stationQr = intent.getStringExtra("STATION_QR");
                stationName = intent.getStringExtra("STATION_NAME");
                stationArea = intent.getStringExtra("STATION_AREA");
                stationType = intent.getStringExtra("STATION_TYPE");
                stationTemp = intent.getStringExtra("STATION_TEMP");
                // In "ALIGHT" mode, START_LAT_X/START_LONG_Y give the user's position and
                // LAT_X/LONG_Y give the stop. A missing stop coordinate falls back to the user's
                // position (or the default center), which puts both markers on the same point.
                startLat = intent.getDoubleExtra("START_LAT_X", startLat);
                startLng = intent.getDoubleExtra("START_LONG_Y", startLng);
                double stationLat = intent.getDoubleExtra("LAT_X", startLat);
                double stationLng = intent.getDoubleExtra("LONG_Y", startLng);
                Logger.info(TAG, "start : >>> " + stationLat + ":" + stationLng + "target : >>>> " + startLat + ":" + startLng);
                drawRoute(startLat, startLng, stationLat, stationLng);
            } else {
                ic_Radius.setVisibility(View.VISIBLE);
                regionCode = intent.getStringExtra("REGION");
                stationId = intent.getStringExtra("STATION_ID");
                stationIdSub = intent.getStringExtra("STATION_ID_SUB");
                stationQr = intent.getStringExtra("STATION_QR");
                stationName = intent.getStringExtra("STATION_NAME");
                stationArea = intent.getStringExtra("STATION_AREA");
                stationType = intent.getStringExtra("STATION_TYPE");
                stationTemp = intent.getStringExtra("STATION_TEMP");
                // In the default mode, LAT_X/LONG_Y are the chosen stop. That point becomes the
                // center of the rings and the camera in message 20, and the start point for radius
                // changes until the first tap.
                startLat = intent.getDoubleExtra("LAT_X", startLat);
                startLng = intent.getDoubleExtra("LONG_Y", startLng);
                callSelectStationThread(startLat, startLng);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean isAdsEnabled(int resId) {
        return true;
    }

    /**
     * Receives ad events from the ad manager and only logs them. It holds the activity through a
     * WeakReference, so a queued ad message does not keep a finished activity reachable.
     */
    static class AdsHandler extends Handler {
        private final WeakReference<GoogleMapView> activityRef;

        AdsHandler(GoogleMapView act) {
            this.activityRef = new WeakReference<GoogleMapView>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            try {
                // As the log texts say, 1 and -1 report a received or failed ad, and 8526 and 8527
                // report the interstitial failure and close. Other codes are ignored, and a
                // failure while logging is reported to Firebase Crash.
                switch (msg.what) {
                    case 1: // 광고 수신 성공
                    {
                        com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "GoogleMapView.java adadad onReceivedAd:" + (String) msg.obj);
                    }
                    break;

                    case -1: {
                        com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "GoogleMapView.java adadad onFailedAd:" + (String) msg.obj);
                    }
                    break;
                    case 8526: // 전면 광고 수신 실패
                    {
                        com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "GoogleMapView.java adadad INTERSTITIAL_FAILED: 모든 전면광고를 가져오지 못했다. ㅠ.ㅠ ");
                    }
                    break;

                    case 8527: {
                        com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "GoogleMapView.java adadad INTERSTITIAL_CLOSED:" + (String) msg.obj);
                    }
                    break;
                }
            } catch (Exception e) {
                FirebaseCrash.report(e);
                FirebaseCrash.log("1283=" + e.toString());
            }
        }

    }

    // 리스너 클래스
    //Google Map Info Adapter
    public class StationInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
        /**
         * One view is inflated in the constructor and refilled for each marker. The map turns the
         * returned view into an image each time, so reusing a single view is enough.
         */
        LayoutInflater inflater = null;
        TextView
                stationNameView = null,
                stationAreaView = null,
                stationTypeView = null,
                stationQrView = null,
                distanceView = null,
                headerView = null;
        View rootView = null;

        public StationInfoWindowAdapter(Context context) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent because the map, not a view hierarchy, displays it.
            rootView = inflater.inflate(R.layout.activity_google_map_info_adapter, null);
            stationNameView = (TextView) rootView.findViewById(R.id.tvStationName);
            stationAreaView = (TextView) rootView.findViewById(R.id.tvStationArea);
            stationTypeView = (TextView) rootView.findViewById(R.id.tvStationType);
            stationQrView = (TextView) rootView.findViewById(R.id.tvStationQr);
            distanceView = (TextView) rootView.findViewById(R.id.tvDistance);
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Splits the title as onInfoWindowClick does: index 0 is the region, 3 the stop code,
            // 4 the name, 5 the area and 6 the type. Empty area and type rows are hidden;
            // otherwise they are wrapped in brackets, and the type code is turned into a name by
            // CommonUtil. Errors leave the view as filled so far.
            String region = "";
            String station_qr = "";
            String station_name = "";
            String station_area = "";
            String station_type = "";
            rootView.setEnabled(false);
            try {
                String[] temp = marker.getTitle().split(",");
                // An empty region counts as "00000", the user's marker, so a stop with no region
                // is also shown in the user-position style.
                region = (TextUtils.isEmpty(temp[0])) ? "00000" : temp[0];
                String regionName = CommonUtil.getRegionName(region);
                station_name = (TextUtils.isEmpty(temp[4])) ? "" : temp[4];
                station_qr = (TextUtils.isEmpty(temp[3])) ? "" : temp[3];
                station_area = (TextUtils.isEmpty(temp[5])) ? "" : "[ " + temp[5] + " ]";
                station_type = (TextUtils.isEmpty(temp[6])) ? "" : "[ " + CommonUtil.getStationTypeName(temp[6]) + " ]";

                if (TextUtils.isEmpty(station_area)) {
                    stationAreaView.setVisibility(View.GONE);
                } else {
                    stationAreaView.setVisibility(View.VISIBLE);
                }

                if (TextUtils.isEmpty(station_type)) {
                    stationTypeView.setVisibility(View.GONE);
                } else {
                    stationTypeView.setVisibility(View.VISIBLE);
                }

                // 지역 코드 "00000" 은 내 위치 마커
                if ("00000".equals(region)) {
                    stationNameView.setText(station_name);
                    stationAreaView.setText(station_area);
                    stationTypeView.setText(station_type);
                    // The coordinates come from the activity fields, not from the marker's own
                    // position.
                    String lat = CommonUtil.decimailDouble(startLat, ".0000");
                    String lng = CommonUtil.decimailDouble(startLng, ".0000");
                    stationQrView.setText("[ " + lat + " / " + lng + " ]");
                    distanceView.setVisibility(View.GONE);
                } else {
                    stationNameView.setText(station_name);
                    stationAreaView.setText(station_area);
                    stationTypeView.setText(station_type);
                    // A stop shows the region name from CommonUtil followed by its stop code,
                    // inside one pair of brackets.
                    stationQrView.setText("[ " + regionName + station_qr + " ]");
                    // The distance row is hidden in both branches, even though the title carries a
                    // distance.
                    distanceView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return rootView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // The map consults this only when getInfoWindow returns null, and getInfoWindow
            // returns rootView instead.
            return null;
        }

    }

    // 핸들러 클래스
    class IncomingHandlerCallback implements Handler.Callback {
        /**
         * Message codes: 10, 20 and 30 deliver the nearby, stop and route results; 100, 200 and
         * 300 report an interrupt or known error with the matching error text; 1000, 2000 and 3000
         * report any other exception with the thread in obj; 10000, 20000 and 30000 are timeouts
         * for the three kinds. Each message returns true, so the Handler does nothing more with
         * it.
         */
        @Override
        public boolean handleMessage(Message message) {
            // The title is reset first, so a failed lookup does not leave an old stop count
            // behind.
            toolbar.setTitle(getString(R.string.app_name));
            // Once the map is gone, as after onDestroy, each message ends here with the spinner
            // closed and the unknown-error toast shown.
            if (googleMap == null) {
                com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "IncomingHandlerCallback.java | handleMessage (line 724) | = _googleMap null 이다");
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                String msg = "" + getString(R.string.msg_unknown_error);
                if (mToast == null) {
                    mToast = Toast.makeText(GoogleMapView.this, msg, Toast.LENGTH_LONG);
                } else {
                    mToast.setText(msg);
                }
                mToast.show();
                return true;
            }
            switch (message.what) {
                // Result of a map tap or radius change. The pending timeout is withdrawn, each
                // stop gets a region-icon marker titled with its nine fields, and rings are drawn
                // around myAroundCenter. The map was cleared before the search started, so this
                // case only adds.
                case 10:
                    com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "지도 클릭 - 주변 정류장 조회 okOkokOkokOkokOkokOkokOk 11111");
                    _handler.removeMessages(10000);
                    for (int i = 0; i < stationList.size(); i++) {
                        BusInfo bean = stationList.get(i);
                        String region = bean.getRegion();
                        String station_id = bean.getStationId();
                        String station_id_sub = bean.getStationIdSub();
                        String station_qr = bean.getStationQr();
                        String station_name = bean.getStationName();
                        String station_area = bean.getStationArea();
                        String station_type = bean.getStationType();
                        String station_temp = bean.getStationTemp();
                        double lat = bean.getLatX();
                        double lng = bean.getLongY();
                        // Rounds the stored distance to a whole number for the title, so 123.6
                        // becomes 124. Math.round returns a long, so a value outside the int range
                        // would make parseInt throw.
                        int distance = Integer.parseInt(String.valueOf(Math.round(bean.getStationDistance())));
                        try {
                            lastMarkerPosition = new LatLng(lat, lng);
                            int id = CommonUtil.getRegionMapIcon(region);
                            googleMap.addMarker(new MarkerOptions().icon(toBitmapDescriptor(GoogleMapView.this, id)).position(lastMarkerPosition).title(region + "," +
                                    station_id + "," + station_id_sub + "," + station_qr + "," + station_name + "," + station_area + "," + station_type + "," + station_temp + "," + distance));
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrash.log("753=" + e.toString());
                        }
                    }
                    try {
                        if (myAroundCenter != null) {
                            // Integer division sets the ring count: radius 500 gives i from 0 to
                            // 5, six circles of 0, 100, 200, 300, 400 and 500 m, and radius 250
                            // would give 0, 100 and 200 m. Each circle has its own catch, so one
                            // failure does not stop the rest.
                            for (int i = 0; i <= radius / 100; i++) {
                                try {
                                    googleMap.addCircle(new CircleOptions().center(new LatLng(myAroundCenter.latitude, myAroundCenter.longitude)).radius(i * 100).fillColor(Color.TRANSPARENT).strokeColor(0x4d4b8df8).strokeWidth(2.0f));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    FirebaseCrash.log("770=" + e.toString());
                                }
                            }
                        }
                    } catch (Exception e) {
                        FirebaseCrash.log("775=" + e.toString());
                    }
                    // The count in the toast and the title is the size of the list the lookup
                    // returned.
                    String msg = getString(R.string.myaround) + " [ " + stationList.size() + " 개 ]";
                    if (mToast == null) {
                        mToast = Toast.makeText(GoogleMapView.this, msg, Toast.LENGTH_LONG);
                    } else {
                        mToast.setText(msg);
                    }
                    mToast.show();
                    toolbar.setTitle(getString(R.string.app_name) + " [ " + stationList.size() + " 개 ]");
                    break;
                // Result for the stop passed in by the intent. Every nearby stop gets a marker;
                // then the camera jumps to the chosen stop at zoom 16, and the stop's own marker,
                // built from the intent fields with distance 0, opens its info window.
                case 20:
                    com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "주변정류장 목록에서 정류장 선택한다. okOkokOkokOkokOkokOkokOk 22222222");
                    _handler.removeMessages(20000);
                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                    for (int i = 0; i < stationList.size(); i++) {
                        BusInfo bean = stationList.get(i);
                        String region = bean.getRegion();
                        String station_id = bean.getStationId();
                        String station_id_sub = bean.getStationIdSub();
                        String station_qr = bean.getStationQr();
                        String station_name = bean.getStationName();
                        String station_area = bean.getStationArea();
                        String station_type = bean.getStationType();
                        String station_temp = bean.getStationTemp();
                        double lat = bean.getLatX();
                        double lng = bean.getLongY();
                        int distance = Integer.parseInt(String.valueOf(Math.round(bean.getStationDistance())));
                        try {
                            lastMarkerPosition = new LatLng(lat, lng);
                            builder.include(lastMarkerPosition);
                            int id = CommonUtil.getRegionMapIcon(region);
                            googleMap.addMarker(new MarkerOptions().icon(toBitmapDescriptor(GoogleMapView.this, id)).position(lastMarkerPosition).title(region + "," +
                                    station_id + "," + station_id_sub + "," + station_qr + "," + station_name + "," + station_area + "," + station_type + "," + station_temp + "," + distance));
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrash.log("856=" + e.toString());
                        }
                    }
                    try {
                        // The chosen stop's marker is added after the others and has no custom
                        // icon, so it stands out and its popup is the one that stays open.
                        LatLng sadiqmarket = new LatLng(startLat, startLng);
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sadiqmarket, 16));
                        googleMap.addMarker(new MarkerOptions().position(sadiqmarket).title(regionCode + "," +
                                stationId + "," + stationIdSub + "," + stationQr + "," + stationName + "," + stationArea + "," + stationType + "," + stationTemp + "," + "0")).showInfoWindow();
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrash.log("885=" + e.toString());
                    }
                    try {
                        // The rings are centered on startLat/startLng, because in this mode the
                        // search point is the intent's stop, not a tap. A failure ends the ring
                        // loop without a message.
                        for (int i = 0; i <= radius / 100; i++) {
                            googleMap.addCircle(new CircleOptions().center(new LatLng(startLat, startLng)).radius(i * 100).fillColor(Color.TRANSPARENT).strokeColor(0x4d4b8df8).strokeWidth(2.0f));
                        }
                    } catch (Exception e) {

                    }
                    String msg2 = getString(R.string.myaround) + " [ " + stationList.size() + " 개 ]";
                    if (mToast == null) {
                        mToast = Toast.makeText(GoogleMapView.this, msg2, Toast.LENGTH_LONG);
                    } else {
                        mToast.setText(msg2);
                    }
                    mToast.show();
                    toolbar.setTitle(getString(R.string.app_name) + " [ " + stationList.size() + " 개 ]");
                    break;

                // Route result. The spinner closes, then each stop gets the fixed route icon and
                // is added to the up line, the down line or both. The two lines use the routeup
                // and routedown colors at width 5.
                case 30:
                    com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "전체 경로 조회 okOkokOkokOkokOkokOkokOk 3333333333");

                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    _handler.removeMessages(30000);

                    PolylineOptions polylineOptionsUp = new PolylineOptions();
                    polylineOptionsUp.color(ContextCompat.getColor(GoogleMapView.this, R.color.routeup));
                    polylineOptionsUp.width(5);

                    PolylineOptions polylineOptionsDown = new PolylineOptions();
                    polylineOptionsDown.color(ContextCompat.getColor(GoogleMapView.this, R.color.routedown));
                    polylineOptionsDown.width(5);

                    // An empty list means no stops came back. The camera shows the start position
                    // at zoom 18, a toast explains, and the message ends early.
                    if (stationList.size() == 0) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(startLat, startLng)));
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                        if (mToast == null) {
                            mToast = Toast.makeText(GoogleMapView.this, R.string.msg_route_info_no, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(R.string.msg_route_info_no);
                        }
                        mToast.show();
                        return true;
                    }
                    // Collects every stop so the camera can fit the whole route once all markers
                    // are added.
                    LatLngBounds.Builder builder1 = new LatLngBounds.Builder();
                    for (int i = 0; i < stationList.size(); i++) {
                        BusInfo bean = stationList.get(i);
                        String region = (TextUtils.isEmpty(bean.getRegion())) ? "" : bean.getRegion();
                        String station_id = (TextUtils.isEmpty(bean.getStationId())) ? "" : bean.getStationId();
                        String station_id_sub = (TextUtils.isEmpty(bean.getStationIdSub())) ? "" : bean.getStationIdSub();
                        String station_qr = (TextUtils.isEmpty(bean.getStationQr())) ? "" : bean.getStationQr();
                        String station_name = (TextUtils.isEmpty(bean.getStationName())) ? "" : bean.getStationName();
                        String station_area = (TextUtils.isEmpty(bean.getStationArea())) ? "" : bean.getStationArea();
                        String station_type = (TextUtils.isEmpty(bean.getStationType())) ? "" : bean.getStationType();
                        String station_temp = (TextUtils.isEmpty(bean.getStationTemp())) ? "" : bean.getStationTemp();
                        double lat = bean.getLatX();
                        double lng = bean.getLongY();
                        int distance = Integer.parseInt(String.valueOf(Math.round(bean.getStationDistance())));
                        try {
                            lastMarkerPosition = new LatLng(lat, lng);
                            builder1.include(lastMarkerPosition);
                            googleMap.addMarker(new MarkerOptions().icon(toBitmapDescriptor(GoogleMapView.this, R.drawable.ic_custom_station_route_map)).position(lastMarkerPosition).title(region + "," +
                                    station_id + "," + station_id_sub + "," + station_qr + "," + station_name + "," + station_area + "," + station_type + "," + station_temp + "," + distance));

                            // updown and turn are read for each stop. "down" goes in the down line
                            // and also the up line when turn is "true"; "up" with turn "true" goes
                            // in both; plain "up" or any other value, including empty, goes only
                            // in the up line.
                            String updown = (TextUtils.isEmpty(bean.getUpDown())) ? "" : bean.getUpDown();
                            String turn = (TextUtils.isEmpty(bean.getTurnStationId())) ? "" : bean.getTurnStationId();
                            Logger.info(TAG, "IncomingHandlerCallback.java | handleMessage (line 1189) | = " + updown + " " + turn);
                            // 회차 정류장은 상행, 하행 경로 모두에 넣는다.
                            if ("down".equals(updown)) {
                                polylineOptionsDown.add(lastMarkerPosition);
                                if ("true".equals(turn)) {
                                    polylineOptionsUp.add(lastMarkerPosition);
                                }
                            } else {
                                polylineOptionsUp.add(lastMarkerPosition);
                                if ("up".equals(updown) && "true".equals(turn)) {
                                    polylineOptionsDown.add(lastMarkerPosition);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        googleMap.addPolyline(polylineOptionsUp);
                        googleMap.addPolyline(polylineOptionsDown);
                        // Fits all route stops with 50 px padding. If the update throws, the
                        // camera falls back to the last stop added, at zoom 11.
                        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder1.build(), 50);
                        googleMap.moveCamera(cu);
                        googleMap.animateCamera(cu);
                    } catch (Exception e) {
                        e.printStackTrace();
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(lastMarkerPosition));
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(11));
                    }
                    break;

                // Interrupt or known failure of the nearby search. The list is emptied, and the
                // toast appears only when an error text was set, so interrupts started by onPause
                // or onDestroy stay silent.
                case 100:
                    com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "InterruptedException cancel timeout " + myAroundError);
                    stationList.clear();
                    if (!TextUtils.isEmpty(myAroundError)) {
                        if (mToast == null) {
                            mToast = Toast.makeText(GoogleMapView.this, myAroundError, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(myAroundError);
                        }
                        mToast.show();
                    }
                    break;
                // Same handling for the stop lookup, using stationSearchError.
                case 200:
                    com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "InterruptedException cancel timeout");
                    stationList.clear();
                    if (!TextUtils.isEmpty(stationSearchError)) {
                        if (mToast == null) {
                            mToast = Toast.makeText(GoogleMapView.this, stationSearchError, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(stationSearchError);
                        }
                        mToast.show();
                    }
                    break;
                // Same handling for the route lookup, which also closes its spinner.
                case 300:
                    com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "InterruptedException cancel timeout " + lineSearchError);
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    stationList.clear();
                    if (!TextUtils.isEmpty(lineSearchError)) {
                        if (mToast == null) {
                            mToast = Toast.makeText(GoogleMapView.this, lineSearchError, Toast.LENGTH_SHORT);
                        } else {
                            mToast.setText(lineSearchError);
                        }
                        mToast.show();
                    }
                    break;
                // Unexpected failure of a nearby search, with the failing thread in message.obj.
                // The thread is interrupted only if it is still the current worker and alive, so a
                // report from an older thread cannot stop a newer one. The generic error toast
                // shows either way.
                case 1000:
                    com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "Exception error ");
                    if (myAroundThread != null && message.obj == myAroundThread && myAroundThread.isAlive()) {
                        myAroundThread.interrupt();
                    }
                    stationList.clear();
                    if (mToast == null) {
                        mToast = Toast.makeText(GoogleMapView.this, R.string.msg_error, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }
                    mToast.show();
                    break;
                // Same check and toast for the stop lookup.
                case 2000:
                    com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "Exception error ");
                    if (statationSearchThread != null && message.obj == statationSearchThread && statationSearchThread.isAlive()) {
                        statationSearchThread.interrupt();
                    }
                    stationList.clear();
                    if (mToast == null) {
                        mToast = Toast.makeText(GoogleMapView.this, R.string.msg_error, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }
                    mToast.show();
                    break;
                // Same check and toast for the route lookup, after closing the spinner.
                case 3000:
                    if (progress != null && progress.isShowing()) {
                        progress.dismiss();
                    }
                    com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "Exception error ");
                    if (lineSearchThread != null && message.obj == lineSearchThread && lineSearchThread.isAlive()) {
                        lineSearchThread.interrupt();
                    }
                    stationList.clear();
                    if (mToast == null) {
                        mToast = Toast.makeText(GoogleMapView.this, R.string.msg_error, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(R.string.msg_error);
                    }
                    mToast.show();
                    break;
                // Posted five seconds after a nearby search starts. If the worker is still
                // running, it sets the timeout text and interrupts the worker; message 100 then
                // shows that text if the query ends with an InterruptedException.
                case 10000:
                    com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "timeout timeouttimeouttimeout3333333");
                    if (myAroundThread != null && myAroundThread.isAlive()) {
                        myAroundError = getString(R.string.msg_timeout);
                        myAroundThread.interrupt();
                    }
                    break;
                // The same timeout for the stop lookup, using stationSearchError and message 200.
                case 20000:
                    com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "timeout timeouttimeouttimeout3332222222222");
                    if (statationSearchThread != null && statationSearchThread.isAlive()) {
                        stationSearchError = getString(R.string.msg_timeout);
                        statationSearchThread.interrupt();
                    }
                    break;
                // The same timeout handling for the route lookup, using lineSearchError and
                // message 300.
                case 30000:
                    if (lineSearchThread != null && lineSearchThread.isAlive()) {
                        lineSearchError = getString(R.string.msg_timeout);
                        lineSearchThread.interrupt();
                    }
                    break;
            }
            return true;
        }
    }

    // 노선 경로 조회
    private class LineSearchThread extends Thread {
        /**
         * Route lookup worker; its fields only carry the intent values into run. A null region
         * makes the string switch throw a NullPointerException, which reaches the generic catch
         * and becomes message 3000.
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

        public LineSearchThread(String region, String routeType, String routeId, String routeIdSub, String routeNumber, String routeNumberSub, String routeClass, String routeDirection, String routeArea, String routeTemp) {
            this.region = region;
            this.routeType = routeType;
            this.routeId = routeId;
            this.routeIdSub = routeIdSub;
            this.routeNumber = routeNumber;
            this.routeNumberSub = routeNumberSub;
            this.routeClass = routeClass;
            this.routeDirection = routeDirection;
            this.routeArea = routeArea;
            this.routeTemp = routeTemp;
        }

        @Override
        public void run() {
            // Clears the old error text, then shows a non-cancelable spinner through a post to the
            // main thread. Its cancel button sets the cancel text and interrupts the current route
            // worker, which arrives as message 300 if the parser throws InterruptedException.
            lineSearchError = "";
            _handler.post(new Runnable() {
                @Override
                public void run() {
                    progress = new ProgressDialog(GoogleMapView.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                    progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progress.setCancelable(false);
                    progress.setMessage(getString(R.string.msg_map_Line_searching));
                    progress.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            lineSearchError = getString(R.string.msg_cancel);
                            if (lineSearchThread != null && lineSearchThread.isAlive()) {
                                lineSearchThread.interrupt();
                            }
                        }
                    });
                    progress.show();
                }
            }); // UI Thread
            try {
                // The region codes pick a route parser for each region. Unknown codes use the
                // Jinju parser.
                switch (region) {
                    case "001":
                        // For region "001", route type "2" selects a different parser method,
                        // which takes no route type.
                        if ("2".equals(routeType)) {
                            stationList = BusRouteParser.seoulGoogleMapViewMobile(routeId, routeIdSub);
                        } else {
                            stationList = BusRouteParser.seoulGoogleMapViewApi(routeId, routeIdSub, routeType);
                        }
                        break;
                    case "002":
                        stationList = BusRouteParser.gyeonggiGoogleMapViewHomepage(routeId, routeIdSub, routeType);
                        break;
                    case "003":
                        stationList = BusRouteParser.incheonGoogleMapViewHomepage(routeId, routeIdSub, routeType);
                        break;
                    default:
                        // The default parser takes only the route id and the route class.
                        stationList = JinjuBusHtmlParser.jinjuGoogleMapViewHomepage(routeId, routeClass);
                        break;
                }
                // Success. Message 30 reads the list assigned above.
                _handler.sendEmptyMessage(30);
            } catch (InterruptedException ex) {
                com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "InterruptedException");
                // Each known failure sends 300 with lineSearchError already set: empty after a
                // plain interrupt unless cancel or a timeout filled it, the network text for an
                // unknown host, or the text ErrorMessages maps from the ErrorException message.
                _handler.sendEmptyMessage(300);
                _handler.removeMessages(30000);
                ex.printStackTrace();
            } catch (UnknownHostException ex) {
                com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "UnknownHostException");
                lineSearchError = getString(R.string.msg_network_check);
                _handler.sendEmptyMessage(300);
                _handler.removeMessages(30000);
                ex.printStackTrace();
            } catch (ErrorException ex) {
                com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "AAA " + ErrorMessages.getErrorMessage(ex.getMessage()));
                lineSearchError = ErrorMessages.getErrorMessage(ex.getMessage());
                _handler.sendEmptyMessage(300);
                _handler.removeMessages(30000);
            } catch (Exception ex) {
                com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "Exception");
                // Any other exception is sent as 3000 with this thread as obj, so the handler can
                // tell whether it is still the current worker.
                _handler.obtainMessage(3000, this).sendToTarget();
                _handler.removeMessages(30000);
                ex.printStackTrace();
            }
        }
    }

    // 선택한 정류장 조회
    private class StationSearchThread extends Thread {
        double latitude = 0;
        double longitude = 0;

        /**
         * The boxed coordinates are unboxed here. callSelectStationThread passes autoboxed doubles
         * from the intent.
         */
        public StationSearchThread(Double lat, Double longt) {
            this.latitude = lat;
            this.longitude = longt;
        }

        @Override
        public void run() {
            stationSearchError = "";
            // Arms a five-second timeout tagged with this thread. Message 20 withdraws it on
            // success, and the catch blocks here withdraw it on failure.
            _handler.sendMessageDelayed(_handler.obtainMessage(20000, this), 5000);
            _handler.post(new Runnable() {
                @Override
                public void run() {
                }
            }); // UI Thread
            try {
                // The query runs only when MainActivity.isUserOpen is set. Otherwise stationList
                // keeps its earlier content, and message 20 still draws it.
                if (MainActivity.isUserOpen) {
                    stationList = MainActivity.dbInfoHelper.selectMyAround(latitude, longitude);
                }
                _handler.sendEmptyMessage(20);
            } catch (InterruptedException ex) {
                com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "InterruptedException");
                _handler.sendEmptyMessage(200);
                // On interrupt only this thread's timeout is withdrawn; the other failure paths
                // remove every pending 20000 message.
                _handler.removeMessages(20000, this);
                ex.printStackTrace();
            } catch (UnknownHostException ex) {
                com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "UnknownHostException");
                // A host lookup failure sets the network text before message 200 shows it.
                stationSearchError = getString(R.string.msg_network_check);
                _handler.sendEmptyMessage(200);
                _handler.removeMessages(20000);
                ex.printStackTrace();
            } catch (Exception ex) {
                com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "Exception");
                _handler.obtainMessage(2000, this).sendToTarget();
                _handler.removeMessages(20000);
                ex.printStackTrace();
            }
        }
    }

    // 주변 정류장 조회 - 클릭한 지도인 좌표 또는 지도 센터
    private class MyAroundThread extends Thread {
        /**
         * The center is stored in the shared field during construction, on the caller's thread;
         * message 10 later reads it to place the rings.
         */
        public MyAroundThread(LatLng center) {
            myAroundCenter = center;
        }

        @Override
        public void run() {
            myAroundError = "";
            // Same timeout scheme as the stop lookup, using codes 10000, 10, 100 and 1000.
            _handler.sendMessageDelayed(_handler.obtainMessage(10000, this), 5000);
            _handler.post(new Runnable() {
                @Override
                public void run() {

                }
            }); // UI Thread
            try {
                // Same isUserOpen condition as the stop lookup. When it is false, the previous
                // list is drawn again, with rings around the new center.
                if (MainActivity.isUserOpen) {
                    stationList = MainActivity.dbInfoHelper.selectMyAround(myAroundCenter.latitude, myAroundCenter.longitude);
                }
                _handler.sendEmptyMessage(10);
            } catch (InterruptedException ex) {
                com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "InterruptedException");
                _handler.sendEmptyMessage(100);
                _handler.removeMessages(10000, this);
                ex.printStackTrace();
            } catch (UnknownHostException ex) {
                com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "InterruptedException");
                myAroundError = getString(R.string.msg_network_check);
                _handler.sendEmptyMessage(100);
                _handler.removeMessages(10000);
                ex.printStackTrace();
            } catch (Exception ex) {
                com.bravitra.agplove53.y2014.jinjubus.util.Logger.info(TAG, "Exception");
                // Sends this thread as obj so that message 1000 interrupts it only if it is still
                // the current nearby search.
                _handler.obtainMessage(1000, this).sendToTarget();
                _handler.removeMessages(10000);
                ex.printStackTrace();
            }
        }
    }
}
