/*
 * Renders a station's real-time bus arrival rows, one BusInfo per row, with sticky headers grouped
 * by route type and a section index for fast scrolling. getView binds a row in stages. It builds
 * display strings for up to two approaching vehicles according to the region code ("001", "002",
 * "003" or any other), then writes them to the cached views and sets colors and visibility. The
 * route list is shared state: the constructor takes it as given, and both update methods clear and
 * refill it on the UI thread. The section position and label arrays are recomputed whenever the
 * list is non-empty. The update methods cast the context to Activity, so they need an Activity
 * context.
 */
package com.bravitra.agplove53.y2014.jinjubus.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.jinjubus.R;
import com.bravitra.agplove53.y2014.jinjubus.StationReal;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class StationRealAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
	
	// Tag
	public static String TAG = StationRealAdapter.class.getSimpleName();
	
    LayoutInflater inflater = null;
    /**
     * Holds the caller's list itself, not a copy, so the in-place clear and addAll in the update
     * methods also change the caller's list.
     */
    ArrayList<BusInfo> routes = null;
    /**
     * Shared across getView calls and overwritten on every bind, so it only ever refers to the
     * most recently bound row's holder.
     */
    StationRealAdapter.ViewHolder holder = null;
    
    private Context context;
    
    /**
     * Start index of each run of adjacent rows with the same trimmed route type; null until the
     * adapter first sees a non-empty list.
     */
    private int[] sectionPositions;
    private String[] sectionLabels;

    public StationRealAdapter(Context context, ArrayList<BusInfo> items) {
    	
    	inflater = LayoutInflater.from(context);
    	routes = items;
    	
    	this.context = context; 
    	
    	// computeSectionPositions reads element 0, so it is skipped for an empty list, leaving
    	// both section arrays null.
    	if (routes.size() > 0) {
    		sectionPositions = computeSectionPositions();
			sectionLabels = createSectionLabels();
		}
    }

    @Override
    public int getCount() {
    	return routes.size();
    }

    @Override
    public BusInfo getItem(int position) {
    	return routes.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // The list position doubles as the stable id, so ids change whenever the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	// reuse convertView if possible
        if(convertView == null){
        	// A new row needs its child views looked up once; the holder stored as the tag lets
        	// recycled rows skip findViewById.
        	holder = new ViewHolder();
        	convertView = inflater.inflate(R.layout.activity_station_real_listview_item, parent, false);
        	
            holder.RL                 = (RelativeLayout) convertView.findViewById(R.id.RL);
            holder.RL01               = (RelativeLayout) convertView.findViewById(R.id.RL01);
            holder.RL02               = (RelativeLayout) convertView.findViewById(R.id.RL02);
            holder.tvRouteNumber      = (TextView) convertView.findViewById(R.id.tvRouteNumber);
            holder.tvRouteNumberSub   = (TextView) convertView.findViewById(R.id.tvRouteNumberSub);
            holder.tvInterval  	      = (TextView) convertView.findViewById(R.id.tvInterval);
            holder.tvNextStationName  = (TextView) convertView.findViewById(R.id.tvNextStationName);
            holder.tvStartLastStationName  = (TextView) convertView.findViewById(R.id.tvStartLastStationName);
            holder.tvRouteDestName    = (TextView) convertView.findViewById(R.id.tvRouteDestName);
            holder.tvDrivingTime      = (TextView) convertView.findViewById(R.id.tvDrivingTime);
            holder.tvStationName1     = (TextView) convertView.findViewById(R.id.tvStationName1);
            holder.tvStationName2     = (TextView) convertView.findViewById(R.id.tvStationName2);
            holder.tvRemainSeat1      = (TextView) convertView.findViewById(R.id.tvRemainSeat1);
            holder.tvRemainSeat2      = (TextView) convertView.findViewById(R.id.tvRemainSeat2);
            holder.tvCongestion1      = (TextView) convertView.findViewById(R.id.tvCongestion1);
            holder.tvCongestion2      = (TextView) convertView.findViewById(R.id.tvCongestion2);
            holder.tvCurrentPosition1      = (TextView) convertView.findViewById(R.id.tvCurrentPosition1);
            holder.tvCurrentPosition2      = (TextView) convertView.findViewById(R.id.tvCurrentPosition2);
            holder.tvArrivalTime1     = (TextView) convertView.findViewById(R.id.tvArrivalTime1);
            holder.tvArrivalTime2     = (TextView) convertView.findViewById(R.id.tvArrivalTime2);
            holder.tvRouteCategory1   = (TextView) convertView.findViewById(R.id.tvRouteCategory1);
            holder.tvRouteCategory2   = (TextView) convertView.findViewById(R.id.tvRouteCategory2);
            holder.tvIsLast1          = (TextView) convertView.findViewById(R.id.tvIsLast1);
            holder.tvIsLast2          = (TextView) convertView.findViewById(R.id.tvIsLast2);
            holder.tvVehicleNumber1   = (TextView) convertView.findViewById(R.id.tvVehicleNumber1);
            holder.tvVehicleNumber2   = (TextView) convertView.findViewById(R.id.tvVehicleNumber2);
            
            // Spacer view that is toggled together with RL02 further down.
            holder.vSpace01  	      = (View) convertView.findViewById(R.id.vSpace01);
            
            // Holder setting
            convertView.setTag(holder);
       }else{
    	   holder = (ViewHolder) convertView.getTag();
       }
        
        holder.tvRouteNumber.setText(getItem(position).getRouteNumber());
        // The route type is mapped to a color string by CommonUtil and parsed with
        // Color.parseColor, which throws IllegalArgumentException for a string it cannot parse.
        holder.tvRouteNumber.setTextColor(Color.parseColor(CommonUtil.getRouteTypeColor(getItem(position).getRouteType())));
        holder.tvRouteNumberSub.setText(getItem(position).getRouteNumberSub());
        // All six strings start empty; an empty arrival string later drives the gray text color,
        // so leaving one empty is meaningful.
        String strStationName1 = "";
        String strStationName2 = "";
        String strCurrentPosition1 = "";
        String strCurrentPosition2 = "";
        String strArrivalTime1 = "";
        String strArrivalTime2 = "";
        String region = getItem(position).getRegion();
        // A switch on a String throws NullPointerException for null, so every BusInfo needs a
        // non-null region.
        switch (region) {
		// Region 001: an isLast value of "-1" shows msg_route_start_stand_by and "-2" shows
		// msg_route_end instead of vehicle data. Any other value shows the station name, an
		// optional position suffix and the converted arrival time.
		case "001":

        	if ("-1".equals(getItem(position).getIsLast1())) {
        		strStationName1 = parent.getResources().getString(R.string.msg_route_start_stand_by);
			} else if ("-2".equals(getItem(position).getIsLast1())) {
				strStationName1 = parent.getResources().getString(R.string.msg_route_end);
			} else {
				strStationName1 = getItem(position).getStationName1();
				if (!TextUtils.isEmpty(getItem(position).getCurrentPosition1())) {
					// Example: a current position of "3" gives " | 3" + msg_place_before + " ]".
					strCurrentPosition1 = " | " + getItem(position).getCurrentPosition1() + parent.getResources().getString(R.string.msg_place_before) + " ]";
				}
				strArrivalTime1 = CommonUtil.parserSecondtoTime(getItem(position).getArrivalTime1());
			}
        	if ("-1".equals(getItem(position).getIsLast2())) {
        		// For the second vehicle the status message goes into strCurrentPosition2, not
        		// strStationName2, so the station name stays empty.
        		strCurrentPosition2 = parent.getResources().getString(R.string.msg_route_start_stand_by);
			} else if ("-2".equals(getItem(position).getIsLast2())) {
				strCurrentPosition2 = parent.getResources().getString(R.string.msg_route_end);
			} else {
				strStationName2 = getItem(position).getStationName2();
				if (TextUtils.isEmpty(getItem(position).getCurrentPosition2())) {
					// Without a position, the second vehicle's text ends with " ] " alone.
					strCurrentPosition2 = " ] ";
				} else {
					strCurrentPosition2 = " | " + getItem(position).getCurrentPosition2() + parent.getResources().getString(R.string.msg_place_before) + " ]";
				}
				strArrivalTime2 = CommonUtil.parserSecondtoTime(getItem(position).getArrivalTime2());
			}
			break;
		// Region 002: an empty current position, not an isLast flag, selects msg_arrive_no_info.
		// The arrival value is shown raw with msg_minute appended, for example "5" becomes "5" +
		// msg_minute.
		case "002":
			if (TextUtils.isEmpty(getItem(position).getCurrentPosition1())) {
				strStationName1 = parent.getResources().getString(R.string.msg_arrive_no_info);
			} else {
				strStationName1 = getItem(position).getStationName1();
				if (!TextUtils.isEmpty(getItem(position).getCurrentPosition1())) {
					strCurrentPosition1 = " | " + getItem(position).getCurrentPosition1() + parent.getResources().getString(R.string.msg_place_before) + " ]";
				}
				strArrivalTime1 = getItem(position).getArrivalTime1() + parent.getResources().getString(R.string.msg_minute);
			}
			if (TextUtils.isEmpty(getItem(position).getCurrentPosition2())) {
				strCurrentPosition2 = parent.getResources().getString(R.string.msg_arrive_no_info);
            } else {
				strStationName2 = getItem(position).getStationName2();
				if (TextUtils.isEmpty(getItem(position).getCurrentPosition2())) {
					strCurrentPosition2 = " ] ";
				} else {
					strCurrentPosition2 = " | " + getItem(position).getCurrentPosition2() + parent.getResources().getString(R.string.msg_place_before) + " ]";
				}
				strArrivalTime2 = getItem(position).getArrivalTime2() + parent.getResources().getString(R.string.msg_minute);
			}
			break;
		// Region 003 fills only the first vehicle's station name, but puts the arrival value in
		// strArrivalTime2 and leaves strArrivalTime1 empty. The later color choice for 003 reads
		// strArrivalTime2 for that reason.
		case "003":
			if (TextUtils.isEmpty(getItem(position).getArrivalTime1())) {
				strStationName1 = parent.getResources().getString(R.string.msg_arrive_no_info);
				strArrivalTime2 = "";
			} else {
				strStationName1 = getItem(position).getStationName1();
				strArrivalTime2 = getItem(position).getArrivalTime1();
			}
			break;

		default:
			break;
		}
        
        // 첫 번째 차량 정보
        if ("001".equals(region) || "002".equals(region) || "003".equals(region)) {
        	// These regions already set the first-vehicle strings in the switch above.
        } else if (TextUtils.isEmpty(getItem(position).getCurrentPosition1())) {
        	// Regions other than 001, 002 and 003 have no position data, so the row shows
        	// msg_arrive_no_info and clears the position and arrival strings.
        	strStationName1 = parent.getResources().getString(R.string.msg_arrive_no_info);
        	strCurrentPosition1 = "";
        	strArrivalTime1 = "";
		} else {
			// The name opens with "[ " and is closed by the position string, giving for example "[
			// Name | 3" + msg_place_before + " ]".
			String tempString = getItem(position).getStationName1();
			if (TextUtils.isEmpty(tempString)) {
				strStationName1 = "[ ";
			} else {
				strStationName1 = "[ " + tempString;
			}
			
			if (TextUtils.isEmpty(getItem(position).getCurrentPosition1())) {
				strCurrentPosition1 = " ] ";
			} else {
				strCurrentPosition1 = " | " + getItem(position).getCurrentPosition1() + parent.getResources().getString(R.string.msg_place_before) + " ]";
			}
			
			strArrivalTime1 = CommonUtil.parserSecondtoTime(getItem(position).getArrivalTime1());
		}
        String strIsLast1 = "";
        // Only the exact value "1" adds the last-run tag; any other value, including null, leaves
        // it empty.
        if ("1".equals(getItem(position).getIsLast1())) {
			strIsLast1 = "[ " + context.getResources().getString(R.string.msg_last_route) + " ] ";
		}
        String strIsLast2 = "";
        if ("1".equals(getItem(position).getIsLast2())) {
        	strIsLast2 = "[ " + context.getResources().getString(R.string.msg_last_route) + " ] ";
		}
        
        String strRouteCategory1 = "";
        // As with isLast, only "1" adds the msg_low_floor tag.
        if ("1".equals(getItem(position).getRouteCategory1())) {
        	strRouteCategory1 = "[ " + context.getResources().getString(R.string.msg_low_floor) + " ] ";
		}
        String strRouteCategory2 = "";
        if ("1".equals(getItem(position).getRouteCategory2())) {
        	strRouteCategory2 = "[ " + context.getResources().getString(R.string.msg_low_floor) + " ] ";
		}
        String strRemainSeat1 = "";
        if (TextUtils.isEmpty(getItem(position).getRemainSeatCnt1())) {
			strRemainSeat1 = "";
		} else {
			// Seat counts "0" and "-1" show nothing, as an empty value does. Any other value, for
			// example "12", becomes "[12" + msg_empty_seat_short + "] ".
			switch (getItem(position).getRemainSeatCnt1()) {
			case "0":
			case "-1":
				strRemainSeat1 = "";
				break;
			default:	// 현재 남은 좌석
				strRemainSeat1 = "[" + getItem(position).getRemainSeatCnt1() + context.getResources().getString(R.string.msg_empty_seat_short) + "] ";
				break;
			}
		}
        
        String strRemainSeat2 = "";
        if (TextUtils.isEmpty(getItem(position).getRemainSeatCnt2())) {
			strRemainSeat2 = "";
		} else {
			switch (getItem(position).getRemainSeatCnt2()) {
			case "0":
			case "-1":
				strRemainSeat2 = "";
				break;
			default:	// 현재 남은 좌석
				strRemainSeat2 = "[" + getItem(position).getRemainSeatCnt2() + context.getResources().getString(R.string.msg_empty_seat_short) + "] ";
				break;
			}
		}
        String strVehicleNumber1 = "";
        if (!TextUtils.isEmpty(getItem(position).getVehicleNumber1())) {
			strVehicleNumber1 = "[ " + getItem(position).getVehicleNumber1() + " ] ";
		}
        String strVehicleNumber2 = "";
        if (!TextUtils.isEmpty(getItem(position).getVehicleNumber2())) {
			strVehicleNumber2 = "[ " + getItem(position).getVehicleNumber2() + " ] ";
		}
        
        // Every text view is set on each bind, even to "", so a recycled row never keeps text from
        // the item it showed before.
        holder.tvArrivalTime1.setText(strArrivalTime1);
        holder.tvCurrentPosition1.setText(strCurrentPosition1);
        holder.tvStationName1.setText(strStationName1);
        holder.tvRemainSeat1.setText(strRemainSeat1);
        holder.tvRouteCategory1.setText(strRouteCategory1);
        holder.tvIsLast1.setText(strIsLast1);
        holder.tvArrivalTime2.setText(strArrivalTime2);
        holder.tvCurrentPosition2.setText(strCurrentPosition2);
        holder.tvStationName2.setText(strStationName2);
        holder.tvRemainSeat2.setText(strRemainSeat2);
        holder.tvRouteCategory2.setText(strRouteCategory2);
        holder.tvIsLast2.setText(strIsLast2);
        
		String startStation = "";
		String lastStation = "";
		String strStartLastStationName = "";
        // 001 and 002 show no start/end line. 003 joins with "~ " and other regions with a right
        // arrow. For start "A" and last "B" that gives "A ~ B" for 003 and "A → B" otherwise.
        switch (getItem(position).getRegion()) {
		case "001":
		case "002":
			break;
		case "003":			
			if (TextUtils.isEmpty(getItem(position).getStartStation())) {
				 startStation = "";
			} else {
				startStation = getItem(position).getStartStation() + " ";
			}
			if (TextUtils.isEmpty(getItem(position).getLastStation())) {
				lastStation = "";
			} else {
				lastStation = "~ " + getItem(position).getLastStation();
			}
			strStartLastStationName = startStation + lastStation;
			break;
		default:
			if (TextUtils.isEmpty(getItem(position).getStartStation())) {
				 startStation = "";
			} else {
				startStation = getItem(position).getStartStation() + " ";
			}
			if (TextUtils.isEmpty(getItem(position).getLastStation())) {
				lastStation = "";
			} else {
				lastStation = "\u2192" + " " + getItem(position).getLastStation();
			}
			strStartLastStationName = startStation + lastStation;
			break;
		}
        
        // If both ends are empty the joined string is also empty, so the view is cleared rather
        // than showing a lone separator.
        if (TextUtils.isEmpty(startStation) && TextUtils.isEmpty(lastStation)) {
        	holder.tvStartLastStationName.setText("");
        } else {
        	holder.tvStartLastStationName.setText(strStartLastStationName);
        }
        
        String strWeekInterval = "";
        // The interval shows only when present and not "0"; "15" becomes msg_route_interval + " :
        // 15".
        if (!TextUtils.isEmpty(getItem(position).getWeekInterval())) {
        	if (!"0".equals(getItem(position).getWeekInterval())) {
        		strWeekInterval = parent.getResources().getString(R.string.msg_route_interval) + " : " + getItem(position).getWeekInterval();
			}
		}
        holder.tvInterval.setText(strWeekInterval);
        
        String strRouteDestName = getItem(position).getRouteDestName();
        if (TextUtils.isEmpty(strRouteDestName)) {
        	strRouteDestName = "";
        } else {
        	// A non-empty destination gets msg_direction appended; an empty or null one becomes
        	// "", which later hides the view.
        	strRouteDestName = strRouteDestName + " " + parent.getResources().getString(R.string.msg_direction);
        }
        holder.tvRouteDestName.setText(strRouteDestName);
        
        // 도착시간이 없다면...
        if ("".equals(strArrivalTime1)) {
        	// A row with no first arrival time draws its station name in gray (#ABABAB) instead of
        	// black.
        	holder.tvStationName1.setTextColor(Color.parseColor("#ffABABAB"));
		} else {
			holder.tvStationName1.setTextColor(Color.parseColor("#FF000000"));
		}
        
        // In 001 and 002, each vehicle's position text follows the gray/black rule of its own
        // arrival string.
        switch (getItem(position).getRegion()) {
		case "001":
	        // 도착시간이 없다면...
	        if ("".equals(strArrivalTime1)) {
	        	holder.tvCurrentPosition1.setTextColor(Color.parseColor("#ffABABAB"));
			} else {
				holder.tvCurrentPosition1.setTextColor(Color.parseColor("#FF000000"));
			}
	        
	        // 도착시간이 없다면...
	        if ("".equals(strArrivalTime2)) {
	        	holder.tvCurrentPosition2.setTextColor(Color.parseColor("#ffABABAB"));
			} else {
				holder.tvCurrentPosition2.setTextColor(Color.parseColor("#FF000000"));
			}
			break;
		case "002":
	        // 도착시간이 없다면...
	        if ("".equals(strArrivalTime1)) {
	        	holder.tvCurrentPosition1.setTextColor(Color.parseColor("#ffABABAB"));
			} else {
				holder.tvCurrentPosition1.setTextColor(Color.parseColor("#FF000000"));
			}
	        
	        // 도착시간이 없다면...
	        if ("".equals(strArrivalTime2)) {
	        	holder.tvCurrentPosition2.setTextColor(Color.parseColor("#ffABABAB"));
			} else {
				holder.tvCurrentPosition2.setTextColor(Color.parseColor("#FF000000"));
			}
			break;
		case "003":
			// For 003 this overrides the station-name color set just above, because that choice
			// read strArrivalTime1, which 003 never fills.
			if ("".equals(strArrivalTime2)) {
				holder.tvStationName1.setTextColor(Color.parseColor("#ffABABAB"));
			} else {
				holder.tvStationName1.setTextColor(Color.parseColor("#FF000000"));
			}
			break;
		default:
			break;
		}
        
        // 버스 소요 시간
        holder.tvDrivingTime.setText("");
        
        // View 안보이게
        if (TextUtils.isEmpty(strRouteDestName)) {
        	// Visibility follows the final strings, so empty fields take no space in the row.
        	holder.tvRouteDestName.setVisibility(View.GONE);
		} else {
			holder.tvRouteDestName.setVisibility(View.VISIBLE);
		}
        if (TextUtils.isEmpty("")) {
        	holder.tvNextStationName.setVisibility(View.GONE);
		} else {
			holder.tvNextStationName.setVisibility(View.VISIBLE);
		}
        if (TextUtils.isEmpty(strStartLastStationName)) {
        	holder.tvStartLastStationName.setVisibility(View.GONE);
		} else {
			holder.tvStartLastStationName.setVisibility(View.VISIBLE);
		}
        if (TextUtils.isEmpty(strWeekInterval)) {
        	holder.tvInterval.setVisibility(View.GONE);
		} else {
			holder.tvInterval.setVisibility(View.VISIBLE);
		}
        if (TextUtils.isEmpty("")) {
        	holder.tvDrivingTime.setVisibility(View.GONE);
		} else {
			holder.tvDrivingTime.setVisibility(View.VISIBLE);
		}
        
        // Only regions 001 and 002 show the second vehicle block RL02 and its spacer; 003 and
        // other regions hide both.
        switch (getItem(position).getRegion()) {
		case "001":
			holder.RL02.setVisibility(View.VISIBLE);
			holder.vSpace01.setVisibility(View.VISIBLE);
			break;
		case "002":
			holder.RL02.setVisibility(View.VISIBLE);
			holder.vSpace01.setVisibility(View.VISIBLE);
			break;
		case "003":
			holder.RL02.setVisibility(View.GONE);
			holder.vSpace01.setVisibility(View.GONE);
			break;
		default:
			holder.RL02.setVisibility(View.GONE);
			holder.vSpace01.setVisibility(View.GONE);
			break;
		}
        
        String tempString = "";
        // StationReal.S_ROUTE_ID_DIFF is a static value read on every bind. A row whose route id
        // equals it gets a translucent tint (#334e8ae3, alpha 0x33); all other rows get the same
        // color with alpha 0.
        if (TextUtils.isEmpty(StationReal.S_ROUTE_ID_DIFF)) {
        	tempString = "";
		} else {
			tempString = StationReal.S_ROUTE_ID_DIFF;
		}
		if (TextUtils.isEmpty(tempString)) {
			// Both branches set a background, so a recycled row loses a highlight from its
			// previous item.
			holder.RL.setBackgroundColor(Color.parseColor("#004e8ae3"));
        } else {
        	if (tempString.equals(getItem(position).getRouteId())) {
        		holder.RL.setBackgroundColor(Color.parseColor("#334e8ae3"));
			} else {
				holder.RL.setBackgroundColor(Color.parseColor("#004e8ae3"));
			}
        	
        }

        return convertView;
    }
    
    /**
     * Updates the ArrayList for the adapter
     * @param newItems: ArrayList<BusInfo> to display in the ListView
     */
    public void updateArrayList(final ArrayList<BusInfo> newItems) {
    	((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The list is replaced inside the runnable so the change and the notification both
				// happen on the UI thread the ListView reads from.
				routes.clear();
				routes.addAll(newItems);
				notifyDataSetChanged();
				
				// If newItems is empty, the old section arrays are kept and still hold positions
				// from the previous list.
				if (routes.size() > 0) {
					sectionPositions = computeSectionPositions();
					sectionLabels = createSectionLabels();
				}
				
			}
		});
    }
    
    /**
     * Updates the ArrayList for the adapter
     * @param newItems: ArrayList<BusInfo> to display in the ListView
     */
    public void updateArrayListUp(final ArrayList<BusInfo> newItems) {
    	((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				routes.clear();
				routes.addAll(newItems);
				// The only difference from updateArrayList: observers get notifyDataSetInvalidated
				// instead of notifyDataSetChanged.
				notifyDataSetInvalidated();
				
				if (routes.size() > 0) {
					sectionPositions = computeSectionPositions();
					sectionLabels = createSectionLabels();
				}
				
			}
		});
    }

    @Override
    protected void finalize() throws Throwable {
    	// Runs when the garbage collector finalizes the adapter; it nulls the inflater, list and
    	// holder before the superclass finalizer.
    	releaseReferences();
        super.finalize();
    }

    private void releaseReferences() {
        inflater = null;
        routes = null;
        holder = null;
    }

    /**
     * Caches one row's child views so getView only looks them up when a row is first inflated.
     */
    class ViewHolder {
    	public RelativeLayout RL 			= null;
    	public RelativeLayout RL01 		= null;
    	public RelativeLayout RL02 		= null;
        public TextView tvRouteNumber 		= null;
        public TextView tvRouteNumberSub 	= null;
        public TextView tvStationName1 		= null;
        public TextView tvStationName2 		= null;
        public TextView tvRemainSeat1 		= null;
        public TextView tvRemainSeat2 		= null;
        public TextView tvCongestion1 		= null;
        public TextView tvCongestion2 		= null;
        public TextView tvInterval 			= null;
        public TextView tvNextStationName 	= null;
        public TextView tvStartLastStationName 	= null;
        public TextView tvRouteDestName 	= null;
        public TextView tvDrivingTime 		= null;
        public TextView tvCurrentPosition1 	= null;
        public TextView tvArrivalTime1 		= null;
        public TextView tvRouteCategory1 	= null;
        public TextView tvIsLast1 			= null;
        public TextView tvVehicleNumber1 	= null;
        public TextView tvCurrentPosition2 	= null;
        public TextView tvArrivalTime2 		= null;
        public TextView tvRouteCategory2 	= null;
        public TextView tvIsLast2 			= null;
        public TextView tvVehicleNumber2 	= null;
        public View vSpace01  			= null;
    }

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder holder;
		if (convertView == null) {
			holder = new HeaderHolder();
			convertView = inflater.inflate(R.layout.list_header, parent, false);
			holder.headerText = (TextView) convertView.findViewById(R.id.tvHeader);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}
		
		String headerText;

		headerText = context.getResources().getString(R.string.title_route_info);
		
		holder.headerText.setText(headerText);

		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The header id is the trimmed route type as an int, so a new sticky header starts where
		// adjacent route types differ; " 12 " gives 12. A non-numeric type throws
		// NumberFormatException.
		return Integer.parseInt(getItem(position).getRouteType().trim());
	}
	
	
	/**
     * Holder for the header views.
     */
    class HeaderHolder{
		TextView headerText;
		View spacer;
	}
    
    /**
	 * Remember the positions of the sections in the list.
	 *
	 * @return The array containing the section positions.
	 */
	private int[] computeSectionPositions() {
		// The list must be non-empty because element 0 seeds the first run. Example: types
		// "1","1","2","1" give positions [0, 2, 3]; a type that recurs later starts a new section.
		ArrayList<Integer> sectionPositions = new ArrayList<Integer>();
		String lastCountry = routes.get(0).getRouteType().trim();
		sectionPositions.add(0);

		for (int i = 1; i < routes.size(); i++) {
			// Check if there is a new route type.
			if (!routes.get(i).getRouteType().trim().equals(lastCountry)) {
				lastCountry = routes.get(i).getRouteType().trim();
				// Add position to the list of sections.
				sectionPositions.add(i);
			}
		}

		// Copies the boxed positions into the primitive array that the SectionIndexer methods
		// index directly.
		int[] sections = new int[sectionPositions.size()];
		for (int i = 0; i < sectionPositions.size(); i++) {
			int pos = sectionPositions.get(i);
			sections[i] = pos;
		}
		return sections;
	}

	/**
	 * Creates the labels for each section.
	 *
	 * @return The array containing the labels for each section.
	 */
	private String[] createSectionLabels() {
		// One label per section, all the same title string, so the labels match the positions
		// array in length and order.
		String[] sectionLabels = new String[sectionPositions.length];
		for (int i = 0; i < sectionPositions.length; i++) {
			sectionLabels[i] = context.getResources().getString(R.string.title_route_info);
		}
		return sectionLabels;
	}
	
	@Override
	public Object[] getSections() {
		// Returns null if the adapter has never held a non-empty list.
		return sectionLabels;
	}

	@Override
	public int getPositionForSection(final int sectionIndex) {

		// Out-of-range indexes are clamped. With three sections, index 5 maps to section 2 and -1
		// maps to section 0.
		int sectionIdx = sectionIndex;
		if (sectionIdx >= sectionPositions.length) {
			sectionIdx = sectionPositions.length - 1;
		} else if (sectionIdx < 0) {
			sectionIdx = 0;
		}
		return sectionPositions[sectionIdx];
	}

	@Override
	public int getSectionForPosition(final int position) {
		// Returns the section just before the first start greater than the position. With starts
		// [0, 2, 3], position 1 stops at i = 1 and returns 0. Position 3 passes every start and
		// falls through to the last section, 2.
		for (int i = 0; i < sectionPositions.length; i++) {
			if (position < sectionPositions[i]) {
				// A negative position stops at i = 0 and returns -1.
				return i - 1;
			}
		}
		return sectionPositions.length - 1;
	}
	
}
