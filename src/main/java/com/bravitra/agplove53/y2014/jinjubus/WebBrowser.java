/*
 * Shows one page in a WebView chosen by the TYPE intent extra. The page is either a bundled asset
 * page or a remote page, and the toolbar title is set to match. The inner WebViewClient sends
 * market: links to another app, falling back to a Play Store web address. It also hides the
 * progress indicator when a page finishes or fails, and reports main-frame load errors through the
 * shared static toast. The progress indicator is shown in onCreate and is hidden only by those
 * client callbacks. The type field set in onCreate is read again in finish.
 */
package com.bravitra.agplove53.y2014.jinjubus;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.firebase.crash.FirebaseCrash;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.util.Locale;

public class WebBrowser extends AppCompatActivity {

	public static String TAG = "WebBrowser";
	private View progressBar;
	/**
	 * Static and shared with the inner client. It is created empty in onCreate, and each load
	 * error replaces its text and shows it again, so repeated errors reuse one toast instead of
	 * queuing several.
	 */
	public static Toast mToast;
	/**
	 * Starts as an empty string and is overwritten with the TYPE extra in onCreate; finish
	 * switches on it again when the activity closes.
	 */
	String type = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup, including the switch on a missing TYPE extra, is printed and
		// logged to Firebase crash reporting. The activity keeps whatever part of the screen was
		// already built.
		try {


			setContentView(R.layout.activity_web_browser);

			mToast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			// Cleared so that only the matching case below supplies a title; an unmatched TYPE
			// leaves it blank.
			toolbar.setTitle("");
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);

			progressBar = findViewById(R.id.PbMain);
			// Shown before any load starts; only onPageFinished or onReceivedError in the client
			// hides it again.
			setProgressVisible(true);

			WebView webView = (WebView) findViewById(R.id.webBrowser);
			// Installed before any loadUrl call so the client sees the very first navigation and
			// its finish or error callbacks.
			webView.setWebViewClient(new BrowserWebViewClient());

			Intent intent = getIntent();

			type = intent.getStringExtra("TYPE");
			// Each case sets a title and a URL. An unmatched TYPE loads nothing, so no finish
			// callback arrives and the progress indicator stays visible.
			switch (type) {
				case "help":
					toolbar.setTitle(getString(R.string.app_name).toUpperCase(Locale.getDefault()) + " " + getString(R.string.msg_infomation));
					webView.loadUrl("file:///android_asset/help.html");
					break;
				case "openSource":
					toolbar.setTitle(getString(R.string.title_open_source));
					webView.loadUrl("file:///android_asset/OpenSource.html");
					break;
				case "sourceTarget":
					// Multiple-window support lets links that ask for a new window reach
					// onCreateWindow below, instead of loading in place.
					webView.getSettings().setSupportMultipleWindows(true);
					webView.setWebChromeClient(new WebChromeClient() {
						// Opens links that request a new window in an external browser
						@Override
						public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
							Logger.info(TAG, "MyWebViewClient.java WebBrowser.java | onCreateWindow (line 83) | = ");
							WebView newWebView = view;
							// The address is taken from the hit test on the last touched element,
							// not from resultMsg. Returning false tells the WebView that no window
							// was created, so the current page stays as it is.
							WebView.HitTestResult result = newWebView.getHitTestResult();
							String data = result.getExtra();
							Context mContext = view.getContext();
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
							mContext.startActivity(browserIntent);
							return false;
						}
					});
					toolbar.setTitle(getString(R.string.menu_source_target));
					webView.loadUrl("file:///android_asset/SourceTarget.html");
					break;

				case "appLink":
					toolbar.setTitle(getString(R.string.msg_regional_bus));
					webView.loadUrl("http://busapp.example/applink_new.html");
					break;

				case "LineTime":
					String targetId = intent.getStringExtra("ROUTE_ID");
					String targetNumber = intent.getStringExtra("ROUTE_NUMBER");
					String number_sub = intent.getStringExtra("ROUTE_NUMBER_SUB");
					toolbar.setTitle(targetNumber + number_sub + getString(R.string.msg_route_number) + " " + getString(R.string.msg_service_time_schedule));
					// The route number, sub-number and route id are appended directly to the page
					// path, with no separator or query keys between them.
					webView.loadUrl("http://busapp.example/applink.html" + targetNumber + number_sub + targetId);
					// Zoom is turned on only for this schedule page; the other types keep the
					// WebView defaults.
					webView.getSettings().setSupportZoom(true);
					webView.getSettings().setBuiltInZoomControls(true);
					break;
				case "LocationAgree":
					toolbar.setTitle(getString(R.string.msg_gps_title));
					webView.loadUrl("file:///android_asset/LocationAgree.html");
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrash.log("WebBrowser.java >>> " + e.toString());
		}
	}


	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	private void setProgressVisible(final boolean visible) {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
				int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

				progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
				progressBar.animate().setDuration(shortAnimTime).alpha(
						visible ? 1 : 0).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
					}
				});
			} else {
				progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow closes with the same slide-out animation as the back key. Every item,
		// home or not, is reported as handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
			overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
		}
		return true;
	}

	private class BrowserWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri uri = Uri.parse(url);
			if (uri.getScheme().equals("market")) {
				try {
					Intent	intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					Context context = view.getContext();
					((Activity) context).startActivity(intent);
					overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
					return true;
				} catch (ActivityNotFoundException e) {
					Uri uri1  = Uri.parse(url);
					view.loadUrl("http://play.google.com/store/apps/" + uri1.getHost() + "?" + uri1.getQuery());
					return true;
				}
			} else {
				// Returning false lets the WebView load every other scheme itself.
				return false;
			}
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			Uri uri = request.getUrl();
			if (uri.getScheme().equals("market")) {
				try {
					Intent	intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(request.getUrl());
					Context context = view.getContext();
					((Activity) context).startActivity(intent);
					overridePendingTransition(R.anim.a_1_right_in, R.anim.a_2_back_out);
					return true;
				} catch (ActivityNotFoundException e) {
					Uri uri1  = request.getUrl();
					view.loadUrl("http://play.google.com/store/apps/" + uri1.getHost() + "?" + uri1.getQuery());
					return true;
				}
			} else {
				return false;
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Logger.info(TAG, "MyWebViewClient.java | onPageStarted (line 156) | " + url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			Logger.info(TAG, "MyWebViewClient.java | onPageFinished (line 163) | " + url);
			// The end of any page load, including later link navigations, hides the progress
			// indicator.
			setProgressVisible(false);
			super.onPageFinished(view, url);
		}

		@TargetApi(Build.VERSION_CODES.M)
		@Override
		public void onReceivedError (WebView view, WebResourceRequest request, WebResourceError error){
			Logger.info(TAG, "MyWebViewClient.java | onReceivedError (line 167) | ");
			// Only main-frame failures are forwarded to the legacy overload, so a failed image or
			// script does not raise a toast or hide progress.
			if (request.isForMainFrame()) {
				onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			setProgressVisible(false);

			try {
				// Used when the error code matches none of the cases below.
				String msg = "알수 없는 오류가 발생";
				switch(errorCode){

					case WebViewClient.ERROR_AUTHENTICATION: // 서버에서 사용자 인증 실패
						msg = "서버에서 사용자 인증 실패";
						break;

					case WebViewClient.ERROR_BAD_URL:  //잘못된 URL
						msg = "잘못된 URL";
						break;

					case WebViewClient.ERROR_CONNECT: // 서버로 연결 실패
						msg = "서버로 연결 실패";
						break;

					case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE: // SSL handshake 수행 실패
						msg = " SSL handshake 수행 실패";
						break;

					case WebViewClient.ERROR_FILE: // 일반 파일 오류
						msg = "일반 파일 오류";
						break;

					case WebViewClient.ERROR_FILE_NOT_FOUND: // 파일을 찾을 수 없습니다
						msg = "파일을 찾을 수 없습니다";
						break;

					case WebViewClient.ERROR_HOST_LOOKUP: // 서버 또는 프록시 호스트 이름 조회 실패
						msg = "서버 또는 프록시 호스트 이름 조회 실패";
						break;

					case WebViewClient.ERROR_IO: // 서버에서 읽거나 서버로 쓰기 실패
						msg = "서버에서 읽거나 서버로 쓰기 실패";
						break;

					case WebViewClient.ERROR_PROXY_AUTHENTICATION: // 프록시에서 사용자 인증 실패
						msg = "프록시에서 사용자 인증 실패";
						break;

					case WebViewClient.ERROR_REDIRECT_LOOP: // 너무 많은 리디렉션
						msg = "너무 많은 리디렉션";
						break;

					case WebViewClient.ERROR_UNKNOWN: // 일반 오류
						msg = "일반 오류";
						break;

					case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME: // 지원되지 않는 인증 체계
						msg = "지원되지 않는 인증 체계";
						break;

					case WebViewClient.ERROR_UNSUPPORTED_SCHEME: // URI가 지원되지 않는 방식
						msg = "URI가 지원되지 않는 방식";
						break;

					case WebViewClient.ERROR_TIMEOUT: // 연결 시간 초과
						msg = "연결 시간 초과";
						break;

					case WebViewClient.ERROR_TOO_MANY_REQUESTS: // 페이지 로드중 너무 많은 요청 발생
						msg = "페이지 로드중 너무 많은 요청 발생";
						break;

				}

				// A null check is kept because the field is static; otherwise the existing toast
				// gets the new text.
				if (mToast == null) {
					mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
				} else {
					mToast.setText(msg);
				}
				mToast.show();
				Logger.info(TAG, "MyWebViewClient.java | onReceivedError (line 223) | " + errorCode + " : " +  msg );
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.info(TAG, "WebBrowser.java | onDestroy | ");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.info(TAG, "WebBrowser.java | onPause | ");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.info(TAG, "WebBrowser.java | onResume | ");
	}

	@Override
	public void finish() {

		// Only the MetroLineMap type strips every view from the window's decor view before the
		// normal finish runs.
		switch (type) {
			case "MetroLineMap":
				ViewGroup mContainer = (ViewGroup) getWindow().getDecorView();
				mContainer.removeAllViews();
				break;
		}

		super.finish();
		Logger.info(TAG, "WebBrowser.java | finish | ");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so no menu items appear, while the home arrow
		// still works.
		return true;
	}

}
