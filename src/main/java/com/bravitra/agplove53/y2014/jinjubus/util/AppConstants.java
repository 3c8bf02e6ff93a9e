package com.bravitra.agplove53.y2014.jinjubus.util;

/**
 * 앱 공통 상수
 */
public class AppConstants {

    // 위치 설정(GPS) 켜기 요청 코드: GpsHelper 가 요청하고 StationAlightDialog.onActivityResult 가 받는다.
    public static final int REQUEST_GPS_ON_OFF = 5001;
}
