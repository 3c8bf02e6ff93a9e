/*
 * Shows the detail record of one bus route (terminal and turning stops, service area, distance,
 * vehicle count, first and last times per day type, headways, operator contacts) as label/value
 * rows that are hidden when their value is empty. onResume copies the route keys from the hosting
 * RouteRealMain's BusInfo, then callRouteInfoThread starts a worker thread that reads the record
 * from MainActivity.dbInfoHelper into BusInfoDetail and posts a result to handler. MessageHandler
 * fills or hides the rows on the handler's thread. A 5-second timeout message races each read and,
 * if the worker is still alive when it fires, interrupts it, clears the rows and shows a timeout
 * toast. Tapping the time row shows an interstitial ad if one is loaded and opens RouteTimeTable
 * when it closes, or opens it at once otherwise.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bravitra.agplove53.y2014.jinjubus.adapter.RouteRealAdapter;
import com.bravitra.agplove53.y2014.jinjubus.ads.SubAdlibAdViewAdmob;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself as the click listener of the time row only, so onClick checks just that one id.
 */
public class RouteInfoFragment extends Fragment implements View.OnClickListener
{
	public static String TAG = "RouteInfo";
    /**
     * Static, so one toast object is shared by every instance; the handler reuses it through
     * setText so a new message replaces the visible text instead of queuing another toast.
     */
    public static Toast mToast;              /**< 토스트 변수                            */
	
    /**
     * Label views whose text is set in code by the handler each time a record is shown, not only
     * in the layout.
     */
    TextView startLabel,turnLabel, lastLabel, areaLabel, distanceLabel, vehicleCountLabel, weekStartLabel, weekEndLabel,
            saturStartLabel,saturEndLabel, holiStartLabel, holiEndLabel, weekIntervalLabel, saturIntervalLabel, 
            holiIntervalLabel, companyLabel, telLabel, faxLabel;
    
    /**
     * Value views paired one-to-one with the labels above; each pair lives inside the matching row
     * in the next field list.
     */
    TextView startValue,turnValue, lastValue,areaValue, distanceValue, vehicleCountValue, weekStartValue, weekEndValue,
    tvSaturdayStartValue,tvSaturdayEndValue, tvHolidayStartValue,tvHolidayEndValue, tvWeekdayIntervalValue, tvSaturdayIntervalValue, 
    tvHolidayIntervalValue, tvCompanyValue, tvTelephoneValue, tvFaxValue;    

    /**
     * Row containers hidden and shown together with their label and value; the failure paths hide
     * only these rows, which is enough to hide their children. timeRow is the one clickable row.
     */
    RelativeLayout    startRow,turnRow,lastRow,areaRow, distanceRow, vehicleCountRow, weekStartRow, weekEndRow,
            weekdayINTERVALRow, 
            holidayINTERVALRow, companyRow, telephoneRow, faxRow, saturdayStartRow, saturdayEndRow,
                                            holidayStartRow, holidayEndRow, saturdayINTERVALRow, timeRow;

    /**
     * Created again on each onCreateView; its listener chains ad close to openTimeTable.
     */
    InterstitialAd interstitialAd;
    /**
     * The most recently started worker; messages carry their sending thread in obj, so the handler
     * can tell whether a result comes from this one.
     */
    RouteInfoThread infoThread;
    TimerTask timerTask;
    Timer timer;
    ListView lvRouteInfo;
    RouteRealAdapter routeRealParams;
    /**
     * Written by the worker thread and read by the handler after msgGetRouteOK. It starts as an
     * empty BusInfo, so a result with no database read still has an object to draw from.
     */
    BusInfo BusInfoDetail = new BusInfo();
    
    /**
     * Filled in onAttach from resources; it becomes the toast text when the timeout case
     * interrupts the worker.
     */
    private String timeout_error = "";
    /**
     * Suffix appended to each non-zero headway value, and momUnitStr to the vehicle count.
     */
    private String minutesUnitStr = "";
    private String momUnitStr = "";

    /**
     * Route keys copied from the host on every onResume. Region code, id and sub id are the
     * database lookup keys; the number, sub number, class and direction fields are forwarded to
     * the timetable screen.
     */
    String RouteRegionCode = "";
    String RouteType = "";
    String RouteId = "";
    String RouteIdSub = "";
    String RouteNumber = "";
    String RouteNumberSub = "";
    String RouteClass = "";
    String RouteDirection = "";
    String RouteArea = "";
    String RouteTemp = "";

    /**
     * 새 인스턴스를 만든다.
     */
    public RouteInfoFragment newInstance(int text)
    {
	    // Builds a separate fragment instance and leaves the one it is called on unchanged; the
	    // int is stored in the new instance's arguments under key "text".
	    Logger.i(TAG, "RouteInfo newInstance >>>>> text : "+text);
	    RouteInfoFragment routeInfoFragment = new RouteInfoFragment();
        Bundle args = new Bundle();
        args.putInt("text", text);
        routeInfoFragment.setArguments(args);
        return routeInfoFragment;
    }
    
    /** {@link Fragment#getActivity()}로 액티비티를 가져오면, {@link Fragment#isAdded()}일 때엔
     * 성공하지만 {@link Fragment#onDestroyView()}를 한 후 등 액티비티를 가져오지 못할 수 있다.
     * 그럴때면 중단하기 위해서, 애플리케이션의 컨텍스트라도 가져오기 위해서 쓰는 메서드.
     * {@link Fragment#getActivity()}에 대신해서 사용된다. */
    @Override
    public final Context getContext() {
        // Once detached, falls back to the view's own context, and returns null when there is no
        // view.
        if (isDetached()) {
            if (getView() == null) return null;
            return getView().getContext();
        } else {
            // When attached, returns the activity's application context; if getActivity() is null
            // the resulting exception is caught, printed and turned into a null return, so callers
            // must check for null.
            try {
                if (getActivity().getApplicationContext() != null) {
                    return getActivity().getApplicationContext();
                } else return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        Logger.i(TAG, "RouteInfo_onAttach");
        // Resource strings are read here because getString needs an attached host; the handler
        // uses them later without touching resources.
        timeout_error = getString(R.string.msg_timeout);
        minutesUnitStr = getString(R.string.msg_minute);
        momUnitStr = getString(R.string.msg_count);
    }

    
    /**
     * 뷰들의 초기화 작업을 진행한다.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        // Created with empty text and shown later only through setText, so the handler never
        // builds a second toast while this one exists.
        mToast = Toast.makeText(getContext().getApplicationContext(), "", Toast.LENGTH_SHORT);

	    Logger.i(TAG, "RouteInfoInfo_onCreateView");

	    // attachToRoot is false because the fragment manager adds the returned view to the
	    // container itself.
	    View v = inflater.inflate(R.layout.activity_route_info, container, false);

        // Ids follow one pattern: label tvInfoN, value tvInfoNN with the suffix doubled, row
        // RLInfoN. For example the Saturday end time uses label tvInfo1a, value tvInfo1a1a and row
        // RLInfo1a.
        startLabel = (TextView) v.findViewById(R.id.tvInfo1);
        startValue = (TextView) v.findViewById(R.id.tvInfo11);
        turnLabel = (TextView) v.findViewById(R.id.tvInfo2);
        turnValue = (TextView) v.findViewById(R.id.tvInfo22);
        lastLabel = (TextView) v.findViewById(R.id.tvInfo3);
        lastValue = (TextView) v.findViewById(R.id.tvInfo33);
        areaLabel = (TextView) v.findViewById(R.id.tvInfo4);
        areaValue = (TextView) v.findViewById(R.id.tvInfo44);
        distanceLabel = (TextView) v.findViewById(R.id.tvInfo5);
        distanceValue = (TextView) v.findViewById(R.id.tvInfo55);
        vehicleCountLabel = (TextView) v.findViewById(R.id.tvInfo6);
        vehicleCountValue = (TextView) v.findViewById(R.id.tvInfo66);
        weekStartLabel = (TextView) v.findViewById(R.id.tvInfo7);
        weekStartValue = (TextView) v.findViewById(R.id.tvInfo77);
        weekEndLabel = (TextView) v.findViewById(R.id.tvInfo8);
        weekEndValue = (TextView) v.findViewById(R.id.tvInfo88);
        saturStartLabel = (TextView) v.findViewById(R.id.tvInfo9);
        tvSaturdayStartValue = (TextView) v.findViewById(R.id.tvInfo99);
        saturEndLabel = (TextView) v.findViewById(R.id.tvInfo1a);
        tvSaturdayEndValue = (TextView) v.findViewById(R.id.tvInfo1a1a);
        holiStartLabel = (TextView) v.findViewById(R.id.tvInfo1b);
        tvHolidayStartValue = (TextView) v.findViewById(R.id.tvInfo1b1b);
        holiEndLabel = (TextView) v.findViewById(R.id.tvInfo1c);
        tvHolidayEndValue = (TextView) v.findViewById(R.id.tvInfo1c1c);
        weekIntervalLabel = (TextView) v.findViewById(R.id.tvInfo1d);
        tvWeekdayIntervalValue = (TextView) v.findViewById(R.id.tvInfo1d1d);
        saturIntervalLabel = (TextView) v.findViewById(R.id.tvInfo1e);
        tvSaturdayIntervalValue = (TextView) v.findViewById(R.id.tvInfo1e1e);
        holiIntervalLabel = (TextView) v.findViewById(R.id.tvInfo1f);
        tvHolidayIntervalValue = (TextView) v.findViewById(R.id.tvInfo1f1f);
        companyLabel = (TextView) v.findViewById(R.id.tvInfo1g);
        tvCompanyValue = (TextView) v.findViewById(R.id.tvInfo1g1g);
        telLabel = (TextView) v.findViewById(R.id.tvInfo1h);
        tvTelephoneValue = (TextView) v.findViewById(R.id.tvInfo1h1h);
        faxLabel = (TextView) v.findViewById(R.id.tvInfo1i);
        tvFaxValue = (TextView) v.findViewById(R.id.tvInfo1i1i);

        // The listener is set only on this row; the other rows are display-only.
        timeRow = (RelativeLayout) v.findViewById(R.id.RLTime);
        timeRow.setOnClickListener(this);
        startRow = (RelativeLayout) v.findViewById(R.id.RLInfo1);
        turnRow = (RelativeLayout) v.findViewById(R.id.RLInfo2);
        lastRow = (RelativeLayout) v.findViewById(R.id.RLInfo3);
        areaRow = (RelativeLayout) v.findViewById(R.id.RLInfo4);
        distanceRow = (RelativeLayout) v.findViewById(R.id.RLInfo5);
        vehicleCountRow = (RelativeLayout) v.findViewById(R.id.RLInfo6);
        weekStartRow = (RelativeLayout) v.findViewById(R.id.RLInfo7);
        weekEndRow = (RelativeLayout) v.findViewById(R.id.RLInfo8);
        saturdayStartRow = (RelativeLayout) v.findViewById(R.id.RLInfo9);
        saturdayEndRow = (RelativeLayout) v.findViewById(R.id.RLInfo1a);
        holidayStartRow = (RelativeLayout) v.findViewById(R.id.RLInfo1b);
        holidayEndRow = (RelativeLayout) v.findViewById(R.id.RLInfo1c);
        weekdayINTERVALRow = (RelativeLayout) v.findViewById(R.id.RLInfo1d);
        saturdayINTERVALRow = (RelativeLayout) v.findViewById(R.id.RLInfo1e);
        holidayINTERVALRow = (RelativeLayout) v.findViewById(R.id.RLInfo1f);
        companyRow = (RelativeLayout) v.findViewById(R.id.RLInfo1g);
        telephoneRow = (RelativeLayout) v.findViewById(R.id.RLInfo1h);
        faxRow = (RelativeLayout) v.findViewById(R.id.RLInfo1i);

        ((TextView)v.findViewById(R.id.tvTime)).setCompoundDrawablesWithIntrinsicBounds(
                AppCompatResources.getDrawable(getContext(), R.drawable.ic_access_time_grey600_24dp),
                null, AppCompatResources.getDrawable(getContext(), R.drawable.ic_mouse_grey600_24dp), null);

        // Built with the activity; when the ad is closed, a new ad is requested for the next tap
        // and the timetable opens, so showing the ad delays the navigation instead of replacing
        // it.
        interstitialAd = new InterstitialAd(getActivity());
        interstitialAd.setAdUnitId(SubAdlibAdViewAdmob.admobInterstitialID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestAd();
                openTimeTable();
            }
        });
        // The first load starts as soon as the view exists, so an ad may already be ready by the
        // time the user taps the time row.
        requestAd();

        return v;
    }

    /**
     * Builds a request that marks the listed devices as test devices and loads it only when
     * MainActivity.LOADFULL_INTERSTITIAL_AD is true; when it is false nothing ever loads, isLoaded
     * stays false, and onClick always opens the timetable directly.
     */
    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("8C245A5E6214F88B7ADF85E8E907FED5")
                .addTestDevice("CE42C805CF7DE1B2FAB02B7454F76A4C")
                .addTestDevice("CECE058EEABC7D1A0DA3B96FA0AEC26A")
                .addTestDevice("AE7DE55672A050E8E49CF59C47818FC3")
                .addTestDevice("4A691E81DC6F8F659EBBD5CD3BE46300")
                .addTestDevice("C4D3BEF5586EEA36CB5363CA7D787FD8")
                .addTestDevice("C3E02C31B39A7D552260F69BC4A99A4E")
                .addTestDevice("6235FCDC2BEB6B9F4F36AE2E01FCC2E9")
                .build();

        if (MainActivity.LOADFULL_INTERSTITIAL_AD) {
            interstitialAd.loadAd(adRequest);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Only logs the keys of any saved state; nothing is restored from it, since the data is
        // reloaded on every resume.
        if (savedInstanceState != null) {
            for(String key : savedInstanceState.keySet()) {
                Logger.v(TAG, "savedInstanceState key : "+key);
            }
        }

		    super.onActivityCreated(savedInstanceState);

        Logger.i(TAG, "RouteInfo_onActivityCreated");
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
	    	Logger.i(TAG, "RouteInfo onResume");

        // The host must be a RouteRealMain, otherwise this cast throws. The keys are copied on
        // every resume, so a route changed in the host while this fragment was paused shows up on
        // the next resume.
        BusInfo info = ((RouteRealMain)getActivity()).getInfo();
        RouteRegionCode = info.getRegion();
        RouteType = info.getRouteType();
        RouteId = info.getRouteId();
        RouteIdSub = info.getRouteIdSub();
        RouteNumber = info.getRouteNumber();
        RouteNumberSub = info.getRouteNumberSub();
        RouteClass = info.getRouteClass();
        RouteDirection = info.getRouteDirection();
        RouteArea = info.getRouteArea();
        RouteTemp = info.getRouteTemp();

		    // Starts a fresh read on each resume; callRouteInfoThread interrupts any worker still
		    // running first.
		    callRouteInfoThread();
    }
    
    /**
     * 노선 정보 스레드를 중단한다.
     */
    @Override
    public void onPause() 
    {
        super.onPause();
	    Logger.i(TAG, "RouteInfoInfo onPause");
        // error_message is cleared before the interrupt so that, if the worker reports an
        // interruption, the handler hides the rows without showing a timeout toast.
        if(infoThread != null) {
	        if(infoThread.isAlive()) {
	        	error_message = "";
	            infoThread.interrupt();
	        }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
	    Logger.i(TAG, "RouteInfo_onStop");
    }

   @Override
   public void onSaveInstanceState(Bundle outState) 
   {
	   // Only logs; this fragment keeps no state of its own across recreation.
	   Logger.i(TAG, "RouteInfo_onSaveInstanceState");
   }
    
    /**
     * 노선 정보 스레드를 중단한다.
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
	    Logger.i(TAG, "RouteInfo onDestroy");
        // Same stop step as onPause: a still-running worker is interrupted with the error text
        // cleared, so no toast follows. Any message arriving after the fragment is removed is
        // dropped by the isAdded check in the handler.
        if(infoThread != null) {
	        if(infoThread.isAlive()) {
	        	error_message = "";
	            infoThread.interrupt();
	        }
        }
    } 
    
    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    /**
     * 실행 중인 스레드를 중단하고 노선 정보를 읽는 새 스레드를 시작한다.
     */
    public void callRouteInfoThread() 
    {
        // A previous worker is interrupted but not awaited, so its messages can still arrive; the
        // handler uses msg.obj to match a result against the current infoThread.
        if(infoThread != null) {	        	
			if(infoThread.isAlive()) {
	        	infoThread.interrupt();
		    }
        }
        
        infoThread = new RouteInfoThread();
        // Daemon, so a read that hangs does not keep the process alive.
        infoThread.setDaemon(true);
	    infoThread.start();
    }

    private class RouteInfoThread extends Thread {
        @Override
        public void run()
        {
	        // Reset at the start of each read so a timeout text left by an earlier run is not
	        // shown for this one.
	        error_message = "";
		
            // The timeout is tagged with this thread as obj, so removeMessages(msgTimeout, this)
            // in the interrupt path cancels only this worker's timeout. With no reply, it fires
            // after 5000 ms.
            handler.sendMessageDelayed(handler.obtainMessage(msgTimeout, this), 5000L); 
            handler.post(new Runnable() {public void run() {
            }});

            try
            {
                // keeps the InterruptedException handler below reachable
                if (false) {
                    throw (InterruptedException) null;
                }
	            // The read happens only when MainActivity.isInfoOpen is true; otherwise
	            // BusInfoDetail keeps its previous value and the OK message is still sent. On a
	            // first run that value is the empty BusInfo, so every row ends up hidden.
	            if(MainActivity.isInfoOpen) {
                    BusInfoDetail = MainActivity.dbInfoHelper.getRouteInfo(RouteRegionCode, RouteId, RouteIdSub);
	            }
                
                // Carries this thread in obj so the handler cancels the timeout only when the
                // result is from the current worker.
                handler.obtainMessage(msgGetRouteOK, this).sendToTarget();
		
        	    } catch (InterruptedException e1) { 
                // Interruption path: the rows are cleared by the handler, and only this worker's
                // pending timeout is removed.
                Logger.i(TAG, "InterruptedException");
                handler.sendEmptyMessage(msgGetRouteInterruptedEx);
			    handler.removeMessages(msgTimeout, this);
                e1.printStackTrace();
		    } catch (Exception e1) {
                // Any other failure sends msgGetRouteEx and removes every pending timeout message,
                // whichever worker posted it.
                Logger.i(TAG, "Exception");
                handler.sendEmptyMessage(msgGetRouteEx);
			    handler.removeMessages(msgTimeout);
            	e1.printStackTrace();
            }
        }
    }

	/**
	 * 핸들러 메시지에 대응하는 상수들 <br><br>
	 */
	private static final int msgTimeout = 10000;
	/**
	 * Shared between the worker, the lifecycle methods and the handler. It is set to the timeout
	 * text only in the msgTimeout case, and a non-empty value is what makes the interrupted case
	 * show a toast.
	 */
	String error_message = "";
	
	// 노선 정보 얻을 떄
	private static final int msgGetRouteOK = 10;
	/**
	 * Sent by the worker on InterruptedException and also sent directly by the timeout case, so it
	 * is handled the same way in both paths.
	 */
	private static final int msgGetRouteInterruptedEx = 100;
	/**
	 * Sent by the worker when the database read throws anything other than an interruption.
	 */
	private static final int msgGetRouteEx = 1000;
	
	/**
	* 스레드 핸들러<br><br>
	 * {@link MessageHandler#handleMessage(Message)}에서 처리된다.
	*/
	Handler handler = new Handler(new MessageHandler());
	
	/**
	 * 스레드에서 보낸 메시지를 받아 뷰를 갱신하거나 오류 메시지를 보여준다.
	 * <br><br>
	 */
	class MessageHandler implements Handler.Callback
	{
	/**
	 * Each case either draws the loaded record or clears the rows and shows a toast; the timeout
	 * case starts the interruption path itself.
	 */
	@Override
	public boolean handleMessage(Message msg) 
	{
		// Messages that arrive after the fragment has left its activity are consumed without
		// touching views or the context; returning true marks them handled.
		if(!isAdded()) return true;

	    switch(msg.what)
		{
		case msgGetRouteOK:
            // The timeout is cancelled only for the current worker's result; a result from a
            // replaced worker still redraws the rows but leaves the current worker's timeout
            // pending.
            if(msg.obj == infoThread) {
                handler.removeMessages(msgTimeout);
            }

            String routeStart = "";
            // TextUtils.isEmpty treats null as empty, so this and each block below turn a null or
            // empty getter result into "" and setText never receives null.
            if(TextUtils.isEmpty(BusInfoDetail.getRouteArea())) {
                routeStart = "";
            } else {
                routeStart = BusInfoDetail.getRouteArea();
            }           

            // Headways of "0" are treated like missing values and hide the row; any other value
            // gets the minute suffix, for example "15" becomes "15" followed by minutesUnitStr.
            String weekdayIntervalStartTime = "";
            if(TextUtils.isEmpty(BusInfoDetail.getWeekInterval())) {
                weekdayIntervalStartTime = "";
            } else if((BusInfoDetail.getWeekInterval().equals("0"))) {
                weekdayIntervalStartTime = "";
            } else {
                weekdayIntervalStartTime = BusInfoDetail.getWeekInterval()+minutesUnitStr;
            }

            // Saturday headway, handled like the weekday one: empty or "0" hides the row,
            // otherwise the minute suffix is appended.
            String minIntervalStartTime = "";
            if(TextUtils.isEmpty(BusInfoDetail.getSaturInterval())) {
                minIntervalStartTime = "";
            } else if((BusInfoDetail.getSaturInterval().equals("0"))) {
                minIntervalStartTime = "";
            } else {
                minIntervalStartTime = BusInfoDetail.getSaturInterval()+minutesUnitStr;
            }

            // Holiday headway, handled the same way as the two above.
            String intervalStartTime = "";
            if(TextUtils.isEmpty(BusInfoDetail.getHoliInterval())) {
                intervalStartTime = "";
            } else if((BusInfoDetail.getHoliInterval().equals("0"))) {
                intervalStartTime = "";
            } else {
                intervalStartTime = BusInfoDetail.getHoliInterval()+minutesUnitStr;
            }

            // Distance is shown with a fixed "km" suffix, for example "23.4" becomes "23.4km";
            // empty hides the row.
            String distance = "";
            if(TextUtils.isEmpty(BusInfoDetail.getDistance())) {
                distance = "";
            } else {
                distance = BusInfoDetail.getDistance()+"km";
            }

            // The vehicle count gets the count unit from resources appended; unlike the headways,
            // "0" is shown as is.
            String operateCount = "";
            if(TextUtils.isEmpty(BusInfoDetail.getDrivingCount())) {
                operateCount = "";
            } else {
                operateCount = BusInfoDetail.getDrivingCount()+momUnitStr;
            }

            // The remaining fields below are copied as they are, with no unit added; only the
            // null-to-empty rule applies.
            String busStartStation = "";
            if(TextUtils.isEmpty(BusInfoDetail.getStartStation())) {
                busStartStation = "";
            } else {
                busStartStation = BusInfoDetail.getStartStation();
            }

            String busEndStation = "";
            if(TextUtils.isEmpty(BusInfoDetail.getLastStation())) {
                busEndStation = "";
            } else {
                busEndStation = BusInfoDetail.getLastStation();
            }

            String busRepresentStation = "";
            if(TextUtils.isEmpty(BusInfoDetail.getTurnStation())) {
                busRepresentStation = "";
            } else {
                busRepresentStation = BusInfoDetail.getTurnStation();
            }

            String weekdayStartTime = "";
            if(TextUtils.isEmpty(BusInfoDetail.getWeekStartTime())) {
                weekdayStartTime = "";
            } else {
                weekdayStartTime = BusInfoDetail.getWeekStartTime();
            }

            String weekdayEndTime = "";
            if(TextUtils.isEmpty(BusInfoDetail.getWeekLastTime())) {
                weekdayEndTime = "";
            } else {
                weekdayEndTime = BusInfoDetail.getWeekLastTime();
            }

            String saturdayStartTime = "";
            if(TextUtils.isEmpty(BusInfoDetail.getSaturStartTime())) {
                saturdayStartTime = "";
            } else {
                saturdayStartTime = BusInfoDetail.getSaturStartTime();
            }

            String saturdayEndTime = "";
            if(TextUtils.isEmpty(BusInfoDetail.getSaturLastTime())) {
                saturdayEndTime = "";
            } else {
                saturdayEndTime = BusInfoDetail.getSaturLastTime();
            }

            String holidayStartTime = "";
            if(TextUtils.isEmpty(BusInfoDetail.getHoliStartTime())) {
                holidayStartTime = "";
            } else {
                holidayStartTime = BusInfoDetail.getHoliStartTime();
            }

            String holidayEndTime = "";
            if(TextUtils.isEmpty(BusInfoDetail.getHoliLastTime())) {
                holidayEndTime = "";
            } else {
                holidayEndTime = BusInfoDetail.getHoliLastTime();
            }

            String operateCompany = "";
            if(TextUtils.isEmpty(BusInfoDetail.getCompany())) {
                operateCompany = "";
            } else {
                operateCompany = BusInfoDetail.getCompany();
            }

            String busTelephone = "";
            if(TextUtils.isEmpty(BusInfoDetail.getTel())) {
                busTelephone = "";
            } else {
                busTelephone = BusInfoDetail.getTel();
            }

            String faxNumber = "";
            if(TextUtils.isEmpty(BusInfoDetail.getFax())) {
                faxNumber = "";
            } else {
                faxNumber = BusInfoDetail.getFax();
            }
            
            // Each row follows the same rule: an empty value hides the row, label and value, and a
            // non-empty one sets all three VISIBLE again, since an earlier failure message may
            // have hidden the row. The fixed label text is written here as well.
            if(TextUtils.isEmpty(busStartStation)) {
                startRow.setVisibility(View.GONE);
                startLabel.setVisibility(View.GONE);
                startValue.setVisibility(View.GONE);
            } else {
                startRow.setVisibility(View.VISIBLE);
                startLabel.setVisibility(View.VISIBLE);
                startValue.setVisibility(View.VISIBLE);
                startLabel.setText("기점");
                startValue.setText(busStartStation);
            }
            
            // Turning-stop row, same show or hide rule as the starting stop.
            if(TextUtils.isEmpty(busRepresentStation)) {
                turnRow.setVisibility(View.GONE);
                turnLabel.setVisibility(View.GONE);
                turnValue.setVisibility(View.GONE);
            } else {
                turnRow.setVisibility(View.VISIBLE);
                turnLabel.setVisibility(View.VISIBLE);
                turnValue.setVisibility(View.VISIBLE);
                turnLabel.setText("회차점");
                turnValue.setText(busRepresentStation);
            }
            
            // Last-stop row, same rule.
            if(TextUtils.isEmpty(busEndStation)) {
                lastRow.setVisibility(View.GONE);
                lastLabel.setVisibility(View.GONE);
                lastValue.setVisibility(View.GONE);
            } else {
                lastRow.setVisibility(View.VISIBLE);
                lastLabel.setVisibility(View.VISIBLE);
                lastValue.setVisibility(View.VISIBLE);
                lastLabel.setText("종점");
                lastValue.setText(busEndStation);
            }

            // Service-area row, shown from routeStart, which holds the route area value.
            if(TextUtils.isEmpty(routeStart)) {
                areaRow.setVisibility(View.GONE);
                areaLabel.setVisibility(View.GONE);
                areaValue.setVisibility(View.GONE);
            } else {
                areaRow.setVisibility(View.VISIBLE);
                areaLabel.setVisibility(View.VISIBLE);
                areaValue.setVisibility(View.VISIBLE);
                areaLabel.setText("운행지역");
                areaValue.setText(routeStart);
            }

            // Distance row, shown with the "km" suffix added above.
            if(TextUtils.isEmpty(distance)) {
                distanceRow.setVisibility(View.GONE);
                distanceLabel.setVisibility(View.GONE);
                distanceValue.setVisibility(View.GONE);
            } else {
                distanceRow.setVisibility(View.VISIBLE);
                distanceLabel.setVisibility(View.VISIBLE);
                distanceValue.setVisibility(View.VISIBLE);
                distanceLabel.setText("운행거리");
                distanceValue.setText(distance);
            }
            
            // Vehicle-count row, shown with the count unit added above.
            if(TextUtils.isEmpty(operateCount)) {
                vehicleCountRow.setVisibility(View.GONE);
                vehicleCountLabel.setVisibility(View.GONE);
                vehicleCountValue.setVisibility(View.GONE);
            } else {
                vehicleCountRow.setVisibility(View.VISIBLE);
                vehicleCountLabel.setVisibility(View.VISIBLE);
                vehicleCountValue.setVisibility(View.VISIBLE);
                vehicleCountLabel.setText("운행 차량수");
                vehicleCountValue.setText(operateCount);
            }

            // Weekday first and last time rows; the Saturday and holiday pairs below follow the
            // same pattern.
            if(TextUtils.isEmpty(weekdayStartTime)) {
                weekStartRow.setVisibility(View.GONE);
                weekStartLabel.setVisibility(View.GONE);
                weekStartValue.setVisibility(View.GONE);
            } else {
                weekStartRow.setVisibility(View.VISIBLE);
                weekStartLabel.setVisibility(View.VISIBLE);
                weekStartValue.setVisibility(View.VISIBLE);
                weekStartLabel.setText("평일 운행시간 [기점]");
                weekStartValue.setText(weekdayStartTime);
            }

            if(TextUtils.isEmpty(weekdayEndTime)) {
                weekEndRow.setVisibility(View.GONE);
                weekEndLabel.setVisibility(View.GONE);
                weekEndValue.setVisibility(View.GONE);
            } else {
                weekEndRow.setVisibility(View.VISIBLE);
                weekEndLabel.setVisibility(View.VISIBLE);
                weekEndValue.setVisibility(View.VISIBLE);
                weekEndLabel.setText("평일 운행시간 [종점]");
                weekEndValue.setText(weekdayEndTime);
            }
            
            // Saturday first-time row.
            if(TextUtils.isEmpty(saturdayStartTime)) {
                saturdayStartRow.setVisibility(View.GONE);
                saturStartLabel.setVisibility(View.GONE);
                tvSaturdayStartValue.setVisibility(View.GONE);
            } else {
                saturdayStartRow.setVisibility(View.VISIBLE);
                saturStartLabel.setVisibility(View.VISIBLE);
                tvSaturdayStartValue.setVisibility(View.VISIBLE);
                saturStartLabel.setText("토요일 운행시간 [기점]");
                tvSaturdayStartValue.setText(saturdayStartTime);
            }

            // Saturday last-time row.
            if(TextUtils.isEmpty(saturdayEndTime)) {
                saturdayEndRow.setVisibility(View.GONE);
                saturEndLabel.setVisibility(View.GONE);
                tvSaturdayEndValue.setVisibility(View.GONE);
            } else {
                saturdayEndRow.setVisibility(View.VISIBLE);
                saturEndLabel.setVisibility(View.VISIBLE);
                tvSaturdayEndValue.setVisibility(View.VISIBLE);
                saturEndLabel.setText("토요일 운행시간 [종점]");
                tvSaturdayEndValue.setText(saturdayEndTime);
            }
            
            // Holiday first-time row.
            if(TextUtils.isEmpty(holidayStartTime)) {
                holidayStartRow.setVisibility(View.GONE);
                holiStartLabel.setVisibility(View.GONE);
                tvHolidayStartValue.setVisibility(View.GONE);
            } else {
                holidayStartRow.setVisibility(View.VISIBLE);
                holiStartLabel.setVisibility(View.VISIBLE);
                tvHolidayStartValue.setVisibility(View.VISIBLE);
                holiStartLabel.setText("공휴일 운행시간 [기점]");
                tvHolidayStartValue.setText(holidayStartTime);
            }

            // Holiday last-time row.
            if(TextUtils.isEmpty(holidayEndTime)) {
                holidayEndRow.setVisibility(View.GONE);
                holiEndLabel.setVisibility(View.GONE);
                tvHolidayEndValue.setVisibility(View.GONE);
            } else {
                holidayEndRow.setVisibility(View.VISIBLE);
                holiEndLabel.setVisibility(View.VISIBLE);
                tvHolidayEndValue.setVisibility(View.VISIBLE);
                holiEndLabel.setText("공휴일 운행시간 [종점]");
                tvHolidayEndValue.setText(holidayEndTime);
            }
            
            // The three headway rows are hidden for a value of "0" as well, because the strings
            // above were already emptied for it.
            if(TextUtils.isEmpty(weekdayIntervalStartTime)) {
                weekdayINTERVALRow.setVisibility(View.GONE);
                weekIntervalLabel.setVisibility(View.GONE);
                tvWeekdayIntervalValue.setVisibility(View.GONE);
            } else {
                weekdayINTERVALRow.setVisibility(View.VISIBLE);
                weekIntervalLabel.setVisibility(View.VISIBLE);
                tvWeekdayIntervalValue.setVisibility(View.VISIBLE);
                weekIntervalLabel.setText("평일 배차간격");
                tvWeekdayIntervalValue.setText(weekdayIntervalStartTime);
            }

            // Saturday headway row.
            if(TextUtils.isEmpty(minIntervalStartTime)) {
                saturdayINTERVALRow.setVisibility(View.GONE);
                saturIntervalLabel.setVisibility(View.GONE);
                tvSaturdayIntervalValue.setVisibility(View.GONE);
            } else {
                saturdayINTERVALRow.setVisibility(View.VISIBLE);
                saturIntervalLabel.setVisibility(View.VISIBLE);
                tvSaturdayIntervalValue.setVisibility(View.VISIBLE);
                saturIntervalLabel.setText("토요일 배차간격");
                tvSaturdayIntervalValue.setText(minIntervalStartTime);
            }
            
            // Holiday headway row.
            if(TextUtils.isEmpty(intervalStartTime)) {
                holidayINTERVALRow.setVisibility(View.GONE);
                holiIntervalLabel.setVisibility(View.GONE);
                tvHolidayIntervalValue.setVisibility(View.GONE);
            } else {
                holidayINTERVALRow.setVisibility(View.VISIBLE);
                holiIntervalLabel.setVisibility(View.VISIBLE);
                tvHolidayIntervalValue.setVisibility(View.VISIBLE);
                holiIntervalLabel.setText("공휴일 배차간격");
                tvHolidayIntervalValue.setText(intervalStartTime);
            }
            // Operator name, telephone and fax rows close the list, using the same rule.
            if(TextUtils.isEmpty(operateCompany)) {
                companyRow.setVisibility(View.GONE);
                companyLabel.setVisibility(View.GONE);
                tvCompanyValue.setVisibility(View.GONE);
            } else {
                companyRow.setVisibility(View.VISIBLE);
                companyLabel.setVisibility(View.VISIBLE);
                tvCompanyValue.setVisibility(View.VISIBLE);
                companyLabel.setText("운수회사");
                tvCompanyValue.setText(operateCompany);
            }
            // Telephone row.
            if(TextUtils.isEmpty(busTelephone)) {
                telephoneRow.setVisibility(View.GONE);
                telLabel.setVisibility(View.GONE);
                tvTelephoneValue.setVisibility(View.GONE);
            } else {
                telephoneRow.setVisibility(View.VISIBLE);
                telLabel.setVisibility(View.VISIBLE);
                tvTelephoneValue.setVisibility(View.VISIBLE);
                telLabel.setText("연락처");
                tvTelephoneValue.setText(busTelephone);
            }
            // Fax row.
            if(TextUtils.isEmpty(faxNumber)) {
                faxRow.setVisibility(View.GONE);
                faxLabel.setVisibility(View.GONE);
                tvFaxValue.setVisibility(View.GONE);
            } else {
                faxRow.setVisibility(View.VISIBLE);
                faxLabel.setVisibility(View.VISIBLE);
                tvFaxValue.setVisibility(View.VISIBLE);
                faxLabel.setText("팩스");
                tvFaxValue.setText(faxNumber);
            }
            
            break;
        // Reached through a worker interruption or directly from the timeout case below; all 18
        // rows are hidden so no part of an earlier record stays on screen.
        case msgGetRouteInterruptedEx:
            Logger.i(TAG, "InterruptedException cancel timeout "+error_message);

            startRow.setVisibility(View.GONE);
            turnRow.setVisibility(View.GONE);
            lastRow.setVisibility(View.GONE);
            areaRow.setVisibility(View.GONE);
            distanceRow.setVisibility(View.GONE);
            vehicleCountRow.setVisibility(View.GONE);
            weekStartRow.setVisibility(View.GONE);
            weekEndRow.setVisibility(View.GONE);
            saturdayStartRow.setVisibility(View.GONE);
            saturdayEndRow.setVisibility(View.GONE);
            holidayStartRow.setVisibility(View.GONE);
            holidayEndRow.setVisibility(View.GONE);
            weekdayINTERVALRow.setVisibility(View.GONE);
            saturdayINTERVALRow.setVisibility(View.GONE);
            holidayINTERVALRow.setVisibility(View.GONE);
            companyRow.setVisibility(View.GONE);
            telephoneRow.setVisibility(View.GONE);
            faxRow.setVisibility(View.GONE);

			// A toast appears only when error_message is non-empty, which happens after a timeout;
			// interruptions from onPause, onDestroy or a new read leave it empty and stay silent.
			if(!TextUtils.isEmpty(error_message)) {
                if(getContext() != null) {
                    // The static toast can be null here, so it is built on demand; otherwise its
                    // text is replaced and it is shown again.
                    if(mToast == null) {
                        mToast = Toast.makeText(getContext(), error_message, Toast.LENGTH_SHORT);
                    } else {
                        mToast.setText(error_message);
                    }
                    mToast.show();
                }
            }
            break;
        // Database failure: the rows are cleared the same way as on interruption, but the generic
        // error string is always shown.
        case msgGetRouteEx:
            Logger.i(TAG, "Exception error ");

            startRow.setVisibility(View.GONE);
            turnRow.setVisibility(View.GONE);
            lastRow.setVisibility(View.GONE);
            areaRow.setVisibility(View.GONE);
            distanceRow.setVisibility(View.GONE);
            vehicleCountRow.setVisibility(View.GONE);
            weekStartRow.setVisibility(View.GONE);
            weekEndRow.setVisibility(View.GONE);
            saturdayStartRow.setVisibility(View.GONE);
            saturdayEndRow.setVisibility(View.GONE);
            holidayStartRow.setVisibility(View.GONE);
            holidayEndRow.setVisibility(View.GONE);
            weekdayINTERVALRow.setVisibility(View.GONE);
            saturdayINTERVALRow.setVisibility(View.GONE);
            holidayINTERVALRow.setVisibility(View.GONE);
            companyRow.setVisibility(View.GONE);
            telephoneRow.setVisibility(View.GONE);
            faxRow.setVisibility(View.GONE);

            // Interrupts the current worker if it is still alive; this may not be the worker that
            // failed, since msg.obj is not checked here.
            if(infoThread != null) {
                if(infoThread.isAlive()) {
                    infoThread.interrupt();
                }
            }

            // getContext can return null once the fragment loses its activity, so the toast is
            // skipped in that case.
            if(getContext() != null) {
                if(mToast == null) {
                    mToast = Toast.makeText(getContext(), R.string.msg_error, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(R.string.msg_error);
                }
                mToast.show();
            }
            break;
        // Acts on the current infoThread rather than on msg.obj, and does nothing if that thread
        // has already finished. The interrupted message is sent directly because the database call
        // may never throw InterruptedException; if the worker still finishes afterwards, its OK
        // message draws the record again.
        case msgTimeout:
            Logger.i(TAG, "timeout timeouttimeouttimeout");
            if(infoThread != null) {
            	if(infoThread.isAlive()) {
            		error_message = timeout_error;
            		infoThread.interrupt();
            		handler.sendEmptyMessage(msgGetRouteInterruptedEx);
            	}
            }
            break;
		}
		return true;
		}
	}

    @Override
    public void onClick(View view) {
        // When an ad is loaded it is shown and the timetable opens from onAdClosed; otherwise the
        // timetable opens at once, so a single tap opens it exactly once.
        if(view.getId() == R.id.RLTime) {
            if(interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                openTimeTable();
            }
        }
    }

    void openTimeTable() {
        // getContext may return null after detach, in which case the tap does nothing. The extras
        // pass the route keys copied in onResume, with TYPE fixed to "LineTime".
        Context context = getContext();
        if(context != null) {
            Intent LineTimeTableIntent = new Intent(context, RouteTimeTable.class);
            LineTimeTableIntent.putExtra("TYPE", "LineTime");
            LineTimeTableIntent.putExtra("REGION", RouteRegionCode);
            LineTimeTableIntent.putExtra("ROUTE_ID", RouteId);
            LineTimeTableIntent.putExtra("ROUTE_ID_SUB", RouteIdSub);
            LineTimeTableIntent.putExtra("ROUTE_NUMBER", RouteNumber);
            LineTimeTableIntent.putExtra("ROUTE_NUMBER_SUB", RouteNumberSub);
            LineTimeTableIntent.putExtra("ROUTE_NUMBER_CLASS", RouteClass);
            LineTimeTableIntent.putExtra("ROUTE_NUMBER_DIRECTION", RouteDirection);
            startActivity(LineTimeTableIntent);
        }
    }
}
