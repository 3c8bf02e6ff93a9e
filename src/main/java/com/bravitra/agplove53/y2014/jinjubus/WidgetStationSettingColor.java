/*
 * Lets the user pick title and content background colors for one widget, identified by the
 * appWidgetId extra. The colors are stored as hex strings in the widget_pref shared preferences.
 * Tapping either text view opens a color picker whose OK button stores the color in a field and
 * repaints that view. The remove button resets both colors, and the save button or save menu item
 * writes both keys and closes the screen. An ad manager is created in onCreate and follows the
 * pause, resume and destroy callbacks, with a handler that only logs ad events.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.rentanix.adlib.AdlibManager;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.lang.ref.WeakReference;

public class WidgetStationSettingColor extends AppCompatActivity implements View.OnClickListener  {

    public static String TAG = "WidgetStationSettingColor";
    public static Toast mToast;

    TextView titleView, contentView;
    int widgetId;
    /**
     * 0xffffff has a zero alpha byte, so the default is fully transparent white. toHexColor turns
     * it into "#00FFFFFF".
     */
    private int titleColor = 0xffffff;
    private int contentColor = 0xffffff;

    private AdlibManager adsManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_widget_station_setting_color);
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setLogo(R.mipmap.ic_launcher);
        toolbar.setTitle(getString(R.string.msg_widget_back_set));

        setSupportActionBar(toolbar);

        Intent mIntent = getIntent();
        // Without the extra the id is 99999, so the saved keys become WIDGET_TITLE_COLOR_99999 and
        // WIDGET_CONTENT_COLOR_99999.
        widgetId = mIntent.getIntExtra("appWidgetId", 99999);
        Logger.info(TAG, "WidgetStationSettingColor.java | onCreate (line 65) | WIDGET_ID=" + widgetId);

        FloatingActionButton mFloatingButtonSave = (FloatingActionButton) findViewById(R.id.ic_save_white_24dp);
        mFloatingButtonSave.setOnClickListener(this);

        FloatingActionButton mFloatingButtonDelete = (FloatingActionButton) findViewById(R.id.ic_remove_white_48dp);
        mFloatingButtonDelete.setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setOnClickListener(this);

        contentView = (TextView) findViewById(R.id.tvContent);
        contentView.setOnClickListener(this);

        // Previews start at the transparent defaults, not at any previously saved colors; nothing
        // is read back from the preferences.
        titleView.setBackgroundColor(titleColor);
        contentView.setBackgroundColor(contentColor);

        // The manager must exist before setAdsContainer and the lifecycle overrides use it.
        // onDestroy, onPause and onResume each forward to it after the superclass call.
        adsManager = new AdlibManager(CommonUtil.getAdlibManagerKey(this));
        adsManager.onCreate(this);
        setAdsContainer(R.id.ads);
        adsManager.setAdsHandler(new ColorSettingHandler(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adsManager.onDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        adsManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        adsManager.onResume(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu holding the save item; onOptionsItemSelected matches that item by the
        // same id as the floating save button.
        getMenuInflater().inflate(R.menu.widget_station_setting_color, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.ic_save_white_24dp) {
            Logger.info(TAG, "ic_save_white_24dp");
            saveWidgetColor();
        }
        // After saving, the item still goes to the superclass, which returns whether it handled
        // it.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Passes the container layout id straight to the ad manager. It is only valid after adsManager
     * has been assigned in onCreate.
     */
    public void setAdsContainer(int layout_id) {
        adsManager.setAdsContainer(layout_id);
    }

    /**
     * Static, so it holds no implicit reference to the activity; the activity is kept only weakly.
     */
    static class ColorSettingHandler extends Handler {

        /**
         * A weak reference lets a finished activity be collected even if ad messages are still
         * queued.
         */
        private final WeakReference<WidgetStationSettingColor> activityRef;

        ColorSettingHandler(WidgetStationSettingColor currentActivity) {
            activityRef = new WeakReference<>(currentActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            String msssage = "";
            try {
                // Each code is only logged: 1 and -1 as received and failed ads, 8526 and 8527 as
                // interstitial failure and close. Any exception, such as a non-String obj, is
                // swallowed.
                switch (msg.what) {
                    case 1:
                        msssage = (String) msg.obj;
                        Logger.info(TAG, "WidgetStationSettingColor.java adadad onReceivedAd:" + msssage);
                        break;
                    case -1:
                        msssage = (String) msg.obj;
                        Logger.info(TAG, "WidgetStationSettingColor.java adadad onFailedAd:" + msssage);
                        break;
                    case 8526:
                        Logger.info(TAG, "WidgetStationSettingColor.java adadad INTERSTITIAL_FAILED: 모든 플랫폼 수신 실패");
                        break;
                    case 8527:
                        msssage = (String) msg.obj;
                        Logger.info(TAG, "WidgetStationSettingColor.java adadad INTERSTITIAL_CLOSED:" + msssage);
                        break;
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * For widget 42 with a title color of 0xFF0000FF, this writes WIDGET_TITLE_COLOR_42 =
     * "#FF0000FF", then closes the screen with the slide-out animation.
     */
    public void saveWidgetColor() {
        SharedPreferences prefs = getSharedPreferences("widget_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        String hexColorTitle = toHexColor(titleColor);
        String hexColorContent = toHexColor(contentColor);

        Logger.info(TAG, "WidgetStationSettingColor.java | onColorSelected (line 226) | WIDGET_ID=" + widgetId + " sHexColorTitle=" + hexColorTitle + " sHexColorContent=" + hexColorContent);
        editor.putString("WIDGET_TITLE_COLOR_"+widgetId, hexColorTitle);
        editor.putString("WIDGET_CONTENT_COLOR_"+widgetId, hexColorContent);
        // commit writes synchronously, so both values are stored before finish is called.
        editor.commit();
        finish();
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);

    }

    @Override
    public void onClick(View v) {
        int mId = v.getId();

        // The floating save button and the save menu item share one id, so both paths end in
        // saveWidgetColor.
        switch (mId) {
            case R.id.ic_save_white_24dp:
                saveWidgetColor();
                break;

            case R.id.tvTitle:
                // Opens on the current title color. A live selection is only logged; only the OK
                // button changes titleColor and the preview, and Cancel leaves both untouched.
                ColorPickerDialogBuilder.with(this)
                        .setTitle("Choose Color")
                        .initialColor(titleColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                                String hexColorTitle = toHexColor(selectedColor);
                                Logger.info(TAG, "WidgetStationSettingColor.java | onColorSelected (line 261) | selectedColor=" + hexColorTitle);
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                titleColor = selectedColor;
                                String hexColorTitle = toHexColor(selectedColor);
                                Logger.info(TAG, "WidgetStationSettingColor.java | onClick (line 270) | selectedColor=" + selectedColor + " : hexColor=" + hexColorTitle);
                                titleView.setBackgroundColor(selectedColor);
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();
                break;

            case R.id.tvContent:
                // Same flow as the title picker but with a circle wheel, and it writes
                // contentColor and the content preview.
                ColorPickerDialogBuilder.with(this)
                        .setTitle("Choose Color")
                        .initialColor(contentColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
                        .density(12)
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                                String hexCodeContent = toHexColor(selectedColor);
                                Logger.info(TAG, "WidgetStationSettingColor.java | onColorSelected (line 295) | selectedColor=" + hexCodeContent);
                            }
                        })
                        .setPositiveButton("ok", new ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                contentColor = selectedColor;
                                String hexCodeContent = toHexColor(selectedColor);
                                Logger.info(TAG, "WidgetStationSettingColor.java | onClick (line 304) | selectedColor=" + selectedColor + " : hexColor=" + hexCodeContent);
                                contentView.setBackgroundColor(selectedColor);
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .build()
                        .show();
                break;

            case R.id.ic_remove_white_48dp:

                // Restores both colors to the transparent defaults and repaints the previews;
                // nothing is written until save.
                titleColor = 0xffffff;
                contentColor = 0xffffff;

                titleView.setBackgroundColor(titleColor);
                contentView.setBackgroundColor(contentColor);

                break;

        }

    }

    // Formats the color as #AARRGGBB
    private String toHexColor(int pColorCode) {
        try {
            // %08X pads to eight uppercase hex digits with alpha first. A negative int such as
            // -16776961 is printed as its unsigned value, giving "#FF0000FF".
            String sHexColor = String.format("#%08X", Integer.valueOf(pColorCode & 0xFFFFFFFF));
            return sHexColor;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returned only if formatting throws; it is the same string the transparent default would
        // produce.
        return "#00ffffff";
    }
}
