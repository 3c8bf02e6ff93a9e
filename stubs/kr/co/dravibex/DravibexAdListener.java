/*
 * Stand-in for the 3D ad engine's ad listener (kr.co.dravibex, not the com.rentanix.adlib.dravibex
 * one), which the vendored Dravibex reports to. Ads are not rebuilt.
 */
package kr.co.dravibex;

import com.rentanix.adlib.AdError;

public interface DravibexAdListener {

    void onFailedToReceiveAd(AdError error);

    void onChangeStatus(DravibexConstans.AdStatus status);

    void onReceiveEvent(DravibexConstans.AdEvent event);

    void onReceivedInteraction(String value);
}
