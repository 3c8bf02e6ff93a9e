/*
 * Shows a dialog-styled screen for a bus-stop drop-off alarm. onCreate reads the stop's identity
 * and its start, target and current coordinates from the launch extras, then fills the header and
 * distance rows. onResume runs once per value of ALIGHT_TYPE: it either shows a final status,
 * waits for updates, or walks the chain of consent, permission and GPS checks in
 * callGetLocationTask. That chain starts StationAlightLocationService. Updates come back as local
 * broadcasts on the action "LocationBroadcast". Each one refreshes the distances and may start an
 * AddressTask, which reverse-geocodes the current position. The flags receiverUnregistered,
 * firstRun, returnedFromSettings, locationSuccess and intentError carry state between lifecycle
 * callbacks, so their order matters.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.jinjubus.location.GpsHelper;
import com.bravitra.agplove53.y2014.jinjubus.location.StationAlightLocationService;
import com.bravitra.agplove53.y2014.jinjubus.util.AppConstants;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity styled as a dialog. onCreate fixes its width at 360dp and stops it closing on an
 * outside touch. One onClick handles every clickable view and dispatches on the view id.
 */
public class StationAlightDialog extends AppCompatActivity implements View.OnClickListener {
	public static String TAG= "StationAlightDialog";
    /**
     * Request code for the location permission prompt. The first request and the retry from the
     * rationale dialog both use it, and onRequestPermissionsResult only reacts to this code.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 12;

    /**
     * One Toast shared by every message site. Each site sets new text on the existing toast, or
     * creates it if it is null, so repeated messages replace each other instead of queueing.
     */
    public static Toast mToast;

	/**
	 * Private "pref" file. ALIGHT_DISTANCE holds the alarm radius in meters as an int, defaulting
	 * to 1000. GPS_USE must equal "1" for location use to count as agreed.
	 */
	SharedPreferences prefs;
	

	
	//Intent로 넘어온 데이터들.
	String callClass;
	/**
	 * Drives the first pass of onResume. "1", "-1", "-2" and "-3" each show a fixed status. Any
	 * other value, including the "" default when the extra is absent, goes to the permission and
	 * location path.
	 */
	String alightType;
	String region;
	String stationId;
	String stationIdSub;
	String stationQr;
	String stationName;
	String stationArea;
	String stationType;
	String stationTemp;
	/**
	 * Coordinates default to 0. Elsewhere a latitude or longitude of exactly 0 is read as "no fix
	 * yet", not as a real position.
	 */
	double startLat = 0f;
	double startLong = 0f;
	double targetLat = 0f;
	double targetLong = 0f;
	double currentLat = 0f;
	double currentLong = 0f;
	/**
	 * Already-formatted distance strings from the caller. They are shown unchanged when the alarm
	 * has already ended ("-1" or "-2").
	 */
	String allDistance = "";
	String alightDistance = "";
	double speed = 0f;
	//
	
	TextView stationNameView;
	TextView stationQrView;
	TextView stationAreaView;
	TextView stationTypeView;
	TextView distanceView;
	TextView addressView;
	TextView infoView; 
	TextView info11View;
	TextView info22View;
	TextView info33View; 

	RelativeLayout stationRealLayout; 
	RelativeLayout distanceLayout;
	 
	ProgressBar loadingBar;
	 
	Button alarmEndButton;
	Button closeButton;
	
	

	//구글맵 버튼
	Button locationButton;
	
	/**
	 * Set true at the start of each callGetLocationTask run. It is set false when consent is
	 * missing, Play Services is missing, or the user refuses GPS. Later onResume passes read it to
	 * decide whether to keep the loading bar visible.
	 */
	boolean locationSuccess = true;
	/**
	 * Set when the launch extras could not be read. onResume then returns at once, so no receiver,
	 * permission prompt or service is started.
	 */
	boolean intentError = false;
	/**
	 * True only until the first onResume. That pass dispatches on alightType; later passes only
	 * recheck permission and re-register the receiver.
	 */
	private boolean firstRun = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_station_alight); 
		
		// Keeps the dialog open when the user taps outside it. It can only be closed by the
		// buttons or Back.
		setFinishOnTouchOutside(false);

		// Creates the shared toast with empty text up front, so later message sites normally just
		// set new text.
		mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
		 
		prefs = getSharedPreferences("pref", MODE_PRIVATE);


		Logger.info(TAG, "StationAlightDialog onCreate");
		  
		// Converts 360dp to pixels for the device density. The window takes that width and wraps
		// its height.
		int iWidth = CommonUtil.getDpToPixel(this, 360);

		Logger.info(TAG, "iWidth " + iWidth);
		getWindow().setLayout(iWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

		stationNameView = (TextView) findViewById(R.id.tvStationName);
		stationQrView = (TextView) findViewById(R.id.tvStationQr);
		stationAreaView = (TextView) findViewById(R.id.tvStationArea);
		stationTypeView = (TextView) findViewById(R.id.tvStationType);
		
		distanceView = (TextView) findViewById(R.id.tvDistance); 
		distanceView.setOnClickListener(this);        
  
		addressView = (TextView) findViewById(R.id.tvAddress);
		
		infoView = (TextView) findViewById(R.id.tvInfo);
		info11View = (TextView) findViewById(R.id.tvInfo11);
		info22View = (TextView) findViewById(R.id.tvInfo22); 
		info33View = (TextView) findViewById(R.id.tvInfo33);
 
		stationRealLayout = (RelativeLayout) findViewById(R.id.RL1);
		stationRealLayout.setOnClickListener(this); 

		distanceLayout = (RelativeLayout) findViewById(R.id.RL2);
		distanceLayout.setOnClickListener(this); 
		

		locationButton = (Button) findViewById(R.id.btnLocation);

		Drawable drawable3 = AppCompatResources.getDrawable(this, R.drawable.ic_beenhere_white_18dp);
		locationButton.setCompoundDrawablesWithIntrinsicBounds(drawable3, null, null, null);
		locationButton.setOnClickListener(this);

		alarmEndButton = (Button) findViewById(R.id.btnAlarmEnd);
		closeButton = (Button) findViewById(R.id.btnClose);
		
		alarmEndButton.setOnClickListener(this);
		closeButton.setOnClickListener(this); 
		
		
		loadingBar = (ProgressBar) findViewById(R.id.pbLoading); 
        
		Intent parentIntent = getIntent();

		 // getExtras() returns null when the intent has no extras. The resulting
		 // NullPointerException lands in the catch below, which takes the same error path as a
		 // null intent.
		 if(parentIntent != null){
			 try{
				 
				 callClass = parentIntent.getExtras().getString("CALL_CLASS", "");
				 alightType =  parentIntent.getExtras().getString("ALIGHT_TYPE", "");
				 region = parentIntent.getExtras().getString("REGION", "");
				 stationId = parentIntent.getExtras().getString("STATION_ID", "");
				 stationIdSub = parentIntent.getExtras().getString("STATION_ID_SUB", "");
				 stationQr =  parentIntent.getExtras().getString("STATION_QR", "");
				 stationName =  parentIntent.getExtras().getString("STATION_NAME", "");
				 stationArea = parentIntent.getExtras().getString("STATION_AREA", "");
				 stationType = parentIntent.getExtras().getString("STATION_TYPE", "");
				 stationTemp = parentIntent.getExtras().getString("STATION_TEMP", "");
				 startLat = parentIntent.getExtras().getDouble("START_LAT_X", 0f);
				 startLong = parentIntent.getExtras().getDouble("START_LONG_Y", 0f);
				 targetLat = parentIntent.getExtras().getDouble("TARGET_LAT_X", 0f);
				 targetLong = parentIntent.getExtras().getDouble("TARGET_LONG_Y", 0f);
				 currentLat =  parentIntent.getExtras().getDouble("CURRENT_LAT_X", 0f);
				 currentLong =  parentIntent.getExtras().getDouble("CURRENT_LONG_Y", 0f);
				 allDistance = parentIntent.getExtras().getString("ALL_DISTANCE", "");
				 alightDistance = parentIntent.getExtras().getString("ALIGHT_DISTANCE", "");
				 speed = parentIntent.getExtras().getDouble("SPEED", 0f);
				 
				 infoView.setText("★★★ 주의사항 ★★★"+"\n"
						 	+ "하차 알람 기능은 네트워크상태, GPS 수신상태에 따라 영향을 많이 받으니, 절대적으로 참고용으로만 사용하시기 바랍니다."+"\n"
		            		+"또한 차량속도, 교통상황, 도로상태등에 따라 알람거리를 설정하시기 바랍니다.");
				 
		            // The header is "[ " + region name + QR + " ] ". For example, QR "12345" gives
		            // "[ <region>12345 ] ". Empty area or type fields give "" and their labels
		            // simply vanish. Non-empty area and type get a trailing space.
		            String sRegion = CommonUtil.getRegionName(region);
		            String stationQrT = "";
		            String stationAreaT = "";
		            String stationTypeT = "";
		            stationQrT = TextUtils.isEmpty(stationQr) ? "" : stationQrT + stationQr;
		            stationAreaT = TextUtils.isEmpty(stationArea) ? "" : stationAreaT + stationArea + " ";
		            stationTypeT = TextUtils.isEmpty(stationType) ? "" : stationTypeT + CommonUtil.getStationTypeName(stationType) + " ";
		            
		            stationNameView.setText(stationName);
		            stationQrView.setText("[ " + sRegion + stationQrT + " ] ");
		            stationAreaView.setText(stationAreaT);
		            stationTypeView.setText(stationTypeT);
		            
		            // Shows the saved alarm radius, for example the default 1000 as "1000 m".
		            int iAlightDistanceDialogSelectValue =  prefs.getInt("ALIGHT_DISTANCE", 1000);
		            
		    		String sAlightDistanceValue = String.valueOf(iAlightDistanceDialogSelectValue);
		    		
		    		distanceView.setText(sAlightDistanceValue +" m");

		    		// Reuses the launch intent, which carries the same coordinate and SPEED keys
		    		// as the broadcasts, to fill the three info rows.
		    		showDistanceInfo(parentIntent);

	
			 }catch(Exception e){
				 // Error path. setAlarmClose drops the receiver, stops any running service and
				 // cancels the notification. The red message tells the user the alarm has ended,
				 // and intentError stops onResume from doing anything more.
				 FirebaseCrash.log("StationAlightDialog에서 intent null 이 아니지만 getString 시 오류가 발생하는것 같음 = " + e.getStackTrace());
                 intentError = true;
                 setAlarmClose();
                 
                 if(loadingBar!=null && loadingBar.getVisibility()==View.VISIBLE){
                     loadingBar.setVisibility(View.GONE);
                 }
                 
                 addressView.setTextColor(Color.parseColor("#ffff0000"));
                 addressView.setText("오류가 발생하여, 하차 알람을 종료합니다.");

                 info11View.setText("오류가 발생하여, 하차 알람을 종료합니다.");
                 info22View.setText("0 km");
                 info33View.setText(CommonUtil.decimailDoubleSpeed(0f, ".00"));

			 }
			 
			 
		 }else{
			 FirebaseCrash.log("StationAlightDialog에서 intent null 인 경우다.");

             intentError = true;
             setAlarmClose();
             
             if(loadingBar!=null && loadingBar.getVisibility()==View.VISIBLE){
                 loadingBar.setVisibility(View.GONE);
             }
             
             addressView.setTextColor(Color.parseColor("#ffff0000"));
             addressView.setText("오류가 발생하여, 하차 알람을 종료합니다.");

             info11View.setText("오류가 발생하여, 하차 알람을 종료합니다.");
             info22View.setText("0 km");
             info33View.setText(CommonUtil.decimailDoubleSpeed(0f, ".00"));

		 }

		 // Runs on both the success and error paths, before the ads are set up.
		 CommonUtil.checkPackageSetting(StationAlightDialog.this);

        // Must run in onCreate: onResume, onPause and onDestroy all call mAdManager, which is only
        // created here.
        initAds();
        
	}
	
	@Override
	protected void onDestroy() {
		Logger.info(TAG, "StationAlightDialog onDestroy");

		super.onDestroy(); 

		mAdManager.onDestroy(StationAlightDialog.this);


		if(addressTask != null && addressTask.isCancelled()){
			sCurrentAddress = "";
			addressTask.cancel(true);
		}

		// Safe to call even though onPause already did it: the receiverUnregistered flag turns the
		// second call into a log line.
		unregisterLocationReceiver();
	}
	
	@Override
	protected void onPause() {
		Logger.info(TAG, "StationAlightDialog onPause");
		super.onPause();

		mAdManager.onPause(StationAlightDialog.this);
		
		if(addressTask != null && addressTask.isCancelled()){
			sCurrentAddress = "";
			addressTask.cancel(true);
		}
		
		// The receiver is attached only while in the foreground. Broadcasts sent while paused are
		// not delivered to this screen, and onResume re-registers.
		unregisterLocationReceiver();		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Only replaces what getIntent() returns. The station fields and alightType parsed in
		// onCreate are not re-read, and firstRun is already false.
		Logger.info(TAG, TAG + ".java"+" | " + "onNewIntent" + " (line 290) | = ");
        super.onNewIntent(intent);
        
        if(intent!=null){
        	setIntent(intent);
        }
      
    }
	
	@Override
	protected void onResume() {
		Logger.info(TAG, TAG + ".java | onResume (line 299) | = bOneRun =" + firstRun + " / bIntentError = " + intentError);
		super.onResume();

		mAdManager.onResume(StationAlightDialog.this);
		 
			
		// A failed parse leaves the error text from onCreate on screen, and nothing else runs.
		if(intentError){ 
			return;
		}
		
			// firstRun is cleared before the switch, so the type-based dispatch happens once per
			// activity instance.
			if(firstRun){
				Logger.info(TAG, TAG + ".java | onResume (line 295)" + " | = 1번째 수행. sAlightType = " + alightType );

				firstRun = false;
				
				// "1" means an alarm is already running. It shows "searching" and only listens; no
				// service is started here. "-1" (GPS off) and "-2" (stop reached) show the
				// caller's final distances and speed. "-3" shows the permission message. Any other
				// value starts the permission check, which leads to callGetLocationTask.
				switch (alightType) {
                case "1":
                    if(loadingBar!=null){
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                    
                    addressView.setTextColor(Color.BLACK);
                    addressView.setText(getString(R.string.msg_searching));	
                    
                    info11View.setText(getString(R.string.msg_searching));
                    info22View.setText(getString(R.string.msg_searching));
                    info33View.setText(getString(R.string.msg_searching));
                    	
                    registerLocationReceiver();
                    break;
                case "-1":
                    if(loadingBar!=null && loadingBar.getVisibility()==View.VISIBLE){
                        loadingBar.setVisibility(View.GONE);
                    }
                    
                    addressView.setTextColor(Color.parseColor("#ffff0000"));
                    addressView.setText("GPS가 OFF 되었습니다. 하차 알람을 종료합니다.");	
                            
                    info11View.setText(allDistance);
                    info22View.setText(alightDistance);
                    info33View.setText(CommonUtil.decimailDoubleSpeed(speed, ".00"));
                   
                    break;
                case "-2":
                    if(loadingBar!=null && loadingBar.getVisibility()==View.VISIBLE){
                        loadingBar.setVisibility(View.GONE);
                    }
                    
                    addressView.setTextColor(Color.parseColor("#ffff0000"));
                    addressView.setText("하차 알람을 지정한 정류장에 근접하였습니다.");	
                            
                    info11View.setText(allDistance);
                    info22View.setText(alightDistance);
                    info33View.setText(CommonUtil.decimailDoubleSpeed(speed, ".00"));
                   
                    break;
                case "-3":
                    if(loadingBar!=null && loadingBar.getVisibility()==View.VISIBLE){
                        loadingBar.setVisibility(View.GONE);
                    }
                    
                    addressView.setTextColor(Color.parseColor("#ffff0000"));
                    addressView.setText(getString(R.string.msg_gps_permission_allow));	
                            
                    info11View.setText(getString(R.string.msg_gps_permission_allow));
                    info22View.setText(getString(R.string.msg_gps_permission_allow));
                    info33View.setText(getString(R.string.msg_gps_permission_allow));

                    break;
                default:
                    //위치 체크.
                    requestLocationPermission();
                    break;
				}
			}else{
				Logger.info(TAG, TAG + ".java | onResume (line 332)" + " | 2번째부터 수행= sAlightType=" + alightType);
                // On Android 6+, when permission is granted, a return from the settings screen
                // restarts the whole location flow. Otherwise the receiver is re-attached and the
                // bar is hidden again if the last attempt failed. When permission is still missing
                // after returning from settings, checkPermissions decides between the rationale
                // dialog and the settings dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(ActivityCompat.checkSelfPermission(StationAlightDialog.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        Logger.info(TAG, TAG + ".java | onResume (line 341)" + " | 권한 있음.= " + returnedFromSettings);

                        // The bar is shown first and hidden just below when locationSuccess is
                        // false, so a failed attempt does not leave a spinner running.
                        if(loadingBar!=null) loadingBar.setVisibility(View.VISIBLE);

                        if(returnedFromSettings){

                            // Cleared before use so only the first resume after leaving for
                            // settings takes this branch.
                            returnedFromSettings = false;
                            callGetLocationTask();

                        }else{
                            Logger.info(TAG, TAG + ".java | onResume (line 381)" + " | = " + alightType);

                            registerLocationReceiver();

                            if(!locationSuccess){
                                if(loadingBar!=null && loadingBar.getVisibility()==View.VISIBLE){
                                    loadingBar.setVisibility(View.GONE);
                                }
                            }

                        }

                    }else{

                        if(returnedFromSettings){
                            Logger.info(TAG, TAG + ".java | onResume (line 395)" + " | = 설정창을 갔다 온경우 ");

                            returnedFromSettings = false;
                            checkPermissions();

                        }else {
                            Logger.info(TAG, TAG + ".java | onResume (line 352)" + " | = ");
                        }
                    }
                } else {
                    // Below Android 6 the permission is granted at install, so only the bar state
                    // and the receiver need restoring.
                    Logger.info(TAG, TAG + ".java | onResume (line 356)" + " | = ");

                    if(!locationSuccess){

                        if(loadingBar!=null && loadingBar.getVisibility()==View.VISIBLE){
                            loadingBar.setVisibility(View.GONE);
                        }
                    }else{
                        if(loadingBar!=null) loadingBar.setVisibility(View.VISIBLE);
                    }

                    registerLocationReceiver();
                }

			    
			}
			

			

	}
	
	/**
	 * Makes register and unregister idempotent. Repeated onResume and setAlarmClose calls attach
	 * the receiver at most once and detach it at most once.
	 */
	boolean receiverUnregistered = true;
	private void registerLocationReceiver(){
	    if(receiverUnregistered){
            // Only broadcasts with action "LocationBroadcast", sent through LocalBroadcastManager
            // within this process, reach locationReceiver.
            LocalBroadcastManager.getInstance(this).registerReceiver(locationReceiver, new IntentFilter("LocationBroadcast"));
            receiverUnregistered = false;
            Logger.info(TAG, TAG + ".java | " + "setRegisterReceiver" + " (line 382) | = 브로드케스트 등록 했음");  
        }else{
            Logger.info(TAG, TAG + ".java | " + "setRegisterReceiver" + " (line 383) | = 브로드케스트 등록된것이 있어서 등록 불가능 ");  
        }
	}
	
	private void unregisterLocationReceiver(){
	    if(!receiverUnregistered){
            LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
            receiverUnregistered = true;
            Logger.info(TAG, TAG + ".java | " + "removeUnregisterReceiver" + " (line 393) | = 브로드케스트 삭제 했음");  
        }else{
            Logger.info(TAG, TAG + ".java | " + "removeUnregisterReceiver" + " (line 395) | = 브로드케스트 등록된게 없어서 삭제 불가능.");
        }
	}
	
	/**
	 * Hides the bar and unwraps the Intent stored under "extra_Intent". It then dispatches on that
	 * inner intent's ALIGHT_TYPE. "1" shows the loading state again, and the negative codes show
	 * red final statuses. Any other value reverse-geocodes CURRENT_LAT_X/CURRENT_LONG_Y. Every
	 * case then refreshes the distance rows from the same inner intent.
	 */
	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {  
		    @Override 
			public void onReceive(Context context, Intent intentFromService) {
			    if(loadingBar!=null && loadingBar.getVisibility()==View.VISIBLE){
	                loadingBar.setVisibility(View.GONE);
	            }
			    
		        Intent intent = intentFromService.getParcelableExtra("extra_Intent");
		        
		        String sAlightType = intent.getStringExtra("ALIGHT_TYPE");
		        Logger.info(TAG, TAG + ".java | " + "onReceive" + " (line 712) | = " + sAlightType);  
		        
		          
                switch (sAlightType) {
                case "1":
                    if(loadingBar!=null){
                        loadingBar.setVisibility(View.VISIBLE);
                    }
                    
                    addressView.setTextColor(Color.BLACK);
                    addressView.setText(getString(R.string.msg_dataing));    
                    break;
                case "-1":
                    addressView.setTextColor(Color.parseColor("#ffff0000"));
                    addressView.setText("GPS가 OFF 되었습니다. 하차 알람을 종료합니다.");    
                    break;
                case "-2":
                    addressView.setTextColor(Color.parseColor("#ffff0000"));
                    addressView.setText("하차 알람을 지정한 정류장에 근접하였습니다.");    
                    break;
                case "-3":
                    addressView.setTextColor(Color.parseColor("#ffff0000"));
                    addressView.setText(getString(R.string.msg_gps_permission_allow));    
                    break;
                default:
                    // Coordinates default to 0 if absent. They are passed to the address lookup
                    // unchecked, unlike the zero check in callGetLocationTask.
                    double dLatX = intent.getExtras().getDouble("CURRENT_LAT_X", 0f);
                    double dLongY = intent.getExtras().getDouble("CURRENT_LONG_Y", 0f);
                     

                    callGetAddressTask(dLatX, dLongY);
                    break;
                }
                 
                // Also replaces currentLocation, which btnLocation uses to open the map.
                showDistanceInfo(intent);
			}
	};
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the stop's arrival screen with this stop's identifiers. The route fields are sent
		// empty.
		case R.id.RL1: 
			Intent stationRealIntent = new Intent(StationAlightDialog.this, StationReal.class);

			stationRealIntent.putExtra("REGION", region);
			stationRealIntent.putExtra("STATION_ID", stationId);
			stationRealIntent.putExtra("STATION_ID_SUB", stationIdSub);
			stationRealIntent.putExtra("STATION_QR", stationQr);
			stationRealIntent.putExtra("STATION_NAME", stationName);
			stationRealIntent.putExtra("STATION_AREA", stationArea);
			stationRealIntent.putExtra("STATION_TYPE", stationType);
			stationRealIntent.putExtra("STATION_TEMP", stationTemp);
			stationRealIntent.putExtra("ROUTE_TYPE", "");
			stationRealIntent.putExtra("ROUTE_ID", "");
			stationRealIntent.putExtra("ROUTE_ID_SUB", "");
			stationRealIntent.putExtra("ROUTE_NUMBER", "");
			stationRealIntent.putExtra("ROUTE_NUMBER_SUB", "");
			stationRealIntent.putExtra("ROUTE_CLASS", "");
			stationRealIntent.putExtra("ROUTE_DIRECTION", "");

			startActivity(stationRealIntent);

			break;
		// There is no break, so a tap on the distance text falls through to the RL2 case and opens
		// the same radius chooser.
		case R.id.tvDistance:
			Logger.info(TAG, TAG + ".java | " + "onClick" + " (line 528) | = ");
		case R.id.RL2:
			Logger.info(TAG, TAG + ".java | " + "onClick" + " (line 530) | = ");
			AlertDialog.Builder builder2;
            try{
                builder2 = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            }catch(Exception e){
                builder2 = new AlertDialog.Builder(this);
            }

			
			// Turns the saved meters into a radio index through CommonUtil. For example, the
			// default 1000 becomes "1000" and then the index preselected in R.array.radius.
			String sAlightDistanceDialogSelectValue = String.valueOf(prefs.getInt("ALIGHT_DISTANCE", 1000));
		    int iAlightDistanceDialogSelectValue = CommonUtil.getAlightDistanceDialogSelectValue(sAlightDistanceDialogSelectValue);

			
		    builder2.setTitle(getString(R.string.msg_alight)+ " "+getString(R.string.msg_alarm) +" " + getString(R.string.msg_distance))
					.setCancelable(false)
					.setSingleChoiceItems(R.array.radius, iAlightDistanceDialogSelectValue,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									// 'which' argument contains index position
									// of selected item
									SharedPreferences.Editor edit = prefs.edit();
									String sAlightDistanceValue = "1000 m";
									
									try{
										// R.array.radiusValues holds the meter string at the same
										// index as the chosen radius label. It is parsed and
										// saved; if lookup or parsing throws, 1000 is saved
										// instead.
										sAlightDistanceValue = StationAlightDialog.this.getResources().getStringArray(R.array.radiusValues)[which];
										
										edit.putInt("ALIGHT_DISTANCE", Integer.parseInt(sAlightDistanceValue));
										edit.commit(); 
									}catch(Exception e){
										edit.putInt("ALIGHT_DISTANCE", 1000);
										edit.commit();
									}
									
									Logger.info(TAG, "sAlightDistanceValue " +sAlightDistanceValue);
									
									distanceView.setText(sAlightDistanceValue+" m");

									// Choosing an item saves and closes at once, so the dialog
									// needs no OK button, only Cancel.
									dialog.dismiss();
								}
							})
					.setNegativeButton(getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});

	        AlertDialog alert11 = builder2.create();
	        alert11.show();

			break;
		case R.id.btnAlarmEnd:
			// Ends the alarm completely (receiver, service and notification) before closing.
			// btnClose below only detaches the receiver, so the service keeps running.
			setAlarmClose();
			
			finish();
			overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
			
			
			break;
		case R.id.btnClose:
			unregisterLocationReceiver();
			finish();
			overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out); 
			
			break;
		case R.id.btnLocation:
			// Needs a fix with nonzero latitude and longitude in currentLocation, which
			// showDistanceInfo sets. The map gets the target stop as LAT_X/LONG_Y and the current
			// position as START_LAT_X/START_LONG_Y.
			if(currentLocation!=null && currentLocation.getLatitude()!=0f && currentLocation.getLongitude()!=0f){
				Intent googleIntent = new Intent(StationAlightDialog.this, GoogleMapView.class);
				
				googleIntent.putExtra("CALL_TYPE", "ALIGHT"); 
				googleIntent.putExtra("REGION", region);
				googleIntent.putExtra("STATION_ID", stationId);
				googleIntent.putExtra("STATION_ID_SUB", stationIdSub);
				googleIntent.putExtra("STATION_QR", stationQr); //정류장 QR
				googleIntent.putExtra("STATION_NAME", stationName);
				googleIntent.putExtra("STATION_AREA", stationArea);
				googleIntent.putExtra("STATION_TYPE", stationType);
				googleIntent.putExtra("STATION_TEMP", stationTemp);
				googleIntent.putExtra("LAT_X", targetLat); //위도
				googleIntent.putExtra("LONG_Y", targetLong);//경도
				googleIntent.putExtra("START_LAT_X", currentLocation.getLatitude()); //위도
				googleIntent.putExtra("START_LONG_Y", currentLocation.getLongitude());//경도

				startActivity(googleIntent);

			}else{
				String sMsg = getString(R.string.msg_location_no_info);
				if(mToast==null){
					mToast = Toast.makeText(this, sMsg, Toast.LENGTH_SHORT);
				}else{
					mToast.setText(sMsg); 
				}
				mToast.show();

				return;
			}
 
			break; 
		default:
			break;	
		}
	}

	/**
	 * Unregisters first so no broadcast arrives while stopping. The service is stopped only if it
	 * is found running. The notification is then cancelled by id, and NotificationManager.cancel
	 * does nothing if that id is not showing.
	 */
	public void setAlarmClose(){
		Logger.info(TAG, "알림을 종료하였음");
		unregisterLocationReceiver();

		if(CommonUtil.isMyServiceRunning(StationAlightDialog.this, StationAlightLocationService.class)){
			Logger.info(TAG, TAG + ".java | " + "setAlarmClose" + " (line 551) | = 서비스 수행중");
			stopService(new Intent(StationAlightDialog.this, StationAlightLocationService.class));
		}else{
			Logger.info(TAG, TAG + ".java | " + "setAlarmClose" + " (line 557) | = 서비스 없음.");
		}

		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		notificationManager.cancel(999991234);

        Logger.info(TAG, TAG + ".java | " + "setAlarmClose" + " (line 518) | = ");
	}

	/**
	 * Null until the first showDistanceInfo call, so btnLocation checks for null.
	 */
	Location currentLocation;
	/**
	 * Runs a chain of gates: GPS_USE consent, then Google Play Services, then location services
	 * being on. The first failing gate shows a red message, or asks to enable GPS, and returns.
	 * After that, a caller of type ACTIVITY with a running service stops the old alarm. For a
	 * SERVICE caller with a running service, it only geocodes the known position; every other case
	 * starts a new service with the stop and the start and target coordinates.
	 */
	public void callGetLocationTask(){
		locationSuccess = true;
		String sMsg = "";
			
			//GPS 사용 동의 여부 확인
    		if( !"1".equals(prefs.getString("GPS_USE", "-1")) ){
    			sMsg = getString(R.string.msg_location_no_agree);
    			
    			if(mToast==null){
					mToast = Toast.makeText(this, sMsg, Toast.LENGTH_SHORT);
				}else{
					mToast.setText(sMsg);  
				}
				mToast.show(); 

	 
				addressView.setTextColor(Color.parseColor("#ffff0000"));
				addressView.setText(sMsg);

				info11View.setText("");
				info22View.setText("");
				info33View.setText("");

				locationSuccess = false;
    			
    			return;
    		}
		
			//구글서비스 체크
			if( ! CommonUtil.isGooglePlayServicesAvailable(this) ){
				sMsg = getString(R.string.msg_not_google_play_services);
	
				if(mToast==null){
					mToast = Toast.makeText(this, sMsg, Toast.LENGTH_SHORT);
				}else{
					mToast.setText(sMsg);
				}
				mToast.show(); 

				addressView.setTextColor(Color.parseColor("#ffff0000"));
				addressView.setText(sMsg);

				info11View.setText("");
				info22View.setText("");
				info33View.setText("");

				locationSuccess = false;

				return;
			}else{

				if (!CommonUtil.checkLocationServicesStatus(this)) {
					Logger.info(TAG, "LocationActivity.java | " + "startLocationUpdates" + " (line 349) | = ");
					// Returns without starting anything. The flow continues from onActivityResult
					// when a REQUEST_GPS_ON_OFF result arrives.
					askUserToOpenGPS();
					return;
				} else {
					Logger.info(TAG, "LocationActivity.java | " + "startLocationUpdates" +  " (line 353) | = ");
					
				}
			}
			
			 if("ACTIVITY".equals(callClass) && CommonUtil.isMyServiceRunning(StationAlightDialog.this, StationAlightLocationService.class)){

                 Logger.info(TAG, TAG + ".java | " + "callGetLocationTask" + " (line 504) | aaaa = 화면에서 들어오고 기존것이 있으면 기존것을 정지시킨다.");
                 
                 // setAlarmClose unregisters the receiver, which is why registerLocationReceiver
                 // must follow it.
                 setAlarmClose();
             }else{
                 Logger.info(TAG, TAG + ".java | " + "callGetLocationTask" + " (line 508) | bbbb = 서비스인 경우, 또는 화면이며 서비스도 없는 경우 처리한다.");
             }
            
			 registerLocationReceiver();
			 
			 // After the ACTIVITY case the first test here is already false. So only a SERVICE
			 // caller with a live service skips starting a new one.
			 if("SERVICE".equals(callClass) && CommonUtil.isMyServiceRunning(StationAlightDialog.this, StationAlightLocationService.class)){
			        				 
                 Logger.info(TAG, TAG + ".java | " + "callGetLocationTask" + " (line 511) | cccc = 노티바에서 들어오니 리턴시킨다.");
                 
                 // A zero latitude or longitude means there is no fix yet, so no lookup is
                 // started.
                 if(currentLat != 0f && currentLong != 0f){
					 callGetAddressTask(currentLat, currentLong);
				 }
                 
             }else{
                 Logger.info(TAG, TAG + ".java | " + "callGetLocationTask" + " (line 518) | dddd = 그냥 진행시킨다.");
                 
                 // The bar stays visible until the first broadcast hides it in locationReceiver.
                 if(loadingBar!=null)loadingBar.setVisibility(View.VISIBLE);
                 //정류장에서 들어온 경우는 알람을 위해 정류장 정보를 넘겨주어야함.
                 //정류장 정보를 남길 서비스 intent start.
                 Intent intent = new Intent(this, StationAlightLocationService.class);
    
                 intent.putExtra("REGION", region);
                 intent.putExtra("STATION_ID", stationId);
                 intent.putExtra("STATION_ID_SUB", stationIdSub);
                 intent.putExtra("STATION_QR", stationQr);
                 intent.putExtra("STATION_NAME", stationName);
                 intent.putExtra("STATION_AREA", stationArea);
                 intent.putExtra("STATION_TYPE", stationType);
                 intent.putExtra("STATION_TEMP", stationTemp);
                 intent.putExtra("START_LAT_X", startLat);
                 intent.putExtra("START_LONG_Y", startLong);
                 intent.putExtra("TARGET_LAT_X", targetLat);
                 intent.putExtra("TARGET_LONG_Y", targetLong);
        
                 // On Android 8+ a service started from the app must be started with
                 // startForegroundService, and must call startForeground soon after or the system
                 // stops it.
                 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             		startForegroundService(intent);
             	} else {
             		startService(intent);
             	}
                 
             }

		
	}
	
	
    /**
     * Builds three Locations from the extras, and distanceTo returns meters between them. The
     * total is start to target, and the remaining distance is target to current. The rows show
     * values only when the start latitude and longitude are both nonzero. For example, a start of
     * 0,0 shows "searching" in all three rows, yet currentLocation is still replaced. Any
     * exception, such as null extras, shows the unknown-error text.
     */
    private void showDistanceInfo(Intent intent){
    	Logger.info(TAG, TAG + ".java | " + "showLayoutText" + " (line 748) | = ");
    	try{
    		Location prev = new Location("startLocation");
	         prev.setLatitude(intent.getExtras().getDouble("START_LAT_X", 0f));
	         prev.setLongitude(intent.getExtras().getDouble("START_LONG_Y", 0f));
	         
	         Location next = new Location("targetLocation");
	         next.setLatitude(intent.getExtras().getDouble("TARGET_LAT_X", 0f));
	         next.setLongitude(intent.getExtras().getDouble("TARGET_LONG_Y", 0f));
	         
	         currentLocation = new Location("currentLocation");
	         currentLocation.setLatitude(intent.getExtras().getDouble("CURRENT_LAT_X", 0f));
	         currentLocation.setLongitude(intent.getExtras().getDouble("CURRENT_LONG_Y", 0f));

			 double dAllDistance = prev.distanceTo(next);
			 double dCurrentDistance = prev.distanceTo(currentLocation);
			 double dAlightDistance = next.distanceTo(currentLocation);

			 String sAllDistance= CommonUtil.decimailDistance(dAllDistance, ".00");
			 CommonUtil.decimailDistance(dCurrentDistance, ".00");
			 String sAlightDistance= CommonUtil.decimailDistance(dAlightDistance, ".00");
		     
		     String sSpeed = CommonUtil.decimailDoubleSpeed(intent.getExtras().getDouble("SPEED", 0f), ".00");		     
		     
		     if( intent.getExtras().getDouble("START_LAT_X", 0f)!=0f && intent.getExtras().getDouble("START_LONG_Y", 0f)!=0f){
			        info11View.setText(sAllDistance);
			        info22View.setText(sAlightDistance);
			        info33View.setText(sSpeed);
		     }else{
		    	 info11View.setText(getString(R.string.msg_searching));
			     info22View.setText(getString(R.string.msg_searching));
			     info33View.setText(getString(R.string.msg_searching));
		     }
		        
    	}catch(Exception e){
    		e.printStackTrace();
    		info11View.setText(getString(R.string.msg_unknown_error));
		    info22View.setText("");
		    info33View.setText("");
    	}

    }

	/**
	 * Copies the arguments into finals for the anonymous task. After 100 ms a new Timer thread
	 * replaces addressTask with a fresh AddressTask, given latitude then longitude as two Double
	 * varargs.
	 */
	public void callGetAddressTask(double latX, double longY){
		final double dLat = latX;
		final double dLong = longY;

		new Timer().schedule(new TimerTask() {
					@Override
					public void run() {
						if(addressTask != null && addressTask.isCancelled()){
							sCurrentAddress = "";
							addressTask.cancel(true);
						}

						addressTask = new AddressTask();
						addressTask.execute(dLat, dLong);
					}
			}, 100L);
	}
	
	
	/**
	 * The latest lookup, kept so the lifecycle callbacks can reach it.
	 */
	AddressTask addressTask;
	/**
	 * Cleared when a lookup starts, and read only in onCancelled to decide whether to show the
	 * failure text.
	 */
	String sCurrentAddress = "";
	/**
	 * doInBackground runs the Geocoder off the main thread. onProgressUpdate and onPostExecute run
	 * on the main thread, which is why the view updates are routed through them.
	 */
	public class AddressTask extends AsyncTask<Double, String, String> {
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			sCurrentAddress = "";
		}
		
		@Override
		protected String doInBackground(Double... cordinates) {
			return getAddress(cordinates);
		}
	
		@Override
		protected void onPostExecute(String result) {
			showAddress(result);
		}
	
		@Override
		protected void onProgressUpdate(String... progress) {
			showProgress(progress);
		}
		
	
		
		/**
		 * Requests at most one result and joins its address lines, each followed by a space. For
		 * example, lines "A" and "B" give "A B ". A null list publishes the failure text and
		 * returns "", as does an empty list. An IOException returns the failure text, which is
		 * then shown inside the brackets.
		 */
		protected String getAddress(Double... cordinates){
			Logger.info(TAG, "doInBackground");
			String juso_temp = "";
			
			try {
	            Geocoder geocoder = new Geocoder(StationAlightDialog.this, Locale.getDefault());
	            
	            List<Address> addressList = null;
	            
	            // cordinates[0] is the latitude and cordinates[1] the longitude, matching the
	            // order in callGetAddressTask.
	            double latX = cordinates[0];
	            double longY = cordinates[1];
	            StringBuffer bf = new StringBuffer();
	            
	            addressList = geocoder.getFromLocation(latX, longY, 1);
	            
	            if(addressList == null){
	            	publishProgress(new String[]{getString(R.string.msg_address_loading_fail)});
	            	
	            }else{
		            for(Address address : addressList){

		                // getMaxAddressLineIndex is inclusive, hence <=. It is -1 when there are
		                // no lines, and then the loop is skipped.
		                for(int i=0; i<=address.getMaxAddressLineIndex(); i++) {
		                    bf.append(address.getAddressLine(i)).append(" ");
		                }

		            }
	                
	               
	                juso_temp = String.valueOf(bf);

	            }
	        }  catch (IOException e) {
	        	e.printStackTrace(); 
	        	juso_temp = getString(R.string.msg_address_loading_fail);
	        }
			
			Logger.info(TAG, "juso_temp " + juso_temp);
			
			return juso_temp;
		}
		
		
		protected void showProgress(String... progress){
			super.onProgressUpdate(progress);
			Logger.info(TAG, "onProgressUpdate");
			
			 // Only the first published string is shown.
			 addressView.setText(progress[0]);

		}
	
	
		protected void showAddress(String address){
			super.onPostExecute(address);
			Logger.info(TAG, "onPostExecute " + address + ":");

			addressView.setTextColor(Color.BLACK);
			// Wraps the raw result. "A B " becomes the location prefix + " [ A B  ] " + the "near"
			// suffix, and an empty result shows empty brackets.
			addressView.setText(getString(R.string.msg_alight_curront_location) + " [ "+ address +" ] "+ getString(R.string.msg_near));
	
		}

		@Override
		protected void onCancelled() { 
			super.onCancelled();
			Logger.info(TAG, "onCancelled");

			// Shows the failure text only when no address has been recorded.
			if(TextUtils.isEmpty(sCurrentAddress)){
				addressView.setText(R.string.msg_address_loading_fail);
			}

		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity. The transition below matches the one used by the two close
		// buttons.
		super.onBackPressed();
		
		Logger.info(TAG, "StationAlightDialog onBackPressed");
		
		overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
	}

	private AdlibManager mAdManager;
	/**
	 * Creates the ad manager with the app key, attaches it to R.id.ads, and installs a logging
	 * handler. The platform bindings are static, so CommonUtil.B_AD_CHECK is cleared after the
	 * first binding. Later screens in the same process then skip the binding.
	 */
	protected void initAds() {

        mAdManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));

        mAdManager.onCreate(this);

        setAdsContainer(R.id.ads);


		if(CommonUtil.B_AD_CHECK){
			Logger.info(TAG, CommonUtil.B_MARKET_CHECK + " : adadad " + "CommonUtil.B_AD_CHECK true : " + CommonUtil.B_AD_CHECK);

			AdlibConfig.getInstance().bindPlatform(
					"ADAM",
					"com.bravitra.agplove53.y2014.jinjubus.ads.SubAdlibAdViewAdam"
			);

			AdlibConfig.getInstance().bindPlatform(
					"ADMOB",
					"com.bravitra.agplove53.y2014.jinjubus.ads.SubAdlibAdViewAdmob"
			);

			CommonUtil.B_AD_CHECK = false;
		}else{
			Logger.info(TAG, CommonUtil.B_MARKET_CHECK + " : adadad " + "CommonUtil.B_AD_CHECK false : " + CommonUtil.B_AD_CHECK);
		}

        mAdManager.setAdsHandler(new AddressHandler(this));
	}

    /**
     * Receives ad result messages from AdlibManager. Messages with what 1 (received) and -1
     * (failed) are logged, and other codes are ignored. The activity is held only through a
     * WeakReference, so a queued message does not keep the activity alive.
     */
    static class AddressHandler extends Handler {

        private final WeakReference<StationAlightDialog> mActivity;

        AddressHandler(StationAlightDialog activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            try {

                switch (msg.what) {
                case 1:
                    Logger.info(TAG, TAG + ".java adadad " + "onReceivedAd:" + (String)msg.obj);
                    break;
                case -1:
                    Logger.info(TAG, TAG + ".java adadad " + "onFailedAd:" + (String)msg.obj);
                    break;
                }
            } catch(Exception e) {

            }
        }

    }


	public void setAdsContainer(int adsContainerId) {
        mAdManager.setAdsContainer(adsContainerId);
    }

	
	/**
	 * On Android 6+ without the permission, it shows the system prompt, and the result arrives in
	 * onRequestPermissionsResult. In every other case it goes straight to callGetLocationTask.
	 */
	public void requestLocationPermission() {
 
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ( ActivityCompat.checkSelfPermission(StationAlightDialog.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                ActivityCompat.requestPermissions(StationAlightDialog.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                
            }else{
            	
            	callGetLocationTask(); 
            }
        }else{
        	
        	callGetLocationTask(); 
        }
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.info(TAG, TAG + ".java" + "_onRequestPermissionsResult(280)" + " requestCode: " + requestCode + " : grantResults.length : " + grantResults.length);
        if(requestCode == REQUEST_LOCATION_PERMISSION){
        	// grantResults can be empty when the request is interrupted, which counts as a denial
        	// here.
        	if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        		Logger.info(TAG, TAG + ".java | " +"onRequestPermissionsResult" + " (line 1037) | = ");  
        		
        		callGetLocationTask();
        		
        	} else {
        		Logger.info(TAG, TAG + ".java | " +"onRequestPermissionsResult" + " (line 1041) | = ");

                addressView.setText(R.string.msg_gps_permission_allow);
                info11View.setText(R.string.msg_gps_permission_allow);
                info22View.setText(R.string.msg_gps_permission_allow);
                info33View.setText(R.string.msg_gps_permission_allow);
                
                if (mToast == null) {
                    mToast = Toast.makeText(this, R.string.msg_gps_permission_allow, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(R.string.msg_gps_permission_allow);
                }
                mToast.show();
                
                // After a denial this picks the next step: a rationale dialog that asks again, or
                // a dialog that sends the user to app settings.
                checkPermissions();
        	}
        }
        
           
    }
	
	/**
	 * shouldShowRequestPermissionRationale is true after a plain denial, which leads to the
	 * rationale dialog and a new request. It is false when "don't ask again" was chosen or the
	 * permission was never requested, which leads to the settings dialog. If the permission is
	 * granted, it proceeds to callGetLocationTask.
	 */
	@TargetApi(Build.VERSION_CODES.M)
    private void checkPermissions() {
        Logger.info(TAG, "LocationActivity.java | " +"checkPermissions" + " (line 408) | = ");

        boolean isRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

        int permissionLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if(permissionLocation == PackageManager.PERMISSION_DENIED && isRequestPermission) {
            showPermissionDialog(getString(R.string.msg_gps_permission_allow));
        } else if(permissionLocation == PackageManager.PERMISSION_DENIED && !isRequestPermission) {
            showPermissionSettingDialog(getString(R.string.msg_dont_ask_again));
        } else if(permissionLocation == PackageManager.PERMISSION_GRANTED) {
            callGetLocationTask();
        }
    }

	@TargetApi(Build.VERSION_CODES.M)
    private void showPermissionDialog(String message) {
        Logger.info(TAG, "LocationActivity.java | " +"showDialogForPermission" + " (line 450) | = ");

        // Showing a dialog on a finishing activity can fail with a window token error, so it
        // returns first.
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder;
        // Uses the AppCompat-styled builder and falls back to the default theme if creating it
        // throws.
        try{
            builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        }catch(Exception e){
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(R.string.msg_access_permission);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Requests with the same code, so the answer comes back through
                // onRequestPermissionsResult again.
                ActivityCompat.requestPermissions(StationAlightDialog.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String sMsg = getString(R.string.msg_gps_permission_allow);
                	if(mToast==null){
                    	mToast = Toast.makeText(StationAlightDialog.this, sMsg, Toast.LENGTH_SHORT);
    				}else{
    					mToast.setText(sMsg);
    				}
                mToast.show();
                
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Set just before opening app settings. The next onResume consumes it to either restart the
     * location flow or recheck permission.
     */
    private boolean returnedFromSettings = false;
    private void showPermissionSettingDialog(String message) {
        Logger.info(TAG, "LocationActivity.java | " +"showDialogForPermissionSetting" + " (line 470) | = ");
        if (isFinishing()) {
            return;
        }

        AlertDialog.Builder builder;
        try{
            builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        }catch(Exception e){
            builder = new AlertDialog.Builder(this);
        }

        builder.setTitle(getString(R.string.msg_access_permission));
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton( R.string.msg_move, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                returnedFromSettings = true;
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
                i.addCategory(Intent.CATEGORY_DEFAULT);
                // FLAG_ACTIVITY_NEW_TASK opens the settings screen in its own task. Coming back
                // resumes this activity and triggers the returnedFromSettings branch.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            	String sMsg = getString(R.string.msg_gps_permission_allow);
            	if(mToast==null){
                	mToast = Toast.makeText(StationAlightDialog.this, sMsg, Toast.LENGTH_SHORT);
				}else{
					mToast.setText(sMsg);
				}
                mToast.show();
                dialog.cancel();
            }
        });
        builder.create().show();
    }
    
    GpsHelper gpsHelper;
    
    /**
     * Constructing GpsHelper is the whole action. The instance is kept so onActivityResult can
     * stop its location updates.
     */
    private void askUserToOpenGPS() {
    	Logger.info(TAG, TAG + ".java | " + "askUserToOpenGPS" + " (line 1182) | = ");
    	
        gpsHelper = new GpsHelper(this);
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Logger.info(TAG, TAG + ".java | " + "onActivityResult" + " (line 725) | =" + "requestCode = " + requestCode);
		
		// A RESULT_OK from the GPS prompt reruns the full check chain. Any other result marks the
		// attempt as failed and shows a red message.
		if(requestCode == AppConstants.REQUEST_GPS_ON_OFF){ 
			if (resultCode == RESULT_OK) {
				Logger.info(TAG, TAG + ".java | " + "onActivityResult" + " (line 1178) | = gps on ");
				
		        callGetLocationTask();
		         
		    } else {
		    	Logger.info(TAG, TAG + ".java | " + "onActivityResult" + " (line 1092) | = gps off ");
		    	
		    	locationSuccess = false;
		        
		        if(loadingBar!=null && loadingBar.getVisibility()==View.VISIBLE) loadingBar.setVisibility(View.GONE);
			        
		    	String sMsg = getString(R.string.msg_location_services);
		    	
                	if(mToast==null){
                    	mToast = Toast.makeText(this, sMsg, Toast.LENGTH_SHORT);
    				}else{
    					mToast.setText(sMsg);
    				}
		    	mToast.show(); 
 
				addressView.setTextColor(Color.parseColor("#ffff0000"));
				addressView.setText(sMsg);

				info11View.setText("");
				info22View.setText("");
				info33View.setText("");
		        
		    }  
		}
			
		// Runs for every request code, so any GpsHelper created by askUserToOpenGPS is stopped and
		// dropped once a result comes back.
		if(gpsHelper!=null){
			Logger.info(TAG, TAG + ".java | " + "onActivityResult" + " (line 1209) | = ");
		
			gpsHelper.stopLocationUpdates();
			gpsHelper = null;	
		}else{
			Logger.info(TAG, TAG + ".java | " + "onActivityResult" + " (line 1212) | = ");
		} 
		 
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items, so the options menu stays empty.
		return true;
	}

	
}
