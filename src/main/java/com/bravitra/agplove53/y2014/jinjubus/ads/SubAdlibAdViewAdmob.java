package com.bravitra.agplove53.y2014.jinjubus.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * AdMob 광고 뷰. 화면들이 AdlibConfig.bindPlatform("ADMOB", 이 클래스 이름) 으로 묶는다.
 * 광고는 다시 만들지 않으므로 이 뷰는 아무것도 보여주지 않는다.
 * admobInterstitialID 는 RouteInfoFragment 와 StationRouteInfoFragment 가 전면 광고(InterstitialAd)에 넘기는
 * 광고 단위 ID 이다. 앱 자신의 ID 는 저장소에 없으므로 비워 둔다.
 */
public class SubAdlibAdViewAdmob extends FrameLayout {

    public static String admobInterstitialID = "";

    public SubAdlibAdViewAdmob(Context context) {
        super(context);
    }
}
