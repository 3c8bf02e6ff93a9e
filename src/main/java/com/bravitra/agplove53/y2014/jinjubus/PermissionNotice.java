/*
 * An Android screen that explains the permissions the app uses and lets the user grant storage and
 * location access and open the battery optimization settings. The "TYPE" extra read in onCreate is
 * kept in launchType, and it decides whether the toolbar shows and what the OK button and the back
 * key do. "INIT" leads on to InitActivity and "MAIN" just closes the screen. Permission requests
 * go out from the button handlers, and their answers come back through onRequestPermissionsResult,
 * which shows a snackbar for each grant. On Android versions below 6.0 the grant buttons and the
 * battery row are hidden.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import com.bravitra.agplove53.y2014.jinjubus.util.PermissionUtil;

public class PermissionNotice extends AppCompatActivity {
    public static final String TAG = "PermissionNotice";
    /**
     * Static, so one toast is shared by every instance. onCreate creates it, and onBackPressed
     * reuses it by changing its text so repeated presses do not stack toasts.
     */
    public static Toast mToast;
    /**
     * Request codes for the two separate location requests. onRequestPermissionsResult handles
     * both in the same case.
     */
    private static final int LOCATION_REQUEST_CODE_COARSE = 11;
    private static final int LOCATION_REQUEST_CODE_FINE = 12;
    LocationManager locationManager;
    /**
     * Stays empty if the intent carries no "TYPE" or an unknown one. Then the OK button and the
     * back key match neither branch and do nothing.
     */
    String launchType = "";
    /**
     * Starts at 0, so the first back press on an INIT launch always falls into the warning branch.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.i(TAG, "PermissionNotice.java | onCreate (line 21) | = " + "");
        setContentView(R.layout.activity_permission_notice);

        // Toast 설정
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);

        // launchtype 수신
        launchType = getIntent().getExtras().getString("TYPE");

        // Launched at first start, so the app bar is hidden. Launched from the main screen, it is
        // shown so the up arrow can close the screen.
        if ("INIT".equals(launchType)) { // 초기 시작
            Logger.i(TAG, "PermissionNotice.java | onCreate (line 49) | = " + "INIT");
            findViewById(R.id.appbarlayout).setVisibility(View.GONE);
        } else if ("MAIN".equals(launchType)) { // 메인에서 접근
            Logger.i(TAG, "PermissionNotice.java | onCreate (line 51) | = " + "MAIN");
            findViewById(R.id.appbarlayout).setVisibility(View.VISIBLE);
        }

        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.toolbar);
        mActionBarToolbar.setTitle(getString(R.string.msg_access_permission));
        setSupportActionBar(mActionBarToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        findViewById(R.id.RL1).setVisibility(View.VISIBLE);
        findViewById(R.id.RL2).setVisibility(View.VISIBLE);
        findViewById(R.id.RL3).setVisibility(View.VISIBLE);
        findViewById(R.id.RL4).setVisibility(View.VISIBLE);
        findViewById(R.id.RL5).setVisibility(View.VISIBLE);
        findViewById(R.id.RL6).setVisibility(View.VISIBLE);
        findViewById(R.id.RL7).setVisibility(View.VISIBLE);

        // From Android 6.0 permissions are granted at run time and Doze exists, so the battery
        // optimization row is shown too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById(R.id.RL8).setVisibility(View.VISIBLE);
        } else {
            TextView tv6 = (TextView) findViewById(R.id.tv6);
            // Below 6.0 permissions are granted at install, so the storage and location labels
            // swap the word for optional (선택) with the word for required (필수), turn blue, and lose
            // their grant buttons.
            tv6.setText(getString(R.string.text_storage).replace("선택", "필수"));
            tv6.setTextColor(ContextCompat.getColor(this, R.color.blue));
            findViewById(R.id.tv666).setVisibility(View.GONE);
            findViewById(R.id.btn6).setVisibility(View.GONE);

            TextView tv7 = (TextView) findViewById(R.id.tv7);
            tv7.setText(getString(R.string.text_location).replace("선택", "필수"));
            tv7.setTextColor(ContextCompat.getColor(this, R.color.blue));
            findViewById(R.id.tv777).setVisibility(View.GONE);
            findViewById(R.id.btn7).setVisibility(View.GONE);

            findViewById(R.id.RL8).setVisibility(View.GONE);
        }

        findViewById(R.id.btn6).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes request code 100, which case 100 in onRequestPermissionsResult handles.
                // When the call returns true the snackbar is shown at once; otherwise any answer
                // arrives later through that callback.
                boolean bChkBackup = PermissionUtil.checkAndRequestPermission(PermissionNotice.this, 100, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                Logger.i(TAG, "PermissionNotice.java | onClick (line 54) | = bChkBackup=" + bChkBackup);
                if (bChkBackup) {
                    Logger.i(TAG, "PermissionNotice.java | onClick (line 60) | = " + true);
                    showPermissionSnackbar();
                } else {
                    Logger.i(TAG, "PermissionNotice.java | onClick (line 63) | = " + false);
                }
            }
        });
        findViewById(R.id.btn7).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestLocationPermission();
            }
        });


        findViewById(R.id.btn8).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDozeModeDialog();
            }
        });

        // Behaves like the back key but without the double-press check. INIT moves on to
        // InitActivity and MAIN closes with the same slide animation.
        findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("INIT".equals(launchType)) { // 초기 시작
                    Logger.i(TAG, "PermissionNotice.java | onClick (line 111) | = " + "INIT");
                    startInitActivity();
                } else if ("MAIN".equals(launchType)) { // 메인에서 접근
                    Logger.i(TAG, "PermissionNotice.java | onClick (line 114) | = " + "MAIN");
                    finish();
                    overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
                }
            }
        });

        FloatingActionButton fabAgree = (FloatingActionButton) findViewById(R.id.fabAgree);
        // Goes to InitActivity whatever launchType is, even when the screen was opened from the
        // main screen.
        fabAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startInitActivity();
            }
        });


    }

    /**
     * Finishes this activity after starting InitActivity, so back from there does not return here.
     * The transition is overridden after finish so the exit slide animation is used.
     */
    protected void startInitActivity() {

        startActivity(new Intent(this, InitActivity.class));
        this.finish();
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
    }

    /**
     * 위치 권한을 요청한다.
     */
    public void requestLocationPermission() {

        // Stored in the field but not used further in the code shown.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        //위치 권한이 있는지 없는지 확인 한다.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Logger.i(TAG, "PermissionNotice.java_onCreate(116) :requestLocationPermission 권한 없음");

            //위치 권한이 없기때문에 권한을 요청한다.
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Both checks are true inside this branch, so the fine request and then the coarse
                // request are both issued, each with its own code. Their answers come back one by
                // one to onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, LOCATION_REQUEST_CODE_FINE);
            }

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, LOCATION_REQUEST_CODE_COARSE);
            }

        } else {
            Logger.i(TAG, "PermissionNotice.java_onCreate(105) :requestLocationPermission 권한이 있음");
            showPermissionSnackbar();
        }
    }

    // 권한요청 요청 받은후 결과 수신.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Logger.i(TAG, "PermissionNotice.java_onRequestPermissionsResult(136) requestCode: " + requestCode + " : grantResults.length : " + grantResults.length);
        // grantResults can be empty when the permission prompt is interrupted, so index 0 is read
        // only after this length check.
        if (grantResults.length > 0) {
            Logger.i(TAG, "PermissionNotice.java_onRequestPermissionsResult(139) : grantResults.length > 0 때 grantResults[0] " + grantResults[0]);
        }
        switch (requestCode) {
            case 100: {
                // Code 100 is the storage request from the btn6 handler. A denial is only logged,
                // and no dialog is shown despite the log text.
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    Logger.i(TAG, "PermissionNotice.java | onRequestPermissionsResult (line 224) | " + "권한을 얻었다.");
                    showPermissionSnackbar();
                } else {
                    Logger.i(TAG, "PermissionNotice.java | onRequestPermissionsResult (line 234) | " + "권한을 얻지 못했다. Dialog를 보여준다.");
                }
                break;
            }
            case LOCATION_REQUEST_CODE_COARSE:
            case LOCATION_REQUEST_CODE_FINE: {
                // For either location code, only the first result is checked. Because each request
                // asks for one permission, that is the answer for the permission named by the
                // code.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Logger.i(TAG, "PermissionNotice.java | onRequestPermissionsResult (line 175) | = " + "권한있다.");
                    showPermissionSnackbar();
                } else {
                    Logger.i(TAG, "PermissionNotice.java requestCode >>> " + requestCode + " <<<< _onRequestPermissionsResult(156) :" + "권한없다.");
                }
                break;
            }
            // Handled like 100, but no request in the code shown uses code 200.
            case 200: {
                if (PermissionUtil.verifyPermissions(grantResults)) {
                    Logger.i(TAG, "PermissionNotice.java | onRequestPermissionsResult (line 247) | " + "권한을 얻었다.");
                    showPermissionSnackbar();
                } else {
                    Logger.i(TAG, "PermissionNotice.java | onRequestPermissionsResult (line 257) | " + "권한을 얻지 못했다. Dialog를 보여준다.");
                }
                break;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    void showDozeModeDialog() {
        // The runtime check is needed as well as @TargetApi, because
        // isIgnoringBatteryOptimizations and the settings action exist only from API 23.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Logger.i(TAG, "ScheduleDialog.java | setDozeMode (line 195) | Build.VERSION_CODES.M up 버전");

            // 6.0 이상, 설정 확인
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // If the app is already exempt from battery optimization, nothing is shown and the
            // button does nothing visible.
            if (pm.isIgnoringBatteryOptimizations(packageName)) { // 이미 배터리 최적화 대상에서 제외됨
                Logger.i(TAG, "ScheduleDialog.java | setDozeMode (line 201) | true : " + packageName);

            } else { // 배터리 최적화 대상임(설정 필요)
                Logger.i(TAG, "ScheduleDialog.java | setDozeMode (line 204) | false : " + packageName);

                // 설정 해제 하기 위한 - Doze Mode 에 의해 최적화 시키지 않기위한 설정
                AlertDialog.Builder ab;
                // Uses the app's dialog style when it can be applied, and falls back to the
                // default dialog theme if building with it throws.
                try {
                    ab = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
                } catch (Exception e) {
                    ab = new AlertDialog.Builder(this);
                }
                ab.setTitle("Android Doze Mode 설정");
                // CommonUtil.fromHtml turns the <br> breaks and <font> colors in this text into
                // styled text. The text walks the user through exempting this app, which is named
                // through R.string.app_name.
                ab.setMessage(CommonUtil.fromHtml("안드로이드 마시멜로 6.0 이상 버전에서는 배터리 최적화(Doze Mode)를 허용해야," +
                        " 스케줄 알람(네트워크, 백그라운드 작업)이 정상적으로 수행됩니다." +
                        "<br>" +
                        "<br>" + "<font color" + "=\"#0054FF\">" + "1. " + "\"배터리 최적화\" 설정화면으로 이동" + "</font>" +
                        "<br>" +
                        "<br>" + "<font color" + "=\"#0054FF\">" + "2. " + "\"최적화되지 않음\" 항목 대신 \"모든 앱\" 선택" + "</font>" +
                        "<br>" +
                        "<br>" + "<font color" + "=\"#0054FF\">" + "3. " + "목록에서 \"" + getString(R.string.app_name) + "\" 어플 선택하여 터치" + "</font>" +
                        "<br>" +
                        "<br>" + "<font color" + "=\"#0054FF\">" + "4. " + "\"최적화화지 않음\" 선택 후 완료" + "</font>" +
                        "<br>" +
                        "<br>" + "<strong><font color=\"#ff0000\">위 설정방법으로 설정해야 정상적으로 스케줄 알람이 수행됩니다..</font></strong>" +
                        "<br>" +
                        "<br>" + "설정화면으로 이동 하시겠습니까?"));

                // Not cancelable, so the dialog closes only through the yes or no button.
                ab.setCancelable(false);
                ab.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Opens the system list of battery optimization settings rather than a
                        // prompt for this one package. That is why the message lists the manual
                        // steps.
                        intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                        startActivity(intent);
                    }
                });
                ab.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog mD = ab.create();
                mD.show();
            }
        } else {
            Logger.i(TAG, "ScheduleDialog.java | setDozeMode (line 239) | 23 under 버전");
        }
    }

    /**
     * Shared feedback for every successful grant: a long-duration snackbar over the activity's
     * content view, stretched to full width and filled with a custom background and centered white
     * text.
     */
    protected void showPermissionSnackbar() {
        Snackbar mSnackbar = Snackbar.make(findViewById(android.R.id.content), R.string.msg_permission_allow, Snackbar.LENGTH_LONG);
        View snackbarView = mSnackbar.getView();
        // The cast assumes the snackbar view sits in a FrameLayout-style parent; setting width to
        // MATCH_PARENT removes the side margins of a default-width snackbar.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarView.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        snackbarView.setLayoutParams(params);
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbar_background_color));
        // 스낵바 텍스트 색상 및 가운데 정렬
        TextView textView = (TextView) snackbarView.findViewById(android.support.design.R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        // No action is added to this snackbar, so the yellow action color has no visible effect.
        mSnackbar.setActionTextColor(Color.YELLOW);
        mSnackbar.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.i(TAG, "PermissionNotice.java | onResume (line 332) | = " + "");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i(TAG, "PermissionNotice.java | onPause (line 339) | = " + "");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.i(TAG, "PermissionNotice.java | onStart (line 345) | = " + "");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.i(TAG, "PermissionNotice.java | onStop (line 351) | = " + "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "PermissionNotice.java | onDestroy (line 358) | = " + "");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.i(TAG, "PermissionNotice.java | onNewIntent (line 51) | = " + "");
        // Logs the incoming intent's contents before it replaces the current one.
        CommonUtil.printInent(intent);

        if (intent != null) {
            // Later getIntent() calls return this intent, but launchType is read only in onCreate,
            // so a new "TYPE" does not change this screen's behavior.
            setIntent(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.i(TAG, "PermissionNotice.java | onSaveInstanceState (line 65) | = " + "");
    }

    /**
     * For INIT there is no screen behind this one, so back needs two presses within 2000 ms to
     * move on to InitActivity. For example, a press at 10,000 ms is past 0 + 2000, so it shows the
     * toast and records 10,000. A press at 11,500 is within 12,000, so it cancels the toast and
     * starts InitActivity. A press at 12,500 instead would show the toast again.
     */
    @Override
    public void onBackPressed() {
        Logger.i(TAG, "PermissionNotice.java | onBackPressed (line 97) | =" + "");
        if ("INIT".equals(launchType)) { // 초기 시작
            Logger.i(TAG, "PermissionNotice.java | onBackPressed (line 395) | = " + "INIT");
            // Reads the clock again rather than once, so the stored time is the moment the toast
            // is shown.
            if (System.currentTimeMillis() > lastBackPressTime + 2000) {
                lastBackPressTime = System.currentTimeMillis();
                String mToastMsg = getString(R.string.msg_initToastBack);
                if (mToast == null) {
                    mToast = Toast.makeText(getApplicationContext(), mToastMsg, Toast.LENGTH_SHORT);
                } else {
                    mToast.setText(mToastMsg);
                }
                mToast.show();
                // Returns early so super.onBackPressed() is never called for INIT, which keeps the
                // activity open.
                return;
            } else if (System.currentTimeMillis() <= lastBackPressTime + 2000) {
                // Cancels the hint so it does not stay on screen over InitActivity.
                mToast.cancel();
                startInitActivity();
            }

        } else if ("MAIN".equals(launchType)) { // 메인에서 접근
            Logger.i(TAG, "PermissionNotice.java | onBackPressed (line 418) | = " + "MAIN");
            // For MAIN the default back handling closes the screen, and the slide animation
            // matches the OK button and the up arrow.
            super.onBackPressed();
            overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.i(TAG, "PermissionNotice.java | onCreateOptionsMenu (line 102) | = " + "");

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Logger.i(TAG, "PermissionNotice.java | onOptionsItemSelected (line 109) | = " + "");

        int id = item.getItemId();
        // The up arrow closes the screen whatever launchType is, without the double-press check
        // that back uses for INIT.
        if (id == android.R.id.home) {
            this.finish();
            overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
        }
        return super.onOptionsItemSelected(item);
    }
}
