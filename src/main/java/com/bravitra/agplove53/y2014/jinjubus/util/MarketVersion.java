/*
 * Decides whether the Play Store lists a newer version of this app than the one installed.
 * getMarketVersion fetches the store page and takes the first text in an htlgb-class element that
 * has the shape of four dot-separated numbers. It then splits both that text and the installed
 * versionName into four ints and compares them part by part. Any failure along the way, from the
 * network to number parsing, is caught and yields false, the same result as an equal or older
 * store version. readUrlContent is a standalone GET helper that returns a response body as text.
 */
package com.bravitra.agplove53.y2014.jinjubus.util;

import android.content.Context;

import com.bravitra.agplove53.y2014.jinjubus.parser.HtmlFetcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import net.htmlparser.jericho.Element;
import net.htmlparser.jericho.Source;

public class MarketVersion {

	public static String TAG = "MarketVersion";

	public static boolean getMarketVersion(Context mContext) {

		boolean bUpdate = false;

		try {

			String sMarketVersion = "";
			String sDeviceVersion = "";

			// The package name selects the store page for this app itself.
			String sInputURL = "https://play.google.com/store/apps/details?id=" + mContext.getPackageName() + "&hl=en";

			/////////////////////////////////////////////
			String sInput  = HtmlFetcher.getOkHttpClient( 3, sInputURL, null, null);
			Source oSource = new Source( sInput );
			oSource.fullSequentialParse();

			// Elements are scanned in document order, and the first whose trimmed text matches the
			// pattern wins, for example "1000.2.3.4".
			List<Element> oClassList = oSource.getAllElementsByClass("htlgb");
			Element oElement = null;
			if( oClassList != null && oClassList.size() > 0 ) {

				for( int i=0; i<oClassList.size(); i++ ) {

					oElement = oClassList.get( i );
					sMarketVersion = oElement.getTextExtractor().toString();
					sMarketVersion = sMarketVersion.trim();
					if ( Pattern.matches("^[0-9]{4}.[0-9]{1}.[0-9]{1}.[0-9]{1}$", sMarketVersion) ) {
						break;
					} else {
						// The reset means that when no element matches, the string ends up empty
						// and the check below throws.
						sMarketVersion = "";	// 초기화
					}
				}
			}

			/////////////////////////////////////////////
			if( sMarketVersion.length() < 1 ) {
				// This throw exists only to reach the outer catch, which turns it into a false
				// result.
				throw new Exception( "마켓 버전 sMarketVersion.length가 1보다 작음" );
			}

			// 마켓버전
			int iMarketVersion[] = null;
			// Each dot-separated token fills the next of four slots. Parts that are absent stay 0.
			StringTokenizer oTokenizer = new StringTokenizer( sMarketVersion, ".");
			String sTemp = "";
			iMarketVersion = new int[4];
			int j=0;
			while( oTokenizer.hasMoreElements() )
			{
				sTemp = oTokenizer.nextToken();
				if( sTemp.length() > 0 ) {
					iMarketVersion[j] = Integer.valueOf( sTemp );
				}
				j++;
			}// end		// 마켓버전

			// 디바이스 버전
			int iDeviceVersion[] = null;

			try {

				// versionName is read for this app's own package. Any failure here leaves it
				// empty, and the check below turns that into false.
				sDeviceVersion = mContext.getPackageManager().getPackageInfo( mContext.getPackageName(), 0).versionName;

			} catch (Exception e) {

				e.printStackTrace();
				sDeviceVersion = "";

			}

			if( sDeviceVersion.length() < 1 ) {
				throw new Exception( "디바이스 버전 sDeviceVersion.length가 1보다 작음" );
			}

			// The installed version is split the same way, so "1.2" becomes [1, 2, 0, 0]. A fifth
			// token or a non-numeric one throws, and the result ends as false.
			oTokenizer = new StringTokenizer( sDeviceVersion, ".");
			iDeviceVersion = new int[4];
			j=0;
			while( oTokenizer.hasMoreElements() )
			{
				sTemp = oTokenizer.nextToken();
				if( sTemp.length() > 0 ) {
					iDeviceVersion[j] = Integer.valueOf( sTemp );
				}
				j++;
			}// end

			// 비교
			for( int i=0; i<4; i++ ) {

				if( iMarketVersion[i] > iDeviceVersion[i] ) {

					bUpdate = true;
					break;
				}
				else if( iMarketVersion[i] < iDeviceVersion[i] )	{
					break;
				}
			}

			Logger.info( TAG, "MarketVersion.java | getMarketVersion| 마켓버전 iMarketVersion= " + Arrays.toString( iMarketVersion ) );
			Logger.info( TAG, "MarketVersion.java | getMarketVersion| 디바이스버전 iDeviceVersion= " + Arrays.toString( iDeviceVersion ) );

		}catch (Exception e) {
			e.printStackTrace();
		}


		Logger.info( TAG, "MarketVersion.java | getMarketVersion (line 160) | = " + ( bUpdate ? "마켓버전 높음" : "마켓버전 동일 or 낮음 or 오류 발생" ) );

		return bUpdate;
	}

	// 특정 URL의 컨텐츠 받기 GET
	private static String readUrlContent(String url, String encoding) throws IOException {

		// Sends a GET with 3-second connect and read timeouts, a browser User-Agent and caching
		// turned off. Only HTTP 200 is read; any other status raises UnknownHostException carrying
		// that code. Each line gets a "\n" appended, so a non-empty result always ends with a
		// newline.
		StringBuffer sb = new StringBuffer();
		HttpURLConnection conn = null;
		BufferedReader reader = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn != null) {
				conn.setConnectTimeout(3000);
				conn.setReadTimeout(3000);

				// User-Agent 세팅
				conn.setRequestProperty("User-Agent", "Mozilla/5.0");
				conn.setUseCaches(false);
				conn.setDefaultUseCaches(false);

				conn.connect();

				final int res = conn.getResponseCode();
				if (res == HttpURLConnection.HTTP_OK) {
					reader = new BufferedReader( new InputStreamReader(conn.getInputStream(), encoding));

					String buf;
					while( ( buf = reader.readLine() ) != null) {
						sb.append(buf + "\n");
					}
					reader.close();

					conn.disconnect();
				} else {
					throw new UnknownHostException( "UnknownHostException response status: " + res);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is printed and rethrown, so callers still see it; finally then
			// disconnects and closes the reader.
			throw e;
		} finally {
			if (conn != null)
				conn.disconnect();

			if (reader != null)
				reader.close();
		}

		return sb.toString();
	}// /end



}// end class
