/*
 * Shows a weekday start time and last time for each BusInfo row in a two-column timetable list.
 * getView reuses rows through a ViewHolder stored as the view's tag and fills both columns, with
 * null or empty times shown as "". updateArrayList swaps in new items on the UI thread and
 * refreshes the list.
 */
package com.bravitra.agplove53.y2014.jinjubus.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.jinjubus.R;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;

import java.util.ArrayList;

public class RouteTimeTableAdapter extends BaseAdapter {
	public static String TAG = "RouteTimeTableAdapter";
	private Context context = null;
	LayoutInflater inflater = null;
	/**
	 * This empty list is replaced by the constructor's argument, which is kept by reference rather
	 * than copied.
	 */
	ArrayList<BusInfo> items = new ArrayList<BusInfo>();;
    ViewHolder holder = null;
    /**
     * 생성자.
     * @param $context
     */
    public RouteTimeTableAdapter(Context $context, ArrayList<BusInfo> $items) 
    {
    	context = $context;
		inflater = LayoutInflater.from($context);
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// Views are looked up once per inflated row and cached in the tag for later binds.
		if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_route_time_table_listview_item, null);
            holder.tvStartTime = (TextView)convertView.findViewById(R.id.tvStartTime);
            holder.tvLastTime = (TextView)convertView.findViewById(R.id.tvLastTime);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
		
		String start_time = TextUtils.isEmpty(getItem(position).getWeekStartTime()) ? "" : getItem(position).getWeekStartTime();
		String last_time = TextUtils.isEmpty(getItem(position).getWeekLastTime()) ? "" : getItem(position).getWeekLastTime();
		
		holder.tvStartTime.setText(start_time);
		holder.tvLastTime.setText(last_time);
		
		return convertView;
	}
	public void updateArrayList(final ArrayList<BusInfo> newItems)
	{
		((Activity) context).runOnUiThread(new Runnable()
		{
	    	@Override
	    	public void run() 
	    	{
	    		// The copy is taken before clear so the update still works when newItems is the
	    		// same list object as items.
	    		ArrayList<BusInfo> copy = new ArrayList<BusInfo>(newItems);
	    		items.clear();
	    		items.addAll(copy);
	    		notifyDataSetChanged();
	    	}
		});
	}
	
	class ViewHolder 
    {
        public TextView tvStartTime = null;
        public TextView tvLastTime = null;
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
