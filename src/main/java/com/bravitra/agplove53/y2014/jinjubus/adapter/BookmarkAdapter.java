/*
 * List adapter that renders bookmarked items whose saveType is a route, a station, or a route at a
 * station. It builds a key label, colours, a relative registration date and, unless it is in sort
 * mode or the "BOOKMARKSEARCH_YN" preference is off, the first arrival's time, position and
 * station. The constructor picks sort mode from the context's simple class name. getView reuses
 * row views through ViewHolder tags. updateArrayList and updateArrayListSort replace the contents
 * on the UI thread of the context, which must therefore be an Activity.
 */
package com.bravitra.agplove53.y2014.jinjubus.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.jinjubus.R;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class BookmarkAdapter extends BaseAdapter {

    public static String TAG = "BookMarkAdapter";
    LayoutInflater inflater = null;
    ArrayList<BusInfo> items = null;
    /**
     * Holds only the holder of the row being bound; each row keeps its own holder in its view tag.
     */
    ViewHolder holder = null;
    private Context context = null;
    /**
     * True only for a BookMarkSort context; MainActivity and any other context leave it false.
     */
    boolean _sortMode = false;
    SharedPreferences preferences;

    class ViewHolder {
        public TextView tvViewName = null;
        public TextView tvKey = null;
        public TextView tvDate = null;
        public TextView tvArrivalTime1 = null;
        public TextView tvCurrentPosition1 = null;
        public TextView tvStationName1 = null;
        public TextView tvArrivalTime2 = null;
        public TextView tvCurrentPosition2 = null;
        public TextView tvStationName2 = null;
        public ImageView ivMark = null;
        public RelativeLayout RL1 = null;
        public RelativeLayout RL2 = null;
        public ImageView drag_handle;
        public TextView tvColor1 = null;
    }

    public BookmarkAdapter(Context context, ArrayList<BusInfo> items) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.items = items;
        // The private "pref" preferences, read in getView to decide whether arrival panels are
        // shown.
        preferences = this.context.getSharedPreferences("pref",
                Activity.MODE_PRIVATE);
        // Matches on the runtime class's simple name, so a subclass with another name keeps the
        // default false.
        if ("MainActivity".equals(context.getClass().getSimpleName().trim())) {
            _sortMode = false;
        } else if ("BookMarkSort".equals(context.getClass().getSimpleName().trim())) {
            _sortMode = true;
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
        // The position doubles as the id, so ids are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View listView = convertView;
        // Inflate and look up child views only for a new row; a recycled row's holder comes from
        // its tag.
        if (listView == null) {
            holder = new ViewHolder();
            listView = inflater.inflate(
                    R.layout.activity_book_mark_listview_item, parent, false);

            holder.tvViewName = (TextView) listView
                    .findViewById(R.id.tvViewName);
            holder.tvKey = (TextView) listView.findViewById(R.id.tvKey);

            holder.tvDate = (TextView) listView.findViewById(R.id.tvDate);

            holder.tvArrivalTime1 = (TextView) listView
                    .findViewById(R.id.tvArrivalTime1);
            holder.tvCurrentPosition1 = (TextView) listView
                    .findViewById(R.id.tvCurrentPosition1);
            holder.tvStationName1 = (TextView) listView
                    .findViewById(R.id.tvStationName1);

            holder.tvArrivalTime2 = (TextView) listView
                    .findViewById(R.id.tvArrivalTime2);
            holder.tvCurrentPosition2 = (TextView) listView
                    .findViewById(R.id.tvCurrentPosition2);
            holder.tvStationName2 = (TextView) listView
                    .findViewById(R.id.tvStationName2);
            holder.ivMark = (ImageView) listView.findViewById(R.id.ivMark);

            holder.RL1 = (RelativeLayout) listView.findViewById(R.id.RL1);
            holder.RL2 = (RelativeLayout) listView.findViewById(R.id.RL2);
            holder.tvColor1 = (TextView) listView.findViewById(R.id.tvColor1);

            // 출발/도착 표시쪽을 GONE/VISIBLE 로 전환해야함.
            if (_sortMode) {
                holder.RL1.setVisibility(View.GONE);
                holder.RL2.setVisibility(View.GONE);
            } else {
                holder.RL1.setVisibility(View.VISIBLE);
                holder.RL2.setVisibility(View.GONE);
            }

            listView.setTag(holder);
        } else {
            holder = (ViewHolder) listView.getTag();
        }

        holder.tvViewName.setText(getItem(position).getViewName());
        // The region prefix in every key label comes from CommonUtil.getRegionName applied to the
        // item's region.
        String regionKey = CommonUtil.getRegionName(getItem(position)
                .getRegion());

        String stationId = "";
        if (!TextUtils.isEmpty(getItem(position).getStationQr())) {
            stationId = getItem(position).getStationQr();
        }

        String stationName = "";
        if (!TextUtils.isEmpty(getItem(position).getStationName())) {
            stationName = getItem(position).getStationName();
        }

        // Each optional part carries its own " / " separator: a station name "City Hall" becomes "
        // / City Hall", and a missing name adds nothing.
        String stationNameLabel = "";
        if (!TextUtils.isEmpty(getItem(position).getStationName())) {
            stationNameLabel = " / "
                    + getItem(position).getStationName();
        }

        String stationAreaLabel = "";
        if (!TextUtils.isEmpty(getItem(position).getStationArea())) {
            stationAreaLabel = " / "
                    + getItem(position).getStationArea();
        }

        String stationTypeLabel = "";
        if (!TextUtils.isEmpty(getItem(position).getStationType())) {
            stationTypeLabel = " / "
                    + CommonUtil.getStationTypeName(getItem(position)
                    .getStationType());
        }

        String routeId = "";
        if (!TextUtils.isEmpty(getItem(position).getRouteNumber())) {
            routeId = getItem(position).getRouteNumber();
        }

        String routeType = "";
        if (!TextUtils.isEmpty(getItem(position).getRouteType())) {
            routeType = getItem(position).getRouteType();
        }

        if (!TextUtils.isEmpty(routeType)) {
            CommonUtil.getRouteTypeName(routeType);
        }

        String routeAreaLabel = "";
        if (!TextUtils.isEmpty(getItem(position).getRouteArea())) {
            routeAreaLabel = " / "
                    + getItem(position).getRouteArea();
        }

        // The key label and colours depend on saveType. For example, with region prefix "X", route
        // "100" and area "North", a route bookmark shows "[ X100 ] / North" with a blue marker,
        // and a station bookmark uses a green marker.
        if ("routeId".equals(getItem(position).getSaveType())) {
            holder.tvKey.setText("[ " + regionKey + routeId + " ]"
                    + routeAreaLabel);
            holder.tvColor1.setBackgroundColor(ContextCompat.getColor(context, R.color.blue));
            // The route title colour is passed to Color.parseColor, which throws on a string it
            // cannot parse, such as one that is not in "#RRGGBB" form; this call is outside any
            // try.
            holder.tvViewName.setTextColor(Color.parseColor(CommonUtil
                    .getRouteTypeColor(routeType)));
        } else if ("stationId".equals(getItem(position).getSaveType())) {
            holder.tvKey.setText("[" + regionKey + stationId + "] "
                    + stationName + stationAreaLabel + stationTypeLabel);
            holder.tvColor1.setBackgroundColor(ContextCompat.getColor(context, R.color.green500));
            holder.tvViewName.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else if ("routeId_stationId".equals(getItem(position).getSaveType())) {
            holder.tvKey.setText("[" + regionKey + stationId + "] "
                    + routeId + stationNameLabel + stationAreaLabel
                    + stationTypeLabel);
            holder.tvColor1.setBackgroundColor(ContextCompat.getColor(context, R.color.orange500));
            holder.tvViewName.setTextColor(ContextCompat.getColor(context, R.color.black));
        } else {
            holder.tvColor1.setBackgroundColor(ContextCompat.getColor(context, R.color.orange500));
            holder.tvViewName.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        // regDate is parsed with the pattern "yyyy-MM-dd hh:mm:ss", reduced to a yyyyMMdd day, and
        // compared with today through CommonUtil.diffOfDate. A result from 0 to 3 selects today,
        // yesterday or "N days ago". Any other result, or a parse failure (swallowed), keeps
        // getRegSelectDate.
        String regSelectDate = getItem(position).getRegSelectDate();
        String regDate = getItem(position).getRegDate();
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat formatter1 = new SimpleDateFormat("yyyyMMdd");
            String diff = formatter1.format(formatter.parse(regDate));
            String now = formatter1.format(new Date());

            switch ((int) CommonUtil.diffOfDate(diff, now)) {
                case 0:
                    regSelectDate = parent.getResources().getString(R.string.msg_today);
                    break;
                case 1:
                    regSelectDate = parent.getResources().getString(R.string.msg_yesterday);
                    break;
                case 2:
                    regSelectDate = "2" + parent.getResources().getString(R.string.msg_day_ago);
                    break;
                case 3:
                    regSelectDate = "3" + parent.getResources().getString(R.string.msg_day_ago);
                    break;
            }
        } catch (Exception e) {
        }

        // 검색날짜 표시
        holder.tvDate.setTag(position);
        holder.tvDate.setText(regSelectDate + "\n"
                + getItem(position).getRegSelectTime());

        // A missing key defaults to "Y", so arrival panels are shown unless the preference was set
        // otherwise.
        if ("Y".equals(preferences.getString("BOOKMARKSEARCH_YN",
                "Y"))) {
            // 출발/도착 표시쪽을 GONE/VISIBLE 로 전환해야함.
            if (_sortMode) {
                holder.RL1.setVisibility(View.GONE);
                holder.RL2.setVisibility(View.GONE);
            } else {
                // Only a routeId_stationId bookmark shows the first panel; the second panel stays
                // hidden in every branch here.
                if ("routeId_stationId".equals(getItem(position).getSaveType())) {
                    holder.RL1.setVisibility(View.VISIBLE);
                    holder.RL2.setVisibility(View.GONE);
                    if ("003".equals(getItem(position).getRegion())) {
                        holder.RL2.setVisibility(View.GONE);
                    }
                } else {
                    holder.RL1.setVisibility(View.GONE);
                    holder.RL2.setVisibility(View.GONE);
                }

                String arrivalTime1 = "";
                String currentPosition1 = "";
                String stationName1 = "";
                try {

                    // A null region throws here and jumps to the catch, leaving all three arrival
                    // labels empty.
                    getItem(position).getRegion().hashCode(); // region이 없으면 예외로 처리

                    // Error types "-777" and "-888" show the item's errorMessage1, and "-999"
                    // shows the loading text. In all three cases the time and station are cleared.
                    if ("-777".equals(getItem(position).getErrorType1())) {
                        currentPosition1 = getItem(position).getErrorMessage1();
                        stationName1 = "";
                        arrivalTime1 = "";
                    } else if ("-888".equals(getItem(position).getErrorType1())) {
                        currentPosition1 = getItem(position).getErrorMessage1();
                        arrivalTime1 = "";
                        stationName1 = "";
                    } else if ("-999".equals(getItem(position).getErrorType1())) {
                        currentPosition1 = parent.getResources().getString(R.string.msg_dataing);
                        arrivalTime1 = "";
                        stationName1 = "";
                    } else {
                        // With position "3" and station "Main St", the row reads " [ 3" plus the
                        // place-before text plus " |", then "Main St ]". The arrival time is
                        // CommonUtil.parserSecondtoTime of getArrivalTime1.
                        if (!TextUtils.isEmpty(getItem(position).getCurrentPosition1())) {

                            stationName1 = getItem(position).getStationName1();
                            if (TextUtils.isEmpty(stationName1)) {
                                stationName1 = " ]";
                            } else {
                                stationName1 = stationName1 + " ]";
                            }

                            if (TextUtils.isEmpty(getItem(position).getCurrentPosition1())) {
                                currentPosition1 = " [ ";
                            } else {
                                currentPosition1 = " [ " + getItem(position).getCurrentPosition1()
                                        + parent.getResources().getString(R.string.msg_place_before) + " |";
                            }

                            arrivalTime1 = CommonUtil.parserSecondtoTime(getItem(position)
                                    .getArrivalTime1());
                        } else {
                            // With no current position, only the no-arrival-info text is shown.
                            arrivalTime1 = "";
                            stationName1 = "";
                            currentPosition1 = parent.getResources()
                                    .getString(R.string.msg_arrive_no_info);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                Logger.info(TAG, "BookMarkAdapter.java | getView (line 483) | "
                        + arrivalTime1 + " : " + currentPosition1 + " : " + stationName1 + " : " + getItem(position).getIsLast1() + " : " + getItem(position).getRouteNumber());

                holder.tvArrivalTime1.setText(arrivalTime1);
                holder.tvCurrentPosition1.setText(currentPosition1);
                holder.tvStationName1.setText(stationName1);

                // The second-arrival views are blanked on each bind so a recycled row cannot keep
                // text from an earlier item.
                holder.tvArrivalTime2.setText("");
                holder.tvCurrentPosition2.setText("");
                holder.tvStationName2.setText("");
            }
        } else {
            // With the preference off, both panels are hidden whatever the mode or saveType.
            holder.RL1.setVisibility(View.GONE);
            holder.RL2.setVisibility(View.GONE);
        }

        return listView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        Logger.info(TAG, "BookMarkAdapter.java | notifyDataSetChanged (line 498) | " + "Abcd");
    }

    /**
     * Contents are replaced on the UI thread by clearing and then copying. Passing the adapter's
     * own items list leaves it empty, because it is cleared before the copy.
     */
    public void updateArrayList(final ArrayList<BusInfo> list) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                items.clear();
                items.addAll(list);
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Same replacement, but notifyDataSetInvalidated tells observers the old data is no longer
     * valid, instead of only signalling a change.
     */
    public void updateArrayListSort(final ArrayList<BusInfo> list) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                items.clear();
                items.addAll(list);
                notifyDataSetInvalidated();
            }
        });
    }

    /**
     * Runs only if the garbage collector finalizes the adapter; clearFields drops the inflater,
     * list and holder references first.
     */
    @Override
    protected void finalize() throws Throwable {
        clearFields();
        super.finalize();
    }

    private void clearFields() {
        inflater = null;
        items = null;
        holder = null;
    }
}
