/*
 * Binds a list of BusInfo stops to rows of a station list. Each row shows the stop's identifiers,
 * any bus at or near the stop, and a route-line graphic. getView reuses rows through a ViewHolder
 * stored as the view's tag and fills the text from the item at that position. It places the bus
 * panel by a stop flag and picks the line image from the turn flag, the position and the up/down
 * direction. The row's alarm text passes the stop to RouteRealMain when the context is one, and
 * updateArrayList swaps in new contents on the UI thread.
 */
package com.bravitra.agplove53.y2014.jinjubus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.jinjubus.R;
import com.bravitra.agplove53.y2014.jinjubus.RouteRealMain;
import com.bravitra.agplove53.y2014.jinjubus.RouteRealFragment;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.util.ArrayList;

public class RouteRealAdapter extends BaseAdapter {
	public static String TAG = "RouteRealAdapter";
	LayoutInflater inflater = null;
	ArrayList<BusInfo> items = null;
    /**
     * Reassigned on every getView call to the holder of the row being bound, so it carries no
     * meaning between calls.
     */
    ViewHolder holder = null;
    private Context context = null;

    /**
     * 생성자.
     * @param $context
     */
    public RouteRealAdapter(Context $context, ArrayList<BusInfo> $items) 
    {
    	context = $context;
		inflater = LayoutInflater.from($context);
		// The caller's list is kept by reference, so updateArrayList later empties and refills
		// that same object.
		items = $items;
    }
	@Override
	public int getCount() 
	{
		return items.size();
	}

	@Override
	public BusInfo getItem(int position) 
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position) 
	{
		// Ids are plain positions, so they do not follow an item when updateArrayList reorders or
		// replaces the data.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) 
	{
		// A null convertView means no recycled row is available: inflate one, look up its views
		// once, and keep the holder as the tag so later binds skip findViewById.
		if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_route_real_listview_item, parent, false);
            holder.RL = (RelativeLayout)convertView.findViewById(R.id.RL);
            holder.LL1 = (LinearLayout)convertView.findViewById(R.id.LL1);
            holder.tvStationName = (TextView)convertView.findViewById(R.id.tvStationName);
            holder.tvStationQr = (TextView)convertView.findViewById(R.id.tvStationQr);
            holder.tvStationArea = (TextView)convertView.findViewById(R.id.tvStationArea);
            holder.tvStationType = (TextView)convertView.findViewById(R.id.tvStationType);
            holder.tvRouteDestName = (TextView)convertView.findViewById(R.id.tvRouteDestName);
            holder.tvVehicleNumber = (TextView)convertView.findViewById(R.id.tvVehicleNumber);
            holder.tvRouteCategory = (TextView)convertView.findViewById(R.id.tvRouteCategory);
            holder.tvRouteIsLast = (TextView)convertView.findViewById(R.id.tvRouteIsLast);
            holder.tvRemainSeat = (TextView)convertView.findViewById(R.id.tvRemainSeat);
            holder.ivLine = (ImageView)convertView.findViewById(R.id.ivLine);
            holder.tvAlightAlarm = (TextView)convertView.findViewById(R.id.tvAlightAlarm);
            // The alarm icon drawn above the text is set only at inflation because it is the same
            // for every row.
            holder.tvAlightAlarm.setCompoundDrawablesWithIntrinsicBounds(null, AppCompatResources.getDrawable(context, R.drawable.ic_access_alarm_grey600_18dp), null, null);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        // The listener is replaced on every bind so that a recycled row's alarm uses the current
        // position, not the one the row was first inflated for.
        holder.tvAlightAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            SharedPreferences mPref = null;
            // The setting is read at click time, so a change takes effect without rebinding; a
            // missing "GPS_USE" key reads as "-1".
            mPref = context.getSharedPreferences("pref", Context.MODE_PRIVATE);
            String gps_use = mPref.getString("GPS_USE", "-1");

            // Any value other than "1", including the default, shows the snackbar instead of
            // requesting the alight lookup.
            if(!"1".equals(gps_use))
            {
                Logger.info(TAG,  "RouteReal.java | onItemLongClick (line 703) | 11111111111111");
                // With any other host context the click does nothing.
                if(context instanceof RouteRealMain)
                {
                    ((RouteRealMain)context).showSnackBarMessage();
                }
            }
            else
            {
                Logger.info(TAG,  "RouteReal.java | onItemLongClick (line 703) | 1111111111111122222222222");

                // Null or empty fields become "" so callGetLocationAlightThread never receives
                // null.
                String region = TextUtils.isEmpty(RouteRealAdapter.this.getItem(position).getRegion()) ? "" : RouteRealAdapter.this.getItem(position).getRegion();
                String stationId = TextUtils.isEmpty(RouteRealAdapter.this.getItem(position).getStationId()) ? "" : RouteRealAdapter.this.getItem(position).getStationId();
                String stationIdSub = TextUtils.isEmpty(RouteRealAdapter.this.getItem(position).getStationIdSub()) ? "" : RouteRealAdapter.this.getItem(position).getStationIdSub();

                Logger.info(TAG,  "RouteRealAdapter.java | onClick (line 106) | " + region + " : " + stationId + " : " + stationIdSub);

                if(context instanceof RouteRealMain)
                {
                    ((RouteRealMain)context).callGetLocationAlightThread(region, stationId, stationIdSub);
                }
            }
            }
        });

		String region = getItem(position).getRegion();
		
		// The region code becomes a display name; an empty code stays "" and the lookup is
		// skipped.
		region = TextUtils.isEmpty(region) ? "" : CommonUtil.getRegionName(region);
		String stationQr = TextUtils.isEmpty(getItem(position).getStationQr()) ? "" : getItem(position).getStationQr();
		// Area, type and destination get a leading space only when present, so they read as
		// separate words and empty ones add nothing.
		String stationArea = TextUtils.isEmpty(getItem(position).getStationArea()) ? "" : " " + getItem(position).getStationArea();
		String stationType = getItem(position).getStationType();
		stationType = TextUtils.isEmpty(stationType)  ? "" : " " + CommonUtil.getStationTypeName(stationType);
		String routeDestName = TextUtils.isEmpty(getItem(position).getRouteDestName()) ? "" : " " + getItem(position).getRouteDestName();
		
		//bind data to listview
		holder.tvStationName.setText(getItem(position).getStationName());
		// Example: region name "R" and QR "101" give "[ R101 ]"; with both empty the text is "[
		// ]".
		holder.tvStationQr.setText("[ " + region + stationQr + " ]");
		holder.tvStationArea.setText(stationArea);
		holder.tvStationType.setText(stationType);
		holder.tvRouteDestName.setText(routeDestName);
		
		//check drivingYn
		if("true".equals(getItem(position).getDrivingYn()))
		{
			//adjust position of bus stop image
			String stopFlag1 = getItem(position).getStopFlag1();
			// Fresh layout params are built on each bind because a recycled row keeps the previous
			// item's alignment: "0" pins the bus panel bottom right, "2" top right, and anything
			// else centers it vertically on the right.
			if("0".equals(stopFlag1))
			{
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.LL1.setLayoutParams(rlp);
			}
			else if("2".equals(stopFlag1))
			{
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.LL1.setLayoutParams(rlp);
			}
			else
			{
				RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rlp.addRule(RelativeLayout.CENTER_VERTICAL);
				rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.LL1.setLayoutParams(rlp);
			}
			
			// The route type is mapped to a drawable resource id shown to the right of the vehicle
			// number.
			int routeType = CommonUtil.getRouteRealTypeIcon(getItem(position).getRouteType());
			holder.tvVehicleNumber.setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(context, routeType), null);
			
			String routeCategory1 = TextUtils.isEmpty(getItem(position).getRouteCategory1()) ? "":getItem(position).getRouteCategory1();
			// A missing category is passed as "" rather than null, and a trailing space separates
			// the name from the last-bus label.
			routeCategory1 = CommonUtil.getRouteCategoryName(routeCategory1) + " ";
			
			String isLast1 = "";
			// Only "1" marks the last bus; the label from msg_last_route is then shown with a
			// trailing space.
			if("1".equals(getItem(position).getIsLast1()))
			{
				isLast1 = parent.getResources().getString(R.string.msg_last_route) + " ";
			}

			// Example: a remaining count of "12" gives "[<msg_empty_seat>:12] "; an empty count
			// shows nothing.
			String remainSeatCnt1 = TextUtils.isEmpty(getItem(position).getRemainSeatCnt1()) ? "":"[" +parent.getResources().getString(R.string.msg_empty_seat) + ":"+ getItem(position).getRemainSeatCnt1() + "] ";

			//bind data
			holder.tvVehicleNumber.setText(getItem(position).getVehicleNumber1());
			holder.tvRouteCategory.setText(routeCategory1);
			holder.tvRouteIsLast.setText(isLast1);
			holder.tvRemainSeat.setText(remainSeatCnt1);
		}
		else
		{
			//set position of bus stop image
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The panel is reset to the centered right placement and every bus field is cleared,
			// because a recycled row may have shown a driving stop before.
			rlp.addRule(RelativeLayout.CENTER_VERTICAL);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			holder.LL1.setLayoutParams(rlp);
			
			//set empty data
			holder.tvVehicleNumber.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			holder.tvVehicleNumber.setText("");
			
			holder.tvRouteCategory.setText("");
			holder.tvRouteIsLast.setText("");
			holder.tvRemainSeat.setText("");
		}
		
		String upDown = getItem(position).getUpDown();
		// Order matters: a turn station wins over the first and last checks, and position 0 wins
		// over the last check, so a one-item list draws the start image.
		if("true".equals(getItem(position).getTurnStationId()))
		{
			holder.ivLine.setImageResource(R.drawable.ic_custom_route_line_turn_down);
			holder.tvStationName.setTextColor(Color.parseColor("#FFFF0000"));
			// The turn station name is prefixed with the msg_return_station label in brackets and
			// drawn red.
			holder.tvStationName.setText("[ " + parent.getResources().getString(R.string.msg_return_station) + " ] " +  getItem(position).getStationName());
		}
		else if(position == 0)
		{
			holder.ivLine.setImageResource(R.drawable.ic_custom_route_line_start);
			holder.tvStationName.setTextColor(Color.parseColor("#FFFF0000"));
		}
		else if(position == items.size() - 1)
		{
			holder.tvStationName.setTextColor(Color.parseColor("#FFFF0000"));
			
			// The end image follows the direction, with an empty value treated the same as "up".
			if(TextUtils.isEmpty(upDown) || "up".equals(upDown))
			{
				holder.ivLine.setImageResource(R.drawable.ic_custom_route_line_end_up);
			}
			else
			{
				holder.ivLine.setImageResource(R.drawable.ic_custom_route_line_end_down);
			}
		}
		else
		{
			// Middle stops are set back to black, since a recycled row may still carry the red of
			// an end or turn stop.
			holder.tvStationName.setTextColor(Color.parseColor("#FF000000"));
			
			if(TextUtils.isEmpty(upDown) || "up".equals(upDown))
			{
				holder.ivLine.setImageResource(R.drawable.ic_custom_route_line_up);
			}
			else
			{
				holder.ivLine.setImageResource(R.drawable.ic_custom_route_line_down);
			}
		}

        // The highlighted stop comes from a static field on RouteRealFragment, shared by every
        // adapter instance; null becomes "".
        String stationDiff = TextUtils.isEmpty(RouteRealFragment.S_STATION_DIFF) ? "":RouteRealFragment.S_STATION_DIFF;
        // Rows use the same blue with alpha 0x00, fully transparent, unless their station id
        // matches, which gets alpha 0x33 as a light tint.
        if (TextUtils.isEmpty(stationDiff))
        {
            holder.RL.setBackgroundColor(Color.parseColor("#004e8ae3"));
        }
        else
        {
            if(stationDiff.equals(getItem(position).getStationId()))
            {
                holder.RL.setBackgroundColor(Color.parseColor("#334e8ae3"));
            }
            else
            {
                holder.RL.setBackgroundColor(Color.parseColor("#004e8ae3"));
            }
        }
		
		return convertView;
	}
	
	/**
	 * The context must be an Activity or the cast throws; the swap is posted to the UI thread so
	 * the list only changes where the view reads it.
	 */
	public void updateArrayList(final ArrayList<BusInfo> newItems)
	{
		((Activity) context).runOnUiThread(new Runnable()
		{
	    	@Override
	    	public void run() 
	    	{
	    		// Clearing and refilling keeps the same list object that the adapter and the
	    		// caller share.
	    		items.clear();
	    		items.addAll(newItems);
	    		notifyDataSetChanged();
	    	}
		});
	}
    
	class ViewHolder 
    {
        public RelativeLayout RL = null;
        public LinearLayout LL1 = null;
        public TextView tvStationName = null;
        public TextView tvStationQr = null;
        public TextView tvStationArea = null;
        public TextView tvStationType = null;
        public TextView tvRouteDestName = null;
        public TextView tvVehicleNumber = null;
        public TextView tvRouteCategory = null;
        public TextView tvRouteIsLast = null;
        public TextView tvRemainSeat = null;
        public ImageView ivLine = null;
        public TextView tvAlightAlarm = null;
        
    }
    /**
     * free used memory.
     * @throws Throwable
     */
    @Override
    protected void finalize() throws Throwable 
    {
    	// Drops the inflater, list and holder references before the superclass finalizer runs.
    	releaseReferences();
    	super.finalize();
    }
    /**
     * release all used object.
     */
    private void releaseReferences()
    {
        inflater = null;
        items = null;
        holder = null;
    }
}
