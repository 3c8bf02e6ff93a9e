/*
 * Shows a Dravibex interstitial ad inside this view and reports impressions, view time and user
 * interactions to URLs taken from the ad JSON. checkValidation must run first: it fills the report
 * URLs, timing settings, action rules and pak path that show and onTrigger later read. The
 * Dravibex loader calls back into onTrigger, which plays the contents, starts a one-second
 * duration timer, fires report GETs and runs per-index actions from the rule object. stop,
 * onDestroy and onDetachedFromWindow all go through releaseView, which flushes pending interaction
 * counts before tearing the view down on the main thread.
 */
package com.rentanix.adlib.platform.interstitial.match;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.rentanix.adlib.AdlibConfig;
import com.rentanix.adlib.AdlibIntersMatchParent;
import com.rentanix.adlib.platform.PlatformManager;
import com.rentanix.adlib.util.HttpRequest;
import com.rentanix.adlib.util.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import kr.co.dravibex.DravibexConstans;
import kr.co.dravibex.DravibexViewListener;
import kr.co.dravibex.DravibexViewLoader;

import org.json.JSONObject;

public class AdlibIntersMatchParentDravibex extends AdlibIntersMatchParent implements DravibexViewListener {

    private String impressionUrl = null;
    private String viewUrl = null;
    private String interactionUrl = null;

    /**
     * Seconds of unpaused playback counted by the duration timer; contentsTime (default 3,
     * overridden by cg_time) is the count at which the view report is sent.
     */
    int elapsedSeconds = 0;
    int contentsTime = 3;

    private TimerTask durationTask = null;
    private Timer durationTimer = null;
    boolean paused = false;

    /**
     * Total interaction count that triggers the single IRCNT report; it is compared with ==, and
     * counts only grow, so the report can fire at most once per ad.
     */
    private int interactionThreshold = 1;
    /**
     * Per-index interaction counters for indexes 01 to 10, stored at index minus one and
     * substituted into the interaction URL's {IDXnn} placeholders.
     */
    private int[] interactionCounts = new int[10];
    private boolean interactionOccurred = false;

    /**
     * Maps keys such as "idx07" to objects holding action_no and action_value; stays null when the
     * ad JSON has no rule, which makes every two-digit action a no-op.
     */
    private JSONObject rule = null;

    private String startTime = null;
    private String endTime = null;
    /**
     * Produces the {START} and {END} timestamps; startTime is taken when playback first starts the
     * timer, endTime each time a view report is built.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private String pakPath = "";

    // Display settings passed to the Dravibex view
    protected String contentsMode = "NONE";
    protected float widthRatio = 0.3f, heightRatio = 0.3f;
    protected float maxScale = 1.5f;

    DravibexViewLoader dravibexView = null;

    private String placementId;

    public AdlibIntersMatchParentDravibex(Context context, String placementId) {
        super(context);
        this.placementId = placementId;
    }

    @Override
    public void onResume() {
        paused = false;
        if (dravibexView != null) {
            dravibexView.onResume();
        }
    }

    /**
     * Flushes any pending interaction counts on pause, and sets paused so the timer ticks stop
     * advancing elapsedSeconds until onResume.
     */
    @Override
    public void onPause() {
        paused = true;
        if (interactionOccurred) {
            sendInteractionReport();
        }
        if (dravibexView != null) {
            dravibexView.onPause();
        }
    }

    /**
     * Clearing the URLs makes any later sendReport or sendInteractionReport return early, and
     * nulling eventHandler silences sendHandlerMessage.
     */
    @Override
    public void onDestroy() {
        placementId = "";
        impressionUrl = null;
        viewUrl = null;
        interactionUrl = null;
        eventHandler = null;

        cancelDurationTimer();
        releaseView();
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseView();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean checkValidation(Object obj) {
        boolean isValide = true;

        PlatformManager pm = PlatformManager.getInstance();
        if (!pm.isSupported(getContext())) {
            return false;
        }
        try {
            JSONObject json = (JSONObject) obj;
            JSONObject data = json.getJSONObject("ad");

            // for Dravibex Settings
            try {
                contentsTime = data.getInt("cg_time");
            } catch (Exception e) {
            }

            try {
                interactionThreshold = data.getInt("cg_ircnt");
            } catch (Exception e) {
            }

            impressionUrl = data.getString("imp");
            try {
                rule = data.getJSONObject("rule");
            } catch (Exception e) {
            }
            try {
                viewUrl = data.getString("view");
            } catch (Exception e) {
            }
            try {
                interactionUrl = data.getString("interaction");
            } catch (Exception e) {
            }
            // Validate pak path
            String contentsPath = AdlibConfig.getInstance().getContentsPath();
            LogUtil.getInstance().debug(getClass(), "b path >>> " + contentsPath);
            if (contentsPath == null) {
                isValide = false;
            } else {
                if(json.getString("pak_path") == null)
                {
                    isValide = false;
                } else
                {
                    pakPath = json.getString("pak_path");
                }

            }
        } catch (Exception e) {
            isValide = false;
            LogUtil.getInstance().error(getClass(), e);
        }
        return isValide;
    }

    @Override
    public void show() {
        String contentsPath = AdlibConfig.getInstance().getContentsPath();
        if( dravibexView == null ) {
            dravibexView = new DravibexViewLoader(getContext());
            dravibexView.setTag("DravibexView");
            dravibexView.setDravibexLister(this);
        }
        dravibexView.a("1127", contentsPath);
        dravibexView.setDravibexMenuState(DravibexConstans.MenuState.DISABLE);
        dravibexView.setContentsViewTop(contentsViewTop);
        dravibexView.setContentsType(DravibexConstans.DravibexType.INTERSTITIAL, contentsMode, maxScale, widthRatio, heightRatio);
        dravibexView.setRemoveSound(false);

        if (dravibexView.a()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (dravibexView != null) {
                            ViewGroup.LayoutParams contentsLayoutParmas = new ViewGroup.LayoutParams (
                                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            // Removing first avoids adding a child that is still attached, which
                            // ViewGroup.addView rejects when show runs more than once.
                            removeView(dravibexView);
                            addView(dravibexView, contentsLayoutParmas);
                            dravibexView.b();

                        } else {
                            sendHandlerMessage(-1);
                        }
                    } catch (Exception e) {
                        sendHandlerMessage(-1);
                        LogUtil.getInstance().debugException(getClass(), e);
                    }
                }
            });
        } else {
            sendHandlerMessage(-1);
            stop();
        }
    }

    @Override
    public void stop() {
        cancelDurationTimer();
        releaseView();
    }

    /**
     * Sends the interaction report before the view goes away so counts gathered so far are not
     * lost. Pausing and destroying the loader happen on the calling thread, while detaching it
     * from this layout is posted to the main looper.
     */
    private void releaseView() {
        if (interactionOccurred) {
            sendInteractionReport();
        }
        if (dravibexView != null) {
            dravibexView.onPause();
            dravibexView.onDestroy();
        }
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (dravibexView != null) {
                            removeView(dravibexView);
                            dravibexView.c();
                            // The field is nulled only inside this posted runnable. Until it runs,
                            // dravibexView is still non-null, so callbacks in between still see the
                            // destroyed view.
                            dravibexView = null;
                            System.gc();
                        }
                    } catch (Exception e) {
                        LogUtil.getInstance().debugException(getClass(), e);
                    }
                }
            });
        } catch (Exception e) {}
    }

    /**
     * Both fields are nulled so a later PLAY_REQUEST sees durationTask == null and can schedule a
     * fresh timer.
     */
    private void cancelDurationTimer() {
        try {
            if (durationTimer != null) {
                durationTimer.cancel();
                durationTimer.purge();
                durationTimer = null;
            }
            if (durationTask != null) {
                durationTask = null;
            }
        } catch (Exception e) {
            LogUtil.getInstance().error(getClass(), e);
        }
    }

    final static int VIEW = 1;
    final static int IRCNT = 0;
    /**
     * Builds the view report from viewUrl, filling {START} and {END}, then {DURATION} and, for
     * IRCNT, {IRCNT}, with cnt. IRCNT falls through into VIEW, so an interaction report also puts
     * the count into {DURATION}. After a successful or failed send the duration timer is
     * cancelled, so an IRCNT report also ends view-time counting. When viewUrl is null the early
     * return skips that cancel and the timer keeps ticking.
     */
    final void sendReport(int type, int cnt) {
        try {
            if (viewUrl == null) {
                return;
            }

            String viewStr = viewUrl;
            endTime = dateFormat.format(new Date());
            if (startTime != null) viewStr = viewStr.replace("{START}", startTime + "");
            if (endTime != null) viewStr = viewStr.replace("{END}", endTime + "");
            switch (type) {
                case IRCNT:
                    viewStr = viewStr.replace("{IRCNT}", cnt + "");
                case VIEW:
                    viewStr = viewStr.replace("{DURATION}", cnt + "");
                    break;
                default:
                    break;
            }

            if (viewStr == null)
                return;

            LogUtil.getInstance().debug(getClass(), "[GB] sendReport [" + type + "] : " + viewStr);
            HttpRequest httpReqeust = new HttpRequest();
            httpReqeust.request(viewStr, null, HttpRequest.Method.GET);
        } catch (Exception e) {
            LogUtil.getInstance().error(getClass(), e);
        }
        cancelDurationTimer();
    }

    private void sendInteractionReport() {
        try {
            if (interactionUrl == null) {
                return;
            }
            String interactionUrlStr = interactionUrl;
            // Index 0 to 8 map to {IDX01} to {IDX09}, index 9 to {IDX10}; each placeholder
            // receives the running total for that index, since counts are never reset.
            for (int a=0; a<interactionCounts.length; a+=1) {
                if (a < 9) {
                    interactionUrlStr = interactionUrlStr.replace("{IDX0" + (a+1) + "}", interactionCounts[a] + "");
                } else {
                    interactionUrlStr = interactionUrlStr.replace("{IDX" + (a+1) + "}", interactionCounts[a] + "");
                }
            }
            LogUtil.getInstance().debug(getClass(), "[GB] sendReport [transInteractionURL] : " + interactionUrlStr);
            HttpRequest httpReqeust = new HttpRequest();
            httpReqeust.request(interactionUrlStr, null, HttpRequest.Method.GET);
            // Cleared only after the request is issued, so an exception leaves the flag set and
            // the next pause or release tries again.
            interactionOccurred = false;
        } catch (Exception e) {
            LogUtil.getInstance().error(getClass(), e);
        }
    }

    @Override
    public void onTrigger(DravibexConstans.ContentsEvent event) {
        LogUtil.getInstance().debug(getClass(), "[GI] onTrigger message : " + event.getValue() + ", result : " + event.getCode());
        if (dravibexView == null)
            return;
        switch (event) {
            case LOADING_REQUEST:
                // Play contents by DRAVIBEX SDK
                if (dravibexView != null) {
                    dravibexView.b(pakPath, null);
                } else {
                    sendHandlerMessage(-1);
                }
                // The duration count restarts for every load request, even if a timer from an
                // earlier play is still running.
                elapsedSeconds = 0;
                break;
            case LOADING_COMPLETE:
                break;
            case PLAY_REQUEST:
                // Triggered when contents starts playing.
                try {
                    // The impression GET is sent on every PLAY_REQUEST, but the timer is created
                    // only when none exists, so replays do not stack timers.
                    if (this.impressionUrl != null) {
                        HttpRequest httpReqeust = new HttpRequest();
                        httpReqeust.request(this.impressionUrl, null, HttpRequest.Method.GET);
                    }
                } catch (Exception e) {
                    LogUtil.getInstance().error(getClass(), e);
                }
                if(durationTask == null) {
                    // Each tick hops to the main looper so elapsedSeconds and paused are touched
                    // on one thread. With contentsTime 3, the report goes out on the third
                    // unpaused tick, about three seconds after play, with {DURATION} set to 3. If
                    // contentsTime is zero or negative the equality never holds and the timer runs
                    // until stopped.
                    durationTask = new TimerTask() {
                        @Override
                        public void run() {
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!paused) {
                                        elapsedSeconds++;
                                        if (elapsedSeconds == contentsTime) {
                                            sendReport(VIEW, elapsedSeconds);
                                        }
                                    }
                                }
                            });
                        }
                    };
                    durationTimer = new Timer();
                    // First tick after one second, then every second.
                    durationTimer.schedule(durationTask, 1000, 1000);
                    startTime = dateFormat.format(new Date());
                }
                break;
            case PLAY_COMPLETE:
                break;
            case REPLAY:
                break;
            case FORCE_CLOSE_NO_ENGINE:
            case FORCE_CLOSE_CONTENTS_ERROR:
            case FORCE_CLOSE_ENGINE_ERROR:
            case ERROR_DLL_1:
            case ERROR_DLL_2:
            case ERROR_DLL_3:
            case ERROR_DLL_4:
            case ERROR_DLL_9:
            case ERROR_UNSUPPORTED_OPENGL:
                sendHandlerMessage(-1);
                break;
            case CONTENTS_ACTION:
                // A two-character value is looked up as "idx" plus the value in rule, for example
                // "07" reads rule.idx07. Any longer value is passed straight to openLanding as a
                // URL. Shorter values are ignored.
                String indexNo = event.getValue();
                if (indexNo != null && !indexNo.equals("")) {
                    if (indexNo.length() == 2) {
                        String actionNo = null;
                        String actionValue = null;
                        try {
                            actionNo = rule.getJSONObject("idx" + indexNo).getString("action_no");
                            actionValue = rule.getJSONObject("idx" + indexNo).getString("action_value");
                        } catch (Exception e) {
                            // A missing rule or index leaves actionNo null, which falls into the
                            // no-op branch below.
                            LogUtil.getInstance().error(getClass(), e);
                        }
                        LogUtil.getInstance().debug(getClass(), "[GI] performAction indexNo : " + indexNo + ", advrts_actn_cd : " + actionNo + ", actn_val : " + actionValue);
                        // Only action codes 03, 05, 07 and 11 do anything; every other code,
                        // including unknown ones, breaks out with no effect.
                        if (actionNo == null || actionNo.equals("01") || actionNo.equals("02")) {
                            break;
                        } else if (actionNo.equals("03")) {
                            if (actionValue != null && !actionValue.equals("")) {
                                // Code 03 opens the dialer with action_value as the number;
                                // NEW_TASK is needed because the context may not be an Activity.
                                // An empty value does nothing.
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + actionValue));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    getContext().startActivity(intent);
                                } catch (Exception e) {
                                    LogUtil.getInstance().error(getClass(), e);
                                }
                                break;
                            }
                        } else if (actionNo.equals("04")) {
                            break;
                        } else if (actionNo.equals("05")) {
                            if (actionValue != null && !actionValue.equals("")) {
                                openLanding(actionValue);
                            }
                            break;
                        } else if (actionNo.equals("06")) {
                            break;
                        } else if (actionNo.equals("07")) {
                            countInteraction(indexNo);
                            break;
                        } else if (actionNo.equals("11")) {
                            countInteraction(indexNo);
                            break;
                        }
                    } else if (indexNo.length() > 2) {
                        openLanding(indexNo);
                    }
                }
                break;
            case CONTENTS_CLOSE:
                break;
            case CONTENTS_EXPAND_START:
                break;
            case CONTENTS_EXPAND_COMPLETE:
                break;
            case CLOSE_BUTTON:
                break;
            case GYRO_START:
                break;
            case GYRO_STOP:
                break;
            case GYRO_ERROR:
                break;
            case MIC_START:
                break;
            case MIC_STOP:
                break;
            case MIC_ERROR:
                break;
            case VR_START:
                break;
            case VR_STOP:
                break;
            case VR_ERROR:
                break;
            default:
                break;
        }
    }

    /**
     * With a landing listener, the URL is first rewritten by PlatformManager and the rewritten one
     * is passed on, falling back to the raw URL when the result is null or empty, or to null on an
     * exception. Without a listener PlatformManager opens the page itself. Either way the handler
     * then receives code 2.
     */
    private void openLanding(String landingUrl) {
        if (landingListener != null) {
            try {
                String resultUrl = PlatformManager.getInstance().getLandingUrl(getContext(), landingUrl, placementId, 4, 2, 3);
                if (resultUrl != null && !resultUrl.equals("")) {
                    landingListener.onLanding(resultUrl);
                } else {
                    landingListener.onLanding(landingUrl);
                }
            } catch (Exception e) {
                if (landingListener != null) {
                    landingListener.onLanding(null);
                }
            }
        } else {
            PlatformManager.getInstance().openLanding(getContext(), landingUrl, placementId, 4, 2, 3);
        }
        sendHandlerMessage(2);
    }

    /**
     * Parses the two-digit index, so "07" increments interactionCounts[6], then sums all ten
     * counters. Only 01 to 10 are in range: "00" or "11" throws ArrayIndexOutOfBoundsException,
     * which is only logged, so that action is not counted. With the default threshold 1, the first
     * counted action sends the IRCNT report.
     */
    private void countInteraction(String interactionInden) {
        try {
            int idx = Integer.parseInt(interactionInden);
            interactionCounts[idx - 1] = interactionCounts[idx - 1] + 1;
            int interactionCnt = 0;
            for (int a = 0; a < interactionCounts.length; a = a + 1) {
                interactionCnt = interactionCnt + interactionCounts[a];
            }
            if (interactionCnt > 0) interactionOccurred = true;

            LogUtil.getInstance().debug(getClass(), "interactionCnt >> " + interactionCnt + ", chkInteractionCnt >>" + interactionThreshold);

            if (interactionCnt == interactionThreshold) { //cg_ircnt 전송
                sendReport(IRCNT, interactionCnt);
            }
        } catch (Exception e) {
            LogUtil.getInstance().error(getClass(), e);
        }
    }

    /**
     * Every error path in this class sends -1 through here; a null handler, as after onDestroy,
     * drops the message.
     */
    private void sendHandlerMessage(int what) {
        if(eventHandler != null) {
            eventHandler.sendEmptyMessage(what);
        }
    }
}
