/*
 * Walks an ordered list of ad-source codes, asking one source at a time for an interstitial until
 * one returns a usable ad, then opens AdlibDialogActivity with that ad's data. The constructor
 * wires four request objects whose listeners all end in either showAd, on success, or tryNext, on
 * failure. tryNext moves currentIndex forward and calls requestAt; once the list runs out,
 * notifyFailure reports to the caller's Handler. start ignores calls while requesting is true, and
 * both showAd and notifyFailure clear that flag. The caller learns the outcome as a Handler
 * message with what 1 or -1 and a tag object.
 */
package com.rentanix.adlib.platform.interstitial;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibDialogActivity;
import com.rentanix.adlib.AdlibManagerCore;
import com.rentanix.adlib.exad.ExchangeAdListener;
import com.rentanix.adlib.exad.ExchangeAdRequest;
import com.rentanix.adlib.dravibex.DravibexAdListener;
import com.rentanix.adlib.dravibex.DravibexAdRequest;
import com.rentanix.adlib.nativead.AdLoadListener;
import com.rentanix.adlib.nativead.NativeAdLoader;
import com.rentanix.adlib.nativead.NativeAdRequest;
import com.rentanix.adlib.nativead.aditem.AdlibNativeBannerI;
import com.rentanix.adlib.nativead.aditem.AdlibNativeBannerV;
import com.rentanix.adlib.nativead.aditem.AdlibNativeCommon;
import com.rentanix.adlib.platform.PlatformConfig;
import com.rentanix.adlib.platform.PlatformManager;
import com.rentanix.adlib.rtb.AdLoader;
import com.rentanix.adlib.rtb.RtbManager;
import com.rentanix.adlib.unity.AdlibUnityPlugin;
import com.rentanix.adlib.util.LogUtil;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

// Request single ADLIB interstitial automatically from multiple ad-networks.
// Android queries and displays ADLIB interstitial ad.

final public class InterstitialRequest extends BaseInterstitial {
	Context context;
	private AdlibManagerCore manager = null;
	private NativeAdRequest nativeRequest;
	private ExchangeAdRequest exchangeRequest;
	private DravibexAdRequest dravibexRequest;
	private AdLoader rtbRequest;
	
	private String adlibKey;
	/**
	 * Index into adList of the source being asked now; startRequest resets it to 0 and tryNext
	 * only ever moves it forward.
	 */
	private int currentIndex = 0;
	/**
	 * Holds source codes as strings, parsed by requestAt; loadAdList may replace it with
	 * PlatformManager's list, which can be null.
	 */
	private ArrayList<String> adList = new ArrayList<String>();
	
	/**
	 * True from start until showAd or notifyFailure runs, so a second start during a running chain
	 * is dropped.
	 */
	public boolean requesting = false;
	private Handler handler = null;
	public boolean fullScreen = false;
	public boolean immediateBack = false;
	private long expTime = 0;
	public String position = null;
	/**
	 * Set by requestAt before each load, so when a listener calls showAd it still names the source
	 * whose ad is shown.
	 */
	private int adMode = 0;
	private boolean isHouse;
	
	public InterstitialRequest(Context context, AdlibManagerCore manager, boolean isHouse) {
		this.context = context;
		this.manager = manager;
		this.isHouse = isHouse;
		
		currentIndex = 0;
		// loadAdList reads manager.testMode, so manager must be non-null when the constructor
		// runs.
		loadAdList();
		
		nativeRequest = new NativeAdRequest(this.context);
		nativeRequest.houseAd = this.isHouse;
		// Test mode forces load mode 1 on every source. This is repeated for exchange, dravibex and
		// RTB below.
		if (manager.testMode) {
			nativeRequest.loadMode = 1;
		} else {
			nativeRequest.loadMode = PlatformConfig.SDK_NATIVE_AD_MODE;
		}
		nativeRequest.adLoadListener = new AdLoadListener() {
			
			@Override
			public void onReloadError(int arg0) {
			}
			
			@Override
			public void onReloadAdsLoaded(JSONObject arg0) {
			}
			
			@Override
			public void onAdStarted() {
			}
			
			@Override
			public void onError(int error) {
				LogUtil.getInstance().logDebug(getClass(), "NI-onError:" + error);
				tryNext();
			}
			
			@Override
			public void onAdsLoaded(JSONObject resultObject) {
				// A native ad passes only if its media is already on the device: a video must open
				// as a MediaPlayer data source, an image must be saved. Any exception leaves
				// isValid false, and the chain moves to the next source.
				boolean isValid = false;
				try {
					LogUtil.getInstance().logDebug(getClass(), "NI-onAdsLoaded:" + resultObject.toString());				
					NativeAdLoader loader = NativeAdLoader.getInstance();
					AdlibNativeCommon nativeAd = loader.createNativeAd(resultObject);
					if (nativeAd instanceof AdlibNativeBannerV) {
						String path = ((AdlibNativeBannerV)nativeAd).videoUrl;
						
						if (path != null && loader.findVideoFile(path) != null) {
							// The temporary player only checks that the cached file can be opened;
							// it is registered with the loader, then removed and released whether
							// or not setDataSource succeeded.
							MediaPlayer tmpPlayer = new MediaPlayer();
							NativeAdLoader.getInstance().addMediaPlayer(tmpPlayer);
							
							FileInputStream is = null;
							try {
								is =  new FileInputStream(NativeAdLoader.getInstance().findVideoFile(path));
								tmpPlayer.setDataSource(is.getFD());
								isValid = true;
								
							} catch (Exception e) {
								LogUtil.getInstance().logException(getClass(), e);
							} finally {
								if (is != null) {
									try {is.close();} catch (Exception e) {}
								}
							}
							
							try {
								NativeAdLoader.getInstance().removeMediaPlayer(tmpPlayer);
							} catch (Exception e) {
								LogUtil.getInstance().logException(getClass(), e);
							}
							tmpPlayer.release();
						}
					} else {
						// Any ad that is not a video is cast to the image type; a
						// ClassCastException is caught below and counts as invalid.
						String path = ((AdlibNativeBannerI)nativeAd).imageUrl;
						isValid = PlatformManager.getInstance().isImageSaved(path);
						if (!isValid) {
							LogUtil.getInstance().logInfo(getClass(), "NI : The image file is not saved. -> " + path);
						}
					}
				} catch (Exception e) {
					LogUtil.getInstance().logException(getClass(), e);
				}
				
				if (isValid) {
					showAd(resultObject);
				} else {
					tryNext();
				}
			}
		};
		
		exchangeRequest = new ExchangeAdRequest(this.context);
		exchangeRequest.exchangeMode = (manager.testMode) ? 1 : PlatformConfig.SDK_EXCHANGE_AD_MODE;
		exchangeRequest.houseAd = this.isHouse;
		exchangeRequest.exchangeListener = new ExchangeAdListener() {
			
			@Override
			public void onAdsLoaded(JSONObject jsonObject) {
				try {
					LogUtil.getInstance().logDebug(getClass(), "EI-onAdsLoaded:" + jsonObject.toString());
					// Exchange ads get no local file check; only an exception thrown here, such as
					// from a null jsonObject, moves on to the next source.
					showAd(jsonObject);
				} catch (Exception e) {
					LogUtil.getInstance().logException(getClass(), e);
					tryNext();
				}
			}
			
			@Override
			public void onError(int error) {
				LogUtil.getInstance().logDebug(getClass(), "EI-onError:" + error);
				tryNext();
			}
		};
		
		dravibexRequest = new DravibexAdRequest(this.context);
		dravibexRequest.houseAd = this.isHouse;
		if (manager.testMode) {
			dravibexRequest.loadMode = 1;
		} else {
			dravibexRequest.loadMode = PlatformConfig.SDK_DRAVIBEX_AD_MODE;
		}
		dravibexRequest.dravibexListener = new DravibexAdListener() {
			@Override
			public void onAdsLoaded(JSONObject jsonObject) {
				boolean isValid = false;			
				try {
					LogUtil.getInstance().logDebug(getClass(), "GI-onAdsLoaded:" + jsonObject);
							
					String path = AdlibConfig.getInstance().getResourcePath();
					LogUtil.getInstance().logInfo(getClass(), "i ver >>> 1127");
					LogUtil.getInstance().logInfo(getClass(), "i path >>> " + path);
					LogUtil.getInstance().logInfo(getClass(), "i pakpath >>> " + jsonObject.getString("pak_path"));
	
					// getString throws when "pak_path" is missing, which is caught below, so in
					// practice this needs both a resource path and a "pak_path" key.
					if (path !=  null && jsonObject.getString("pak_path") != null)
						isValid = true;

				} catch (Exception e) {
					LogUtil.getInstance().logException(getClass(), e);
				}
				
				if (isValid) {
					showAd(jsonObject);
				} else {
					tryNext();
				}
			}

			@Override
			public void onError(int error) {
				LogUtil.getInstance().logDebug(getClass(), "GI-onError: " + error);
				tryNext();
			}
		};
		
		rtbRequest = new AdLoader(this.context);
		rtbRequest.houseAd = this.isHouse;
		if (manager.testMode) {
			rtbRequest.loadMode = 1;
		} else {
			rtbRequest.loadMode = PlatformConfig.SDK_RTB_AD_MODE;
		}
		rtbRequest.adListener = new AdLoadListener() {
			
			@Override
			public void onReloadError(int arg0) {
			}
			
			@Override
			public void onReloadAdsLoaded(JSONObject arg0) {
			}
			
			@Override
			public void onAdStarted() {
			}
			
			@Override
			public void onError(int error) {
				LogUtil.getInstance().logDebug(getClass(), "RI-onError:" + error);
				tryNext();
			}
			
			@Override
			public void onAdsLoaded(JSONObject resultObject) {
				boolean isValid = false;
				try {
					LogUtil.getInstance().logDebug(getClass(), "RI-onAdsLoaded:" + resultObject.toString());				
					// Inside this method "manager" is the RtbManager, shadowing the
					// AdlibManagerCore field.
					RtbManager manager = RtbManager.getInstance();
					AdlibNativeCommon nativeAd = manager.parseNativeAd(resultObject);
					if (nativeAd instanceof AdlibNativeBannerV) {
						// RTB videos are looked up by rtbVideoUrl rather than videoUrl; a null
						// path or an uncached file leaves isValid false.
						String path = ((AdlibNativeBannerV)nativeAd).rtbVideoUrl;
						
						if (path != null) {
							NativeAdLoader loader = NativeAdLoader.getInstance();
							
							if (loader.findVideoFile(path) != null) {
								MediaPlayer tmpPlayer = new MediaPlayer();
								NativeAdLoader.getInstance().addMediaPlayer(tmpPlayer);
								
								FileInputStream fileis = null;
								try {
									fileis =  new FileInputStream(NativeAdLoader.getInstance().findVideoFile(path));
									tmpPlayer.setDataSource(fileis.getFD());
									isValid = true;
									
								} catch (Exception e) {
									LogUtil.getInstance().logException(getClass(), e);
								} finally {
									if (fileis != null) {
										try {fileis.close();} catch (Exception e) {}
									}
								}
								
								try {
									NativeAdLoader.getInstance().removeMediaPlayer(tmpPlayer);
								} catch (Exception e) {
									LogUtil.getInstance().logException(getClass(), e);
								}
								tmpPlayer.release();
							}
						}
					} else {
						String path = ((AdlibNativeBannerI)nativeAd).imageUrl;
						isValid = PlatformManager.getInstance().isImageSaved(path);
						if (!isValid) {
							LogUtil.getInstance().logInfo(getClass(), "RI : The image file is not saved. -> " + path);
						}
					}
				} catch (Exception e) {
					LogUtil.getInstance().logException(getClass(), e);
				}
				
				if (isValid) {
					showAd(resultObject);
				} else {
					tryNext();
				}
			}
		};
	}
	
	/**
	 * In test mode the list is native ("11") and exchange ("21") in random order. Otherwise it is
	 * whatever PlatformManager returns, and the early return covers a null or empty result.
	 */
	private void loadAdList() {
		adList.clear();
		if (manager.testMode) {
			adList.add("11");
			adList.add("21");
			Collections.shuffle(adList);
		} else {
			adList = PlatformManager.getInstance().getInterstitialAdList();
		}
		
		if ((adList == null) || (adList.size() == 0)) {
			return;
		}
		
		LogUtil.getInstance().logInfo(getClass(), "InterstitialRequest adlibAdList:" + adList.size());
		for (int i=0; i<adList.size(); i++) {
			LogUtil.getInstance().logInfo(getClass(), "InterstitialRequest adlibAdList[" + i + "]:" + adList.get(i));
		}
	}

	/**
	 * The handler receives the outcome message. isFull and immediateBack are only forwarded to the
	 * activity in showAd.
	 */
	public final void start(Handler handler, boolean isFull, boolean immediateBack) {
		if (requesting) return;
		requesting = true;
		
		this.handler = handler;
		this.fullScreen = isFull;
		this.immediateBack = immediateBack;
		// Cleared on every start, so a position set for an earlier request is not carried into
		// this one.
		this.position = null;
						
		startRequest();
	}
	
	public final void startRequest() {
		if (manager != null) {
			// The key is read again from the manager on each request; a null key fails at once,
			// before any source is asked.
			adlibKey = manager.getAdlibKey();
		}
		
		if (adlibKey == null) {
			notifyFailure();
			return;
		}
		
		nativeRequest.mediaKey = adlibKey;
		exchangeRequest.mediaKey = adlibKey;
		dravibexRequest.mediaKey = adlibKey;
		rtbRequest.mediaKey = adlibKey;
		
		// Loading the list is retried here because it may have been empty when the constructor
		// ran.
		if ((adList == null) || (adList.size() == 0)) {
			loadAdList();
		}
		
		if ((adList == null) || (adList.size() == 0)) {
			notifyFailure();
			return;
		}
		
		LogUtil.getInstance().logInfo(getClass(), "------------query (Interstitial Activity) -----------");
		currentIndex = 0;
		
		requestAt(currentIndex);
	}

	/**
	 * Maps an entry of adList to a source: 11 native, 21 exchange, 31 dravibex, 41 RTB. Any other
	 * code ends the whole request with failure instead of moving on to the next entry, as does a
	 * parse or load exception.
	 */
	private void requestAt(int index) {
		try {
			// A code that is not numeric throws NumberFormatException, caught below as a failure
			// of the whole request.
			adMode = Integer.parseInt(adList.get(index));
			switch (adMode) {
			case 11:	// native interstitial
				nativeRequest.loadAd(false);
				break;
				
			case 31:	// dravibex
				// Dravibex is skipped whenever expTime is positive, and the same value is passed on
				// to the activity in showAd.
				if (expTime > 0) {
					tryNext();
				} else {
					dravibexRequest.loadAd(2);
				}
				break;
				
			case 21:	// exchange
				exchangeRequest.loadAd(2);
				break;
				
			case 41:	// RTB
				rtbRequest.loadAdWithConfig();
				break;
				
			default:
				notifyFailure();
				break;
			}
		} catch (Exception e) {
			LogUtil.getInstance().logException(getClass(), e);
			notifyFailure();
		}
	}

	/**
	 * Failure at the last entry ends the chain. Example: for ["21","11"], a failure at index 0
	 * gives 0 < 1, so index 1 is requested; a failure there gives 1 < 1, false, so notifyFailure
	 * runs.
	 */
	public final void tryNext() {
		if (currentIndex < (adList.size()-1)) {
			currentIndex++;
			requestAt(currentIndex);
		}
		else {
			notifyFailure();
		}
	}

	/**
	 * requesting is cleared before the released check, so after release no message is sent but a
	 * later start is still accepted.
	 */
	public final void showAd(Object ad) {
		requesting = false;
		if (manager.isReleased()) return;
		
		try {	
			
			Bundle extras = new Bundle();
			extras.putString("type", "interstitial");
			extras.putBoolean("isFull", fullScreen);
			if (immediateBack == false) {
				// Without immediateBack the activity receives a "backSec" of 1500; with it the key
				// is left out.
				extras.putInt("backSec", 1500);
			}
			extras.putInt("adMode", adMode);
			extras.putString("amc", manager.toString());
			extras.putString("mediaKey", adlibKey);
			extras.putString("position", position);
			extras.putBoolean("preload", false);
			extras.putBoolean("isHouse", isHouse);
			// The ad goes to the activity as its JSON text, not as an object.
			extras.putString("data", ad.toString());
			
			if (expTime > 0) {
				extras.putLong("expTime", expTime);
			}
			
			final Intent i = new Intent(context, AdlibDialogActivity.class);
		    i.putExtras(extras);
		    
			AdlibUnityPlugin plugin = AdlibUnityPlugin.instance();
			// Under a Unity player the launch is delayed by 100 ms. new Handler() needs a Looper
			// on the calling thread; if there is none, the exception is caught and reported as -1.
			if (plugin.isUnityPlayer()) {
				new Handler().postDelayed(new Runnable() {				
					@Override
					public void run() {
						context.startActivity(i);
					}
				}, 100);
				
			} else {
				context.startActivity(i);
			}
			
			// Success is reported as soon as startActivity has been called, not once the activity
			// is on screen.
			if (handler != null) {
				// The message object tells house requests ("HOUSE") from regular ones ("ADLIBr").
				String tag = (isHouse)?"HOUSE":"ADLIBr";
				handler.sendMessage(Message.obtain(handler, 1, tag));
			}
		} catch (Exception e) {
			LogUtil.getInstance().logException(getClass(), e);
			if (handler != null) {
				String tag = (isHouse)?"HOUSE":"ADLIBr";
				handler.sendMessage(Message.obtain(handler, -1, tag));
			}
		}
	}
	
	/**
	 * Failure is what -1 with the same tag as in showAd; with no handler set, only the requesting
	 * flag is cleared.
	 */
	private void notifyFailure() {
		requesting = false;
		if (handler != null) {
			String tag = (isHouse)?"HOUSE":"ADLIBr";
			handler.sendMessage(Message.obtain(handler, -1, tag));
		}
	}
}
