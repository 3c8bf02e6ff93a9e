/*
 * Runs the app's startup screen and makes sure a usable route database exists before the main
 * screen opens. onCreate shows the version and sets the static zip and database paths. On the
 * first launch it hands off to the permission notice. Otherwise checkDatabase opens new_info.db
 * read-only and goes to MainActivity if the Route table returns rows. If the check fails, it
 * starts Firebase Remote Config and asks the user to download. DownloadTask saves the zip, records
 * the database time in preferences and starts UnzipTask, which extracts into the databases
 * directory and restarts this activity so the check runs again. The tasks share the activity's
 * fields, the static paths, remoteDbTime and CommonUtil.IS_REMOTE_CONFIG_SITE, so paths must be
 * set before any task runs.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.bravitra.agplove53.y2014.jinjubus.database.UserDbHelper;
import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;
import com.bravitra.agplove53.y2014.jinjubus.util.UnZipUtil;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class InitActivity extends AppCompatActivity {

    public static String TAG = "InitActivity";

    /**
     * Private "pref" file holding the B_PERMISSION_NOTICE first-run flag and iLocalFileTime, the
     * stored time of the downloaded database.
     */
    SharedPreferences prefs;

    /**
     * Parsed jinjubus_db value written by the fetchRemoteConfig completion listener and read when
     * a download succeeds; it stays 0 until a fetch completes and the parse works.
     */
    static long remoteDbTime;


    /**
     * startDownload picks one of these two URLs as the first or second site, depending on
     * CommonUtil.IS_REMOTE_CONFIG_SITE.
     */
    static String githubUrl = "https://raw.githubusercontent.com/example-user/routeinfo_github/master/routeinfo/assets/jinjuBus/new_info.zip";
    static String gitlabUrl = "https://gitlab.com/example-user/Routeinfo_GitLab/raw/master/Routeinfo/app/src/main/assets/jinjuBus/new_info.zip";

    /**
     * Static so the inner tasks can read them; all three are filled in onCreate before any check
     * or task uses them.
     */
    static String zipFilePath = "";
    static String dbDirPath = "";
    static String dbFilePath = "";

    Context activityContext;
    UnZipUtil unzipper;
    ProgressDialog unzipDialog;
    ProgressDialog downloadDialog;
    UnzipTask unzipTask;
    DownloadTask downloadTask;
    /**
     * Tells UnzipTask.onCancelled why it was cancelled: 0 means a deliberate cancel with no
     * message, and 2 means an error that shows the failure dialog and toast.
     */
    int unzipState = 0;
    /**
     * Detail line appended to the download failure dialog; cleared in onPreExecute so each attempt
     * reports only its own cause.
     */
    String downloadMessage = "";
    /** Set when onPause cancels a download that had not finished, so onResume starts it again. */
    boolean downloadPaused = false;

    /**
     * One shared toast is reused through setText, so a new message replaces the one showing
     * instead of queueing behind it.
     */
    public static Toast mToast;


    private FirebaseAnalytics analytics; // Firebase Analytics


    /**
     * 원격 설정을 가지고 오기 위해 사용할 FirebaseRemoteConfig 객체
     */
    private FirebaseRemoteConfig remoteConfig;


    /**
     * Order matters here: the paths are assigned before checkDatabase reads dbFilePath, and the
     * first-run branch finishes the activity without checking the database.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);

        activityContext = this;
        mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
        /**
         * Firebase Analytics
         */
        try {
            // Analytics and the messaging token are only set up and logged; any exception is
            // printed and startup continues.
            analytics = FirebaseAnalytics.getInstance(this);
            Logger.i(TAG,"InitActivity.java | onCreate (line 84) FCM getToken | " + FirebaseInstanceId.getInstance().getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        String version = "";
        try {
            // If the package lookup fails, the version label stays empty.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        ((TextView) findViewById(R.id.tvVersion)).setText(version);
        ((TextView) findViewById(R.id.tvMessage)).setText(""); // 메세지 제거

        prefs = getSharedPreferences("pref", MODE_PRIVATE);


        // Static paths are set here, before any task or check reads them. The database path is
        // the app's own databases directory, where DbInfo's SQLiteOpenHelper opens new_info.db.
        zipFilePath = activityContext.getExternalFilesDir(null) + "/new_info.zip";
        // getDatabasePath resolves the file without creating it, so dbFilePath can point at a file
        // that does not exist yet, which checkDatabase then treats as the first download.
        dbDirPath = getDatabasePath("new_info.db").getParent();
        dbFilePath = getDatabasePath("new_info.db").getPath();


        Logger.i(TAG, "ZIP_FILE_NAME================= " + zipFilePath);
        Logger.i(TAG, "DB_PATH================= " + dbDirPath);
        Logger.i(TAG, "DB_FILE_NAME================= " + dbFilePath);

        CommonUtil.checkPackageSetting(this);

        /**
         * 퍼미션 공지사항
         */
        boolean bfirst = prefs.getBoolean("B_PERMISSION_NOTICE", true);
        // The flag defaults to true, so only the first launch takes this branch. It is written
        // false with a synchronous commit before navigating, so the notice is shown once even if
        // the process dies right after.
        if(bfirst) {
            Logger.i(TAG,"InitActivity.java | onCreate (line 129) | = 최초 1회만 수행되도록 한다. 퍼미션 공지사항으로 이동하도록 한다.");
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("B_PERMISSION_NOTICE", false);
            editor.commit();

            Intent intent = new Intent(InitActivity.this, PermissionNotice.class);
            intent.putExtra("TYPE", "INIT"); // 초기 화면에서 이동하는 것을 알려준다.
            startActivity(intent);
            // The transition is overridden after finish so the permission notice slides in over
            // this closing screen.
            finish();

            overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
        }else{
            Logger.i(TAG,"InitActivity.java | onCreate (line 136) | = 2회부터는 퍼미션공지사항이 필요없다.");
            // Later launches go straight to the database check, which leads either to MainActivity
            // or to a download dialog.
            checkDatabase();
        }

        // Crashlytics is set up in both branches, after the navigation decision has been made.
        initCrashlytics();
    }


    // Fabric Crashlytics 등록
    private void initCrashlytics(){
        // The core is built with disabled(false), so crash reporting is active for every build.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
    }


    /**
     * 임시로 테스트하기 위한 공지사항을 강제로 등록한다.
     */
    private void insertTestNotice(){

        String title = "test제목";
        String contents = "test본문";

        try {
            if (!MainActivity.isUserOpen) {
                MainActivity.dbUserHelper = new UserDbHelper(getApplicationContext());
                MainActivity.isUserOpen = MainActivity.dbUserHelper.dbOpen();
            }

            MainActivity.dbUserHelper.insertNotice(title, contents, "");



        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * DB파일이 정상적으로 존재하는지 검사한다.
     * 최초 수행시, 또는 DB 파일 삭제의 경우에 해당된다.
     */
    private void checkDatabase() {
        // The check has three outcomes: a missing file shows the first-download dialog; a file
        // that fails to open or query shows the recovery dialog; a file with rows opens the main
        // screen.
        File dbFile = new File(dbFilePath);

        Logger.i(TAG, "dbFile.exists() : " + dbFile.exists());

        if (dbFile.exists()) {

            SQLiteDatabase db = null;
            Cursor cursor = null;
            try {
                // NO_LOCALIZED_COLLATORS lets a database file that lacks the android_metadata
                // table open without error; read-only mode keeps the check from changing the file.
                db = SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
                // LIMIT 1, 10 skips the first row, so getCount is above zero only when Route has
                // at least two rows. A table with exactly one row gives 0 and falls into the
                // recovery dialog.
                cursor = db.rawQuery("SELECT * FROM Route LIMIT 1, 10", null);

                Logger.i(TAG, "########################## db.isOpen() " + db.isOpen());
                Logger.i(TAG, "########################## cursor.getCount() " + cursor.getCount());

                if (db.isOpen() && cursor.getCount() > 0) {
                    Logger.i(TAG, "정상적이다.startInitActivity 호출한다.");
                    // The main screen is started after a 300 ms delay, so the finally block has
                    // already closed the cursor and database by the time it opens.
                    startMainActivity();
                } else {
                    Logger.i(TAG, "!db.isOpen() || cursor.getCount() <= 0");

                    // Remote Config is fetched before the dialog so its site choice can be in
                    // place by the time the user taps download. If the fetch has not finished, the
                    // current flag value is used.
                    initFirebase();

                    showDbRecoveryDialog();
                }


            } catch (Exception e) {
                // A missing Route table or an unreadable file throws here, and it takes the same
                // recovery path as an empty result.
                Logger.i(TAG, "Exception");
                e.printStackTrace();

                initFirebase();

                showDbRecoveryDialog();

            } finally {
                Logger.i(TAG, "finally");
                // Both handles are closed on every path, including the one that has already
                // scheduled the main screen.
                if (null != cursor)
                    cursor.close();

                if (null != db)
                    db.close();

            }

        } else {

            // Firebase Remote Config
            initFirebase();

            AlertDialog.Builder builder = null;
            try {
                // The styled dialog is tried first; if building with that theme throws, the
                // default builder is used instead.
                builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
            } catch (Exception e) {
                builder = new AlertDialog.Builder(this);
            }
            builder.setTitle(R.string.msg_alert_db);
            builder.setMessage(R.string.msg_alert_db_first);
            // The dialog cannot be dismissed, so the user must choose download or exit.
            builder.setCancelable(false);

            builder.setPositiveButton(R.string.msg_download, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    /**
                     * 원격 설정에 따라 정해진 첫번째 사이트에서 파일을 다운로드한다.
                     */
                    startDownload(true);
                }
            });

            builder.setNegativeButton(R.string.msg_exit, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();

            // The message view exists only after show(), so the text size is set once the dialog
            // is on screen.
            TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
            messageText.setTextSize(14);
        }
    }

    /**
     * firebase 리모트 컨피그를 통한 파일 다운로드
     *
     * @param bFirstSite true : 1차 사이트 / false : 2차 사이트
     */
    private void startDownload(boolean bFirstSite) {
        // Site choice: when IS_REMOTE_CONFIG_SITE is true, the first site is githubUrl and the
        // second is gitlabUrl; when it is false they swap. For example, flag true with bFirstSite
        // false gives gitlabUrl.
        Logger.i(TAG, "bFirstSite=" + bFirstSite);
        String browseUrl = "";
        if (bFirstSite) {
            if(CommonUtil.IS_REMOTE_CONFIG_SITE) // 깃허브 파일
                browseUrl = githubUrl;
            else // 깃랩 파일
                browseUrl = gitlabUrl;
        }else{
            if(CommonUtil.IS_REMOTE_CONFIG_SITE) // 깃랩 파일
                browseUrl = gitlabUrl;
            else
                browseUrl = githubUrl;
        }

        // Any earlier download is cancelled first, so only one task writes the zip file at a time.
        if(downloadTask != null)
            downloadTask.cancel(true);

        downloadTask = this.new DownloadTask();
        downloadTask.execute(browseUrl);
    }


    /**
     * DB 다운로드 대화상자를 보여준다.
     */
    private void showDbRecoveryDialog() {
        // Shown when the database file exists but cannot be opened or has no usable rows. It
        // offers the same download-or-exit choice as the first-run dialog.
        AlertDialog.Builder builder = null;
        try {
            builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        } catch (Exception e) {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage(R.string.msg_alert_db_recovery);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.msg_download, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startDownload(true); // 첫번째 주소 다운로드 실행
            }
        });

        builder.setNegativeButton(R.string.msg_exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    public void callUnZipTask() {
        // A running unzip is cancelled with state 0 so that its onCancelled stays silent before
        // the new task replaces it.
        if (unzipTask != null) {
            if (!unzipTask.isCancelled()) {
                unzipState = 0;
                unzipTask.cancel(true);
            }
        }
        unzipTask = this.new UnzipTask();

        try {
            unzipTask.execute();


            /**
             * 30초 후에도 압축 해제 작업이 취소되지 않았으면 오류 상태로 취소한다.
             */
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    Logger.i(TAG, "postDelayed callUnZipTask Exception " + unzipTask.isCancelled());

                    // 30초 후 실행
                    if (!InitActivity.this.unzipTask.isCancelled()) {
                        InitActivity.this.unzipState = 2; // 오류 상태
                        unzipTask.cancel(true);
                    }
                    Logger.i(TAG, "postDelayed callUnZipTask Exception " + unzipTask.isCancelled());
                }
            }, 30000);




        } catch (Exception e) {
            // If starting the task throws, the same error-state cancel runs, so the user still
            // reaches the retry dialog.
            Logger.i(TAG, "callUnZipTask Exception " + unzipTask.isCancelled());
            if (!unzipTask.isCancelled()) {
                unzipState = 2; // 오류 상태
                unzipTask.cancel(true);
            }

            Logger.i(TAG, "callUnZipTask Exception " + unzipTask.isCancelled());
            e.printStackTrace();
        }
    }

    /**
     * 압축 해제 실패 대화상자를 보여준다.
     */
    private void showUnzipFailDialog() {
        // 액티비티가 종료 중이면 대화상자를 띄우지 않는다.
        if(InitActivity.this.isFinishing())
        {
            // Returns without showing anything when the activity is already closing, because a
            // dialog cannot be attached to a closing window.
            Logger.i(TAG,"오후 5:07_2341111aaaaaaa=");
            return;
        }

        Logger.i(TAG,"오후 5:07_2344111aaaaaaabbb=");
        AlertDialog.Builder builder = null;
        try {
            builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        } catch (Exception e) {
            builder = new AlertDialog.Builder(this);
        }
        builder.setMessage(R.string.msg_alert_unzip_fail);
        builder.setCancelable(false);

        builder.setPositiveButton(R.string.msg_retry, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry starts again from the first site and downloads a fresh zip rather than
                // extracting the old one again.
                startDownload(true); // 첫번째 주소 다운로드 실행
            }
        });

        builder.setNegativeButton(R.string.msg_exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();

            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Extracts the downloaded zip into the database directory. The result is true only when the
     * extraction finished and reported no failure.
     */
    private class UnzipTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            Logger.i(TAG, "onPreExecute");

            // Reset so that a later cancel counts as deliberate unless the watchdog or an error
            // sets 2.
            unzipState = 0;

            // Non-cancellable horizontal progress dialog, so the user cannot leave the screen
            // while the database file is being written.
            unzipDialog = new ProgressDialog(activityContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            unzipDialog.setMessage(getString(R.string.msg_alert_unziping));
            unzipDialog.setIndeterminate(false);
            unzipDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            unzipDialog.setCancelable(false);
            unzipDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Logger.i(TAG, "doInBackground");


            try {
                // UnZipUtil reads from zipFilePath and writes into dbDirPath. unZipStart returns
                // before extraction ends, which is why the loop below polls for completion.
                unzipper = new UnZipUtil(zipFilePath, dbDirPath);

                unzipper.unZipStart();

                // Polls every 1 ms until isUnzipWork() returns true or the task is cancelled,
                // posting a progress update on each pass. The dialog is refreshed from the
                // unzipper's Info while this loops.
                while (!unzipper.isUnzipWork() && !isCancelled()) {
                    SystemClock.sleep(1);
                    publishProgress();
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

            // A failed extraction goes to onPostExecute's failure branch and its retry dialog.
            return !unzipper.isUnzipFailed();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // The primary bar shows the total extraction percent and the secondary bar shows the
            // percent of the current file.
            unzipDialog.setProgress(unzipper.Info.getTotalsizePersent());
            unzipDialog.setSecondaryProgress(unzipper.Info.getFileSizePersent());
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            Logger.i(TAG, "onPostExecute");

            // The dialog is closed before any result handling, so the toast and retry dialog are
            // not hidden behind it.
            if (unzipDialog.isShowing()) {
                unzipDialog.dismiss();
            }
            if (result) {
                // 압축 해제 완료 후 액티비티를 다시 시작한다.
                if(mToast == null)
                    mToast = Toast.makeText(activityContext, R.string.msg_alert_unzip_ok, Toast.LENGTH_SHORT);
                else
                    mToast.setText(R.string.msg_alert_unzip_ok);

                mToast.show();

                // The new instance runs checkDatabase against the extracted file, so it reaches
                // the main screen only if the new database passes the same row check.
                restartActivity();
            } else {
                if(mToast == null)
                    mToast = Toast.makeText(activityContext, R.string.msg_alert_unzip_fail, Toast.LENGTH_SHORT);
                else
                    mToast.setText(R.string.msg_alert_unzip_fail);

                mToast.show();


                /**
                 * 압축 해제에 실패한 경우 다시 다운로드할 수 있게 한다.
                 */
                showUnzipFailDialog();




            }

        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
            Logger.i(TAG, "onCancelled");

            if (unzipDialog.isShowing()) {
                unzipDialog.dismiss();
            }

            // Cancels with state 0, from callUnZipTask replacing a task or from onDestroy, only
            // close the progress dialog.
            if(unzipState == 2){ // 오류 상태로 취소된 경우
                showUnzipFailDialog();

                if(mToast == null)
                    mToast = Toast.makeText(activityContext, R.string.msg_alert_unzip_fail, Toast.LENGTH_SHORT);
                else
                    mToast.setText(R.string.msg_alert_unzip_fail);

                mToast.show();

            }


        }
    }



    /**
     * Downloads the zip from the URL given as the first parameter. Progress values are byte
     * counts, and the result is true only when every expected byte was written to zipFilePath.
     */
    public class DownloadTask extends AsyncTask<String, Integer, Boolean> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            downloadDialog = new ProgressDialog(InitActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            downloadDialog.setMessage(getString(R.string.msg_progress_download));
            downloadDialog.setIndeterminate(false);
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            downloadDialog.setCancelable(false);
            downloadDialog.show();


            // Reset so a failure dialog never shows the cause from an earlier attempt.
            downloadMessage = "";

        }

        @Override
        protected Boolean doInBackground(String... params) {
            // Stays false on every early return and on any caught exception; only reaching the end
            // of the HTTP 200 branch sets it true.
            Boolean result = false;
            FileOutputStream fos = null;
            InputStream is = null;
            Response response = null;


            try {
                URL url = new URL(params[0]);

                HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
                logging.setLevel(HttpLoggingInterceptor.Level.NONE);
                // Connect and write time out after 3 s. Reads may wait up to 20 s between chunks.
                // The logging interceptor is present but set to log nothing.
                OkHttpClient client = new OkHttpClient.Builder()
                        .addNetworkInterceptor(logging)
                        .connectTimeout(3000, TimeUnit.MILLISECONDS) // 서버와 커넥션을 만드는 요청을 보내고 connect가 끝날때까지
                        .writeTimeout(3000, TimeUnit.MILLISECONDS)
                        .readTimeout(20000, TimeUnit.MILLISECONDS)
                        .build();

                Request.Builder requestBuilder = new Request.Builder();

                CacheControl.Builder cacheBuilder = new CacheControl.Builder();
                // noStore keeps the response out of any HTTP cache, so each attempt fetches the
                // current zip.
                cacheBuilder.noStore();

                CacheControl cache = cacheBuilder.build();
                requestBuilder.cacheControl(cache);

                requestBuilder.url(url);


                response = client.newCall(requestBuilder.build()).execute();

                int responseCode = response.code();
                // Only HTTP 200 counts as success; any other code fails with the status code and
                // reason phrase in the message.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    // contentLength is -1 when the server sends no length, so an unknown size
                    // fails here the same way as an empty body.
                    long fileSize = response.body().contentLength();
                    if (fileSize <= 0) {
                        downloadMessage = "Message : File size zero";

                        return false;
                    }

                    // The maximum is set in bytes to match the byte totals passed to
                    // publishProgress. The cast assumes the file is smaller than Integer.MAX_VALUE
                    // bytes.
                    downloadDialog.setMax((int) fileSize);

                    File dir = new File(zipFilePath);
                    if (!dir.exists())
                        dir.mkdir();

                    // Any earlier zip is deleted and a new empty file is created, so the bytes
                    // written start at offset 0.
                    File localFile = new File(zipFilePath);
                    if (localFile.exists())
                        localFile.delete();

                    localFile.createNewFile();

                    fos = new FileOutputStream(localFile);
                    long total = 0, count;
                    // The body is copied in 4096-byte reads, with one progress update per read.
                    // For example, a 10,000-byte body gives updates of 4096, 8192 and 10000.
                    byte[] buf = new byte[4096];

                    downloadDialog.setMax((int) fileSize);
                    publishProgress((int) total);


                    is = response.body().byteStream();
                    while ((count = is.read(buf)) != -1) {
                        fos.write(buf, 0, (int) count);
                        total += count;
                        publishProgress((int) total);
                    }

                    // A stream that ends early fails the download. For example, an expected
                    // 1,000,000 bytes with only 600,000 received fails.
                    if (total != fileSize) {
                        downloadMessage = "Message : File size difference";

                        return false;
                    }

                    // Sets the bar to its maximum so it shows complete before onPostExecute closes
                    // it.
                    publishProgress(downloadDialog.getMax());

                } else {
                    downloadMessage = "Message : " + responseCode + ", " + response.message();

                    Logger.i(TAG, ""+downloadMessage);
                    return false;
                }

                result = true;

            } catch (Exception e) {
                Logger.i(TAG, "2018-06-10_오전 10:43_396= DB 다운로드 Exception 발생");

                e.printStackTrace();

                downloadMessage = "Message : " + e.getMessage();
            } catch (OutOfMemoryError err) {
                /**
                 * OutOfMemoryError 처리
                 */
                Logger.i(TAG, "2018-06-12_오후 4:58_413 OutOfMemoryError=" + err.getMessage());

                err.printStackTrace();

                downloadMessage = "Message : " + err.getMessage();
            }finally {
                // The early returns in the try also pass through here, so the output file, input
                // stream and response body are closed on every path. A failure while closing is
                // only printed.
                try {
                    Logger.i(TAG, "finally");
                    if (fos != null) {
                        fos.flush();
                        fos.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (response != null) {
                        response.body().close();
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            return result;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);

            // values[0] is the running byte count from doInBackground.
            downloadDialog.setProgress(values[0]);
        }


        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // DownloadDialog가 null일 수 있기 때문에 체크를 한다.
            if(!InitActivity.this.isFinishing() && downloadDialog != null) {
                if (downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
            }

            Logger.i(TAG, "result="+result);
            if (result) {
                // DB 다운로드 성공: 원격 DB 날짜(없으면 현재 시각)를 저장하고 압축 풀기 실행
                SharedPreferences.Editor edit = prefs.edit();

                // The built-in default date, converted the same way as the fetched value. A
                // remoteDbTime of 0 or equal to this default means no real remote date was
                // obtained, so the current time is stored instead.
                long lDefRemoteDbDate = CommonUtil.toUnixTime(String.valueOf(20180101120000L), "yyyyMMddHHmmss");
                if(remoteDbTime != 0 && remoteDbTime != lDefRemoteDbDate){
                    edit.putLong("iLocalFileTime", remoteDbTime); // 원격 DB 날짜를 저장한다.
                }else{
                    edit.putLong("iLocalFileTime", System.currentTimeMillis());
                }

                edit.commit();



                // Extraction starts only after the stored time has been committed.
                callUnZipTask();

            } else {

                AlertDialog.Builder builder = null;
                try {
                    builder = new AlertDialog.Builder(InitActivity.this, R.style.AppCompatAlertDialogStyle);
                } catch (Exception e) {
                    builder = new AlertDialog.Builder(InitActivity.this);
                }
                // The failure message is two fixed lines, a blank line and then downloadMessage,
                // such as "Message : 404, Not Found".
                builder.setMessage(getString(R.string.msg_alert_db_download_fail) + "\n"
                        + getString(R.string.msg_alert_db_download_fail_add) + "\n" +
                        "\n" + downloadMessage);
                builder.setCancelable(false);

                builder.setPositiveButton(R.string.msg_retry, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(true); // 첫번째 주소 다운로드 실행
                    }
                });

                builder.setNegativeButton(R.string.msg_exit, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });

                // The neutral button retries from the other site, so the user can switch sources
                // when one keeps failing.
                builder.setNeutralButton(R.string.msg_shortcut, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startDownload(false); // 두번째 주소 다운로드 실행
                    }
                });

                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }


        @Override
        protected void onCancelled() {
            super.onCancelled();
            Logger.i(TAG, "onCancelled");
            // DownloadDialog가 null일 수 있기 때문에 체크를 한다.
            if(!InitActivity.this.isFinishing() && downloadDialog != null) {
                if (downloadDialog.isShowing()) {
                    downloadDialog.dismiss();
                }
            }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before restarting, so the download is restarted only once for each
        // interrupted attempt.
        if (downloadPaused) {
            downloadPaused = false;
            startDownload(true); // 첫번째 주소 다운로드 실행
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.i(TAG, "onPause ");

        // Leaving the screen aborts a running download. Its onCancelled closes the progress
        // dialog, and onResume starts the download again.
        if(downloadTask != null) {
            // Only a PENDING or RUNNING task sets the flag; a finished download is not repeated
            // when the screen comes back.
            downloadPaused = downloadTask.getStatus() != AsyncTask.Status.FINISHED;
            downloadTask.cancel(true);
        }

        if (unzipTask != null) {
            if(unzipTask.isCancelled()){
                unzipState = 0;
                unzipTask.cancel(true);
            }
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.i(TAG, "onDestroy ");
        // Both tasks are stopped when the activity goes away; unzipState is set to 0 so the unzip
        // cancel shows no failure dialog.
        if(downloadTask != null)
            downloadTask.cancel(true);

        if (unzipTask != null) {
            if(!unzipTask.isCancelled()){
                unzipState = 0;
                unzipTask.cancel(true);
            }
        }

    }


    protected void startMainActivity() {

        // The activity is finished after starting MainActivity, so Back from the main screen does
        // not return to this startup screen.
        new Handler().postDelayed(new Runnable() { // 0.3초 후에 실행
            @Override
            public void run() {

                Intent intent = new Intent(InitActivity.this, MainActivity.class);
                startActivity(intent);

                finish();
                overridePendingTransition(R.anim.f_1_fade_in, R.anim.f_2_fade_out);

            }
        }, 300);
    }


    /**
     * RestartActivity
     */
    protected void restartActivity() {
        // Starting a fresh InitActivity and finishing this one runs the whole startup check again,
        // including the database validation.
        Intent intent = new Intent(this, InitActivity.class);
        startActivity(intent);

        finish();
        overridePendingTransition(R.anim.f_1_fade_in, R.anim.f_2_fade_out);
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
     * firebase 리모트 컨피그를 사용하도록 한다.
     */
    @SuppressWarnings("ConstantConditions")
    private void initFirebase() {
        /**
         * Google Play 서비스를 사용할 수 없으면 수행하지 않는다.
         */
        if (!CommonUtil.isGooglePlayServicesAvailable(this))
            return;

        /**
         * 초기화된 FirebaseApp이 없으면 초기화한다.
         */
        if (FirebaseApp.getApps(this).isEmpty()) {
            Logger.i(TAG,"2018-07-07_오후 4:28_773=모든 FirebaseApps의 변경 가능한 목록이 없다.");
            FirebaseApp.initializeApp(this);
        }else{
            Logger.i(TAG,"2018-07-07_오후 4:28_776=");
        }

        // The Remote Config instance and its defaults are set up once per activity instance, but a
        // fetch is requested on every call. Both are skipped when Google Play services are
        // unavailable.
        try {
            if (remoteConfig == null) {
                remoteConfig = FirebaseRemoteConfig.getInstance();

                /**
                 * 개발자 모드는 사용하지 않는다.
                 */
                FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                        .setDeveloperModeEnabled(false)
                        .build();

                remoteConfig.setConfigSettings(configSettings);

                /**
                 * remote config 기본값 설정
                 * 1. 파일 날자 값(yyyyMMddHHmmss)
                 * 2. 사용할 파일 사이트 소스
                 */
                HashMap<String, Object> remoteConfigDefaultMap = new HashMap<>();
                // Defaults used before or without a successful fetch: the database date in
                // yyyyMMddHHmmss form and the site flag as the string "true", which getBoolean
                // reads as true.
                remoteConfigDefaultMap.put("jinjubus_db", 20180101120000L);
                remoteConfigDefaultMap.put("download_sourceforge", "true");

                remoteConfig.setDefaults(remoteConfigDefaultMap);
            }
            Logger.i(TAG,"2018-07-07_오후 4:27_794=");
            fetchRemoteConfig();
        } catch (Exception e) {
            /**
             * firebase crash
             */
            FirebaseCrash.report(e);
            e.printStackTrace();
        }
    }

    private void fetchRemoteConfig(){
        // Fetched values are cached for 43200 seconds, which is 12 hours, so repeat fetches inside
        // that window return the cached values.
        long cacheExpiration = 43200; //12시간

        /**
         * 개발자 모드를 사용한다면 캐시 만료 시간을 0으로 설정한다.
         */
        if (remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) { // developer_mode 설정을 사용할 경우
            cacheExpiration = 0;
        }

        Logger.i(TAG,"InitActivity.java | firebaseRemoteConfigfetch (line 1259) | = ");

        /**
         * cacheExpiration 은 Remote Config 서버에서 가져온 값을 캐시하는 시간(초)이다.
         */
        remoteConfig.fetch(cacheExpiration).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                String localDateTime;
                if (task.isSuccessful()) {
                    // The fetched values are activated before they are read, so getString and
                    // getBoolean return the new values rather than the earlier active set.
                    remoteConfig.activateFetched();

                    localDateTime = remoteConfig.getString("jinjubus_db");//원격 설정의 DB날짜

                    /**
                     * 다운로드 받을 파일 사이트 소스를 결정시킨다.
                     */
                    CommonUtil.IS_REMOTE_CONFIG_SITE = remoteConfig.getBoolean("download_sourceforge");

                } else {
                    // On failure the default date string is used and IS_REMOTE_CONFIG_SITE keeps
                    // its current value.
                    localDateTime = String.valueOf(20180101120000L);
                }

                try{
                    // If parsing throws, remoteDbTime keeps its previous value and the exception
                    // is only printed.
                    long lUnixTime = CommonUtil.toUnixTime(localDateTime, "yyyyMMddHHmmss");

                    remoteDbTime = lUnixTime;// 원격 DB 날짜


                    Logger.i(TAG, "dbDate = "+localDateTime+ " lUnixTime=" + lUnixTime);
                    Logger.i(TAG, "CommonUtil.IS_REMOTE_CONFIG_SITE = "+CommonUtil.IS_REMOTE_CONFIG_SITE);


                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }
}
