/*
 * Stand-in for the 3D ad engine's controller interface, which the vendored Dravibex implements.
 * Ads are not rebuilt.
 */
package kr.co.dravibex;

public interface DravibexController {

    void showAd();
}
