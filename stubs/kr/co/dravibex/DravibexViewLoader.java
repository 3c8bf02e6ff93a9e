/*
 * Stand-in for the 3D ad engine's view. The vendored Dravibex calls it by plain names and the
 * vendored AdlibIntersMatchParentDravibex by shortened ones (a, b, c), each kept as it is called.
 * Ads are not rebuilt: no engine is installed, so the view is never ready and shows nothing.
 */
package kr.co.dravibex;

import android.content.Context;
import android.view.View;

import com.rentanix.adlib.adrra.trid.OnNotifyListener;

public class DravibexViewLoader extends View {

    public String key = null;
    public String platformKey = null;

    public DravibexViewLoader(Context context) {
        super(context);
    }

    public void setDravibexLister(DravibexViewListener listener) {
    }

    public void setNotifyListener(OnNotifyListener listener) {
    }

    public void setKeys(String key, String platformKey) {
        this.key = key;
        this.platformKey = platformKey;
    }

    public void a(String key, String platformKey) {
    }

    public void setDravibexMenuState(DravibexConstans.MenuState state) {
    }

    public void setContentsViewTop(boolean top) {
    }

    public void setContentsType(DravibexConstans.DravibexType type, String align, float a, float b, float c) {
    }

    public void setRemoveSound(boolean remove) {
    }

    public boolean isReady() {
        return false;
    }

    public boolean a() {
        return false;
    }

    public void onAttached() {
    }

    public void b() {
    }

    public void clear() {
    }

    public void c() {
    }

    public void loadContents(String data, String param) {
    }

    public void b(String data, String param) {
    }

    public void reload(String key, String platformKey) {
    }

    public void setMediaMute(boolean mute) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
