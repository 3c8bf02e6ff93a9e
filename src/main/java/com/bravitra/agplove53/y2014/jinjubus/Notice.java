package com.bravitra.agplove53.y2014.jinjubus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.jinjubus.util.CommonUtil;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

public class Notice extends AppCompatActivity implements View.OnClickListener {
    public static String TAG = "Notice";

    Button readButton;
    Button closeButton;
    ReadNoticeThread readThread;
    Handler handler = new Handler(new FinishHandlerCallback());
    int noticeId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        int iWidth = CommonUtil.getDpToPixel(this, 310);
        int iHeight = CommonUtil.getDpToPixel(this, 400);

        Logger.i(TAG, "iWidth " + iWidth);
        Logger.i(TAG, "iHeight " + iHeight);
        this.getWindow().setLayout(iWidth, iHeight); // dpi 단위로 입력하지 않는다.

        Intent oIntent = this.getIntent();
        noticeId = oIntent.getIntExtra("ID",-1);
        String title = oIntent.getStringExtra("TITLE");
        String content = oIntent.getStringExtra("CONTENT");
        String url = oIntent.getStringExtra("URL");
        String regSelectDate = oIntent.getStringExtra("REG_SELECT_DATE");
        String regSelectTime = oIntent.getStringExtra("REG_SSELECT_TIME");

        TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
        TextView tvContent = (TextView)findViewById(R.id.tvContent);
        TextView tvUrl = (TextView)findViewById(R.id.tvUrl);
        TextView tvDate = (TextView)findViewById(R.id.tvDate);

        tvTitle.setText(title);
        tvContent.setText(content);
        Logger.i(TAG, "url " + url);
        if (TextUtils.isEmpty(url)) {
            tvUrl.setVisibility(View.GONE);
        } else {
            tvUrl.setText(CommonUtil.fromHtml("<a href=\"" + url + "\"> 링크 연결 : " + url + " </a>"));
            tvUrl.setMovementMethod(LinkMovementMethod.getInstance());
        }
        tvDate.setText(regSelectDate + " " + regSelectTime);

        readButton = (Button)findViewById(R.id.btnRead);
        closeButton = (Button)findViewById(R.id.btnClose);

        readButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRead:
                callreadNoticeThread();
                break;
            case R.id.btnClose:
                this.finish();
                this.overridePendingTransition(R.anim.b_1_front_in,R.anim.b_2_right_out);
                break;
        }
    }

    public void callreadNoticeThread() {
        if (readThread != null) {
            if (readThread.isAlive()) {
                try {
                    readThread.join();
                } catch(java.lang.InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        readThread = new ReadNoticeThread();
        readThread.setDaemon(true);
        readThread.start();
    }

    private class ReadNoticeThread extends Thread {
        @Override
        public void run() {

            try {
                if (MainActivity.isUserOpen) {
                    MainActivity.dbUserHelper.updateNotice(noticeId,"Y");
                }
            } catch(java.lang.Exception e) {
                Logger.i(TAG, "readNoticeThread Exception");
                e.printStackTrace();
            }

            handler.sendEmptyMessage(10);
        }
    }

    class FinishHandlerCallback implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            switch( msg.what ) {
                case 10:
                    Notice.this.finish();
                    Notice.this.overridePendingTransition(R.anim.b_1_front_in,R.anim.b_2_right_out);
                    break;
            }
            return true;
        }
    }
}
