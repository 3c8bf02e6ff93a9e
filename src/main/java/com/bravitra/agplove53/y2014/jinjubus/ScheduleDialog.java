package com.bravitra.agplove53.y2014.jinjubus;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;
import com.bravitra.agplove53.y2014.jinjubus.model.BusInfo;
import com.bravitra.agplove53.y2014.jinjubus.schedule.ScheduleManager;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

/**
 * 일정 등록(TYPE INSERT)과 수정(TYPE UPDATE, ID). 정류장과 노선은 ScheduleDialogList 에서 고르고,
 * 시간과 요일(day1 일요일 ~ day7 토요일)을 정해 저장한다. 켜져 있는 일정은 알람을 등록한다.
 */
public class ScheduleDialog extends AppCompatActivity implements View.OnClickListener {

    public static String TAG = "ScheduleDialog";

    static final int REQUEST_SELECT = 200;
    static final int[] DAY_IDS = {R.id.cbDay1, R.id.cbDay2, R.id.cbDay3, R.id.cbDay4, R.id.cbDay5, R.id.cbDay6, R.id.cbDay7};

    String type = "INSERT";
    /** 수정할 일정, 또는 새 일정(id 0). 정류장·노선을 고르기 전에는 routeId 가 비어 있다. */
    BusInfo schedule;

    EditText etName;
    TextView tvSelect;
    TimePicker timePicker;
    CheckBox cbUse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_dialog);

        etName = (EditText) findViewById(R.id.etName);
        tvSelect = (TextView) findViewById(R.id.tvSelect);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        timePicker.setIs24HourView(true);
        cbUse = (CheckBox) findViewById(R.id.cbUse);
        findViewById(R.id.btnSelect).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
        findViewById(R.id.btnCancel).setOnClickListener(this);

        // 프로세스가 다시 시작되어 이 화면이 홀로 복원된 경우에는 사용자 DB 를 직접 연다.
        if (!MainActivity.isUserOpen) {
            MainActivity.dbUserHelper = new UserDbHelper(this);
            MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
        }

        type = getIntent().getStringExtra("TYPE");
        BusInfo retained = (BusInfo) getLastCustomNonConfigurationInstance();
        schedule = retained != null ? retained : new BusInfo();
        if (retained != null) {
            if (!TextUtils.isEmpty(schedule.getRouteId()))
                showSelect();
        } else if ("UPDATE".equals(type) && MainActivity.isUserOpen) {
            try {
                BusInfo row = MainActivity.dbUserHelper.selectSchedule(getIntent().getIntExtra("ID", -1));
                if (row != null) {
                    schedule = row;
                    showSchedule();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return schedule;
    }

    private void showSchedule() {
        etName.setText(schedule.getViewName());
        showSelect();
        String[] time = schedule.getAlarmTime().split(":");
        timePicker.setCurrentHour(Integer.parseInt(time[0]));
        timePicker.setCurrentMinute(Integer.parseInt(time[1]));
        String[] days = {schedule.getDay1(), schedule.getDay2(), schedule.getDay3(), schedule.getDay4(),
                schedule.getDay5(), schedule.getDay6(), schedule.getDay7()};
        for (int i = 0; i < 7; i++) {
            ((CheckBox) findViewById(DAY_IDS[i])).setChecked("Y".equals(days[i]));
        }
        cbUse.setChecked("Y".equals(schedule.getUseYn()));
    }

    private void showSelect() {
        tvSelect.setText("[" + CommonUtil.getRegionName(schedule.getRegion()) + schedule.getStationQr() + "] "
                + schedule.getStationName() + " / " + schedule.getRouteNumber());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSelect:
                startActivityForResult(new Intent(this, ScheduleDialogList.class), REQUEST_SELECT);
                overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
                break;
            case R.id.btnSave:
                save();
                break;
            case R.id.btnCancel:
                finish();
                overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_SELECT || resultCode != RESULT_OK || data == null)
            return;
        schedule.setRegion(data.getStringExtra("REGION"));
        schedule.setStationId(data.getStringExtra("STATION_ID"));
        schedule.setStationIdSub(data.getStringExtra("STATION_ID_SUB"));
        schedule.setStationQr(data.getStringExtra("STATION_QR"));
        schedule.setStationName(data.getStringExtra("STATION_NAME"));
        schedule.setStationArea(data.getStringExtra("STATION_AREA"));
        schedule.setStationType(data.getStringExtra("STATION_TYPE"));
        schedule.setStationTemp(data.getStringExtra("STATION_TEMP"));
        schedule.setStationOrder(data.getStringExtra("STATION_ORD"));
        schedule.setRouteType(data.getStringExtra("ROUTE_TYPE"));
        schedule.setRouteId(data.getStringExtra("ROUTE_ID"));
        schedule.setRouteIdSub(data.getStringExtra("ROUTE_ID_SUB"));
        schedule.setRouteNumber(data.getStringExtra("ROUTE_NUMBER"));
        schedule.setRouteNumberSub(data.getStringExtra("ROUTE_NUMBER_SUB"));
        schedule.setRouteClass(data.getStringExtra("ROUTE_CLASS"));
        schedule.setRouteDirection(data.getStringExtra("ROUTE_DIRECTION"));
        schedule.setRouteArea(data.getStringExtra("ROUTE_AREA"));
        schedule.setDistance(data.getStringExtra("DISTANCE"));
        schedule.setDrivingCount(data.getStringExtra("DRIVING_COUNT"));
        schedule.setWeekInterval(data.getStringExtra("WEEK_INTERVAL"));
        schedule.setSaturInterval(data.getStringExtra("SATUR_INTERVAL"));
        schedule.setHoliInterval(data.getStringExtra("HOLI_INTERVAL"));
        schedule.setStartStationId(data.getStringExtra("START_STATIONID"));
        schedule.setStartStation(data.getStringExtra("START_STATION"));
        schedule.setLastStationId(data.getStringExtra("LAST_STATIONID"));
        schedule.setLastStation(data.getStringExtra("LAST_STATION"));
        schedule.setTurnStationId(data.getStringExtra("TURN_STATIONID"));
        schedule.setTurnStation(data.getStringExtra("TURN_STATION"));
        schedule.setRouteTemp(data.getStringExtra("ROUTE_TEMP"));
        if (TextUtils.isEmpty(etName.getText())) {
            etName.setText(schedule.getStationName() + " " + schedule.getRouteNumber());
        }
        showSelect();
    }

    private void save() {
        if (TextUtils.isEmpty(schedule.getRouteId())) {
            Toast.makeText(this, R.string.msg_schedule_select_route, Toast.LENGTH_SHORT).show();
            return;
        }
        boolean[] alarmDay = new boolean[8]; // 0은 사용하지 않는다.
        String[] days = new String[7];
        for (int i = 0; i < 7; i++) {
            alarmDay[i + 1] = ((CheckBox) findViewById(DAY_IDS[i])).isChecked();
            days[i] = alarmDay[i + 1] ? "Y" : "N";
        }
        schedule.setViewName(etName.getText().toString());
        schedule.setAlarmTime(String.format("%02d:%02d", timePicker.getCurrentHour(), timePicker.getCurrentMinute()));
        schedule.setDay1(days[0]);
        schedule.setDay2(days[1]);
        schedule.setDay3(days[2]);
        schedule.setDay4(days[3]);
        schedule.setDay5(days[4]);
        schedule.setDay6(days[5]);
        schedule.setDay7(days[6]);
        schedule.setUseYn(cbUse.isChecked() ? "Y" : "N");
        if (schedule.getScheduleTemp() == null)
            schedule.setScheduleTemp("");

        try {
            if (!MainActivity.isUserOpen)
                return;
            if ("UPDATE".equals(type)) {
                MainActivity.dbUserHelper.updateSchedule(schedule);
            } else {
                schedule.setId(MainActivity.dbUserHelper.insertSchedule(schedule));
            }
            Logger.i(TAG, "save " + schedule.getId() + " " + schedule.getAlarmTime());

            boolean alarmSet = false;
            if ("Y".equals(schedule.getUseYn())) {
                BusInfo s = schedule;
                alarmSet = ScheduleManager.ScheduleManagerInsert(this, s.getId(), s.getViewName(), s.getRegion(),
                        s.getStationId(), s.getStationIdSub(), s.getStationQr(), s.getStationName(), s.getStationArea(),
                        s.getStationType(), s.getStationOrder(), s.getStationTemp(), s.getRouteType(), s.getRouteId(),
                        s.getRouteIdSub(), s.getRouteNumber(), s.getRouteNumberSub(), s.getRouteClass(), s.getRouteDirection(),
                        s.getRouteArea(), s.getDistance(), s.getDrivingCount(), s.getWeekInterval(), s.getSaturInterval(),
                        s.getHoliInterval(), s.getStartStationId(), s.getStartStation(), s.getLastStationId(), s.getLastStation(),
                        s.getTurnStationId(), s.getTurnStation(), s.getRouteTemp(), s.getAlarmTime(), alarmDay, "Y",
                        s.getScheduleTemp());
            } else {
                ScheduleManager.ScheduleManagerCancel(this, schedule.getId());
            }
            // 알람 등록에 실패하면 꺼진 일정으로 저장한다.
            if ("Y".equals(schedule.getUseYn()) && !alarmSet) {
                MainActivity.dbUserHelper.updateAlarmYN(schedule.getId(), "N");
                Toast.makeText(this, R.string.msg_schedule_alarm_fail, Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.msg_error, Toast.LENGTH_SHORT).show();
            return;
        }
        setResult(RESULT_OK);
        finish();
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }
}
