/*
 * Holds the SDK's shared settings: the two server base URLs, each of which a system property can
 * override, the request encoding, HTTP method names, the success code, log prefixes, network-type
 * labels and the relative path of every service endpoint. GETAPPID reads the application id from
 * the package's manifest meta-data. It runs on each call and is not cached. Request URLs are built
 * by appending an EC_ path to ENABLE_CALLIING_URL. INITOMPENV_URL is used for environment setup
 * and product subscription.
 */
package com.cm.omp.fuction;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

public class Constants {
	protected static String TAG = "SDK_CMOMP";
	protected final static String ENCODE = "UTF-8";
	/**
	 * Read once when the class loads, so setting the system property later has no effect; the same
	 * holds for the enabler URL below.
	 */
	protected static String INITOMPENV_URL = System.getProperty("cmomp.initompenv.url", "http://203.0.113.1:90");
	/**
	 * Joined to an EC_ path by plain string concatenation; each path starts with a slash, so this
	 * base should not end with one.
	 */
	protected static String ENABLE_CALLIING_URL = System.getProperty("cmomp.enabler.url", "http://203.0.113.2:82");
	protected static String HTTP_METHOD_GET = "GET";
	protected static String HTTP_METHOD_POST = "POST";
	
	protected static String RIGHTRESCODE = "000000";
	/**
	 * Compared with the errorCode entry of an enabler response; only the exact string "0" leads on
	 * to parsing the response body.
	 */
	protected static String RIGHTCODE = "0";

	/**
	 * Looks the package up with GET_META_DATA; if the package is not found the error is logged and
	 * an empty string is returned. The meta-data value must be at least 24 characters long, and a
	 * found id is 18 characters, e.g. a 30-character value yields its characters 6 through 23.
	 */
	protected static String GETAPPID(Context pContext) {

		String result = "";
		ApplicationInfo info = null;
		try {
			info = pContext.getPackageManager().getApplicationInfo(
					pContext.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info != null) {
				// the "appid" meta-data value carries a prefix; the id is characters 6 to 23
				result = info.metaData.getString("appid");
				result = result.substring(6, 24);
			} else {
				result = "";
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		return result;
	}

	/**
	 * Sent as the version element of every request body.
	 */
	protected static String SDK_VERSION = "1.0";
	
	protected static int C_NUM = 0;
	
	protected static boolean C_FLAG = false;
	protected static String ERRORCODEIS = "errorCode:";
	protected static String RESCODE = "resCode:";
	protected static String RESMSG = "resMsg:";
	protected static String RESPBODY = "respBody:";

	protected static String WIFI = "WIFI";
	protected static String CMWAP = "CMWAP";
	protected static String CMNET = "CMNET";
	protected static String OTHER = "OTHER";
	protected static String NIISNULL = "NIISNUll";
	protected static String NOWM = "NOWM";
	

	
	/**
	 * Endpoint paths, each appended to ENABLE_CALLIING_URL to form the request URL.
	 */
	protected static String EC_GET_USER_BASE_INFO = "/opServer/user/query";
	protected static String EC_MEMBER_OPERATOR = "/opServer/user/member/open";
	protected static String EC_GET_CHART_INFO = "/opServer/search/chart/list";
	protected static String EC_GET_MUSISC_INFO_BY_CHART = "/opServer/search/music/listbychart";
	protected static String EC_GET_ALBUM_INFO = "/opServer/search/album/listbysinger";
	protected static String EC_GET_MUSIC_INFO_BY_ALBUM = "/opServer/search/music/listbyalbum";
	protected static String EC_GET_SINGER_INFO = "/opServer/search/music/listbysinger";
	protected static String EC_GET_TAG_INFO = "/opServer/search/tag/list";
	protected static String EC_GET_MUSIC_INFO_BY_TAG = "/opServer/search/music/listbytag";
	protected static String EC_SEARCH_SONG_BY_KEY ="/opServer/search/music/listbykey";
	protected static String EC_GET_ONLINE_LISTENER_SONG_URL="/opServer/stream/query";
	protected static String EC_OPEN_ONLINE_LISTENER_SONG_BY_MONTH="/opServer/stream/open";
	protected static String EC_OPEN_RINGBACK_MUSIC_BY_MONTH = "/opServer/crbt/open";
	protected static String EC_GET_RINGBACK_MUSIC_TEST_URL = "/opServer/crbt/prelisten";
	protected static String EC_BUY_RINGBACK = "/opServer/crbt/order";
	protected static String EC_QUERY_PERSON_RING_STORE = "/opServer/crbt/box/query";
	protected static String EC_SET_DEFAULT_RING = "/opServer/crbt/box/default";
	protected static String EC_DELETE_PERSON_RING = "/opServer/crbt/box/delete";
	protected static String EC_PRESENT_RINGBACK = "/opServer/crbt/present";
	protected static String EC_QUERY_VIBRATE_RING_WAY = "/opServer/ring/policy";
	protected static String EC_QUERY_VIBRATE_RING_DOWNLOAD_URL = "/opServer/ring/downlink";
	protected static String EC_GET_VIBRATE_RING_LISTENER_URL = "/opServer/ring/query";
	protected static String EC_OPEN_FULL_SONG_DOWNLOAD_FUCTION_BY_MONTH="/opServer/song/open";
	protected static String EC_QUERY_FULL_SONG_DOWNLOAD_WAY="/opServer/song/policy";
	protected static String EC_GET_FULL_SONG_DOWNLOAD_URL = "/opServer/song/downlink";
	
}
