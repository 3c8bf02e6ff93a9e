/*
 * Shows nearby stations as a list: each row has the station name, bracketed area and type, region
 * name plus QR code, rounded distance in metres and a walking-time estimate. Tapping the station
 * image or the layers icon calls startActivity, which sends the row's BusInfo fields as extras to
 * GoogleMapView with a slide transition. updateArrayList replaces the list contents on the UI
 * thread and refreshes the list. The adapter keeps the caller's list object, and the Context
 * passed in must be an Activity, because both startActivity and updateArrayList cast it.
 */
package com.bravitra.agplove53.y2014.jinjubus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.jinjubus.GoogleMapView;
import com.bravitra.agplove53.y2014.jinjubus.R;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;

import java.util.ArrayList;

public class AroundStationAdapter extends BaseAdapter {

	/**
	 * Cast to Activity in startActivity and updateArrayList, so it must be an Activity or those
	 * calls throw ClassCastException.
	 */
	private Context context = null;
	public static String TAG = "MyAroundAdapter";

	LayoutInflater inflater    = null;
	/**
	 * The constructor replaces this with the caller's list reference, so updateArrayList changes
	 * that same list in place.
	 */
	ArrayList<BusInfo> items   = new ArrayList<BusInfo>();
	/**
	 * Reassigned on every getView call; each row keeps its own holder in its view tag, so this
	 * field only points at the row being bound.
	 */
	AroundStationViewHolder holder;

	public AroundStationAdapter(Context context, ArrayList<BusInfo> items) {
		this.context = context;

		this.inflater = LayoutInflater.from(context);
		this.items    = items;
		this.holder   = null;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public BusInfo getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		// A null convertView means there is no recycled row, so the layout is inflated and its
		// child views are looked up once and stored in the tag for later reuse.
		if (convertView == null) {
			holder = new AroundStationViewHolder();
			convertView = inflater.inflate(R.layout.activity_my_around_listview_item, null);
			holder.ivStation                   = (ImageView)convertView.findViewById(R.id.ivStation);
			holder.ic_layers_grey600_36dp      = (ImageView)convertView.findViewById(R.id.ic_layers_grey600_36dp);
			
			holder.tvRegion                    = (TextView)convertView.findViewById(R.id.tvRegion);
			holder.tvStationName               = (TextView)convertView.findViewById(R.id.tvStationName);
			holder.tvStationArea               = (TextView)convertView.findViewById(R.id.tvStationArea);
			holder.tvStationType               = (TextView)convertView.findViewById(R.id.tvStationType);
			holder.tvStationQr                 = (TextView)convertView.findViewById(R.id.tvStationQr);
			holder.tvStationDistance           = (TextView)convertView.findViewById(R.id.tvStationDistance);
			holder.tvStationWark               = (TextView)convertView.findViewById(R.id.tvStationWark);
			convertView.setTag(holder);
		} else {
			holder = (AroundStationViewHolder) convertView.getTag();
		}
		// 지역
		String strRegion      = TextUtils.isEmpty(getItem(position).getRegion()) ? "" : getItem(position).getRegion();
		// The region name is looked up only for a non-empty region code; otherwise it stays blank.
		String strRegionName  = TextUtils.isEmpty(strRegion) ? "" : CommonUtil.getRegionName(strRegion);
		
		String strStationName = TextUtils.isEmpty(getItem(position).getStationName()) ? "" : getItem(position).getStationName();
		String strStationQr   = TextUtils.isEmpty(getItem(position).getStationQr()) ? "" : getItem(position).getStationQr();
		
		String strStationType   = TextUtils.isEmpty(getItem(position).getStationType()) ? "" : getItem(position).getStationType();
		String strStationArea   = TextUtils.isEmpty(getItem(position).getStationArea()) ? "" : getItem(position).getStationArea();
		// A non-empty type code is mapped to its display name and bracketed, e.g. a name N becomes
		// " [ N ]"; an empty area or type stays "" so no empty brackets appear.
		strStationType = TextUtils.isEmpty(strStationType) ? "" : " [ " + CommonUtil.getStationTypeName(strStationType) + " ]";
		strStationArea = TextUtils.isEmpty(strStationArea) ? "" : " [ " + strStationArea + " ]";
		
		holder.tvStationName.setText(strStationName);
		holder.tvStationArea.setText(strStationArea);
		holder.tvStationType.setText(strStationType);
		// Region name and QR code are joined inside one bracket, e.g. name R and code 123 give
		// "[R123] "; when both are empty it shows "[] ".
		holder.tvStationQr.setText("[" + strRegionName + strStationQr + "] ");
		
		// 현재 위치, 도착지까지의 거리
		int distance = Integer.parseInt(String.valueOf(Math.round(getItem(position).getStationDistance())));
		
		// The distance above is rounded to whole metres, e.g. 123.6 becomes 124. The walking time
		// on the next line uses integer division by 50, so 124 m shows 2 minutes and anything
		// under 50 m shows 0.
		holder.tvStationDistance.setText(context.getResources().getString(R.string.msg_distance) + " : " + distance + "m");
		// 도착지까지의 예상 소요시간
		holder.tvStationWark.setText(", " + context.getResources().getString(R.string.msg_wark) + " " + (Math.round(distance / 50)) + context.getResources().getString(R.string.msg_minute));
		
		// Both icons open the same map screen. A new listener is set on every bind, so a recycled
		// row always uses the position it was last bound to.
		holder.ivStation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(position, parent);
			}
		});
		holder.ic_layers_grey600_36dp.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(position, parent);
			}
		});

		return convertView;
	}

	/**
	 * Copies the item's fields into extras for GoogleMapView, sending "" for any null or empty
	 * string; the coordinates go as doubles under LAT_X and LONG_Y.
	 */
	public void startActivity(int position, final ViewGroup parent) {
		String strRegion        = TextUtils.isEmpty(getItem(position).getRegion()) ? "" : getItem(position).getRegion();
		String strStationId     = TextUtils.isEmpty(getItem(position).getStationId()) ? "" : getItem(position).getStationId();
		String strStationIdSub  = TextUtils.isEmpty(getItem(position).getStationIdSub()) ? "" : getItem(position).getStationIdSub();
		String strStationQr     = TextUtils.isEmpty(getItem(position).getStationQr()) ? "" : getItem(position).getStationQr();
		String strStationName   = TextUtils.isEmpty(getItem(position).getStationName()) ? "" : getItem(position).getStationName();
		String strStationArea   = TextUtils.isEmpty(getItem(position).getStationArea()) ? "" : getItem(position).getStationArea();
		String strStationType   = TextUtils.isEmpty(getItem(position).getStationType()) ? "" : getItem(position).getStationType();
		String strStationTemp   = TextUtils.isEmpty(getItem(position).getStationTemp()) ? "" : getItem(position).getStationTemp();
		double latX             = getItem(position).getLatX();
		double longY            = getItem(position).getLongY();
		
		Intent intent = new Intent(parent.getContext(), GoogleMapView.class);
		intent.putExtra("REGION", strRegion);
		intent.putExtra("STATION_ID", strStationId);
		intent.putExtra("STATION_ID_SUB", strStationIdSub);
		intent.putExtra("STATION_QR", strStationQr);
		intent.putExtra("STATION_NAME", strStationName);
		intent.putExtra("STATION_AREA", strStationArea);
		intent.putExtra("STATION_TYPE", strStationType);
		intent.putExtra("STATION_TEMP", strStationTemp);
		intent.putExtra("LAT_X", latX);
		intent.putExtra("LONG_Y", longY);

		// The intent is built from the parent's context but started from the adapter's context;
		// the transition override runs right after the launch so it applies to this one.
		Activity activity = (Activity)context;

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
	}

	/**
	 * Posts the swap to the UI thread so it can be called from a worker thread. newItems must be a
	 * different list object from items, because clear() runs before addAll().
	 */
	public void updateArrayList(final ArrayList<BusInfo> newItems){

	    ((Activity)context).runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            items.clear();
	            items.addAll(newItems);
	            notifyDataSetChanged();
	        }
	    });

	}
	
	/**
	 * Caches one row's child views so findViewById runs only when a row is inflated.
	 */
	class AroundStationViewHolder {
		public ImageView ivStation = null;
		public ImageView ic_layers_grey600_36dp = null;
		
		public TextView tvRegion = null;
		public TextView tvStationQr = null;
		public TextView tvStationName = null;
		public TextView tvStationArea = null;
		public TextView tvStationType = null;
		public TextView tvStationDistance = null;
		public TextView tvStationWark = null;
	}
	
	/**
	 * When the garbage collector finalizes the adapter, its inflater, list and holder references
	 * are set to null.
	 */
	@Override
    protected void finalize() throws Throwable {
        releaseReferences();
        super.finalize();
    }

    private void releaseReferences() {
        inflater = null;
        items    = null;
        holder   = null;
    }
}
