/*
 * Drives a home-screen app widget that shows one bus station's arrival list through a RemoteViews
 * collection filled by WidgetStationStackViewService. Every broadcast passes through onReceive,
 * which copies the widget id into the widgetId field and lazily creates the manager, views and
 * "widget_pref" preferences. It then re-applies the title, colours, list adapter and three click
 * PendingIntents before branching on the action. List-item taps open RouteRealMain, title taps
 * open StationReal, and the reload button asks the list to refetch. The helper methods and
 * onDeleted read the widgetId and preferences fields that onReceive has just set, so onReceive
 * must run before them.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import com.bravitra.agplove53.y2014.jinjubus.parser.WidgetStationStackViewService;

/**
 * 정류소 위젯 클래스
 * 
 * 정류소별 도착정보 제공한다.
 * 
 * @category AppWidgetProvider
 * @package com.bravitra.agplove53.y2014.jinjubus
 * 
 */

public class WidgetStationStackView extends AppWidgetProvider {
	// 클래스 식별자
	public static final String TAG = "WidgetStationStackView";

	// 위젯 업데이트를 위한 클래스 AppWidgetManager
	AppWidgetManager appWidgetManager;
	// 정류소 도착 정보
	RemoteViews remoteViews;
	// 위젯설정정보 보관
	SharedPreferences preferences;

	// Toast 메시지 출력을 위한 객체 선언
	public static Toast mToast;
	// 위젯 삭제를 위한 위젯 ID
	int widgetId = 0;

	/**
	 * Set in onReceive before any branch runs; both start-activity helpers build and launch their
	 * intents with this context rather than with a parameter.
	 */
	public Context mContext;

	/**
	 * Only logs and defers to the base class; the per-widget setup is done in onReceive and
	 * onUpdate.
	 */
	@Override
	public void onEnabled(Context context) {
		Logger.i(TAG,
				"======================= WidgetStationStackView onEnabled() =======================");
		super.onEnabled(context);
	}

	/**
	 * Only logs; settings for individual widgets are removed in onDeleted, not here.
	 */
	@Override
	public void onDisabled(Context context) {
		Logger.i(TAG,
				"======================= WidgetStationStackView onDisabled() =======================");
		super.onDisabled(context);
	}

	/**
	 * 위젯 설정 삭제 위젯 설정 1개 삭제시 설정 DATA 삭제
	 */
	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// Reached through super.onReceive at the end of onReceive, so preferences and widgetId
		// have already been set there from the delete broadcast's EXTRA_APPWIDGET_ID.
		super.onDeleted(context, appWidgetIds);

		Logger.i(TAG,
				"======================= WidgetStationStackView onDeleted() ======================= "
						+ widgetId);

		// Removes the 24 settings keys, each suffixed with the id in widgetId, that the station
		// and route screens are configured through.
		SharedPreferences.Editor editor = preferences.edit();

		// 주어진 위젯 ID 설정을 삭제하라.
		editor.remove("WIDGET_CALL_TYPE_" + widgetId);
		editor.remove("WIDGET_REGION_" + widgetId);
		editor.remove("WIDGET_STATION_ID_" + widgetId);
		editor.remove("WIDGET_STATION_ID_SUB_" + widgetId);
		editor.remove("WIDGET_STATION_QR_" + widgetId);
		editor.remove("WIDGET_STATION_NAME_" + widgetId);
		editor.remove("WIDGET_STATION_AREA_" + widgetId);
		editor.remove("WIDGET_STATION_TYPE_" + widgetId);
		editor.remove("WIDGET_STATION_TEMP_" + widgetId);
		editor.remove("WIDGET_STATION_ORD_" + widgetId);
		editor.remove("WIDGET_ROUTE_TYPE_" + widgetId);
		editor.remove("WIDGET_ROUTE_ID_" + widgetId);
		editor.remove("WIDGET_ROUTE_ID_SUB_" + widgetId);
		editor.remove("WIDGET_ROUTE_NUMBER_" + widgetId);
		editor.remove("WIDGET_ROUTE_NUMBER_SUB_" + widgetId);
		editor.remove("WIDGET_ROUTE_CLASS_" + widgetId);
		editor.remove("WIDGET_ROUTE_DIRECTION_" + widgetId);
		editor.remove("WIDGET_ROUTE_AREA_" + widgetId);
		editor.remove("WIDGET_ROUTE_TEMP_" + widgetId);
		editor.remove("WIDGET_VEHICLE_ID_" + widgetId);
		editor.remove("WIDGET_VEHICLE_NUMBER_" + widgetId);
		editor.remove("WIDGET_ROUTE_INFO_" + widgetId);
		editor.remove("WIDGET_TITLE_COLOR_" + widgetId);
		editor.remove("WIDGET_CONTENT_COLOR_" + widgetId);

		// commit writes synchronously, so the keys are gone before this broadcast finishes.
		editor.commit();
	}

	/**
	 * 변경된 정보를 토대로 위젯 정보 업데이트 시켜줌
	 */
	@Override
	public void onReceive(Context mContext, Intent intent) {
		// 수신된 Action 정보를 저장함
		final String action = intent.getAction();

		// 주어진 위젯 ID를 확인하고 얻어온다.
		final Bundle extras = intent.getExtras();
		// Missing extras leave widgetId at the value from the previous broadcast to this instance;
		// a bundle without the key yields INVALID_APPWIDGET_ID.
		if (extras != null) {
			// Single-id extra only: update broadcasts carry an id array instead, which onUpdate
			// handles per id.
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		Logger.i(TAG, "===== WidgetStationStackView onReceive() widgetId = "
				+ widgetId + " : action = " + action);

		// Toast 객체를 뷰메시지 출력을 위해 생성함.
		this.mContext = mContext;
		// Replaced on every broadcast so it is bound to the current context.
		mToast = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

		// AppWidgetManager 생성
		if (appWidgetManager == null) {
			// The manager, views and preferences are created once and then reused by later calls
			// on the same instance.
			appWidgetManager = AppWidgetManager.getInstance(mContext);
		}

		// 원격 뷰 생성
		if (remoteViews == null) {
			remoteViews = new RemoteViews(mContext.getPackageName(),
					R.layout.activity_widget_station_stackview);
		}

		// 보관 설정값 인스턴스 생성
		if (preferences == null) {
			// Private "widget_pref" store; every setting name is a prefix plus the widget id, e.g.
			// "WIDGET_REGION_" + 7 for widget 7.
			preferences = mContext.getSharedPreferences("widget_pref",
					Context.MODE_PRIVATE);
		}

		// 호출 SharedPreferences 설정값 읽기
		String region = preferences.getString("WIDGET_REGION_" + widgetId, "");
		String stationQr = preferences.getString("WIDGET_STATION_QR_"
				+ widgetId, "");
		String stationName = preferences.getString("WIDGET_STATION_NAME_"
				+ widgetId, "");
		String titleColor = preferences.getString("WIDGET_TITLE_COLOR_"
				+ widgetId, "");
		String contentColor = preferences.getString("WIDGET_CONTENT_COLOR_"
				+ widgetId, "");

		// Missing or malformed colour strings make Color.parseColor throw, so each value falls
		// back separately.
		int iTitleColor = 0;
		int iContentColor = 0;
		try {
			iTitleColor = Color.parseColor(titleColor);
		} catch (Exception e) {
			// The fallback "#00ffffff" has alpha 00, so the header background becomes fully
			// transparent instead of failing.
			iTitleColor = Color.parseColor("#00ffffff");
		}
		try {
			iContentColor = Color.parseColor(contentColor);
		} catch (Exception e) {
			iContentColor = Color.parseColor("#00ffffff");
		}

		// Reload button and title share the title colour so the header reads as a single strip.
		remoteViews.setInt(R.id.ibReRoad, "setBackgroundColor", iTitleColor);
		remoteViews
				.setInt(R.id.tvStationTitle, "setBackgroundColor", iTitleColor);

		String regionName = CommonUtil.getRegionName(region);
		// Turns a null QR value into "" so the title never shows the word null.
		if (TextUtils.isEmpty(stationQr)) {
			stationQr = "";
		}
		// Example: name "A", region name "R", QR "12" gives "A[R12]"; with no QR it gives "A[R]".
		remoteViews.setTextViewText(R.id.tvStationTitle, stationName + "["
				+ regionName + stationQr + "]");

		/* 원격 어댑터 생성 시키고 뷰에 리스트 데이터를 보여줌 */
		final Intent serviceIntent = new Intent(mContext,
				WidgetStationStackViewService.class);
		// The id extra lets the service know which widget's settings to load for the list rows.
		serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// Encoding the whole intent, extras included, as its data URI makes intents for different
		// widgets unequal under Intent.filterEquals, so each widget gets its own adapter binding.
		serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
		// The list rows are produced by the service's factory, not by this class.
		remoteViews.setRemoteAdapter(R.id.list, serviceIntent);

		// Set the empty view to be displayed if the collection is empty.
		// It must be a sibling view of the collection view.
		remoteViews.setEmptyView(R.id.list, R.id.empty_view);

		// Here we setup the intent that will be targeted to the
		// BroadcastReceiver.
		final Intent resoueceIntent = new Intent(mContext,
				WidgetStationStackView.class);
		// Set the action for the intent.
		// When the user touches a list item, it will have the effect of
		// broadcasting ACTION_LIST4.
		resoueceIntent
				.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_LIST4");
		// The template carries only the widget id, so the route extras read in
		// callRouteRealMainActivity must come from the fill-in intent attached to the tapped row.
		resoueceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		resoueceIntent.setData(Uri.parse(resoueceIntent.toUri(Intent.URI_INTENT_SCHEME)));
		// The request code and data URI keep this PendingIntent apart from other widgets';
		// FLAG_UPDATE_CURRENT replaces the extras of an existing match.
		final PendingIntent resourcePendingIntent = PendingIntent
				.getBroadcast(mContext, widgetId, resoueceIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setPendingIntentTemplate(R.id.list, resourcePendingIntent);

		// 새고침 (버튼) Click
		final Intent reloadIntent = new Intent(mContext,
				WidgetStationStackView.class);
		// The reload button broadcasts back to this provider; the ACTION_RELOAD4 branch below
		// handles it.
		reloadIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD4");
		reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		reloadIntent.setData(Uri.parse(reloadIntent.toUri(Intent.URI_INTENT_SCHEME)));
		final PendingIntent reloadPendingIntent = PendingIntent.getBroadcast(
				mContext, widgetId, reloadIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		// The three PendingIntents share request code widgetId but differ in action, so they stay
		// distinct.
		remoteViews.setOnClickPendingIntent(R.id.ibReRoad, reloadPendingIntent);

		// 헤더 (TITLE) Click
		final Intent tvRouteTitleIntent = new Intent(mContext,
				WidgetStationStackView.class);
		// A tap on the title broadcasts ACTION_START4, which opens the station screen through
		// callStartActivity.
		tvRouteTitleIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START4");
		tvRouteTitleIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
				widgetId);
		tvRouteTitleIntent.setData(Uri.parse(tvRouteTitleIntent
				.toUri(Intent.URI_INTENT_SCHEME)));
		final PendingIntent tvRouteTitlePendingIntent = PendingIntent
				.getBroadcast(mContext, widgetId, tvRouteTitleIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		remoteViews.setOnClickPendingIntent(R.id.tvStationTitle,
				tvRouteTitlePendingIntent);

		// These setup actions only log here; their real work happens in the base-class dispatch at
		// the end.
		if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {
			Logger.i(TAG,
					"======================= WidgetStationStackView onReceive() ACTION_APPWIDGET_UPDATE====="
							+ widgetId);

		} else if (AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED
				.equals(action)) {
			Logger.i(TAG,
					"======================= WidgetStationStackView onReceive() ACTION_APPWIDGET_OPTIONS_CHANGED====="
							+ widgetId);

		} else if ("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_LIST4"
				.equals(action)) {
			Logger.i(TAG, "getAction()==ACTION_LIST4");
			// 리스트 항목 클릭 시 노선 실시간 메인으로 띄움
			callRouteRealMainActivity(intent);

		} else if ("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD4"
				.equals(action)) {
			// notifyAppWidgetViewDataChanged makes the service's factory reload its data for this
			// widget's list.
			Logger.i(TAG,
					"======================= WidgetStationStackView onReceive() getAction()==ACTION_RELOAD4== "
							+ widgetId);
			// Notify any attached widget views that the data has changed.

			appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,
					R.id.list);

			// Shows the progress bar and a loading message in the empty view; both take effect
			// through updateAppWidget below, and nothing in this method hides the bar again.
			remoteViews.setViewVisibility(R.id.pbWidget, View.VISIBLE);
			remoteViews.setTextViewText(R.id.empty_view,
					mContext.getString(R.string.msg_dataing));

		} else if ("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START4"
				.equals(action)) {
			Logger.i(TAG,
					"======================= WidgetStationStackView onReceive() getAction()==ACTION_START4 ====="
							+ widgetId);
			// Station details are read from preferences inside the helper, keyed by widgetId.
			callStartActivity(mContext);
		} else {
			Logger.i(
					TAG,
					"======================= WidgetStationStackView onReceive() OTHER >>>>> ===== "
							+ widgetId + " : action = " + action);
		}

		// Pushes every change made above, whichever branch ran, to the widget with id widgetId.
		appWidgetManager.updateAppWidget(widgetId, remoteViews);
		// Called last so AppWidgetProvider's own dispatch to onUpdate, onDeleted and the other
		// callbacks sees the fields already set.
		super.onReceive(mContext, intent);
	}

	/**
	 * 최신 데이터 업데이트 실행
	 */
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Each id in the array is handled on its own; the widgetId field is only logged here.
		Logger.i(TAG, "======================= WidgetStationStackView onUpdate() ====="
				+ widgetId + " : appWidgetIds.length = " + appWidgetIds.length);

		// Update each of the widgets with the remote adapter

		for (int i = 0; i < appWidgetIds.length; i++) {
			Logger.i(TAG, "WidgetStationStackView " + "  onUpdate() appWidgetIds[i] "
					+ appWidgetIds[i]);

			// Sets up the intent that points to the WidgetStationStackViewService
			// that will provide the views for this collection.
			final Intent serviceIntent = new Intent(context, WidgetStationStackViewService.class);
			// Add the app widget ID to the intent extras.
			serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);

			// Same data-URI trick as in onReceive, so each widget in the loop gets its own
			// distinct service intent.
			serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));
			
			// Instantiate the RemoteViews object for the app widget layout.

			if (remoteViews == null) {
				// One RemoteViews object is reused for every id, so each loop pass overwrites all
				// the values it sets before pushing them.
				remoteViews = new RemoteViews(context.getPackageName(),
						R.layout.activity_widget_station_stackview);
			}
			// Set up the RemoteViews object to use a RemoteViews adapter.

			// This adapter connects to a RemoteViewsService through the
			// specified
			// intent. This is how you populate the data.

			remoteViews.setRemoteAdapter(R.id.list, serviceIntent);

			// The empty view is displayed when the collection has no items.

			// It should be in the same layout used to instantiate the
			// RemoteViews

			// object above.

			remoteViews.setEmptyView(R.id.list, R.id.empty_view);

			// Here we setup the intent that will be targeted to the
			// BroadcastReceiver.

			final Intent resoueceIntent = new Intent(context, WidgetStationStackView.class);
			resoueceIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_LIST4");
			resoueceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);
			resoueceIntent.setData(Uri.parse(resoueceIntent
					.toUri(Intent.URI_INTENT_SCHEME)));
			// The extras hold appWidgetIds[i], while the request code is the widgetId field.
			final PendingIntent resourcePendingIntent = PendingIntent
					.getBroadcast(context, widgetId, resoueceIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setPendingIntentTemplate(R.id.list,
					resourcePendingIntent);

			// Bind the click intent for the reload button.

			// When a user clicks on the reload button, the widget will send
			// the
			// ACTION_RELOAD4 broadcast to the WidgetProvider.

			final Intent reloadIntent = new Intent(context, WidgetStationStackView.class);
			reloadIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_RELOAD4");
			reloadIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);
			reloadIntent.setData(Uri.parse(reloadIntent
					.toUri(Intent.URI_INTENT_SCHEME)));
			// The reload intent is built per id so that a button press identifies its own widget.
			final PendingIntent reloadPendingIntent = PendingIntent
					.getBroadcast(context, widgetId, reloadIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.ibReRoad,
					reloadPendingIntent);

			// 헤더 (TITLE) Click
			final Intent tvStationTitleIntent = new Intent(context,
					WidgetStationStackView.class);
			tvStationTitleIntent.setAction("com.bravitra.agplove53.y2014.jinjubus.widget.ACTION_START4");
			tvStationTitleIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetIds[i]);
			tvStationTitleIntent.setData(Uri.parse(tvStationTitleIntent
					.toUri(Intent.URI_INTENT_SCHEME)));
			final PendingIntent tvStationTitlePendingIntent = PendingIntent
					.getBroadcast(context, widgetId, tvStationTitleIntent,
							PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.tvStationTitle,
					tvStationTitlePendingIntent);

			// 설정정보 보관고에서 설정값 읽어오기
			if (preferences == null) {
				// May be the first place preferences is needed if this instance has not yet run
				// onReceive's lazy set-up.
				preferences = context.getSharedPreferences("widget_pref",
						Context.MODE_PRIVATE);
			}

			// 호출 SharedPreferences 설정값 읽기
			String region = preferences.getString("WIDGET_REGION_"
					+ appWidgetIds[i], "");
			String stationQr = preferences.getString("WIDGET_STATION_QR_"
					+ appWidgetIds[i], "");
			String stationName = preferences.getString("WIDGET_STATION_NAME_"
					+ appWidgetIds[i], "");
			String titleColor = preferences.getString("WIDGET_TITLE_COLOR_"
					+ appWidgetIds[i], "");
			String contentColor = preferences.getString("WIDGET_CONTENT_COLOR_"
					+ appWidgetIds[i], "");

			int iTitleColor = 0;
			int iContentColor = 0;
			try {
				iTitleColor = Color.parseColor(titleColor);
			} catch (Exception e) {
				iTitleColor = Color.parseColor("#00ffffff");
			}
			try {
				iContentColor = Color.parseColor(contentColor);
			} catch (Exception e) {
				iContentColor = Color.parseColor("#00ffffff");
			}

			remoteViews.setInt(R.id.ibReRoad, "setBackgroundColor",
					iTitleColor);
			remoteViews.setInt(R.id.tvStationTitle, "setBackgroundColor",
					iTitleColor);

			String regionName = CommonUtil.getRegionName(region);
			if (TextUtils.isEmpty(stationQr)) {
				stationQr = "";
			}

			remoteViews.setTextViewText(R.id.tvStationTitle, stationName + "["
					+ regionName + stationQr + "]");

			// Sends this widget's finished views before the next pass reuses the same object for
			// the next id.
			appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
		}

		// The base implementation does nothing further here; all views were already pushed in the
		// loop.
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * 위젯 크기변경시 호출
	 */
	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		// Only logs; resize broadcasts have already passed through onReceive, which re-applied the
		// views.
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
		Logger.i(TAG,
				"=================== WidgetStationStackView onAppWidgetOptionsChanged ===== "
						+ "widgetId " + widgetId + " : appWidgetId="
						+ appWidgetId);
	}

	/**
	 * 정류소 화면 실행
	 * @param context
	 */
	private void callStartActivity(Context context) {
		// Uses widgetId from the title-tap broadcast to find which widget's saved station to open.
		Logger.i(TAG, "======================= WidgetStationStackView callStartActivity ====="
				+ widgetId);
		// 설정정보 보관고에서 설정값 읽어오기
		if (preferences == null) {
			// Missing keys come back as "", so the station screen receives empty strings rather
			// than nulls.
			preferences = context.getSharedPreferences("widget_pref", Context.MODE_PRIVATE);
		}

		String region = preferences.getString("WIDGET_REGION_" + widgetId, "");
		String stationId = preferences.getString("WIDGET_STATION_ID_" + widgetId, "");
		String stationIdSub = preferences.getString("WIDGET_STATION_ID_SUB_" + widgetId, "");
		String stationQr = preferences.getString("WIDGET_STATION_QR_" + widgetId, "");
		String stationName = preferences.getString("WIDGET_STATION_NAME_" + widgetId, "");
		String stationArea = preferences.getString("WIDGET_STATION_AREA_" + widgetId, "");
		String stationType = preferences.getString("WIDGET_STATION_TYPE_" + widgetId, "");
		String stationTemp = preferences.getString("WIDGET_STATION_TEMP_" + widgetId, "");
			
		// 정류장 실시간 화면으로 띄움
		Intent intent = new Intent(mContext, StationReal.class);
		// ACTION_MAIN plus explicit component starts StationReal directly with the saved station
		// extras.
		intent.setAction(Intent.ACTION_MAIN);
		// NEW_TASK is required because a broadcast receiver has no activity task; CLEAR_TOP reuses
		// an existing StationReal and drops any activities above it.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.putExtra("REGION", region);
		intent.putExtra("STATION_ID", stationId);
		intent.putExtra("STATION_ID_SUB", stationIdSub);
		intent.putExtra("STATION_QR", stationQr);
		intent.putExtra("STATION_NAME", stationName);
		intent.putExtra("STATION_AREA", stationArea);
		intent.putExtra("STATION_TYPE", stationType);
		intent.putExtra("STATION_TEMP", stationTemp);

		// Launches StationReal; nothing else in the widget changes from this helper.
		mContext.startActivity(intent);
	}

	/**
	 * 노선 실시간 화면 실행
	 * @param intent
	 */
	private void callRouteRealMainActivity(Intent intent) {
		// Route details come from the tapped row's merged intent and station ids from preferences,
		// then RouteRealMain is launched with both.
		Logger.i(TAG, "======================= WidgetStationStackView callRouteRealMainActivity ====="
				+ widgetId);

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
		String vehicleId = "";
		String vehicleNumber = "";
		String routeInfo= "";
		
		// 위젯 정류소 리스트 클릭만 설정값 있음
		if (intent.getExtras() != null) {
			// getStringExtra returns null for absent keys, so any of these may be null after this
			// block.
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
			vehicleId = intent.getStringExtra("VEHICLE_ID");
			vehicleNumber = intent.getStringExtra("VEHICLE_NUMBER");
			routeInfo = intent.getStringExtra("ROUTE_INFO");
		}
		
		// 설정정보 보관고에서 설정값 읽어오기
		if (preferences == null) {
			// Uses mContext, which onReceive set just before dispatching ACTION_LIST4.
			preferences = mContext.getSharedPreferences("widget_pref",
					Context.MODE_PRIVATE);
		}

		// Station ids come from this widget's saved settings because the row intent carries only
		// route data.
		String stationId = preferences.getString("WIDGET_STATION_ID_" + widgetId, "");
		String stationIdSub = preferences.getString("WIDGET_STATION_ID_SUB_" + widgetId, "");
		String stationQr = preferences.getString("WIDGET_STATION_QR_" + widgetId, "");
		
		// Without both region and route id the tap does nothing, e.g. a row whose fill-in lacks
		// ROUTE_ID.
		if (!TextUtils.isEmpty(region) && !TextUtils.isEmpty(routeId)) {
			Intent routeRealMain = new Intent(mContext, RouteRealMain.class);
			routeRealMain.setAction(Intent.ACTION_MAIN);
			routeRealMain.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// Each ternary turns null into "", so RouteRealMain always gets non-null strings.
			routeRealMain.putExtra("REGION", TextUtils.isEmpty(region)?"":region);
			routeRealMain.putExtra("ROUTE_TYPE", TextUtils.isEmpty(routeType)?"":routeType);
			routeRealMain.putExtra("ROUTE_ID", TextUtils.isEmpty(routeId)?"":routeId);
			routeRealMain.putExtra("ROUTE_ID_SUB", TextUtils.isEmpty(routeIdSub)?"":routeIdSub);
			routeRealMain.putExtra("ROUTE_NUMBER", TextUtils.isEmpty(routeNumber)?"":routeNumber);
			routeRealMain.putExtra("ROUTE_NUMBER_SUB", TextUtils.isEmpty(routeNumberSub)?"":routeNumberSub);
			routeRealMain.putExtra("ROUTE_CLASS", TextUtils.isEmpty(routeClass)?"":routeClass);
			routeRealMain.putExtra("ROUTE_DIRECTION", TextUtils.isEmpty(routeDirection)?"":routeDirection);
			routeRealMain.putExtra("ROUTE_AREA", TextUtils.isEmpty(routeArea)?"":routeArea);
			routeRealMain.putExtra("ROUTE_TEMP", TextUtils.isEmpty(routeTemp)?"":routeTemp);
			routeRealMain.putExtra("VEHICLE_ID", TextUtils.isEmpty(vehicleId)?"":vehicleId);
			routeRealMain.putExtra("VEHICLE_NUMBER", TextUtils.isEmpty(vehicleNumber)?"":vehicleNumber);
			routeRealMain.putExtra("ROUTE_INFO", TextUtils.isEmpty(routeInfo)?"":routeInfo);
			
			// Adds the widget's saved station to the route extras so the route screen knows which
			// stop the user came from.
			routeRealMain.putExtra("STATION_ID", TextUtils.isEmpty(stationId)?"":stationId);
			routeRealMain.putExtra("STATION_ID_SUB", TextUtils.isEmpty(stationIdSub)?"":stationIdSub);
			routeRealMain.putExtra("STATION_QR", TextUtils.isEmpty(stationQr)?"":stationQr);

			// NEW_TASK and CLEAR_TOP were set above for the same reason as in callStartActivity.
			mContext.startActivity(routeRealMain);
		}
	}
}
