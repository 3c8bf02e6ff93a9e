/*
 * Binds a list of bus stations to rows and sticky headers of a list view and supplies fast-scroll
 * sections for it. The constructor or updateArrayList stores the list, then finds where each run
 * of equal trimmed region codes begins and derives one title per run from those starts. getView
 * fills a recycled row, turning the stored selection date into a relative label. Headers group
 * rows by the numeric region when they have no selection date, and put every dated row under id 0.
 * The context must be an Activity, because list updates are posted to its UI thread.
 */
package com.bravitra.agplove53.y2014.jinjubus.adapter;

import android.app.Activity;
import android.content.Context;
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

public class StationAdapter extends BaseAdapter 
implements SectionIndexer, StickyListHeadersAdapter
{public static String TAG = "StationAdapter";
    
    /**
     * Shared by successive getView calls; each call reassigns it before use, so it only ever
     * refers to the current row's views.
     */
    LayoutInflater inflater = null;
    /**
     * The same list object the caller passed in, not a copy, so updateArrayList empties and
     * refills the caller's list in place.
     */
    ArrayList<BusInfo> items = null;
    StationHolder holder = null;
    /**
     * Start index of each region run, ascending and beginning at 0; it stays null if the adapter
     * was built with an empty list.
     */
    private int[] sectionPositions;
    private String[] sectionTitles;
    private Context context;
	    
    public StationAdapter(Context c, ArrayList<BusInfo> data)
    {
        inflater = LayoutInflater.from(c);
        items = data;
        context = c;
        
        // 퀵스크롤 세팅
        if(items.size()>0)
        {
            // Positions must be computed before titles, because computeSectionTitles reads
            // sectionPositions.
            sectionPositions = computeSectionPositions();
            sectionTitles    = computeSectionTitles();
        }
    }
    
    @Override
    public int getCount(){ return items.size(); }
    
    @Override
    public long getItemId(int position){ return position; }
    
    @Override
    public BusInfo getItem(int position){ return items.get(position); }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
    	String sDate;
        // A row is inflated and its views looked up only when no recycled view is offered; a
        // recycled view carries its holder in its tag.
        if( convertView == null )
        {
            holder = new StationHolder();
            convertView = inflater.inflate(R.layout.activity_station_listview_item, null);

            holder.tvStationName 	= (TextView)convertView.findViewById(R.id.tvStationName);
            holder.tvStationQr   	= (TextView)convertView.findViewById(R.id.tvStationQr);
            holder.tvStationArea 	= (TextView)convertView.findViewById(R.id.tvStationArea);
            holder.tvStationType 	= (TextView)convertView.findViewById(R.id.tvStationType);
            holder.tvRouteDestName 	= (TextView)convertView.findViewById(R.id.tvRouteDestName);
            holder.tvUpdateDate 	= (TextView)convertView.findViewById(R.id.tvUpdateDate);

            convertView.setTag(holder);
        }
        else
        {
            holder = (StationHolder)convertView.getTag();
        }

        holder.tvStationName.setText( getItem(position).getStationName() );
        
        // 지역명과 QR코드를 합쳐 노출한다.
        String   strBusRgnName      = TextUtils.isEmpty( getItem(position).getRegion() )     ? "" : CommonUtil.getRegionName( getItem(position).getRegion() ); // 버스지역
        String   strBusStationQr    = TextUtils.isEmpty( getItem(position).getStationQr() )  ? "" : getItem(position).getStationQr();               		  // QR코드
        String   strBusStationArea  = TextUtils.isEmpty( getItem(position).getStationArea() )? "" : " " + getItem(position).getStationArea();        		  // 지역명
        
        holder.tvStationQr.setText( "[ " + strBusRgnName + strBusStationQr +" ]" );
        holder.tvStationArea.setText( strBusStationArea );
        
        String   strBusStationType   = getItem(position).getStationType();                                                           // 버스정류장 타입
        String   strBusStationAttLbl = TextUtils.isEmpty( strBusStationType ) ? "" : " " + CommonUtil.getStationTypeName(strBusStationType);    // 버스정류장 타입 이름
        holder.tvStationType.setText( strBusStationAttLbl );

        // 업데이트 날짜
        if( TextUtils.isEmpty( getItem(position).getRegSelectDate() ) )
        {
            holder.tvUpdateDate.setText("");
        }
        else
        {
        	// 검색 히스토리에서 날짜 비교 로직
        	sDate = getItem(position).getRegSelectDate();
	        try
	        {
	        	// Both the stored date and today are reduced to yyyyMMdd strings so the day
	        	// difference ignores the time of day.
	        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
	        	SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd");
	        	
	        	Date nTime = sdf.parse(getItem(position).getRegDate());
	        	
	        	String sSec = sdfNow.format(nTime);
	        	
	        	// 오늘 날짜를 가져옴
	        	Date AFTtime = new Date();
	        	
	        	String sNow = sdfNow.format(AFTtime);
	        	
	        	long Sec = (long) CommonUtil.diffOfDate(sSec, sNow);
	        	       
	        	// A difference of 0 or 1 day picks the today or yesterday string, and 2 or 3
	        	// prefix the digit to the days-ago string; any other value leaves sDate as the raw
	        	// selection date.
	        	switch ((int)Sec)
	        	{
	        	    case 0:
	        	        sDate = parent.getResources().getString(R.string.msg_today);
	        	        break;
	        	    case 1:
	        	    	sDate = parent.getResources().getString(R.string.msg_yesterday);
	        	        break;
	        	    case 2:
	        	    	sDate = "2" + parent.getResources().getString(R.string.msg_day_ago);
	        	    	break;
	        	    case 3:
	        	    	sDate = "3" + parent.getResources().getString(R.string.msg_day_ago);
	        	    	break;
	        	    default:
	        	    	break;
	        	}
	        	
	        }
	        catch(Exception e)
	        {
	    		
	        }
	        // Date label and selection time are shown on two lines.
	        holder.tvUpdateDate.setText( sDate + "\n" + getItem(position).getRegSelectTime() );
        }
        return convertView;
    }

    /**
     * The work runs on the Activity's UI thread, so it may be called from a background thread.
     */
    public void updateArrayList( final ArrayList<BusInfo> stations )
    {
        ((Activity)context).runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                items.clear();
                items.addAll(stations);
                notifyDataSetInvalidated();
                
            	// An empty new list leaves the previous section arrays in place.
            	if(items.size()>0)
                {
                    sectionPositions = computeSectionPositions();
                    sectionTitles    = computeSectionTitles();
                }
            }
        });
    }

    /**
     * Returns the live backing list, so changes to it show up in the adapter without any
     * notification.
     */
    public ArrayList<BusInfo> getArrayList(){ return items; }
    
    @Override
    protected void finalize() throws Throwable
    {
        this.release();
        super.finalize();
    }
    
    private void release()
    {
        inflater    = null;
        items       = null;
        holder      = null;
    }

    class StationHolder
    {
        public TextView tvStationName     = null;
        public TextView tvStationQr       = null;
        public TextView tvStationArea     = null;
        public TextView tvStationType     = null;
        public TextView tvRouteDestName   = null;
        public TextView tvUpdateDate   = null;;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent)
    {
        HeaderHolder headerHolder;
        if (convertView == null)
        {
            headerHolder = new HeaderHolder();
            convertView = inflater.inflate(R.layout.list_header, parent, false);
            headerHolder.headerText = (TextView) convertView
                    .findViewById(R.id.tvHeader);
            convertView.setTag(headerHolder);
        }
        else
        {
            headerHolder = (HeaderHolder) convertView.getTag();
        }
        
        // A row with no selection date is a search result; a row with one comes from the search
        // history.
        String headerText = TextUtils.isEmpty( getItem(position).getRegSelectDate() )
        							? context.getResources().getString(R.string.msg_search_results)
        							: parent.getResources().getString(R.string.msg_search_history);
        
        headerHolder.headerText.setText(headerText);
        return convertView;
    }

    class HeaderHolder
    {
        TextView headerText;
    }

    @Override
    public long getHeaderId(int position)
    { 	
    	// Consecutive rows with equal ids share one sticky header; for search results the region
    	// must parse as an int, so " 2 " gives id 2, while all history rows get id 0.
    	return TextUtils.isEmpty( getItem(position).getRegSelectDate() ) ?
    			Integer.parseInt( getItem(position).getRegion().trim() ) : 0;
    }

    /**
     * @return the possible sections positions
     */
    private int[] computeSectionPositions()
    {
        // Walks the list once and records the index where the trimmed region differs from the one
        // before it; regions A, A, B, B, A give [0, 2, 4]. The list must be non-empty and every
        // region non-null.
        ArrayList<Integer> sections = new ArrayList<Integer>();
        
        String prevRegion = items.get(0).getRegion().trim();
        sections.add(0);

        for(int i=1; i<items.size(); i++)
        {
            if( !items.get(i).getRegion().trim().equals(prevRegion) )
            {
                prevRegion = items.get(i).getRegion().trim();
                sections.add(i);
            }
        }
        int []positions = new int[sections.size()];
        for(int i=0; i< positions.length ;i++)
        {
            positions[i] = sections.get(i);
        }
        return positions;
    }

    /**
     * @return the possible sections titles
     */
    private String[] computeSectionTitles()
    {
        // A run's title is decided by the first row in it.
        String[] sections = new String[sectionPositions.length];
        
        for (int i=0; i<sectionPositions.length; i++)
        {
        		sections[i] = TextUtils.isEmpty( items.get(sectionPositions[i]).getRegSelectDate() ) ? 
        				context.getResources().getString(R.string.msg_search_results)
        				: context.getResources().getString(R.string.msg_search_history);
        }
        	
        return sections;
    }

    public Object[] getSections() { return sectionTitles; }

    public int getPositionForSection(int i)
    {
        // An out-of-range section index is clamped to the first or last section.
        if (i>=sectionPositions.length)
            i = sectionPositions.length -1;
        else if ( i<0 )
            i = 0;
        return sectionPositions[i];
    }

    public int getSectionForPosition(int position)
    {
        // Returns the section before the first start that lies beyond the position; with starts
        // [0, 2, 4], position 3 stops at i = 2 and returns 1, and position 5 falls through and
        // returns 2.
        for (int i = 0; i < sectionPositions.length; i++)
        {
            if (position < sectionPositions[i])
            {
                return i - 1;
            }
        }
        return sectionPositions.length - 1;
    }
}
