package com.bravitra.agplove53.y2014.jinjubus.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bravitra.agplove53.y2014.jinjubus.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 공통 유틸
 */
public class CommonUtil {

	public static String TAG = "CommonUtil";

	/**
	 * DB 다운로드 사이트 순서 (Remote Config "download_sourceforge", 기본값 "true").
	 * true: 깃허브 먼저, false: 깃랩 먼저.
	 */
	public static boolean IS_REMOTE_CONFIG_SITE = true;

	/** 광고 플랫폼(ADAM, ADMOB) 바인딩을 프로세스당 한 번만 하기 위한 표시 */
	public static boolean B_AD_CHECK = true;

	/** 스토어(구글 플레이)에서 설치된 앱인지: checkPackageSetting 이 기록한다 */
	public static boolean B_MARKET_CHECK = false;

	// 구글 플레이 스토어 설치 패키지명
	private static final String MARKET_INSTALLER = "com.android.vending";

	// 광고 키 (광고 모듈에 넘기는 앱 키)
	private static final String ADLIB_MANAGER_KEY = "jinjubus-adlib-app-key";

	// 거리 선택 값(미터): R.array.radiusValues 와 같은 값, 같은 순서
	private static final String[] RADIUS_VALUES = {"100", "200", "300", "500", "700", "1000", "1500", "2000"};

	/**
	 * 지역 코드 -> 지역 이름. "011" is Jinju, the region of every row in the route database.
	 * "000" is the subway, the one region the stop-name search leaves out
	 * (DbInfo.selectStationListNotMetro). Unknown codes, and the
	 * my-location marker code "00000", give "".
	 */
	public static String getRegionName(String region) {
		if (region == null) {
			return "";
		}
		switch (region) {
			case "000": return "지하철";
			case "001": return "서울";
			case "002": return "경기";
			case "003": return "인천";
			case "011": return "진주";
			default: return "";
		}
	}

	/*
	 * 노선 종류: 코드, 이름, 색상.
	 * "1" is what Jinju rows carry (JinjuBusHtmlParser: "버스종류(시내, 직행 등)", default "1").
	 * The other one-digit codes are Seoul's route types, the two-digit ones Gyeonggi's; "9", "99"
	 * and "999" are what the parsers put in when neither the site nor the database gives a type.
	 * The name takes no region, so Seoul's own "1" (airport) shows as Jinju's city bus.
	 */
	private static final String[][] ROUTE_TYPES = {
			{"1", "시내", "#0054FF"},
			{"2", "마을", "#53B332"},
			{"3", "간선", "#0068B7"},
			{"4", "지선", "#53B332"},
			{"5", "순환", "#F2B70A"},
			{"6", "광역", "#FF0000"},
			{"7", "인천", "#0068B7"},
			{"8", "경기", "#0068B7"},
			{"0", "공용", "#808080"},
			{"11", "직행좌석", "#FF0000"},
			{"12", "좌석", "#0068B7"},
			{"13", "일반", "#33A02C"},
			{"14", "광역급행", "#FF0000"},
			{"21", "직행좌석", "#FF0000"},
			{"22", "좌석", "#0068B7"},
			{"23", "일반", "#33A02C"},
			{"30", "마을", "#F2B70A"},
			{"41", "고속시외", "#8B4FA1"},
			{"42", "좌석시외", "#8B4FA1"},
			{"43", "일반시외", "#8B4FA1"},
			{"51", "리무진공항", "#00A0E9"},
			{"52", "좌석공항", "#00A0E9"},
			{"53", "일반공항", "#00A0E9"},
			{"9", "기타", "#000000"},
			{"99", "기타", "#000000"},
			{"999", "기타", "#000000"},
	};

	// 알 수 없는 노선 종류의 색상
	private static final String ROUTE_TYPE_DEFAULT_COLOR = "#000000";
	// 빨간 버스 아이콘을 쓰는 색상
	private static final String ROUTE_TYPE_RED = "#FF0000";

	private static String[] findRouteType(String routeType) {
		if (routeType == null) {
			return null;
		}
		for (String[] type : ROUTE_TYPES) {
			if (type[0].equals(routeType.trim())) {
				return type;
			}
		}
		return null;
	}

	/** 노선 종류 이름. "" for an empty type, "기타" for a code not in the list. */
	public static String getRouteTypeName(String routeType) {
		if (TextUtils.isEmpty(routeType)) {
			return "";
		}
		String[] type = findRouteType(routeType);
		return type == null ? "기타" : type[1];
	}

	/** 노선 종류 색상 ("#RRGGBB", Color.parseColor 용). Any type, "" and null included, gives a colour. */
	public static String getRouteTypeColor(String routeType) {
		String[] type = findRouteType(routeType);
		return type == null ? ROUTE_TYPE_DEFAULT_COLOR : type[2];
	}

	/** 노선 실시간 화면의 차량 아이콘: red for the red route types, blue for the others. */
	public static int getRouteRealTypeIcon(String routeType) {
		if (ROUTE_TYPE_RED.equals(getRouteTypeColor(routeType))) {
			return R.drawable.ic_custom_route_color_ffff0000;
		}
		return R.drawable.ic_custom_route_color_ff0054ff;
	}

	/** 차량 종류(저상, 일반..) 이름. "" for an empty or unknown value. */
	public static String getRouteCategoryName(String category) {
		if (category == null) {
			return "";
		}
		switch (category.trim()) {
			case "0": return "일반";
			case "1": return "저상";
			case "2": return "굴절";
			default: return "";
		}
	}

	/** 지도 정류장 마커 아이콘. Every region uses the app's stop marker. */
	public static int getRegionMapIcon(String region) {
		return R.drawable.ic_custom_station_route_map;
	}

	/**
	 * 정류장 종류 이름, after the national bus stop type numbering. "" for an unknown code.
	 */
	public static String getStationTypeName(String stationType) {
		if (stationType == null) {
			return "";
		}
		switch (stationType.trim()) {
			case "0": return "공용";
			case "1": return "일반";
			case "2": return "좌석";
			case "3": return "직행좌석";
			case "4": return "시외일반";
			case "5": return "시외좌석";
			case "6": return "고속";
			case "7": return "마을";
			default: return "";
		}
	}

	// 초 문자열 -> 초 (빈 값, 숫자 아님, 음수는 -1)
	private static long parseSeconds(String seconds) {
		if (TextUtils.isEmpty(seconds)) {
			return -1;
		}
		try {
			long value = Long.parseLong(seconds.trim());
			return value < 0 ? -1 : value;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/**
	 * 남은 시간(초) -> 읽기 쉬운 시간: "1시간 5분", "3분 20초", "3분", "45초".
	 * "" for an empty, non-numeric or negative value.
	 */
	public static String parserSecondtoTime(String seconds) {
		long sec = parseSeconds(seconds);
		if (sec < 0) {
			return "";
		}
		long hour = sec / 3600;
		long minute = (sec % 3600) / 60;
		long second = sec % 60;
		if (hour > 0) {
			return hour + "시간 " + minute + "분";
		}
		if (minute > 0) {
			return second > 0 ? minute + "분 " + second + "초" : minute + "분";
		}
		return second + "초";
	}

	/** 남은 시간(초) -> 남은 분 (버림). "" for an empty, non-numeric or negative value. */
	public static String parserSecondToMinute(String seconds) {
		long sec = parseSeconds(seconds);
		return sec < 0 ? "" : String.valueOf(sec / 60);
	}

	/**
	 * 현재 시각 + 분 -> "HH:mm" (도착 예정 시각). "" for the negative codes the callers pass
	 * ("-1", "-3", "-4", "-5"), for "" and for anything not a number.
	 */
	public static String addMinuteToTime(String minutes) {
		if (TextUtils.isEmpty(minutes)) {
			return "";
		}
		int minute;
		try {
			minute = Integer.parseInt(minutes.trim());
		} catch (NumberFormatException e) {
			return "";
		}
		if (minute < 0) {
			return "";
		}
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, minute);
		return new SimpleDateFormat("HH:mm", Locale.KOREA).format(calendar.getTime());
	}

	/** 현재 시각을 pattern 으로. "-1" when the pattern is invalid. */
	public static String getCurrentTime(String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date());
		} catch (Exception e) {
			return "-1";
		}
	}

	/**
	 * 두 날짜(yyyyMMdd)의 일수 차이: to - from. For example ("20180101", "20180103") gives 2.
	 */
	public static long diffOfDate(String from, String to) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);
		// UTC: a day is always 24 hours there, so the division is exact.
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		long fromTime = format.parse(from).getTime();
		long toTime = format.parse(to).getTime();
		return (toTime - fromTime) / (24L * 60 * 60 * 1000);
	}

	/** 날짜 문자열 -> 유닉스 시간(밀리초, 기기 시간대). 0 when the date does not fit the pattern. */
	public static long toUnixTime(String date, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.KOREA).parse(date).getTime();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** HTML 문자열 -> Spanned */
	@SuppressWarnings("deprecation")
	public static Spanned fromHtml(String html) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
		}
		return Html.fromHtml(html);
	}

	/** dp -> px */
	public static int getDpToPixel(Context context, int dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	/** 글자 -> 비트맵 (지도 반경 버튼 등). size is the text size in px. */
	public static Bitmap textAsBitmap(String text, int size, int color) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(size);
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.LEFT);
		float baseline = -paint.ascent();
		int width = Math.max(1, (int) (paint.measureText(text) + 0.5f));
		int height = Math.max(1, (int) (baseline + paint.descent() + 0.5f));
		Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(image);
		canvas.drawText(text, 0, baseline, paint);
		return image;
	}

	/** ListView 한 줄의 높이(px). 0 when the list has no row to measure. */
	public static int calcListviewRowHeight(ListView listView) {
		if (listView == null) {
			return 0;
		}
		if (listView.getChildCount() > 0) {
			return listView.getChildAt(0).getHeight();
		}
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null || adapter.getCount() == 0) {
			return 0;
		}
		View row = adapter.getView(0, null, listView);
		row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		return row.getMeasuredHeight();
	}

	/**
	 * 하차 알람/반경 선택 다이얼로그에서 미리 선택할 항목: the index of meters in
	 * R.array.radiusValues, -1 (nothing selected) when it is not one of them.
	 */
	public static int getAlightDistanceDialogSelectValue(String meters) {
		for (int i = 0; i < RADIUS_VALUES.length; i++) {
			if (RADIUS_VALUES[i].equals(meters)) {
				return i;
			}
		}
		return -1;
	}

	private static DecimalFormat decimalFormat(String pattern) {
		DecimalFormat format = new DecimalFormat(pattern);
		// ".00" would print 0.5 as ".50"; one integer digit is always shown.
		if (format.getMinimumIntegerDigits() < 1) {
			format.setMinimumIntegerDigits(1);
		}
		return format;
	}

	/** 거리(미터) -> "1.25 km" */
	public static String decimailDistance(double meters, String pattern) {
		return decimalFormat(pattern).format(meters / 1000) + " km";
	}

	/** 거리(미터, float) -> "1.25 km" */
	public static String decimailFloatDistance(float meters, String pattern) {
		return decimailDistance(meters, pattern);
	}

	/** 속도(km/h) -> "36.00 km/h" */
	public static String decimailDoubleSpeed(double speed, String pattern) {
		return decimalFormat(pattern).format(speed) + " km/h";
	}

	/** 숫자 -> pattern 형식 문자열 */
	public static String decimailDouble(double value, String pattern) {
		return decimalFormat(pattern).format(value);
	}

	/** 서비스 실행 여부 */
	@SuppressWarnings("deprecation")
	public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (manager == null) {
			return false;
		}
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/** 위치 서비스(GPS 또는 네트워크)가 켜져 있는지 */
	public static boolean checkLocationServicesStatus(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return false;
		}
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/** 구글 플레이 서비스 사용 가능 여부 */
	public static boolean isGooglePlayServicesAvailable(Context context) {
		try {
			return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 데이터 세이버로 이 앱의 백그라운드 데이터가 막혀 있는지 (Android 7.0+, 데이터 요금 네트워크).
	 */
	public static boolean getDataSavingMode(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return false;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		return cm.isActiveNetworkMetered()
				&& cm.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
	}

	/** 배터리 최적화 미등록(도즈 모드 대상)인지 (Android 6.0+) */
	public static boolean isDozeMode(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return false;
		}
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		return pm != null && !pm.isIgnoringBatteryOptimizations(context.getPackageName());
	}

	/** 광고 키 */
	public static String getAdlibManagerKey(Context context) {
		return ADLIB_MANAGER_KEY;
	}

	/**
	 * 설치 경로 확인: records in B_MARKET_CHECK whether the app was installed from the Play store.
	 * The callers run it just before the ad setup, which only logs the value.
	 */
	@SuppressWarnings("deprecation")
	public static void checkPackageSetting(Activity activity) {
		try {
			String installer = activity.getPackageManager().getInstallerPackageName(activity.getPackageName());
			B_MARKET_CHECK = MARKET_INSTALLER.equals(installer);
		} catch (Exception e) {
			B_MARKET_CHECK = false;
		}
		Logger.i(TAG, "checkPackageSetting B_MARKET_CHECK = " + B_MARKET_CHECK);
	}

	/** 인텐트 내용 로그 */
	public static void printInent(Intent intent) {
		if (intent == null) {
			Logger.i(TAG, "printInent intent = null");
			return;
		}
		Logger.i(TAG, "printInent " + intent.toString());
		Bundle extras = intent.getExtras();
		if (extras == null) {
			return;
		}
		for (String key : extras.keySet()) {
			Logger.i(TAG, "printInent " + key + " = " + extras.get(key));
		}
	}

	/**
	 * RouteTypeAscComparator under the name the parser also uses, CommonUtil.RouteTypeAscComparator.
	 */
	public static class RouteTypeAscComparator extends com.bravitra.agplove53.y2014.jinjubus.util.RouteTypeAscComparator {
	}
}
