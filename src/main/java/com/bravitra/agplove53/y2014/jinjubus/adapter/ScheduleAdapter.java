/*
 * Feeds a ListView with saved bus alarm schedules. Each row shows a station line, a route line, an
 * alarm time and seven day toggles. In alarm mode a row also has an on/off switch, a settings
 * button and a remove button; in sort mode those three are hidden and a swap button is shown
 * instead. The mode is fixed in the constructor from the simple class name of the context. The
 * switch state comes from useYnMap, keyed by BusInfo id and rebuilt whenever the item list is
 * replaced. A switch change calls ScheduleManager first, then records the result in the map and,
 * when MainActivity.isUserOpen is set, in dbUserHelper.
 */
package com.bravitra.agplove53.y2014.jinjubus.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bravitra.agplove53.y2014.jinjubus.MainActivity;
import com.bravitra.agplove53.y2014.jinjubus.R;
import com.bravitra.agplove53.y2014.jinjubus.ScheduleDialog;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.schedule.ScheduleManager;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class ScheduleAdapter extends BaseAdapter {
	
	/**
	 * Log tag passed to every Logger call in this adapter.
	 */
	public static String TAG = ScheduleAdapter.class.getSimpleName();

	/**
	 * Caches the child views of one row so a recycled row skips the findViewById lookups; it is
	 * stored as the row's tag.
	 */
	class ViewHolder {
		public TextView tvStationName = null;
        public TextView tvRouteNumber = null;
        public TextView tvScheduleTime = null;
        public ToggleButton toggleButton1 = null;
        public ToggleButton toggleButton2 = null;
        public ToggleButton toggleButton3 = null;
        public ToggleButton toggleButton4 = null;
        public ToggleButton toggleButton5 = null;
        public ToggleButton toggleButton6 = null;
        public ToggleButton toggleButton7 = null;
        public SwitchCompat swSchedule = null;
        public ImageButton ibSetting = null;
        public ImageButton ibRemove = null;
        public ImageButton ibSwap = null;
	}
	
	/**
	 * Static, so it is shared by every adapter instance. The constructor replaces it, and the
	 * failure paths reuse it through setText, so a repeated error message replaces the one on
	 * screen instead of queuing another toast.
	 */
	public static Toast mToast;
	
    LayoutInflater inflater = null;
    ArrayList<BusInfo> items = null;
    /**
     * Holds the holder of whichever row getView is binding right now and is overwritten on every
     * call; the listeners capture position and parent, not this field.
     */
    ViewHolder viewHolder = null;
    /**
     * Maps BusInfo id to its use flag ("Y" means on). The switch reads this map, not the BusInfo,
     * so a change made with the switch survives row recycling. If two items share an id, the later
     * one's value wins.
     */
    HashMap<Integer, String> useYnMap = new HashMap<Integer, String>();
    /**
     * Read only in getView, when a row is first inflated; it never changes after construction.
     */
    boolean sortMode = false; // sorting mode일 경우 true (if false mode is alarm mode)
    // context는 MainActivity 또는 ScheduleSort
    Context context;

    /**
     * The list is kept by reference, so updateArrayList and updateArrayListSort later clear and
     * refill the caller's list object too.
     */
    public ScheduleAdapter(Context context, ArrayList<BusInfo> itemList) {
        this.context = context;
    	inflater = LayoutInflater.from(context);
        this.items = itemList;
        mToast = Toast.makeText(context.getApplicationContext(), "", Toast.LENGTH_SHORT);
        useYnMap.clear();
        for(int i=0; i<itemList.size(); i++) {
        	useYnMap.put(itemList.get(i).getId(), itemList.get(i).getUseYn());
        }
        
        // 현재보여지는 것이 alarm 모드인지 sorting 모드인지 판별한다.
        if("MainActivity".equals(context.getClass().getSimpleName().trim())) {
        	// Only the exact simple names MainActivity and ScheduleSort are recognised; a subclass
        	// or any other context keeps the default false, which is alarm mode.
        	sortMode = false;
        } else if("ScheduleSort".equals(context.getClass().getSimpleName().trim())) {
        	sortMode = true;
        }
    }

    public int getCount() {
        return items.size();
    }

    public BusInfo getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the position, not the BusInfo id, so the id of a schedule changes when the list is
     * reordered.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
    	
    	// 리스트뷰에 항목이 추가되었을 경우에는 convertview에 빈 공간이 생기게 되므로
    	// 그 경우에만 항목을 붙여주고, 이미 convertview에 존재하는 경우에는 재사용한다.
    	
        if(convertView==null) {
          
        	// A new holder is built only for a freshly inflated row; recycled rows take theirs
        	// from the tag below.
        	viewHolder = new ViewHolder();
            // Inflating with a null root means the item layout's own root layout parameters are
            // not applied against the ListView.
            convertView = inflater.inflate(R.layout.activity_schedule_listview_item, null);

            viewHolder.tvStationName = ((TextView)convertView.findViewById(R.id.tvStationName));
            viewHolder.tvRouteNumber = ((TextView)convertView.findViewById(R.id.tvRouteNumber));
            viewHolder.tvScheduleTime = ((TextView)convertView.findViewById(R.id.tvScheduleTime));
            viewHolder.toggleButton1 = ((ToggleButton)convertView.findViewById(R.id.toggleButton1));
            viewHolder.toggleButton2 = ((ToggleButton)convertView.findViewById(R.id.toggleButton2));
            viewHolder.toggleButton3 = ((ToggleButton)convertView.findViewById(R.id.toggleButton3));
            viewHolder.toggleButton4 = ((ToggleButton)convertView.findViewById(R.id.toggleButton4));
            viewHolder.toggleButton5 = ((ToggleButton)convertView.findViewById(R.id.toggleButton5));
            viewHolder.toggleButton6 = ((ToggleButton)convertView.findViewById(R.id.toggleButton6));
            viewHolder.toggleButton7 = ((ToggleButton)convertView.findViewById(R.id.toggleButton7));
            viewHolder.ibSetting = ((ImageButton)convertView.findViewById(R.id.ibSetting));
            viewHolder.ibRemove = ((ImageButton)convertView.findViewById(R.id.ibRemove));
            viewHolder.ibSwap = ((ImageButton)convertView.findViewById(R.id.ibSwap));
            viewHolder.swSchedule = ((SwitchCompat)convertView.findViewById(R.id.swSchedule));
            
            // sorting mode일경우 toggle, setting, remove버튼을 제거하고,
            // 스왑버튼을 노출시킨다.
            if(sortMode) {
            	// Visibility is set only at inflation. This is enough because sortMode never
            	// changes for this adapter, so every recycled row already has the right buttons
            	// shown.
            	viewHolder.ibSetting.setVisibility(View.GONE);
            	viewHolder.ibRemove.setVisibility(View.GONE);
            	viewHolder.swSchedule.setVisibility(View.GONE);
            	viewHolder.ibSwap.setVisibility(View.VISIBLE);
            } else {
            	viewHolder.ibSetting.setVisibility(View.VISIBLE);
            	viewHolder.ibRemove.setVisibility(View.VISIBLE);
            	viewHolder.swSchedule.setVisibility(View.VISIBLE);
            	viewHolder.ibSwap.setVisibility(View.GONE);
            }
            
            convertView.setTag(viewHolder);
        } else {
            // A recycled row keeps its previous content and listeners; everything below rebinds
            // them for the new position.
            viewHolder = ((ViewHolder)convertView.getTag());
        }
        
        // The previous binding's listener is removed first, so setting the stored state on a
        // recycled row changes no alarm and writes nothing.
        viewHolder.swSchedule.setOnCheckedChangeListener(null);
        // 설정값에 따라 토글스위치를 재설정한다.
	    if("Y".equals(useYnMap.get(getItem(position).getId()))) {
	    	Logger.i(TAG, "aaaaaaaaaaaaaaaa11111111111112222222222222");
	        // An id missing from the map gives null, which fails the "Y" test, so the switch shows
	        // off.
	        viewHolder.swSchedule.setChecked(true);
	    } else {
	    	Logger.i(TAG, "aaaaaaaaaaaaaaaa1111111111111");
	        viewHolder.swSchedule.setChecked(false);
	    }
        
        // alarm switch view event
        viewHolder.swSchedule.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				String useYn;
				// position is captured when the row is bound. Recycling rebinds the listener, so
				// it always refers to the item the row currently shows.
				BusInfo mItemData = getItem(position);
				Logger.i(TAG, isChecked + " : " + position + " : " + mItemData.getId());
				// alarm을 설정하다.
				if(isChecked) {
					Logger.i(TAG, "setOnCheckedChangeListener 켜짐ON " + mItemData.getId());
					// Index 0 is left false so that indices 1 to 7 match day1 to day7 and
					// toggleButton1 to toggleButton7. For example, day1 = "Y" and the rest "N"
					// gives {false, true, false, false, false, false, false, false}.
					boolean[] alarmDay = new boolean[]{
							// 0은 사용하지 않는다.
							false,
							"Y".equals(mItemData.getDay1()),
							"Y".equals(mItemData.getDay2()),
							"Y".equals(mItemData.getDay3()),
							"Y".equals(mItemData.getDay4()),
							"Y".equals(mItemData.getDay5()),
							"Y".equals(mItemData.getDay6()),
							"Y".equals(mItemData.getDay7())
					};
					Logger.i(TAG , alarmDay[0] + " : " + alarmDay[1] + " : " + alarmDay[2] + " : " + alarmDay[3] + " : " +
							alarmDay[4] + " : " + alarmDay[5] + " : " + alarmDay[6] + " : " + alarmDay[7]);
					
					// alarm에 등록한다.
					String viewName = mItemData.getViewName();
					String region = mItemData.getRegion();
					String stationId = mItemData.getStationId();
					String stationIdSub = mItemData.getStationIdSub();
					String stationQr = mItemData.getStationQr();
					String stationName = mItemData.getStationName();
					String stationArea = mItemData.getStationArea();
					String stationType = mItemData.getStationType();
					String stationOrder = mItemData.getStationOrder();
					String stationTemp = mItemData.getStationTemp();
					String routeType = mItemData.getRouteType();
					String routeId = mItemData.getRouteId();
					String routeIdSub = mItemData.getRouteIdSub();
					String routeNumber = mItemData.getRouteNumber();
					String routeNumberSub = mItemData.getRouteNumberSub();
					String routeClass = mItemData.getRouteClass();
					String routeDirection = mItemData.getRouteDirection();
					String routeArea = mItemData.getRouteArea();
					String distance = mItemData.getDistance();
					String drivingCount = mItemData.getDrivingCount();
					String weekInterval = mItemData.getWeekInterval();
					String saturInterval = mItemData.getSaturInterval();
					String holiInterval = mItemData.getHoliInterval();
					String startStationId = mItemData.getStartStationId();
					String startStation = mItemData.getStartStation();
					String lastStationId = mItemData.getLastStationId();
					String lastStation = mItemData.getLastStation();
					String turnStationId = mItemData.getTurnStationId();
					String turnStation = mItemData.getTurnStation();
					String routeTemp = mItemData.getRouteTemp();
					String scheduleTemp = mItemData.getScheduleTemp();
					String alarmTime = mItemData.getAlarmTime();
					// Registers the alarm with every field of the item, the day array and use flag
					// "Y"; the boolean result decides the flag stored below.
					boolean settingries = ScheduleManager.ScheduleManagerInsert(parent.getContext(), mItemData.getId(), viewName, region,
							stationId, stationIdSub, stationQr, stationName, stationArea, stationType, stationOrder, stationTemp,
							routeType, routeId, routeIdSub, routeNumber, routeNumberSub, routeClass, routeDirection, routeArea, distance,
							drivingCount, weekInterval, saturInterval, holiInterval, startStationId, startStation, lastStationId, lastStation,
							turnStationId, turnStation, routeTemp, alarmTime, alarmDay, "Y",
							scheduleTemp);
					Logger.i(TAG, "rt " + settingries);
					if(settingries) {
						useYn = "Y";
					} else {
						// When registration fails, the map records "N" and the failure toast is
						// shown.
						useYn = "N";
						if(mToast == null) {
							mToast = Toast.makeText(parent.getContext(), R.string.msg_schedule_alarm_fail, Toast.LENGTH_SHORT);
						} else {
							mToast.setText(R.string.msg_schedule_alarm_fail);
						}
						mToast.show();
					}
					useYnMap.put(mItemData.getId(), useYn);
				} else {
					//// 설정에서 해제할 경우는 db에서 지우는 게 아니다. 설정이 취소되었다고 표시만 하는 것이다.
					//// 다시 켤 경우 기존 설정을 유지할 수 있도록 한다.
					
					// alarm을 설정해제하다.
					Logger.i(TAG, "setOnCheckedChangeListener 꺼짐OFF " + mItemData.getId());
					// Turning the switch off only cancels the alarm; the schedule row stays, so
					// switching on again re-registers it with the same settings. If the cancel
					// fails, the flag stays "Y".
					if(ScheduleManager.ScheduleManagerCancel(parent.getContext(),  mItemData.getId())) {
						// set success
						useYn = "N";
					} else {
						useYn = "Y";
					}
					useYnMap.put(mItemData.getId(), useYn);
				}
				try {
					// The database is written only while the user DB is open; otherwise only the
					// in-memory map reflects the change. Exceptions are printed and swallowed, so
					// the map and the stored flag can then differ.
					if(MainActivity.isUserOpen) {
						MainActivity.dbUserHelper.updateAlarmYN(mItemData.getId(), useYn);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

        
        // 설정화면으로 이동하다버튼
	    viewHolder.ibSetting.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens ScheduleDialog in UPDATE mode for this item's id. Request code 100 returns
				// to the hosting Activity's onActivityResult, so the context must be an Activity.
				Intent i = new Intent(parent.getContext(), ScheduleDialog.class);
				i.putExtra("ID", getItem(position).getId());
				i.putExtra("TYPE", "UPDATE");
				Activity activity = (Activity)context;
				activity.startActivityForResult(i, 100); 
				activity.overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
			}
		});
	    
	    // 스케줄 삭제 버튼
	    viewHolder.ibRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = null;
				try {
					// Tries the styled dialog first and falls back to the default style if
					// building it throws.
					builder = new AlertDialog.Builder(parent.getContext(), R.style.AppCompatAlertDialogStyle);
				} catch (Exception e) {
					builder = new AlertDialog.Builder(parent.getContext());
				}
				
				builder.setMessage(parent.getResources().getString(R.string.msg_schedule_remove));
				//대화 상자의 바깥 영역을 클릭했을 때 상자가 닫히지 않도록 한다.
				builder.setCancelable(false);
				builder.setPositiveButton(parent.getContext().getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// alarm을 설정해제하다.
							if(!ScheduleManager.ScheduleManagerCancel(parent.getContext(),  getItem(position).getId())) {
								if(mToast == null) {
									mToast = Toast.makeText(parent.getContext(), parent.getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT);
								} else {
									mToast.setText(parent.getResources().getString(R.string.msg_error));
								}
								mToast.show();
								return;
							}
							
							// 스케줄에서 ViewId 를 지운다.
							try {
								if(MainActivity.isUserOpen) {
									MainActivity.dbUserHelper.deleteAlarm(getItem(position).getId());
								}
							} catch (Exception e) {
								// A failed database delete shows the error toast, but execution
								// continues and the MainActivity list is still refreshed. That
								// refresh casts the context, so removal works only when the host
								// is MainActivity.
								if(mToast == null) {
									mToast = Toast.makeText(parent.getContext(), parent.getResources().getString(R.string.msg_error), Toast.LENGTH_SHORT);
								} else {
									mToast.setText(parent.getResources().getString(R.string.msg_error));
								}
								mToast.show();
								e.printStackTrace();
							}
							
							// 스케줄 삭제후 메인액티비티의 리스트를 업데이트하다.
							((MainActivity) parent.getContext()).callSearchScheduleThread();
						}
					}
				);
				builder.setNegativeButton(parent.getContext().getResources().getString(R.string.no),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
								// The "no" button only closes the dialog; nothing is cancelled or
								// deleted.
								dialog.cancel();
						}
					}
				);

				//필요한 Builder객체가 생성되었으면 create메소드로 AlertDialog객체를 생성하고 show메소드로 화면에 보이도록 한다.
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
	    
	    // Each optional part brings its own separator only when it is non-empty. For example, a
	    // region name "A", qr "12" and name "X", with empty area and type, produce "[A12] X".
	    String regionName = CommonUtil.getRegionName(getItem(position).getRegion());
	    String station_qr = TextUtils.isEmpty(getItem(position).getStationQr()) ? "" : getItem(position).getStationQr(); 
	    String station_name = TextUtils.isEmpty(getItem(position).getStationName()) ? "" : " " + getItem(position).getStationName(); 
	    String station_area = TextUtils.isEmpty(getItem(position).getStationArea()) ? "" : " / " + getItem(position).getStationArea(); 
	    String station_type = TextUtils.isEmpty(getItem(position).getStationType()) ? "" : " / " + CommonUtil.getStationTypeName(getItem(position).getStationType());
	    String route_number = TextUtils.isEmpty(getItem(position).getRouteNumber()) ? "" : " " + getItem(position).getRouteNumber();
	    String route_type = TextUtils.isEmpty(getItem(position).getRouteType()) ? "" : CommonUtil.getRouteTypeName(getItem(position).getRouteType());
	    String route_area = TextUtils.isEmpty(getItem(position).getRouteArea()) ? "" : " / " + getItem(position).getRouteArea();
	    
	    viewHolder.tvStationName.setText("[" + regionName + station_qr + "]" + station_name + station_area + station_type);
	    viewHolder.tvRouteNumber.setText(route_number + route_area);
	    // The alarm time is shown as stored, with no formatting.
	    viewHolder.tvScheduleTime.setText(getItem(position).getAlarmTime());
	    
	    // All seven toggles are set on every bind, because a recycled row still shows the previous
	    // item's days. No listeners are attached to them here, so setChecked only changes what is
	    // displayed.
	    if("Y".equals(getItem(position).getDay1())) {
	        viewHolder.toggleButton1.setChecked(true);
	    } else {
	        viewHolder.toggleButton1.setChecked(false);
	    }
	    
	    if("Y".equals(getItem(position).getDay2())) {
	        viewHolder.toggleButton2.setChecked(true);
	    } else {
	        viewHolder.toggleButton2.setChecked(false);
	    }
	    
	    if("Y".equals(getItem(position).getDay3())) {
	        viewHolder.toggleButton3.setChecked(true);
	    } else {
	        viewHolder.toggleButton3.setChecked(false);
	    }
	    
	    if("Y".equals(getItem(position).getDay4())) {
	        viewHolder.toggleButton4.setChecked(true);
	    } else {
	        viewHolder.toggleButton4.setChecked(false);
	    }
	    
	    if("Y".equals(getItem(position).getDay5())) {
	        viewHolder.toggleButton5.setChecked(true);
	    } else {
	        viewHolder.toggleButton5.setChecked(false);
	    }
	    
	    if("Y".equals(getItem(position).getDay6())) {
	        viewHolder.toggleButton6.setChecked(true);
	    } else {
	        viewHolder.toggleButton6.setChecked(false);
	    }
	    
	    if("Y".equals(getItem(position).getDay7())) {
	        viewHolder.toggleButton7.setChecked(true);
	    } else {
	        viewHolder.toggleButton7.setChecked(false);
	    }
    	
        return convertView;
    }
    
    /**
     * Posts the replacement to the UI thread, so it can be called from a worker thread, but the
     * context must be an Activity. The map is rebuilt from the new items' useYn, so any switch
     * changes not reflected in those items are lost.
     */
    public void updateArrayList(final ArrayList<BusInfo> newItems) {
    	Activity activity = (Activity)context;
    	
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				useYnMap.clear();
				for(int i=0; i<newItems.size(); i++) {
			    	useYnMap.put(newItems.get(i).getId(), newItems.get(i).getUseYn());
			    }
				
				// newItems must be a different list object from items; if they were the same,
				// clear() would empty it before addAll ran.
				items.clear();
				items.addAll(newItems);
				notifyDataSetChanged();
			}
		});
    }
    
    /**
     * Works like updateArrayList but finishes with notifyDataSetInvalidated instead of
     * notifyDataSetChanged.
     */
    public void updateArrayListSort(final ArrayList<BusInfo> newItems) {
    	Activity activity = (Activity)context;
    	
    	activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				useYnMap.clear();
				for(int i=0; i<newItems.size(); i++) {
			    	useYnMap.put(newItems.get(i).getId(), newItems.get(i).getUseYn());
			    }
				
				items.clear();
				items.addAll(newItems);
				notifyDataSetInvalidated();
			}
		});
    }
    
    
    /**
     * Runs only when the garbage collector finalizes the adapter; it drops the references to the
     * inflater, the list and the holder.
     */
    @Override
    protected void finalize() throws Throwable {
    	// reference to null
    	clearFields();
    	super.finalize();
    }
    
    // clear fields
    private void clearFields(){  
        // After this the adapter can no longer bind rows, since getCount and getView would
        // dereference the null list and inflater.
        inflater = null;  
        items = null; 
        viewHolder = null;  
    } 
}
