/*
 * Shows route search results and search history in a sticky-header list with fast-scroll sections.
 * Rows with an empty select date count as search results and rows with one count as history. Each
 * row shows region, route type, coloured route number, end stations, interval and distance,
 * schedule text, and for history rows a relative update date. Sections are runs of items with the
 * same trimmed region; computeSectionPositions must run before buildSectionTitles, and both run in
 * the constructor and in updateArrayList only when the list is non-empty. Header ids group search
 * results by region and put every history row under id 0.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.jinjubus.R;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class RouteAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter{

    public static String TAG = "RouteAdapter";

	LayoutInflater inflater = null;
	ArrayList<BusInfo> items = null;
	RouteViewHolder holder = null;
	private Context context;

	/**
	 * sectionTitles[i] labels the run of items starting at sectionPositions[i]; both stay null
	 * until a non-empty list is supplied.
	 */
	private String[] sectionTitles;
	private int[] sectionPositions;

	public RouteAdapter(Context context, ArrayList<BusInfo> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		this.context = context;

		// The section arrays are built only for a non-empty list, because computeSectionPositions
		// reads items.get(0).
		if (this.items.size() > 0) {
			this.sectionPositions = computeSectionPositions();
            this.sectionTitles = buildSectionTitles();
		}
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			holder = new RouteViewHolder();
			convertView = inflater.inflate(R.layout.activity_route_listview_item, null);
			holder.tvRouteNumber = (TextView) convertView.findViewById(R.id.tvRouteNumber);
			holder.tvRegion = (TextView) convertView.findViewById(R.id.tvRegion);
			holder.tvRouteType  = (TextView) convertView.findViewById(R.id.tvRouteCategory);
			holder.tvStation = (TextView) convertView.findViewById(R.id.tvStation);
			holder.tvInfo       = (TextView) convertView.findViewById(R.id.tvInfo);
			holder.tvTime       = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvUpdateDate = (TextView) convertView.findViewById(R.id.tvUpdateDate);
			convertView.setTag(holder);
		} else {
			holder = (RouteViewHolder) convertView.getTag();
		}

		// 지역
		String region = TextUtils.isEmpty(getItem(position).getRegion()) ? "" : getItem(position).getRegion();
		String strRouteType = TextUtils.isEmpty(getItem(position).getRouteType()) ? "" : getItem(position).getRouteType();

        String strRouteNumber    = TextUtils.isEmpty(getItem(position).getRouteNumber()) ? "" : getItem(position).getRouteNumber();
        String strRouteNumberSub = TextUtils.isEmpty(getItem(position).getRouteNumberSub()) ? "" : getItem(position).getRouteNumberSub();
        String strRouteArea   = TextUtils.isEmpty(getItem(position).getRouteArea()) ? "" : getItem(position).getRouteArea();
        String strDistance   = TextUtils.isEmpty(getItem(position).getDistance()) ? "" : getItem(position).getDistance();

        // 배차 간격
        String strWeekInterval = TextUtils.isEmpty(getItem(position).getWeekInterval()) ? "" : getItem(position).getWeekInterval();

        // 기점, 종점
        String strStartStation = TextUtils.isEmpty(getItem(position).getStartStation()) ?
        		"" : getItem(position).getStartStation();
        String strLastStation = TextUtils.isEmpty(getItem(position).getLastStation()) ?
        		"" : getItem(position).getLastStation();

        // 버스 운행시간(시작, 끝)
        String strWeekStartTime = TextUtils.isEmpty(getItem(position).getWeekStartTime()) ?
        		"" : getItem(position).getWeekStartTime();
        String strWeekLastTime = TextUtils.isEmpty(getItem(position).getWeekLastTime()) ?
        		"" : getItem(position).getWeekLastTime();

        // With neither a start nor a last time, the schedule reads msg_scheduled_time plus
        // msg_no_information; otherwise the raw region code chooses the format below.
        String strScheduleTime = "";

        // 시간 정보, 버스 시간정보 없는 경우
        if (TextUtils.isEmpty(strWeekStartTime) && TextUtils.isEmpty(strWeekLastTime)) {
        	strScheduleTime = parent.getResources().getString(R.string.msg_scheduled_time) + " "
        			+ parent.getResources().getString(R.string.msg_no_information);
		} else {
			// 버스 시간정보 있는 경우
	        switch(getItem(position).getRegion()) {
	        // Region "001" and any region not listed show a start ~ last range; "002" and "003"
	        // label the two times as start-station and last-station times.
	        case "001" :
	        	strScheduleTime = parent.getResources().getString(R.string.msg_scheduled_time)
	        				+ " : " + strWeekStartTime + " ~ " + strWeekLastTime;
	        	break;
	        case "002" :	// 기점, 종점 시간
	        case "003" :
	        	strScheduleTime = parent.getResources().getString(R.string.msg_start_station) + ": "
		        				+ strWeekStartTime
		        				+ ", " + parent.getResources().getString(R.string.msg_last_staion) + " : "
		        				+ strWeekLastTime;
	        	break;
	        default    :	// 일반 : 운행시간
	        	strScheduleTime = parent.getResources().getString(R.string.msg_scheduled_time)
        				+ " : " + strWeekStartTime + " ~ " + strWeekLastTime;
	        	break;
	        }
		}

        // A non-empty area becomes "[area] ", e.g. "[A] ", and leads the info line.
        strRouteArea = TextUtils.isEmpty(strRouteArea) ? "" : "[" + strRouteArea + "] ";
        // Starts as the no-interval message and is replaced only when the interval is non-empty
        // and not "0", e.g. "10" gives msg_route_interval + " : 10".
        strWeekInterval = parent.getResources().getString(R.string.msg_no_route_interval);

        if (!TextUtils.isEmpty(getItem(position).getWeekInterval())   && !"0".equals(getItem(position).getWeekInterval())) {
        	strWeekInterval = parent.getResources().getString(R.string.msg_route_interval) + " : "
        			+ getItem(position).getWeekInterval();
        }

        // Distance is appended only when non-empty and not "0", e.g. "12.5" gives ",
        // <msg_service_distance> : 12.5km"; otherwise nothing is appended.
        if (!TextUtils.isEmpty(getItem(position).getDistance()) && !"0".equals(strDistance)) {
        	strDistance = ", " + parent.getResources().getString(R.string.msg_service_distance) + " : "
        			+ getItem(position).getDistance() + "km";
        } else {
        	strDistance = "";
        }

        // 지역정보
		String strRouteRegionType = TextUtils.isEmpty(region) ? "" : "[" + CommonUtil.getRegionName(region) + "] ";

		// 노선구분 이름
		String strRouteTypeName = TextUtils.isEmpty(strRouteType) ? "" : CommonUtil.getRouteTypeName(strRouteType);

		// Route number and sub-number are joined as they are, e.g. "100" and "-1" give "100-1";
		// Color.parseColor throws IllegalArgumentException if the colour string for the route type
		// cannot be parsed.
		holder.tvRegion.setText(strRouteRegionType);
		holder.tvRouteType.setText(strRouteTypeName);
		holder.tvRouteNumber.setTextColor(Color.parseColor(CommonUtil.getRouteTypeColor(strRouteType)));
		holder.tvRouteNumber.setText(strRouteNumber + strRouteNumberSub);

		holder.tvStation.setText(strStartStation + " → " + strLastStation);
        holder.tvInfo.setText(strRouteArea + strWeekInterval + strDistance);
        holder.tvTime.setText(strScheduleTime);

        String strRegSelectDate = getItem(position).getRegSelectDate();
        String strRegSelectTime = getItem(position).getRegSelectTime();

        // Rows without a select date are search results and show no update date.
        if (TextUtils.isEmpty(strRegSelectDate)) {
        	holder.tvUpdateDate.setText("");
        } else {
        	// The relative label is worked out from getRegDate, while the emptiness check above
        	// uses getRegSelectDate.
        	String strRegDate = getItem(position).getRegDate();
        	try {
        		// hh is the 12-hour field; after re-formatting to yyyyMMdd only the calendar day
        		// is kept for the comparison with today.
        		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        		Date dateSourceTime = sdf.parse(strRegDate);
        		sdf = new SimpleDateFormat("yyyyMMdd");
        		String source = sdf.format(dateSourceTime);
        		String target = sdf.format(new Date());
        		int diff = (int) CommonUtil.diffOfDate(source, target);
        		// A diffOfDate result of 0, 1, 2 or 3 replaces the date with today, yesterday or
        		// "2"/"3" plus msg_day_ago; any other result, or any exception while parsing,
        		// leaves the raw select date.
        		if (diff == 0) {
        			strRegSelectDate = parent.getResources().getString(R.string.msg_today);
        		}else if(diff == 1){
        			strRegSelectDate = parent.getResources().getString(R.string.msg_yesterday);
        		}else if(diff == 2){
        			strRegSelectDate = "2" + parent.getResources().getString(R.string.msg_day_ago);
        		}else if(diff == 3){
        			strRegSelectDate = "3" + parent.getResources().getString(R.string.msg_day_ago);
        		}
        	} catch (Exception e) {
        	}

        	// Date label and select time go on two lines.
        	holder.tvUpdateDate.setText(strRegSelectDate + "\n" + strRegSelectTime);
        }

		return convertView;
	}

	/**
	 * Runs on the UI thread. An empty newItems leaves the previous section arrays in place, and
	 * the list is invalidated before the sections are rebuilt.
	 */
	public void updateArrayList(final ArrayList<BusInfo> newItems){
	    ((Activity)context).runOnUiThread(new Runnable() {
	        @Override
	        public void run() {
	            items.clear();
	            items.addAll(newItems);
	            notifyDataSetInvalidated();

	            if (items.size() > 0) {
	    			sectionPositions = computeSectionPositions();
	    			sectionTitles = buildSectionTitles();
	    		}
	        }
	    });
	}

	class RouteViewHolder {
		public TextView tvRouteNumber = null;
		public TextView tvRegion = null;
		public TextView tvRouteType = null;
		public TextView tvStation = null;
		public TextView tvInfo = null;
		public TextView tvTime = null;
		public TextView tvUpdateDate = null;
	}

	@Override
	protected void finalize() throws Throwable {
	    releaseReferences();
	    super.finalize();
	}

	private void releaseReferences() {
	    inflater = null;
	    items = null;
	    holder = null;
	}

	/**
	 * The header text only tells results from history; which rows share a header is set by
	 * getHeaderId.
	 */
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		RouteHeaderHolder holder;
        if (convertView == null) {
            holder = new RouteHeaderHolder();
            convertView = inflater.inflate(R.layout.list_header, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.tvHeader);
            convertView.setTag(holder);
        } else {
            holder = (RouteHeaderHolder) convertView.getTag();
        }

        String headerTitle = "";

        if (TextUtils.isEmpty(getItem(position).getRegSelectDate())) {
        	headerTitle = context.getResources().getString(R.string.msg_search_results);
        }else{
        	headerTitle = parent.getResources().getString(R.string.msg_search_history);
        }
        holder.headerText.setText(headerTitle);
        return convertView;
	}

	/**
	 * Header ids have to be stable: the same position should always return
	 * the same id.
	 */
	@Override
	public long getHeaderId(int position) {
		// Search-result rows get their region parsed as a number, e.g. " 002 " gives 2; history
		// rows, or a region that does not parse, get 0, so a region that parses to 0 shares a
		// header with history.
		long headerId = 0;
		try {
			if (TextUtils.isEmpty(getItem(position).getRegSelectDate())) {
				headerId = Integer.parseInt(getItem(position).getRegion().trim());
			}
		} catch (Exception e) {
		}
        return headerId;
	}

	class RouteHeaderHolder {
		TextView headerText;
	}

	/**
	 * Records the start index of each run of equal trimmed regions, e.g. regions [001, 001, 002,
	 * 001] give [0, 2, 3]; a region seen again later starts a new section.
	 */
	private int[] computeSectionPositions() {
        ArrayList<Integer> positions = new ArrayList<>();

        String temp = items.get(0).getRegion().trim();
        positions.add(0);
        for (int i = 1; i < items.size(); i++) {
            if (!items.get(i).getRegion().trim().equals(temp)) {
                temp = items.get(i).getRegion().trim();
                positions.add(i);
            }
        }

        int[] sections = new int[positions.size()];
        for (int i = 0; i < positions.size(); i++) {
            sections[i] = positions.get(i);
        }
        return sections;
    }

    /**
     * Reads sectionPositions, so it must run after computeSectionPositions; each title is chosen
     * from the first item of its section.
     */
    private String[] buildSectionTitles() {
        String[] titles = new String[sectionPositions.length];
        for (int i = 0; i < sectionPositions.length; i++) {
            titles[i] = TextUtils.isEmpty(items.get(sectionPositions[i]).getRegSelectDate())
            		? context.getResources().getString(R.string.msg_search_results)
            		: context.getResources().getString(R.string.msg_search_history);
        }
        return titles;
    }

	@Override
	public Object[] getSections() {
		return sectionTitles;
	}

	/**
	 * Out-of-range sections are clamped, e.g. with positions [0, 2, 3], section 5 becomes 2 and
	 * returns 3, and section -1 becomes 0 and returns 0.
	 */
	@Override
	public int getPositionForSection(int section) {
		if (section >= sectionPositions.length) {
            section = sectionPositions.length - 1;
        } else if (section < 0) {
            section = 0;
        }
		return sectionPositions[section];
	}

	/**
	 * Returns the index before the first section that starts after position, e.g. with [0, 2, 3],
	 * position 1 gives 0, position 2 gives 1, and positions from 3 on give 2.
	 */
	@Override
	public int getSectionForPosition(int position) {
		for (int i = 0; i < sectionPositions.length; i++) {
            if (position < sectionPositions[i]) {
                return i - 1;
            }
        }

        return sectionPositions.length - 1;
	}
}
