/*
 * Runs a waterfall of interstitial ad sources and reports the first usable ad to a caller's
 * Handler. A list of string codes fixes the order, and each code picks one of four requesters.
 * Each requester's listener either validates the response and calls deliverAd, or calls loadNextAd
 * to try the next code; when the list runs out, notifyFailure is sent. The requesting flag blocks
 * a second request until deliverAd or notifyFailure clears it, and adIndex, adMode and handler are
 * state shared along that chain. Results arrive as a Message with what 1 and a JSON object,
 * failures as what -1.
 */
package com.rentanix.adlib.platform.interstitial;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.nativead.AdLoadListener;
import com.rentanix.adlib.nativead.NativeAdLoader;
import com.rentanix.adlib.nativead.NativeAdRequester;
import com.rentanix.adlib.nativead.aditem.AdlibNativeBannerI;
import com.rentanix.adlib.nativead.aditem.AdlibNativeBannerV;
import com.rentanix.adlib.nativead.aditem.AdlibNativeCommon;
import com.rentanix.adlib.platform.PlatformConfig;
import com.rentanix.adlib.platform.PlatformManager;
import com.rentanix.adlib.rtb.AdLoader;
import com.rentanix.adlib.rtb.RtbManager;
import com.rentanix.adlib.util.LogUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONObject;

public final class InterstitialAdLoader extends BaseInterstitialLoader {

    private Context context;
    private AdlibManagerCore adlibManager;

    private String adKey;

    /**
     * Position in adList of the source now being tried; reset to 0 by each startQuery and only
     * moved forward by loadNextAd.
     */
    private int adIndex = 0;
    /**
     * Source codes in try order, mapped by loadAdAt: 11 native, 21 exchange, 31 dravibex, 41
     * rtbAdLoader.
     */
    private ArrayList<String> adList = new ArrayList<String>();

    /**
     * True from requestAd until deliverAd or notifyFailure, so a request made while a waterfall is
     * running is dropped silently.
     */
    private boolean requesting = false;
    private Handler handler = null;
    /**
     * When set, buildAdList removes code 31, so the dravibex requester is not tried.
     */
    private boolean removeVideoAd = false;
    private boolean testMode = false;

    /**
     * Code of the source last started by loadAdAt; deliverAd sends it so the receiver can tell
     * which source produced the ad.
     */
    private int adMode = 0;
    /**
     * A value of -1 means no size; the exchange requester gets a size only when both dimensions
     * are above 0.
     */
    private int requestWidth = -1;
    private int requestHeight = -1;
    /**
     * Passed only to the native requester's loadAd.
     */
    public boolean cacheEnabled = false;

    private NativeAdRequester nativeAdLoader;

    private com.rentanix.adlib.exad.ExchangeAdRequester exchangeAdLoader;

    private com.rentanix.adlib.dravibex.DravibexAdRequester dravibexAdLoader;

    private AdLoader rtbAdLoader;

    /**
     * coreManager must not be null, because initAdLoaders reads its fixedAdMode at once.
     */
    public InterstitialAdLoader(Context context, AdlibManagerCore coreManager, boolean remVideoYN) {
        this.context = context;
        this.adlibManager = coreManager;
        this.removeVideoAd = remVideoYN;
        this.testMode = false;

        this.initAdLoaders();
    }

    public InterstitialAdLoader(Context context, AdlibManagerCore coreManager, boolean remVideoYN, boolean isTest) {
        this.context = context;
        this.adlibManager = coreManager;
        this.removeVideoAd = remVideoYN;
        this.testMode = isTest;

        this.initAdLoaders();
    }

    /**
     * Builds the first source list and creates the four requesters. Each gets houseAd from
     * testMode, and loadMode 1 in fixed mode or otherwise its own PlatformConfig setting. Each
     * listener routes a usable response to deliverAd and any error to loadNextAd.
     */
    private void initAdLoaders() {
        this.adIndex = 0;
        this.buildAdList();

        this.nativeAdLoader = new NativeAdRequester(context);
        this.nativeAdLoader.houseAd = testMode;
        if (this.adlibManager.fixedAdMode) {
            this.nativeAdLoader.loadMode = 1;
        } else {
            this.nativeAdLoader.loadMode = PlatformConfig.SDK_NATIVE_AD_MODE;
        }

        this.nativeAdLoader.adListener = new AdLoadListener() {
            @Override
            public final void onStarted() {

            }

            @Override
            public final void onError(int errCode) {
                LogUtil.getInstance().info(getClass(), "NI-onError:" + errCode);
                loadNextAd();
            }

            @Override
            public final void onAdsLoaded(JSONObject responseString) {

                boolean validAd = false;

                try {
                    LogUtil.getInstance().info(getClass(), "NI-onAdsLoaded:" + responseString.toString());

                    AdlibNativeCommon nativeAd = NativeAdLoader.getInstance().createNativeAd(responseString);

                    // Any type other than the video banner is cast to the image banner. A null ad
                    // fails instanceof and reaches the cast, where the null field access is
                    // caught, leaving validAd false.
                    if(!(nativeAd instanceof AdlibNativeBannerV)) {
                        String imagePath = ((AdlibNativeBannerI)nativeAd).imageUrl;
                        // An image ad counts as usable only when PlatformManager reports its image
                        // as already saved.
                        if (PlatformManager.getInstance().isImageSaved(imagePath)) {
                            validAd = true;
                        } else {
                            LogUtil.getInstance().debug(getClass(), "NI : The image file is not saved. -> " + imagePath);
                        }
                    } else {
                        String videoKey = ((AdlibNativeBannerV) nativeAd).videoUrl;
                        if (videoKey != null) {
                            if(NativeAdLoader.getInstance().findVideoFile(videoKey) != null) {
                                // The video counts only if a MediaPlayer accepts the cached file's
                                // descriptor as its data source. The player is registered while
                                // being probed and, in finally, unregistered and released whether
                                // or not this succeeded, so no player outlives the check.
                                MediaPlayer mp = new MediaPlayer();
                                NativeAdLoader.getInstance().addMediaPlayer(mp);

                                FileInputStream fis = null;
                                try {
                                    fis = new FileInputStream(NativeAdLoader.getInstance().findVideoFile(videoKey));
                                    mp.setDataSource(fis.getFD());

                                    validAd = true;
                                } catch (Exception ex) {
                                    LogUtil.getInstance().error(getClass(), ex);
                                } finally {
                                    if(fis != null) {
                                        try { fis.close(); } catch (Exception ex) {/* DO NOTHING */}
                                    }

                                    try {
                                        NativeAdLoader.getInstance().removeMediaPlayer(mp);
                                    } catch (Exception ex) {
                                        LogUtil.getInstance().error(getClass(), ex);
                                    }
                                    mp.release();
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    LogUtil.getInstance().error(getClass(), e);
                }

                // Exactly one of deliverAd or loadNextAd runs per response, so the waterfall
                // either ends here or moves on to the next source.
                if(validAd) {
                    deliverAd(responseString);
                } else {
                    loadNextAd();
                }
            }

            @Override
            public final void onSecondaryError(int errCode) {

            }

            @Override
            public final void onSecondaryAdsLoaded(JSONObject responseString) {

            }

        };

        this.exchangeAdLoader = new com.rentanix.adlib.exad.ExchangeAdRequester(context);
        this.exchangeAdLoader.houseAd = testMode;

        if (this.adlibManager.fixedAdMode) {
            this.exchangeAdLoader.loadMode = 1;
        } else {
            this.exchangeAdLoader.loadMode = PlatformConfig.SDK_EXCHANGE_AD_MODE;
        }

        this.exchangeAdLoader.adListener = new com.rentanix.adlib.exad.ExchangeAdListener() {
            @Override
            public final void onError(int errCode) {
                LogUtil.getInstance().info(getClass(), "EI-onError:" + errCode);
                loadNextAd();
            }

            @Override
            public final void onAdsLoaded(JSONObject responseString) {
                try {
                    LogUtil.getInstance().info(getClass(), "EI-onAdsLoaded:" + responseString.toString());

                    // Exchange responses are delivered without local checks. deliverAd swallows
                    // its own exceptions, so the catch below mainly covers the logging line, such
                    // as a null response.
                    deliverAd(responseString);

                } catch (Exception ex){
                    LogUtil.getInstance().error(getClass(), ex);

                    loadNextAd();

                }
            }
        };

        this.dravibexAdLoader = new com.rentanix.adlib.dravibex.DravibexAdRequester(context);
        this.dravibexAdLoader.houseAd = testMode;

        if (this.adlibManager.fixedAdMode) {
            this.dravibexAdLoader.loadMode = 1;
        } else {
            this.dravibexAdLoader.loadMode = PlatformConfig.SDK_DRAVIBEX_AD_MODE;
        }

        this.dravibexAdLoader.adListener = new com.rentanix.adlib.dravibex.DravibexAdListener() {
            @Override
            public final void onError(int errCode) {
                LogUtil.getInstance().info(getClass(), "GI-onError:" + errCode);
                loadNextAd();
            }

            @Override
            public final void onAdsLoaded(JSONObject responseString) {

                boolean validAd = false;

                try {
                    LogUtil.getInstance().info(getClass(), "GI-onAdsLoaded:" + responseString);

                    String storePath = AdlibConfig.getInstance().getStorePath();

                    LogUtil.getInstance().debug(getClass(), "i ver >>> 1127");
                    LogUtil.getInstance().debug(getClass(), "i path >>> " + storePath);
                    // getString throws when pak_path is missing, and this debug line already calls
                    // it, so a missing key goes straight to the catch with validAd still false.
                    LogUtil.getInstance().debug(getClass(), "i pakpath >>> " + responseString.getString("pak_path"));

                    // Usable only when both a store path and a pak_path value are present.
                    if(storePath == null || responseString.getString("pak_path") == null) {
                        validAd = false;
                    } else {
                        validAd = true;
                    }

                } catch (Exception ex){
                    LogUtil.getInstance().error(getClass(), ex);
                }

                if(validAd) {
                    deliverAd(responseString);
                } else {
                    loadNextAd();
                }
            }
        };

        //
        // RTB
        //
        this.rtbAdLoader = new AdLoader(context);
        this.rtbAdLoader.houseAd = this.testMode;

        if (this.adlibManager.fixedAdMode) {
            this.rtbAdLoader.loadMode = 1;
        } else {
            this.rtbAdLoader.loadMode = PlatformConfig.SDK_RTB_AD_MODE;
        }

        this.rtbAdLoader.adListener = new AdLoadListener() {
            @Override
            public final void onStarted() {

            }

            @Override
            public final void onError(int errCode) {
                LogUtil.getInstance().info(getClass(), "RI-onError:" + errCode);
                loadNextAd();
            }

            @Override
            public final void onSecondaryError(int errCode) {

            }

            @Override
            public final void onAdsLoaded(JSONObject responseString) {

                boolean validAd = false;

                try {
                    LogUtil.getInstance().info(getClass(), "RI-onAdsLoaded:" + responseString.toString());

                    // Same checks as the native listener, but RtbManager parses the response and
                    // the video key comes from videoSource rather than videoUrl.
                    AdlibNativeCommon nativeAd = RtbManager.getInstance().parseNativeAd(responseString);

                    if(!(nativeAd instanceof AdlibNativeBannerV)) {
                        String imagePath = ((AdlibNativeBannerI)nativeAd).imageUrl;
                        if (PlatformManager.getInstance().isImageSaved(imagePath)) {
                            validAd = true;
                        } else {
                            LogUtil.getInstance().debug(getClass(), "RI : The image file is not saved. -> " + imagePath);
                        }
                    } else {
                        String videoKey = ((AdlibNativeBannerV) nativeAd).videoSource;
                        if (videoKey != null) {
                            if(NativeAdLoader.getInstance().findVideoFile(videoKey) != null) {
                                MediaPlayer mp = new MediaPlayer();
                                NativeAdLoader.getInstance().addMediaPlayer(mp);

                                FileInputStream fis = null;
                                try {
                                    fis = new FileInputStream(NativeAdLoader.getInstance().findVideoFile(videoKey));
                                    mp.setDataSource(fis.getFD());

                                    validAd = true;
                                } catch (Exception ex) {
                                    LogUtil.getInstance().error(getClass(), ex);
                                } finally {
                                    if(fis != null) {
                                        try { fis.close(); } catch (Exception ex) {/* DO NOTHING */}
                                    }

                                    try {
                                        NativeAdLoader.getInstance().removeMediaPlayer(mp);
                                    } catch (Exception ex) {
                                        LogUtil.getInstance().error(getClass(), ex);
                                    }
                                    mp.release();
                                }
                            }
                        }
                    }

                } catch (Exception e) {
                    LogUtil.getInstance().error(getClass(), e);
                }

                if(validAd) {
                    deliverAd(responseString);
                } else {
                    loadNextAd();
                }
            }

            @Override
            public final void onSecondaryAdsLoaded(JSONObject responseString) {

            }

        };
    }

    private void buildAdList() {
        adList.clear();

        // In fixed mode only codes 11 and 21 are used, in random order. That order then holds for
        // later requests, because startQuery rebuilds the list only when it is empty.
        if (adlibManager.fixedAdMode) {
            adList.add("11");
            adList.add("21");
            Collections.shuffle(adList);
        } else {
            // Otherwise the list object comes from PlatformManager and may be null, which the
            // checks below and in startQuery treat as having no sources.
            adList = PlatformManager.getInstance().getInterstitialAdList();
        }

        // ArrayList.remove(Object) drops only the first entry equal to 31.
        if(removeVideoAd && adList != null) { adList.remove("31"); }

        if(adList == null || adList.size() == 0) {
            return;
        }

        LogUtil.getInstance().debug(getClass(), "InterstitialPreRequest adlibAdList:" + adList.size());
        for (int i = 0; i < adList.size(); i++) {
            LogUtil.getInstance().debug(getClass(), "InterstitialPreRequest adlibAdList[" + i + "]:" + adList.get(i));
        }
    }

    /**
     * Starts a waterfall unless one is already running; results and failures are posted to
     * callback.
     */
    public final void requestAd(Handler callback) {
        if(requesting) {
            return;
        }

        requesting = true;
        this.handler = callback;

        this.startQuery();
    }

    /**
     * Like requestAd but passes a size to the exchange source. Nothing resets the size, so a later
     * requestAd keeps using it.
     */
    public final void requestAdWithSize(Handler callback, int width, int height) {
        if(requesting) {
            return;
        }
        requesting = true;
        this.handler = callback;
        this.requestWidth = width;
        this.requestHeight = height;

        this.startQuery();
    }

    private void startQuery() {
        LogUtil.getInstance().debug(getClass(), "------------query (Interstitial View) -----------");

        if (this.adlibManager != null) {
            this.adKey = this.adlibManager.getAdlibKey();
        }

        // Without an adlib key no source is tried and the caller gets the failure message at once.
        if (this.adKey == null) {
            this.notifyFailure();
            return;
        }

        // Every requester gets the current key before any source starts, since the waterfall may
        // reach any of them.
        this.nativeAdLoader.mediaKey = this.adKey;
        this.exchangeAdLoader.mediaKey = this.adKey;
        this.dravibexAdLoader.mediaKey = this.adKey;
        this.rtbAdLoader.mediaKey = this.adKey;

        // Rebuilding only when empty gives a list that was null or empty at construction another
        // chance, while a non-empty list keeps its order.
        if (this.adList == null || this.adList.size() == 0) {
            this.buildAdList();
        }

        if(this.adList == null || this.adList.size() == 0) {
            this.notifyFailure();
        } else {
            this.adIndex = 0;

            this.loadAdAt(this.adIndex);
        }
    }

    /**
     * Starts the source whose code sits at index. An unknown code ends the whole request with
     * notifyFailure rather than moving on. A code that is not a number, or an exception thrown
     * while starting a requester, ends it the same way.
     */
    private void loadAdAt(int index) {
        try {
            this.adMode = Integer.parseInt(this.adList.get(index));

            switch(this.adMode) {
                case 11:
                    this.nativeAdLoader.loadAd(this.cacheEnabled);
                    break;
                case 21:
                    // The sized call needs both dimensions positive. With the -1 defaults, or
                    // either dimension at 0, loadAd(2) runs without a size.
                    if(this.requestWidth > 0 && this.requestHeight > 0) {
                        this.exchangeAdLoader.loadAd(2, this.requestWidth, this.requestHeight);
                    } else {
                        this.exchangeAdLoader.loadAd(2);
                    }
                    break;
                case 31:
                    this.dravibexAdLoader.loadAd(2);
                    break;
                case 41:
                    this.rtbAdLoader.loadAdWithConfig();
                    break;
                default:
                    this.notifyFailure();
                    break;
            }
        } catch (Exception ex) {
            LogUtil.getInstance().error(getClass(), ex);

            this.notifyFailure();
        }
    }

    /**
     * Called by the requester listeners on error or on an unusable response. Example: with list
     * [21, 11], an exchange error moves adIndex from 0 to 1 and starts the native source. A native
     * error then finds 1 not below 1 and sends notifyFailure.
     */
    public final void loadNextAd() {
        if (this.adIndex < this.adList.size() - 1) {
            this.adIndex++;

            this.loadAdAt(this.adIndex);
        } else {
            this.notifyFailure();
        }
    }

    public final void deliverAd(Object adData) {
        // Clears requesting before posting, so the caller can start a new request from the message
        // handler. With a null handler the ad is dropped but the flag is still reset.
        requesting = false;

        try {
            if(handler != null) {
                JSONObject obj = new JSONObject();
                obj.put("adMode", this.adMode);
                obj.put("adData", adData);
                // Time of delivery in milliseconds since the epoch.
                obj.put("adDate", (new Date()).getTime());

                // Message.obtain sets the handler as target, what to 1 and obj to the JSON object.
                Message msg = Message.obtain(handler, 1, obj);
                handler.sendMessage(msg);
            }
        } catch (Exception ex) {/* DO NOTHING */}
    }

    private void notifyFailure() {
        // Ends the current request, clearing requesting so the next requestAd can run.
        requesting = false;

        if(handler != null) {
            // Failure messages carry what -1 and a fixed string as obj.
            Message msg = Message.obtain(handler, -1, "ADLIB" + "r");
            handler.sendMessage(msg);
        }
    }
}
