package com.bravitra.agplove53.y2014.jinjubus;

import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {
    private static final String logTag = "MyFirebaseInstanceIDService";
    @Override
    public void onTokenRefresh() {
        // 토큰이 갱신될 때 호출됨..
        String token = "";
        try {
            token = FirebaseInstanceId.getInstance().getToken();

            Logger.i(logTag, logTag + ".java | Refreshed FCM getToken: " + token);
            Logger.i(logTag, logTag + ".java | onTokenRefresh (line 54) | = 운영환경에서는 FCM을 등록한다.");
            sendTokenToServer(token);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void sendTokenToServer(String token) {
        new SendTokenTask().execute(token);
    }
    //  AsyncTask를 이용함.
    private class SendTokenTask extends AsyncTask<String, Integer, Void> {
        // 사용자 Application 의 정보를 RemoteServer 전송.
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Logger.i(logTag, logTag + " callSendHttpPostDataTask ");
        }
        @Override
        protected Void doInBackground(String... refreshedTokens) {
            Logger.i(logTag, logTag + ".java | callSendHttpPostDataTask doInBackground (line 78) refreshedToken | " + refreshedTokens[0]);
            postFcmToServer(refreshedTokens[0]);
            return null;
        }
        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    private void postFcmToServer(String refreshedToken) {

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(loggingInterceptor)
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .writeTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        cacheBuilder.noStore();
        requestBuilder.cacheControl(cacheBuilder.build());

        requestBuilder.addHeader("Content-Type", "text/html; charset=UTF-8");
        requestBuilder.url("http://fcm-server.example/fcm/fcm_common_reg.php");

        okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
        formBuilder.add("region", "jinjubus");
        formBuilder.add("fcm_id", refreshedToken);

        requestBuilder.post(formBuilder.build());

        try {

            okhttp3.Request request = requestBuilder.build();
            Response response = client.newCall(request).execute();

            int sResponseCode = response.code();
            if (sResponseCode!=200) {
                response.body().close();
                throw new Exception("HTTP 상태 코드가 200이 아님 : " + sResponseCode);
            }
            else {
                String myResult = response.body().string();
                Logger.i(logTag, "2018-06-11_오후 5:14_989" + " myResult=" + myResult);
            }

        }catch(java.lang.Exception e) {
            Logger.i(logTag, "2018-06-11_오후 4:29_168"+"=알수없는 오류 발생");
            e.printStackTrace();
        }catch (OutOfMemoryError err) {
            Logger.i(logTag, "2018-06-11_오후 4:29_171"+"=OutOfMemoryError 오류 발생" + err.getMessage());
        }

    }
}
