/*
 * Hosts a rich-media ad: a view loader is built and attached to the screen, and the content events
 * it raises are turned into listener callbacks, report requests and clean-up. Callers configure
 * the type and menu, then call showAd, which creates or reuses the DravibexViewLoader and attaches
 * it once it is ready. The loader calls onTrigger for each event. onTrigger starts a one-second
 * timer, fills the URL templates and sends the reports, and either release or reset tears
 * everything down. Shared flags such as requested, forcedCloseEnabled and impressionReady tie
 * these steps together across calls.
 */
package kr.co.dravibex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rentanix.adlib.AdError;
import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.adrra.trid.OnNotifyListener;
import com.rentanix.adlib.platform.PlatformManager;
import com.rentanix.adlib.util.HttpRequest;
import com.rentanix.adlib.util.HttpRequest.HttpMethod;
import com.rentanix.adlib.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.dravibex.DravibexConstans.AdEvent;
import kr.co.dravibex.DravibexConstans.AdStatus;
import kr.co.dravibex.DravibexConstans.ContentsEvent;
import kr.co.dravibex.DravibexConstans.DravibexType;
import kr.co.dravibex.DravibexConstans.MenuState;

import org.json.JSONObject;

public class Dravibex implements DravibexViewListener, DravibexController {

	/**
	 * Built lazily and then cached: maps each ContentsEvent ordinal to the case number that
	 * onTrigger switches on. A constant with no entry keeps 0, and 0 matches no case.
	 */
	private static int[] eventSwitchMap;
	/**
	 * The same kind of cached table for DravibexType ordinals, read by showAd to pick a default
	 * alignment.
	 */
	private static int[] typeSwitchMap;

	protected Activity activity = null;
	protected Context context = null;
	protected String adlibKey = null;
	protected DravibexType dravibexType = null;
	protected DravibexAdListener adListener = null;

	protected FrameLayout container;

	protected DravibexViewLoader viewLoader;

	protected MenuState menuState = MenuState.CLOSE_ONLY;
	/**
	 * URL templates with placeholders that are filled in before sending. requestUrl is fetched on
	 * PLAY_REQUEST, impressionUrl by sendImpressionReport, interactionUrl by release and expandUrl
	 * on CONTENTS_EXPAND_START.
	 */
	private String requestUrl = null, impressionUrl = null, interactionUrl = null, expandUrl = null;
	private String interactionParam = "";
	protected String lastInteraction = null;
	/**
	 * Ticks counted on the main thread while the ad plays. When the count equals triggerSeconds, a
	 * duration report is sent.
	 */
	int elapsedSeconds = 0;
	int triggerSeconds = 3;
	private TimerTask timerTask = null;
	private Timer timer = null;
	/**
	 * While true, timer ticks are skipped, so elapsedSeconds does not advance.
	 */
	boolean paused = false;

	/**
	 * The report is sent only when the total interaction count equals this value exactly, so with
	 * 1 it goes out on the first interaction and not on later ones.
	 */
	private int interactionThreshold = 1;
	/**
	 * Per-index interaction tallies. Slot i holds index i+1 and fills the {IDX..} placeholder of
	 * interactionUrl.
	 */
	private int[] interactionCounts = new int[10];
	/**
	 * Set once any interaction is counted. release then sends interactionUrl and clears it.
	 */
	private boolean reportPending = false;

	/**
	 * Holds entries keyed "idx" plus a two-character index, each with action_no and action_value.
	 * CONTENTS_ACTION reads these entries.
	 */
	private JSONObject actionData = null;
	private String startTime = null, endTime = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	protected DravibexPlayer player = null;

	protected DravibexViewListener userListener = null;
	protected OnNotifyListener notifyListener = null;

	protected Handler handler = null;
	/**
	 * Becomes true only when the requestUrl request delivers a message with what == 2. Without it,
	 * impression reports are refused.
	 */
	protected boolean impressionReady = false;
	protected boolean clicked = false;
	private boolean testMode = false;
	boolean pending = false;
	private boolean internalFlag = false;
	private boolean contentsViewTop = true;
	/**
	 * Passed to the loader with interactionParam when LOADING_REQUEST arrives after a request.
	 */
	protected String rawData = "";

	/**
	 * "NONE" means no alignment was chosen yet, so showAd may replace it with a default for the
	 * type.
	 */
	protected String floatingAlign = "NONE";
	protected float dragThreshold = (float) 0.3;
	protected float touchSensitivity = (float) 0.3;
	protected float zoomMax = (float) 1.5;

	protected boolean enabled = false;
	protected boolean loaded = false;
	protected boolean loadComplete = false;
	protected boolean requested = false;
	protected boolean forcedCloseEnabled = false;
	/**
	 * If false, showAd configures the loader but never attaches it.
	 */
	protected boolean showOnReady = true;
	protected boolean destroyed = false;
	protected boolean removeSound = false;

	private com.rentanix.adlib.AdlibController adlibAd;

	private static int[] getEventSwitchMap() {

		if (eventSwitchMap != null) {
			return eventSwitchMap;
		}
		// The array is sized to the enum, so the catch blocks below only skip constants that are
		// absent at run time.
		int[] map = new int[ContentsEvent.values().length];
		try {
			map[ContentsEvent.CLOSE_BUTTON.ordinal()] = 13;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.CONTENTS_ACTION.ordinal()] = 12;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.CONTENTS_CLOSE.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.CONTENTS_EXPAND_COMPLETE.ordinal()] = 11;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.CONTENTS_EXPAND_START.ordinal()] = 10;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.ERROR_DLL_1.ordinal()] = 14;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.ERROR_DLL_2.ordinal()] = 15;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.ERROR_DLL_3.ordinal()] = 16;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.ERROR_DLL_4.ordinal()] = 17;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.ERROR_DLL_9.ordinal()] = 18;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.ERROR_UNSUPPORTED_OPENGL.ordinal()] = 19;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.FORCE_CLOSE_CONTENTS_ERROR.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.FORCE_CLOSE_ENGINE_ERROR.ordinal()] = 9;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.FORCE_CLOSE_NO_ENGINE.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.GYRO_ERROR.ordinal()] = 24;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.GYRO_START.ordinal()] = 20;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.GYRO_STOP.ordinal()] = 21;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.LOADING_COMPLETE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.LOADING_REQUEST.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.MIC_ERROR.ordinal()] = 25;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.MIC_START.ordinal()] = 22;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.MIC_STOP.ordinal()] = 23;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.PLAY_COMPLETE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.PLAY_REQUEST.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.REPLAY.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.VR_ERROR.ordinal()] = 28;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.VR_START.ordinal()] = 26;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[ContentsEvent.VR_STOP.ordinal()] = 27;
		} catch (NoSuchFieldError e) {
		}
		eventSwitchMap = map;
		return map;
	}

	/**
	 * Used by showAd: FLOATING gives 1, BANNER 2 and VIRTUAL 6. The other types get numbers that
	 * showAd leaves unhandled.
	 */
	private static int[] getTypeSwitchMap() {

		if (typeSwitchMap != null) {
			return typeSwitchMap;
		}
		int[] map = new int[DravibexType.values().length];
		try {
			map[DravibexType.BANNER.ordinal()] = 2;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[DravibexType.FLOATING.ordinal()] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[DravibexType.HOME_SECTION.ordinal()] = 5;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[DravibexType.INTERSTITIAL.ordinal()] = 3;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[DravibexType.INTERSTITIAL_OLD.ordinal()] = 8;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[DravibexType.INTRO.ordinal()] = 4;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[DravibexType.LOADING.ordinal()] = 7;
		} catch (NoSuchFieldError e) {
		}
		try {
			map[DravibexType.VIRTUAL.ordinal()] = 6;
		} catch (NoSuchFieldError e) {
		}
		typeSwitchMap = map;
		return map;
	}

	public Dravibex(Context context) {
		bindContext(context);
	}

	public Dravibex(Context context, FrameLayout parent) {
		bindContext(context);
		this.container = parent;
	}

	/**
	 * Shared by both constructors. The engine call is made before the cast, so it runs even when
	 * the context is not an Activity.
	 */
	private void bindContext(Context context) {
		this.context = context;
		EngineFiles.getInstance().recordEngineCleanup(context);
		try {
			// A non-Activity context throws ClassCastException, which leaves activity null.
			// removeAdView then does nothing, and attachView needs a supplied container.
			this.activity = (Activity) context;
		} catch (Exception e) {
			this.activity = null;
			LogUtil.getInstance().printException(getClass(), e);
		}
	}

	/**
	 * Alternative to {@link #setDravibexMenuState(MenuState)}
	 * @param state
	 *            true : show button, false : hide button
	 */
	public void setCloseButton(boolean state) {
		if (state) {
			this.menuState = MenuState.CLOSE_ONLY;
		} else {
			this.menuState = MenuState.DISABLE;
		}
	}

	/**
	 * Set display menu
	 * @param state {@link MenuState}
	 */
	public void setDravibexMenuState(MenuState state) {
		this.menuState = state;
	}
	/**
	 * 서버 테스트 모드로 지정한거에 대한 함수
	 * 
	 * @param test
	 *            boolean true or false
	 */
	public void setTestMode(boolean test) {
		// The flag is stored in both branches. The controller only gets it when one already
		// exists.
		if (this.adlibAd == null) {
			this.testMode = test;
		} else {
			this.adlibAd.setAdlibTestMode(test);
			this.testMode = test;
		}
	}


	public void setAdListener(DravibexAdListener listener) {
		adListener = listener;
	}

	public String getAdlibKey() {
		return adlibKey;
	}

	protected void onResume() {
		if (viewLoader != null) {
			viewLoader.onResume();
		}
	}

	protected void onPause() {
		if (viewLoader != null) {
			viewLoader.onPause();
		}
	}

	/**
	 * The FORCED_CLOSE event fires only after LOADING_COMPLETE has set forcedCloseEnabled. It is
	 * sent before reset clears adListener.
	 */
	protected final void closeAd() {
		if (forcedCloseEnabled) {
			notifyEvent(AdEvent.FORCED_CLOSE);
		}
		reset();
	}

	/**
	 * release runs first while adListener is still set, so its TERMINATED status can still be
	 * delivered. After that, keys, URLs and listeners are cleared, so the object needs fresh
	 * configuration before reuse.
	 */
	protected final void reset() {
		release(true);

		if (adlibAd != null) {
			adlibAd.onDestroy(context);
			adlibAd = null;
		}

		destroyed = false;

		adlibKey = "";
		dravibexType = null;
		requestUrl = null;
		impressionUrl = null;
		interactionUrl = null;
		expandUrl = null;
		interactionParam = "";
		adListener = null;
		userListener = null;
		notifyListener = null;
		handler = null;

		cancelTimer();
	}

	/**
	 * sendStatus lets a caller tear down the view without raising TERMINATED.
	 */
	protected final void release(boolean sendStatus) {

		// the pending report stays pending while there is no interaction URL
		if (reportPending && interactionUrl != null) {
			try {
				String interactionUrl = this.interactionUrl;
				// Indexes 0–8 fill {IDX01} to {IDX09} and index 9 fills {IDX10}. For example,
				// counts[2] = 4 turns {IDX03} into "4".
				for (int i = 0; i < this.interactionCounts.length; i++) {
					if (i < 9) {
						interactionUrl = interactionUrl.replace("{IDX0" + (i + 1) + "}", new StringBuilder(String.valueOf(this.interactionCounts[i])).toString());
					} else {
						interactionUrl = interactionUrl.replace("{IDX" + (i + 1) + "}", new StringBuilder(String.valueOf(this.interactionCounts[i])).toString());
					}
				}
				LogUtil.getInstance().debug(getClass(), "[GI] sendReport [transInteractionURL] : " + interactionUrl);
				new HttpRequest().request(interactionUrl, null, HttpMethod.GET);
			} catch (Exception e) {
				LogUtil.getInstance().printException(getClass(), e);
			}

			reportPending = false;
		}

		// Pause and destroy run on the calling thread. Detaching and dropping the loader is posted
		// to the main looper because views may only change there.
		if (viewLoader != null) {
			viewLoader.onPause();
			viewLoader.onDestroy();
		}

		try {
			Handler handler = new Handler(Looper.getMainLooper());
			handler.post(new Runnable() {
				public final void run() {
					if (viewLoader != null) {
						viewLoader.clear();
						viewLoader = null;
						System.gc();
					}
					removeAdView();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// forcedCloseEnabled is cleared so that a second release does not report TERMINATED again.
		if (sendStatus && forcedCloseEnabled) {
			notifyStatus(AdStatus.TERMINATED);
			forcedCloseEnabled = false;
		}
	}

	/**
	 * Two posts are made: the old tagged view is removed first, then the loader is added. Both run
	 * on the main thread, in that order when called from the UI thread.
	 */
	protected final void attachView() {
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public final void run() {
					removeAdView();
				}
			});
		}

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public final void run() {
				try {
					if (viewLoader != null) {
						if (container == null) {
							ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
							ViewGroup contentParent = null;
							// The cast throws for a child that is not a ViewGroup, so the loop
							// keeps the first child that is one.
							for (int i = 0; i < content.getChildCount(); i++) {
								try {
									contentParent = (ViewGroup) content.getChildAt(i);
									break;
								} catch (Exception e) {
								}
							}
							if (contentParent == null) {
								notifyFailed(AdError.INTERNAL_ERROR);
								closeAd();
								return;
							}
							// The parent of a child of the content view is the content view
							// itself, which must be a FrameLayout or the catch below reports
							// INTERNAL_ERROR.
							container = (FrameLayout) contentParent.getParent();
						}
						// -1 is MATCH_PARENT for both width and height.
						ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(-1, -1);
						// Removing first means a repeated attach does not try to add the same
						// child to this container twice.
						container.removeView(viewLoader);
						container.addView(viewLoader, layoutParams);
						viewLoader.onAttached();
					}
				} catch (Exception e) {
					notifyFailed(AdError.INTERNAL_ERROR);
					LogUtil.getInstance().debugException(getClass(), e);
				}
			}
		});
	}

	/**
	 * Handler() binds to the calling thread's looper, so this must run on a looper thread.
	 * viewLoader is checked again after the 300 ms delay because it may have been cleared
	 * meanwhile.
	 */
	public void reloadAd() {
		if(viewLoader != null) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(viewLoader != null) {
						viewLoader.reload(viewLoader.key, viewLoader.platformKey);
					}
				}
			}, 300);
		}
	}
	protected void mediaMute(boolean action) {
		if(viewLoader != null) {
			viewLoader.setMediaMute(action);
		}
	}

	/**
	 * In this class the base version only reports INTERNAL_ERROR.
	 */
	protected void loadAd(String newAdlibKey, DravibexType newType) {
		notifyFailed(AdError.INTERNAL_ERROR);
	}

	/**
	 * Clearing requested stops a later LOADING_REQUEST from loading contents.
	 */
	protected final void notifyFailed(AdError adError) {
		requested = false;
		if (adListener != null) {
			adListener.onFailedToReceiveAd(adError);
		}
	}

	private void notifyStatus(AdStatus adStatus) {
		if (adListener != null) {
			adListener.onChangeStatus(adStatus);
		}
	}

	private void notifyEvent(AdEvent adEvent) {
		if (adListener != null) {
			adListener.onReceiveEvent(adEvent);
		}
	}

	/**
	 * type 0 fills {IRCNT} and type 1 fills {DURATION} with cnt. Other values fill only the times.
	 * elapsedSeconds is reset first, and cancelTimer runs only when the send path completes.
	 */
	protected final void sendImpressionReport(int type, int cnt) {
		elapsedSeconds = 0;
		try {
			// Both early returns skip cancelTimer. Because elapsedSeconds was just reset to 0, the
			// timer reaches triggerSeconds again three ticks later and the duration report is
			// retried.
			if (!impressionReady) {
				LogUtil.getInstance().e(getClass(), "Failed to send 3D Ad impression.");
				return;
			} else if (impressionUrl == null) {
				return;
			}

			// endTime is the send time, and startTime is when playback began, both as
			// yyyyMMddHHmmss.
			endTime = dateFormat.format(new Date());

			String url = impressionUrl;
			if (startTime != null) {
				url = url.replace("{START}", new StringBuilder(
						String.valueOf(startTime)).toString());
			}
			if (endTime != null) {
				url = url.replace("{END}", new StringBuilder(String.valueOf(endTime)).toString());
			}
			switch (type) {
			case 0:
				url = url.replace("{IRCNT}", new StringBuilder(String.valueOf(cnt)).toString());
				break;
			case 1:
				url = url.replace("{DURATION}", new StringBuilder(String.valueOf(cnt)).toString());
				break;
			default:
				break;
			}

			if (url == null) {
				return;
			} else {
				LogUtil.getInstance().debug(getClass(), "[GI] sendReport [" + type + "] : " + url);
				new HttpRequest().request(url, null, HttpMethod.GET);
			}

		} catch (Exception e) {
			LogUtil.getInstance().printException(getClass(), e);
		}
		cancelTimer();
	}

	/**
	 * Turns the current type into the code passed to processClick. INTRO and LOADING share the
	 * same code.
	 */
	private void handleClick(String url) {
		int advrtsType = 0;

		if (dravibexType == DravibexType.FLOATING) {
			advrtsType = 100;
		} else if (dravibexType == DravibexType.BANNER) {
			advrtsType = 5;
		} else if (dravibexType == DravibexType.INTERSTITIAL) {
			advrtsType = 6;
		} else if (dravibexType == DravibexType.INTRO || dravibexType == DravibexType.LOADING) {
			advrtsType = 7;
		} else if (dravibexType == DravibexType.HOME_SECTION) {
			advrtsType = 8;
		} else if (dravibexType == DravibexType.VIRTUAL) {
			advrtsType = 9;
		} else if (dravibexType == DravibexType.INTERSTITIAL_OLD) {
			advrtsType = 2;
		}

		// A null or unlisted dravibexType leaves advrtsType at 0, so the click is neither reported
		// nor forwarded.
		if (advrtsType != 0) {
			clicked = true;
			this.notifyEvent(AdEvent.CLICKED);
			PlatformManager.getInstance().processClick(this.context, url, this.adlibKey, 4, advrtsType, 3);
		}
	}

	// for 3D AD: counts an interaction by its 1-based index and reports once the threshold is reached
	private void countInteraction(String idx) {
		try {
			// idx is 1-based. "03" increments counts[2], and a value above 10 or a non-number
			// throws and is only logged.
			int index = Integer.parseInt(idx);
			interactionCounts[index-1]++;
			int totalInteractionCount = 0;
			for(int i=0; i<interactionCounts.length; i++) {
				totalInteractionCount += interactionCounts[i];
			}
			if(totalInteractionCount > 0) {
				reportPending = true;
			}
			LogUtil.getInstance().debug(getClass(), "interactionCnt >> "
					+ totalInteractionCount + ", chkInteractionCnt >>"
					+ interactionThreshold);
			// Equality rather than >= means crossing the threshold sends one report. That report
			// also cancels the duration timer.
			if (totalInteractionCount == interactionThreshold) {
				sendImpressionReport(0, totalInteractionCount);
			}
		} catch (Exception e) {
			LogUtil.getInstance().printException(getClass(), e);
		}
	}

	/**
	 * Timer.cancel stops future runs. Nulling timerTask lets the next PLAY_REQUEST create a new
	 * timer.
	 */
	private void cancelTimer() {
		try {
			if (timer != null) {
				timer.cancel();
				timer.purge();
				timer = null;
			}
			if (timerTask != null) {
				timerTask = null;
			}
		} catch (Exception e) {
			LogUtil.getInstance().printException(getClass(), e);
		}
	}

	protected final void removeAdView() {
		if (activity == null) {
			return;
		}
		try {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			if (content != null) {
				for (int i = 0; i < content.getChildCount(); i++) {
					View childAt = content.getChildAt(i);
					// Only the first child tagged "DravibexView" directly under
					// android.R.id.content is removed. A view in a caller-supplied container
					// elsewhere is not touched here. A non-String tag throws and is logged.
					if (childAt != null && childAt.getTag() != null && ((String) childAt.getTag()).equals("DravibexView")) {
						content.removeView(childAt);
						return;
					}
				}
			}
		} catch (Exception e) {
			LogUtil.getInstance().debugException(getClass(), e);
		}
	}

	@Override
	public final void showAd() {
		String platformKey = AdlibConfig.getInstance().getPlatformKey();

		if (floatingAlign.equals("NONE")) {
			// dravibexType must be set before showAd, because a null type throws here. Only
			// FLOATING (1), BANNER (2) and VIRTUAL (6) get a default alignment, and only while
			// floatingAlign is still "NONE", so a value the caller set is kept.
			switch (getTypeSwitchMap()[dravibexType.ordinal()]) {
			case 1:
				floatingAlign = DravibexConstans.FloatingAlign.LEFT.name();
				break;
			case 2:
				floatingAlign = "BOTTOM";
				break;
			case 6:
				floatingAlign = DravibexConstans.VRAlign.DEFAULT.getValue();
				break;
			}
		}

		// The loader is created once and reused. All settings below are applied again on every
		// showAd, so changes between calls take effect.
		if (viewLoader == null) {
			viewLoader = new DravibexViewLoader(context);
			viewLoader.setTag("DravibexView");
			viewLoader.setDravibexLister(this);
			viewLoader.setNotifyListener(notifyListener);
		}

		viewLoader.setKeys("1127", platformKey);
		viewLoader.setDravibexMenuState(menuState);
		viewLoader.setContentsViewTop(contentsViewTop);
		viewLoader.setContentsType(dravibexType, floatingAlign, zoomMax, dragThreshold, touchSensitivity);
		viewLoader.setRemoveSound(removeSound);
		// When the loader is not ready yet, nothing is attached here.
		if (viewLoader.isReady() && showOnReady) {
			attachView();
		}
	}

	/**
	 * Called by the loader for every content event. Once viewLoader has been cleared, events are
	 * dropped before userListener sees them.
	 */
	@Override
	public void onTrigger(ContentsEvent contentsEvent) {
		LogUtil.getInstance().debug(getClass(), "[GI] onTrigger message : "
				+ contentsEvent.getValue() + ", result : "
				+ contentsEvent.getCode());

		if (viewLoader == null) {
			return;
		}

		// The user's listener sees each event before this class acts on it, including events with
		// no case below, such as the gyro, mic and VR ones.
		if (userListener != null) {
			userListener.onTrigger(contentsEvent);
		}

		switch (getEventSwitchMap()[contentsEvent.ordinal()]) {
		// LOADING_REQUEST sets loadComplete, so contents load as soon as a request is pending.
		case 1:
			loadComplete = true;
			if (requested && loadComplete) {
				if (viewLoader != null) {
					viewLoader.loadContents(rawData, interactionParam);
				} else {
					notifyFailed(AdError.INTERNAL_ERROR);
				}
			}
			elapsedSeconds = 0;
			break;
		// LOADING_COMPLETE arms the forced-close path used by closeAd and release.
		case 2:
			forcedCloseEnabled = true;
			break;
		// PLAY_REQUEST fetches requestUrl to enable impressions, reports STARTED, and starts a
		// single timer.
		case 3:
			try {
				if (requestUrl != null) {
					// Handler() needs a looper on the thread that delivers onTrigger.
					Handler handler = new Handler() {
						@Override
						public final void handleMessage(Message message) {
							if (message.what == 2) {
								impressionReady = true;
							}
						}
					};
					new HttpRequest(handler).request(requestUrl, null, HttpMethod.GET);
				}
			} catch (Exception e) {
				LogUtil.getInstance().printException(getClass(), e);
			}

			notifyStatus(AdStatus.STARTED);

			// The guard keeps repeated PLAY_REQUESTs from starting a second timer or moving
			// startTime.
			if (timerTask == null) {
				this.timerTask = new TimerTask() {
					@Override
					public final void run() {
						Handler handler = new Handler(Looper.getMainLooper());
						handler.post(new Runnable() {
							public final void run() {
								if (!paused) {
									elapsedSeconds++;
									if (elapsedSeconds == triggerSeconds) {
										sendImpressionReport(1, elapsedSeconds);
									}
								}
							}
						});
					}
				};

				this.timer = new Timer();
				// The first tick comes after one second, then one every second. Each tick is
				// posted to the main looper so the counter changes on one thread.
				this.timer.schedule(timerTask, 1000, 1000);

				startTime = this.dateFormat.format(new Date());
			}
			break;
		case 4:
			notifyStatus(AdStatus.FINISHED);
			break;
		// Missing-engine and engine errors report DRAVIBEX_NO_ENGINE and tear down. A content
		// error reports INTERNAL_ERROR.
		case 6:
		case 9:
			notifyFailed(AdError.DRAVIBEX_NO_ENGINE);
			closeAd();
			break;
		case 7:
			notifyFailed(AdError.INTERNAL_ERROR);
			closeAd();
			break;
		case 8:
			this.notifyEvent(AdEvent.CLEARED);
			// A VIRTUAL ad only releases its view and keeps its key, URLs and listeners. Every
			// other type is fully reset.
			if (this.dravibexType == DravibexType.VIRTUAL) {
				release(true);
				cancelTimer();
				return;
			}
			reset();
			break;
		case 10:
			try {
				if (expandUrl != null) {
					LogUtil.getInstance().debug(getClass(), "[GI] sendReport [expandURL] : " + expandUrl);
					new HttpRequest().request(this.expandUrl, null, HttpMethod.GET);
				}
			} catch (Exception e) {
				LogUtil.getInstance().printException(getClass(), e);
			}
			break;
		// REPLAY and EXPAND_COMPLETE need no handling here.
		case 5:
		case 11:
			break;
		// A two-character value is an index into actionData, and a longer value is handled as a
		// click URL.
		case 12:
			String performNumber = contentsEvent.getValue();
			if (performNumber != null && !performNumber.equals("")) {
				if (performNumber.length() == 2) {
					String actionType = null, actionValue = null;

					try {
						// A missing actionData or entry throws, leaves actionType null, and the
						// event is dropped by the next check.
						actionType = this.actionData.getJSONObject("idx" + performNumber).getString("action_no");
						actionValue = this.actionData.getJSONObject("idx" + performNumber).getString("action_value");
					} catch (Exception e) {
						LogUtil.getInstance().printException(getClass(), e);
					}

					LogUtil.getInstance().debug(getClass(), "[GI] performAction indexNo : "
								+ performNumber
								+ ", advrts_actn_cd : " + actionType
								+ ", actn_val : " + actionValue);

					if (actionType == null) {
						return;
					}
					// Only "01", "03", "05", "07" and "11" act. "02", "04", "06" and unknown codes
					// do nothing.
					if (actionType.equals("01")) {
						notifyEvent(AdEvent.CLEARED);
						reset();
					} else if (actionType.equals("02")) {

					} else if (actionType.equals("03")) {
						if (!actionValue.equals("")) {
							// FLAG_ACTIVITY_NEW_TASK lets the dial screen start from a context
							// that is not an Activity.
							context.startActivity(new Intent("android.intent.action.DIAL", Uri.parse("tel:" + actionValue)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
						}
					} else if (actionType.equals("04")) {

					} else if (actionType.equals("05")) {
						if (!actionValue.equals("")) {
							handleClick(actionValue);
						}
					} else if (actionType.equals("06")) {

					} else if (actionType.equals("07")) {
						countInteraction(performNumber);
					} else if(actionType.equals("11")) {
						// The interaction is counted before the listener receives action_value.
						countInteraction(performNumber);
						if (adListener != null) {
							adListener.onReceivedInteraction(actionValue);
						}
					}
				} else if (performNumber.length() > 2) {
					handleClick(performNumber);
				}
			}
			break;
		// CLOSED is sent before reset clears adListener.
		case 13:
			notifyEvent(AdEvent.CLOSED);
			reset();
			break;
		// Engine-load and 3D-support errors only report the failure. Unlike cases 6, 7 and 9, they
		// leave the view in place.
		case 14:
			notifyFailed(AdError.GPPING_ERROR_ENGINE_LOAD_1);
			break;
		case 15:
			notifyFailed(AdError.GPPING_ERROR_ENGINE_LOAD_2);
			break;
		case 16:
			notifyFailed(AdError.GPPING_ERROR_ENGINE_LOAD_3);
			break;
		case 17:
			notifyFailed(AdError.GPPING_ERROR_ENGINE_LOAD_4);
			break;
		case 18:
			notifyFailed(AdError.GPPING_ERROR_ENGINE_LOAD_9);
			break;
		case 19:
			notifyFailed(AdError.DRAVIBEX_UNSUPPORTED_3D);
			break;
		}
	}

}
