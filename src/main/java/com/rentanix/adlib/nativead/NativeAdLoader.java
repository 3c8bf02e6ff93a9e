/*
 * Fetches ad inventory from an ad server over HTTP and turns the JSON reply into listener
 * callbacks, with one process-wide instance holding the shared state. loadNativeAds builds a query
 * and checks a failure cache keyed by the encoded request URL before posting the request. A
 * Handler then processes the reply in one of three ways: it launches a full-screen video player,
 * reports each returned native ad through checkAndPreload, or picks one ad for preloadAndNotify.
 * Icons and images go through the platform asset cache, while videos are downloaded to files named
 * from their URLs so later lookups can find them. The loader also tracks media players, slot and
 * max counts, and landing listeners.
 */
package com.rentanix.adlib.nativead;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibVideoPlayer;
import com.rentanix.adlib.nativead.aditem.AdlibNativeBannerI;
import com.rentanix.adlib.nativead.aditem.AdlibNativeBannerV;
import com.rentanix.adlib.nativead.aditem.AdlibNativeCommon;
import com.rentanix.adlib.platform.PlatformConfig;
import com.rentanix.adlib.platform.PlatformManager;
import com.rentanix.adlib.util.HttpRequest;
import com.rentanix.adlib.util.LogUtil;
import com.rentanix.adlib.util.ResourceDownloader;

import java.io.File;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class NativeAdLoader {
	
	/**
	 * Created lazily by getInstance and reset to null by release, so the next getInstance after a
	 * release builds a loader with fresh tables.
	 */
	private static NativeAdLoader instance = null;
	/**
	 * Used for the query builder, asset caching, the download-policy check and starting the video
	 * activity; release is the only method here that assigns it, so callers must set it before
	 * loading.
	 */
	Context                       context  = null;
	
	private Hashtable<String, String> mediaUrls;
	/**
	 * Holds failed request outcomes (300, 200, 400) keyed by the encoded request URL, so repeats
	 * can fail without touching the network until their back-off or expiry passes.
	 */
	private Hashtable<String, CacheEntry> cacheEntries;
	private Queue<JSONObject> pendingAds;
	/**
	 * Kept at most four long by addMediaPlayer, oldest at the head.
	 */
	private Queue<MediaPlayer> mediaPlayers;
	private Hashtable<String, Integer> slotCounts;
	private Hashtable<String, Integer> maxCounts;
	public Hashtable<String, AdlibInAppLandingListener> landingListeners;
	
	public NativeAdLoader() {
		mediaUrls = new Hashtable<String, String>();
		cacheEntries = new Hashtable<String, CacheEntry>();
		pendingAds = new LinkedList<JSONObject>();
		mediaPlayers = new LinkedList<MediaPlayer>();
		slotCounts = new Hashtable<String, Integer>();
		maxCounts = new Hashtable<String, Integer>();
		landingListeners = new Hashtable<String, AdlibInAppLandingListener>();
	}
	
	public static NativeAdLoader getInstance() {
		if(instance == null)
			instance = new NativeAdLoader();
		return instance;
	}
	
	/**
	 * Stops and releases every tracked player, then clears and nulls the other tables; maxCounts
	 * and landingListeners are left as they are.
	 */
	public final void release() {
		if ( cacheEntries != null ) {
			cacheEntries.clear();
			cacheEntries = null;
		}
		if ( pendingAds != null ) {
			pendingAds.clear();
			pendingAds = null;
		}
		if ( mediaUrls != null ) {
			mediaUrls.clear();
			mediaUrls = null;
		}
		if ( mediaPlayers != null ) {
			for (MediaPlayer m : mediaPlayers) {
				if(m != null) {
					try {
						m.stop();
						m.release();
					}catch(Exception e) {}
				}
			}
			mediaPlayers.clear();
			mediaPlayers = null;
		}
		if ( slotCounts != null ) {
			slotCounts.clear();
			slotCounts = null;
		}
		this.context = null;
		instance = null;
	}
	
	/**
	 * Reads the request fields, builds the query and cache key, answers from the failure cache
	 * when an entry is still live, and otherwise posts the request; every later outcome arrives
	 * through the listener stored under "adListener".
	 */
	public final void loadNativeAds(final JSONObject adReq) {
		String clientKeyEnc = null;
		try {
			
			// A missing "adListener", "url", "mediaKey", "type", "count" or "prod" makes
			// get/getString/getInt throw, which the outer catch reports as onAdFailed(100).
			final AdLoadListener listener = (AdLoadListener)adReq.get("adListener");
			String url = adReq.getString("url");
			String clientKey = adReq.getString("mediaKey");
			int inventoryType = adReq.getInt("type");
			int inventoryCount = adReq.getInt("count");
			int productId = adReq.getInt("prod");
			String chemicalNum = null;
			if(!adReq.isNull("force")) chemicalNum = adReq.getString("force");
			
			// check required parameters.
			if(url == null) return;
			if(clientKey == null) return;
			// A zero count returns without any callback or request.
			if(inventoryCount == 0) return;
			if(listener == null) return;
			Uri.Builder ub = PlatformManager.getInstance().newQueryBuilder(this.context);
			
			ub.appendQueryParameter("key", clientKey);
			ub.appendQueryParameter("type", inventoryType+"");
			ub.appendQueryParameter("prod", productId+"");
			ub.appendQueryParameter("count", inventoryCount+"");
			if(chemicalNum != null) {
				ub.appendQueryParameter("force", chemicalNum);
			}
			
			if(!adReq.isNull("isHouseAd") && adReq.getBoolean("isHouseAd")) ub.appendQueryParameter("house", "Y");
			
			// The cache key covers the URL plus every query parameter, so requests differing only
			// in count, type or force get separate cache entries.
			String hashUrl = url + "?" + ub.build().getEncodedQuery();
			
			clientKeyEnc = PlatformManager.getInstance().encodeKey(hashUrl);
			
			final String cacheKey = clientKeyEnc;
			
			// The no-argument Handler binds to the calling thread's Looper, so this method must
			// run on a thread that has one; otherwise construction throws and the caller gets
			// onAdFailed(100).
			Handler handler = new Handler() {
				@Override
				public final void handleMessage(Message msg) {
					
					AdLoadListener listener = null;
					try {listener = (AdLoadListener)adReq.get("adListener");}catch(JSONException e) {}
					switch(msg.what) {
					case 1 : // Connection error.
						LogUtil.getInstance().logError(getClass(), "HTTP Connection : Error - " + (msg.obj == null ? "" : msg.obj.toString()));
						// Expiry -1 leaves the entry's default expiry; for code 300 the back-off
						// is driven by retryIndex instead.
						putCacheEntry(cacheKey, 300, -1);
						if(listener != null) listener.onAdFailed(300);
						break;
					case 2 : // Success.
						LogUtil.getInstance().logInfo(getClass(), "HTTP Connection : Success");
						String json = (String)msg.obj;
						int interval = -1;
						try {
							JSONObject respObj = new JSONObject(json);
							boolean isSkip = true;
							// Any result other than "0" leaves isSkip true and ends as a cached
							// 200 failure.
							if(respObj.getString("result").equals("0")) {
								JSONObject dataObj = respObj.getJSONObject("data");
								if(!dataObj.isNull("interval")) interval = dataObj.getInt("interval");

								boolean isDemo = false;
								if(!adReq.isNull("isDemo") && adReq.getBoolean("isDemo")) isDemo = true;

								boolean isFullVideo = false;
								if(!adReq.isNull("isFullVideo") && adReq.getBoolean("isFullVideo")) isFullVideo = true;
								
								boolean isTestAd = false;
								if(!dataObj.isNull("test")) {
									String test = dataObj.getString("test");
									if(test.equals("Y")) isTestAd = true;
								}
								
								boolean isNativeInventory = false;
								int productId = adReq.getInt("prod");
								if(productId == 4) isNativeInventory = true;
								
								// getJSONArray throws when "ads" is absent, which lands in the
								// catch below and is cached as 400.
								JSONArray adArray = dataObj.getJSONArray("ads");
								if(adArray != null && adArray.length() != 0) {
									isSkip = false;
									
									// Full-screen video uses only the first ad and requires type
									// 2; any other type fails with 200 without caching.
									if(isFullVideo) {
										JSONObject adObj = adArray.getJSONObject(0);
										int type = adObj.getInt("type");
										if(type == 2) {
											
											JSONObject contentsObj = adObj.getJSONObject("contents");
											
											Intent playIntent = new Intent(context, AdlibVideoPlayer.class);
											Bundle bundle = new Bundle();
											bundle.putString("clk_url", adObj.getString("clk"));
											bundle.putString("v_report_url", adObj.getString("time"));
											if(!adObj.isNull("time")) bundle.putString("v_report_url", adObj.getString("time"));
											if(!adObj.isNull("replay")) bundle.putString("v_replay_url", adObj.getString("replay"));
											bundle.putString("play_url", contentsObj.getString("main"));
											bundle.putString("btnText", contentsObj.getString("btn"));
											bundle.putInt("inventory", 4);
											playIntent.putExtras(bundle);
											// Needs the context field set; otherwise startActivity
											// throws and the failure is cached as 400.
											context.startActivity(playIntent);
											if(listener != null) listener.onAdLoaded(adObj);
											// The show URL is hit after the listener is told, with
											// no handler, so its response is ignored.
											new HttpRequest().send(adObj.getString("show"), null, HttpRequest.HttpMethod.GET);
										}else {
											if(listener != null) listener.onAdFailed(200);
										}
									}else {

										LogUtil.getInstance().logDebug(getClass(), "isNativeInventory : " + isNativeInventory + ", adList.length() : " + adArray.length());
										
										// Product 4 reports the count first, then one onAdReady or
										// onAdNotReady per ad.
										if(isNativeInventory) {
											if(listener != null) listener.onAdCount(adArray.length());
											for(int i=0; i<adArray.length(); i++) {
												
												JSONObject adObj = adArray.getJSONObject(i);

												// Test ads lacking an id get a random one so each
												// can still be told apart downstream.
												if(isTestAd && adObj.isNull("xid")) adObj.put("xid", new Random().nextInt(Integer.MAX_VALUE));
												
												checkAndPreload(adObj, listener);
												
											}
										}else {
											
											JSONObject adObj = null;
											// Demo requests pick a random ad from the list; others
											// always take the first.
											if (isDemo) adObj = adArray.getJSONObject(new Random().nextInt(adArray.length()));
											else adObj = adArray.getJSONObject(0);
											
											if(isTestAd && adObj.isNull("xid")) adObj.put("xid", new Random().nextInt(Integer.MAX_VALUE));
											
											preloadAndNotify(adObj, listener);
										}
										
									}
									
								}
							}
							
							// Example: with interval 60 in the reply and no ads, the 200 failure
							// is cached for 60 seconds and repeat calls in that window fail at
							// once.
							if(isSkip) {
								putCacheEntry(cacheKey, 200, interval);
								if(listener != null) listener.onAdFailed(200);
							}
						} catch (Exception e) {
							LogUtil.getInstance().logException(getClass(), e);
							putCacheEntry(cacheKey, 400, -1);
							if(listener != null) listener.onAdFailed(400);
						}
						break;
					}
				}
			};
			
			
			boolean stop = false;
			
			// Only stored failures are consulted; a missing entry always leads to a network
			// request.
			if (cacheEntries.containsKey(clientKeyEnc)) {
				CacheEntry entry = cacheEntries.get(clientKeyEnc);
				Date now = new Date();
				if ( !entry.done ) {
					if ( entry.resultCode == 300 ) {
						// Example: if NETWORK_INTERVAL[retryIndex] is 30, a repeat within 30 s of
						// the last connection error fails at once with 300; after that the request
						// is sent and the entry is kept so the next error can advance retryIndex.
						if ( entry.createdAt.getTime() < (now.getTime() - (PlatformConfig.NETWORK_INTERVAL[entry.retryIndex] * 1000)) ) {
							// back-off interval elapsed; request again
						}else {
							if(listener != null)
								listener.onAdFailed(entry.resultCode);
							stop = true;
						}
					}else {
						// Non-connection failures block repeats for expirySec seconds, then the
						// entry is dropped and the request goes out.
						if ( entry.createdAt.getTime() < (now.getTime() - entry.expirySec * 1000) ) {
							cacheEntries.remove(clientKeyEnc);

						}else {
							if(listener != null)
								listener.onAdFailed(entry.resultCode);
							stop = true;
						}
					}
				}else {
					// Entries marked done are removed whether or not they have expired, and the
					// request proceeds.
					if ( entry.createdAt.getTime() < (now.getTime() - entry.doneExpirySec * 1000) ) {
						cacheEntries.remove(clientKeyEnc);
					}else {
						cacheEntries.remove(clientKeyEnc);

					}
				}
			}
			
			if(stop == false)
				new HttpRequest(handler).send(url,  ub, HttpRequest.HttpMethod.POST);
			
			
		}catch(Exception e) {
			// Setup failures report 100; a failure reading the listener itself is swallowed.
			try {
				AdLoadListener listener = (AdLoadListener)adReq.get("adListener");
				if(listener != null)
					listener.onAdFailed(100);
			}catch(Exception ex) {}
			LogUtil.getInstance().logException(getClass(), e);
		}
	}
	
	/**
	 * Names the file by the encoded URL, so the downloader and the lookups below must use the same
	 * URL string to meet at the same path.
	 */
	public static String getVideoFilePath(String url) {
		String fileName = PlatformManager.getInstance().encodeKey(url);
		String videoPath = AdlibConfig.getInstance().getVideoPath();
		return videoPath +"/" + fileName +".mp4";
	}
	
	public static String findVideoFile(String url) {

		String filePath = NativeAdLoader.getVideoFilePath(url);

		if(filePath == null) {
			return null;
		}

		try {
			File file = new File(filePath);
			if(file.exists() && file.isFile()) {
				return filePath;
			}
		}catch(Exception e) {
			return null;
		}
		return null;

	}
	
	/**
	 * A positive length must match the file size exactly; for example, with length 1048576, a
	 * partial file of 500000 bytes yields null and the video counts as not cached.
	 */
	public static String findVideoFile(String url, int length) {

		String filePath = NativeAdLoader.getVideoFilePath(url);

		if(filePath == null) {
			return null;
		}

		try {
			File file = new File(filePath);
			if(file.exists() && file.isFile()) {
				if(length <= 0) return filePath;
				else {
					long fileSize = file.length();
					if(fileSize == length) {
						return filePath;
					}
				}
			}
		}catch(Exception e) {
			return null;
		}
		return null;

	}

	
	
	
	/**
	 * Stored under encodeKey of the code, so hasMediaUrl must be given the same unencoded code.
	 */
	public final void putMediaUrl(String kcode, String url) {
		
		String fileName = PlatformManager.getInstance().encodeKey(kcode);
		mediaUrls.put(fileName, url);
	}
	
	public final boolean hasMediaUrl(String kcode) {
		
		String fileName = PlatformManager.getInstance().encodeKey(kcode);
		return mediaUrls.containsKey(fileName);
	}
	
	public final void addMediaPlayer(MediaPlayer mp) {

		try {
			// At four or more players, the oldest are removed and released from the head until
			// fewer than four remain; then the new one is added, so a full list of four becomes
			// three plus the new one.
			if(mediaPlayers.size() >= 4) {
				Iterator<MediaPlayer> iter = mediaPlayers.iterator();
				while(iter.hasNext()) {
					MediaPlayer m = iter.next();
					if(mediaPlayers.size() < 4) break;
					iter.remove();
					if(m != null) {
						try {
							m.stop();
							m.release();
						}catch(Exception e) {}
					}
				}

				mediaPlayers.add(mp);

			}else {
				
				mediaPlayers.add(mp);
			}

		}catch(Exception e) {
			Log.e("ADLIB_SDK", "e:" + e.getMessage());
		}
	}
	
	/**
	 * Stops and releases the player even when it was never tracked here.
	 */
	public final void removeMediaPlayer(MediaPlayer mp) {

		if(mp == null) return;

		try {
			if(mediaPlayers != null) mediaPlayers.remove(mp);
		}catch(Exception e) {}
		try {
			if(mp != null) {
				mp.stop();
				mp.release();
			}
		}catch(Exception e) {}
	}
	
	/**
	 * Records a failure with the current time; a connection error (300) takes the previous entry's
	 * retryIndex and advances it.
	 */
	private void putCacheEntry(String key, int result, int expiry) {
		try {
			if(cacheEntries== null) cacheEntries = new  Hashtable<String, CacheEntry>();
			
			CacheEntry entry = new CacheEntry();
			entry.done = false;
			entry.resultCode = result;
			entry.extra = null;
			entry.createdAt = new Date();
			
			// Non-positive expiry keeps CacheEntry's default expirySec.
			if(expiry > 0) entry.expirySec = expiry;
			
			if (result == 300) {
				
				CacheEntry prevEntry = cacheEntries.get(key);
				
		        if ( prevEntry != null ) {
		            // Example: with three intervals, retryIndex goes 0, 1, 2 and wraps back to 0
		            // on the next consecutive error.
		            if ( prevEntry.retryIndex < (PlatformConfig.NETWORK_INTERVAL.length - 1) ) {
		            	entry.retryIndex = prevEntry.retryIndex + 1;
		            }
		            else {
		            	entry.retryIndex = 0;
		            }
		        }
			}

			cacheEntries.put(key, entry);
		}catch(Exception e) {}
		
	}
	
	/**
	 * Starts icon caching and video downloads without waiting; callers report readiness before
	 * these finish.
	 */
	private void preloadAssets(String[] icons, String[] videos) {
		
		for (int i = 0; i < icons.length; i++) {
			PlatformManager.getInstance().cacheAsset(icons[i], null, this.context);
		}

		for (int i = 0; i < videos.length; i++) {
			new ResourceDownloader().download(videos[i], null);
		}
	}
	
	/**
	 * Maps type 2 to a video banner and type 1 to an image banner; any other type or any missing
	 * required field yields null.
	 */
	public static AdlibNativeCommon createNativeAd(JSONObject adObj) {
		
		try {
			int type = adObj.getInt("type");
			
			if(type == 2) {
				AdlibNativeBannerV nativeAd = new AdlibNativeBannerV();
				if(!adObj.isNull("xid")) nativeAd.xid = adObj.getString("xid");
				
				nativeAd.impressionUrl = adObj.getString("imp");
				nativeAd.clickUrl = adObj.getString("clk");
				
				nativeAd.videoReportUrl = adObj.getString("time");
				nativeAd.showUrl = adObj.getString("show");
				if(!adObj.isNull("replay")) nativeAd.replayUrl = adObj.getString("replay");
				
				JSONObject contents = adObj.getJSONObject("contents");
				if(!contents.isNull("btn")) nativeAd.buttonText = contents.getString("btn");
				nativeAd.iconUrl = contents.getString("icon");
				nativeAd.title = contents.getString("title");
				nativeAd.subtitle = contents.getString("subtitle");
				nativeAd.description = contents.getString("desc");
				nativeAd.width = contents.getInt("width");
				nativeAd.height = contents.getInt("height");
				nativeAd.bannerUrl = contents.getString("banner");
				nativeAd.bgColor = contents.getString("bgcolor");
				nativeAd.mainVideoUrl = contents.getString("main");
				// Type 2 uses "thumb" as the media URL and keeps "main" as the full video, while
				// type 1 uses "main" as its image.
				nativeAd.mediaUrl = contents.getString("thumb");
				if(!contents.isNull("length")) nativeAd.videoLength = contents.getInt("length");
				if(!contents.isNull("vtime")) nativeAd.videoTime = contents.getInt("vtime");
				nativeAd.redirect = contents.getInt("redirect");
				

				return nativeAd;
			}else if(type == 1){
				AdlibNativeBannerI nativeAd = new AdlibNativeBannerI();
				if(!adObj.isNull("xid")) nativeAd.xid = adObj.getString("xid");
		
				nativeAd.impressionUrl = adObj.getString("imp");
				nativeAd.clickUrl = adObj.getString("clk");

				JSONObject contents = adObj.getJSONObject("contents");
				if(!contents.isNull("btn")) nativeAd.buttonText = contents.getString("btn");
				nativeAd.iconUrl = contents.getString("icon");
				nativeAd.mediaUrl = contents.getString("main");
				nativeAd.title = contents.getString("title");
				nativeAd.subtitle = contents.getString("subtitle");
				nativeAd.description = contents.getString("desc");
				nativeAd.width = contents.getInt("width");
				nativeAd.height = contents.getInt("height");
				nativeAd.bannerUrl = contents.getString("banner");
				nativeAd.bgColor= contents.getString("bgcolor");
				
				return nativeAd;
			}else {
				return null;
			}
		}catch(Exception e) {
			return null;
		}
		
		
	}
	
	/**
	 * Negative counts are stored as 0; unknown ids read back as 0.
	 */
	public final void setSlotCount(String id, int count) {
		if(id == null) return;
		if(count < 0) count = 0;
		
		slotCounts.put(id, count);
	}
	
	public final int getSlotCount(String id) {
		if(id == null) return 0;
		if(slotCounts.containsKey(id)) return slotCounts.get(id);
		return 0;
	}
	
	/**
	 * Example: with 5 stored, setting 3 keeps 5 and setting 7 stores 7.
	 */
	public final void setMaxCount(String id, int count) {
		if(id == null) return;
		if(count < 0) count = 0;
		
		// never lower a previously stored count.
		if(maxCounts.containsKey(id)) {
			int pCount = maxCounts.get(id);
			if(count <= pCount) count = pCount;
		}
		
		
		
		maxCounts.put(id, count);
	}
	
	public final int getMaxCount(String id) {
		if(id == null) return 0;
		if(maxCounts.containsKey(id)) return maxCounts.get(id);
		return 0;
	}
	
	/**
	 * Hashtable rejects null keys and values, so a null slotId or listener throws
	 * NullPointerException.
	 */
	public final void setLandingListener(String slotId, AdlibInAppLandingListener listener) {
		
		landingListeners.put(slotId, listener);
	}
	
	/**
	 * An ad is ready only when all of its assets are local. Type 2 needs the icon plus the thumb
	 * video file of the expected length, and type 1 needs the icon plus the main image. Otherwise
	 * only the missing assets are fetched and onAdNotReady is sent, and nothing here calls back
	 * again once the downloads finish.
	 */
	private void checkAndPreload(JSONObject adObj, AdLoadListener listener) throws JSONException {
		
		if(adObj.getInt("type") == 2) {
			JSONObject contents = adObj.getJSONObject("contents");
			String videoUrl = contents.getString("thumb");
			if(videoUrl == null) {
				LogUtil.getInstance().logError(getClass(), "thumbVideoUrl is null!");
				if(listener != null) listener.onAdNotReady();
			}else {

				boolean isIconCached = PlatformManager.getInstance().isCached(contents.getString("icon"));
				// A missing "length" passes 0, which accepts a video file of any size.
				boolean isVideoCached = (NativeAdLoader.findVideoFile(videoUrl, contents.isNull("length") ? 0 : contents.getInt("length")) != null);
				
				if(!isIconCached || !isVideoCached) {
					if(!isIconCached && !isVideoCached) {
						preloadAssets(new String[]{contents.getString("icon")}, new String[]{videoUrl});
					}else if(!isIconCached) {
						preloadAssets(new String[]{contents.getString("icon")}, new String[]{});
					}else {
						preloadAssets(new String[]{}, new String[]{videoUrl});
					}
					if(listener != null) listener.onAdNotReady();
				}else {
					if(listener != null) listener.onAdReady(adObj);
				}

			}
		}else if(adObj.getInt("type") == 1) {
			JSONObject contents = adObj.getJSONObject("contents");
			boolean isIconCached = PlatformManager.getInstance().isCached(contents.getString("icon"));
			boolean isBannerCached = PlatformManager.getInstance().isCached(contents.getString("main"));
			
			if(!isIconCached || !isBannerCached) {
				if(!isIconCached && !isBannerCached) {
					preloadAssets(new String[]{contents.getString("icon"), contents.getString("main")}, new String[]{});
				}else if(!isIconCached) {
					preloadAssets(new String[]{contents.getString("icon")}, new String[]{});
				}else {
					preloadAssets(new String[]{contents.getString("main")}, new String[]{});
				}
				if(listener != null) listener.onAdNotReady();
			}else {
				if(listener != null) listener.onAdReady(adObj);
			}
		}else {
			LogUtil.getInstance().logError(getClass(), "Type is not define.");

			if(listener != null) listener.onAdNotReady();
		}
	}
	
	/**
	 * Reports one ad as loaded only when its video is already on disk; image ads are reported
	 * loaded at once while their images are still being cached.
	 */
	private void preloadAndNotify(JSONObject adObj, AdLoadListener listener) throws JSONException {
		
		if(adObj.getInt("type") == 2) {
			JSONObject contents = adObj.getJSONObject("contents");
			String videoUrl = contents.getString("thumb");
			if(videoUrl == null) {
				if(listener != null) listener.onAdFailed(200);
			}else {

				String filePath = NativeAdLoader.findVideoFile(videoUrl, contents.isNull("length") ? 0 : contents.getInt("length"));

				if(filePath == null) {
					// The failure is reported before any download starts, so a later request can
					// succeed once the file has landed.
					if(listener != null) listener.onAdFailed(200);

					// 다운로드가 필요한 시점.
					if(PlatformManager.getInstance().networkPolicy.isRestricted() && 
							!PlatformManager.getInstance().canDownloadNow(this.context)) {
						// 네트워크 다운로드 제약 상태이고, 현재 네트워크에서는 다운로드를 하지 않기로 된 상황.
					}else {
						// The icon and video are fetched whenever downloads are not blocked for
						// the current network.
						preloadAssets(new String[]{contents.getString("icon")}, new String[]{videoUrl});
					}

				}else {
					preloadAssets(new String[]{contents.getString("icon")}, new String[]{});
					if(listener != null) listener.onAdLoaded(adObj);
				}

			}
		}else if(adObj.getInt("type") == 1) {
			JSONObject contents = adObj.getJSONObject("contents");
			preloadAssets(new String[]{contents.getString("icon"), contents.getString("main")}, new String[]{});
			if(listener != null) listener.onAdLoaded(adObj);
		}else {

			if(listener != null) listener.onAdFailed(200);
		}
	}

}
