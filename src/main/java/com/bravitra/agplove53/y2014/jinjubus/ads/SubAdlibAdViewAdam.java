package com.bravitra.agplove53.y2014.jinjubus.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * ADAM 광고 뷰. 화면들이 AdlibConfig.bindPlatform("ADAM", 이 클래스 이름) 으로 묶는다.
 * 광고는 다시 만들지 않으므로 이 뷰는 아무것도 보여주지 않는다.
 */
public class SubAdlibAdViewAdam extends FrameLayout {

    public SubAdlibAdViewAdam(Context context) {
        super(context);
    }
}
