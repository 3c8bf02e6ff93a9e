/*
 * Stand-in for the 3D ad engine's view listener, which the vendored Dravibex and
 * AdlibIntersMatchParentDravibex implement. Ads are not rebuilt.
 */
package kr.co.dravibex;

public interface DravibexViewListener {

    void onTrigger(DravibexConstans.ContentsEvent event);
}
