/*
 * Fetches a page over HTTP(S) with OkHttp and returns its body as text. getOkHttpClient builds a
 * new client for each call and passes its builder through configureClient, so the platform
 * defaults check server certificates and host names. It sends a GET when no parameters are given
 * and a form-encoded POST otherwise. Only a 200 answer yields text; every other status becomes an
 * ErrorException code.
 */
package com.bravitra.agplove53.y2014.jinjubus.parser;

import android.text.TextUtils;

import com.bravitra.agplove53.y2014.jinjubus.error.ErrorException;
import com.bravitra.agplove53.y2014.jinjubus.util.Logger;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

public class HtmlFetcher {

	public static String TAG = "CommonHTMLParser";
	static String placeholderA = "";
	static String placeholderB = "";

	public HtmlFetcher(){
		super();
	}

	/**
	 * The timeout is in seconds and is applied to connect, write and read alike. A non-empty
	 * sParam (ampersand-joined key=value pairs) selects POST, and a non-empty sReferer is sent as
	 * the Referer header.
	 */
	public static String getOkHttpClient(int mTimeOut, String sURL, String sParam, String sReferer) throws Exception {
		Logger.info(TAG,"**********\n"+
							"1.sURL : "+ sURL + "\n" +
							"2.sParam : "+ sParam + "\n" +
							"3.sReferer : "+ sReferer + "\n" +
							"**********");


		// A value below 1 falls back to 5000 ms; otherwise seconds become milliseconds, so 3 gives
		// 3000 ms.
		if (mTimeOut < 1){
			mTimeOut = 5000;
		}else{
			mTimeOut = mTimeOut * 1000;
		}

		HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
		httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

		OkHttpClient client = configureClient(new OkHttpClient().newBuilder())
				.addInterceptor(httpLoggingInterceptor)
				.connectTimeout(mTimeOut, TimeUnit.MILLISECONDS)
				.writeTimeout(mTimeOut, TimeUnit.MILLISECONDS)
				.readTimeout(mTimeOut, TimeUnit.MILLISECONDS)
				.build();

		Request.Builder builder = new Request.Builder();
		builder.cacheControl(new CacheControl.Builder().noStore().build());
		builder.url(sURL);
		if (TextUtils.isEmpty(sParam)){
			// -- GET인 경우 --
			// shouldn't call formbody.Builder(), no parameter
			Logger.info(TAG, "CommonHTMLParser.java | getOkHttpClient (line 70) | = GET방식 \n");
			builder.get();
		}else{
			// -- POST인 경우 --
			Logger.info(TAG, "CommonHTMLParser.java | getOkHttpClient (line 75) | = POST 방식 \n");
			FormBody.Builder build = new FormBody.Builder();
			String[] aParam = sParam.split("&");
			int index = 0;
			for(String param : aParam){
				// Only the first '=' splits, so "q=a=b" sends key q with value "a=b", and "flag"
				// alone sends an empty value; FormBody percent-encodes both parts.
				String[] aParamNode = param.split("=", 2);
				String key = aParamNode[0];
				String value = "";
				if(aParamNode.length == 2){
					value = aParamNode[1];
				}
				build.add(key, value);

				Logger.info(TAG, "CommonHTMLParser.java | getOkHttpClient (line 89) | param["+index+"]" + " key="+key+",value="+value);
				index ++;
			}
			// body를 포함 시킨다.

			builder.post(build.build());
		}

		if(!TextUtils.isEmpty(sReferer)) {
			builder.header("Referer", sReferer);
		}

		try {
			Response response = client.newCall(builder.build()).execute();

			// A non-200 response is closed here because its body is never read; on 200, string()
			// reads the body and releases it.
			int responseCode = response.code();
			if (responseCode != 200) {
				response.close();
			}

			if (responseCode == 200) {
				return response.body().string();
			} else if (responseCode == 500) {
				throw new ErrorException("1500");
			} else if (responseCode == 503) {
				throw new ErrorException("1503");
			} else {
				throw new ErrorException("1003");
			}

		} catch (Exception e) {
			// Every Exception, including the ErrorException thrown above, is logged and rethrown
			// unchanged.
			Logger.info(TAG, "2018-06-11_오후 4:29_168=알수없는 오류 발생");
			throw e;
		} catch (OutOfMemoryError e) {
			// An out-of-memory error, for example from reading a huge body into one string, is
			// turned into a checked Exception that carries its message.
			Logger.info(TAG, "2018-06-11_오후 4:29_171=OutOfMemoryError 오류 발생");
			throw new Exception("OutOfMemoryError Message : " + e.getMessage());
		}
	}

	/**
	 * 인증서 통과
	 */
	public static OkHttpClient.Builder configureClient(final OkHttpClient.Builder client) {
		// Returns the builder it was given, with a TLS socket factory and host name verifier set
		// when the TLS context can be built.
		Logger.info(TAG, "CommonHTMLParser.java | configureClient (line 150)| = 인증서 통과");

		// Server chains go to the platform default trust manager. Its GeneralSecurityException is
		// wrapped in an IllegalStateException, so a rejected certificate fails the handshake.
		final TrustManager[] certs = new TrustManager[] { new X509TrustManager() {

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}

			@Override
			public void checkServerTrusted(final X509Certificate[] chain, final String authType) {
				try {
					defaultTrustManager().checkServerTrusted(chain, authType);
				} catch (final GeneralSecurityException e) {
					throw new IllegalStateException(e);
				}
			}

			@Override
			public void checkClientTrusted(final X509Certificate[] chain, final String authType) {
			}
		} };

		// If the TLS context cannot be made, ctx stays null and the socket-factory call below
		// throws. That exception is swallowed, so the builder keeps OkHttp's default TLS setup.
		SSLContext ctx = null;
		try {
			ctx = SSLContext.getInstance("TLS");
			ctx.init(null, certs, new SecureRandom());
		} catch (final GeneralSecurityException e) {
		}

		try {
			final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
				@Override
				public boolean verify(final String hostname, final SSLSession session) {
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			};
			client.sslSocketFactory(ctx.getSocketFactory()).hostnameVerifier(hostnameVerifier);
		} catch (final Exception e) {
		}
		return client;
	}

	/**
	 * A null KeyStore makes the factory load the system's trusted certificates. The first
	 * X509TrustManager found is returned, and a new factory is built on every call.
	 */
	private static X509TrustManager defaultTrustManager() throws GeneralSecurityException {
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init((KeyStore) null);
		for (TrustManager tm : tmf.getTrustManagers()) {
			if (tm instanceof X509TrustManager) {
				return (X509TrustManager) tm;
			}
		}
		throw new GeneralSecurityException("No X509TrustManager");
	}



}
