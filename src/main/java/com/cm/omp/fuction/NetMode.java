/*
 * Maps the device's active connection to one of the Constants net-mode strings, querying
 * ConnectivityManager on every call and, for mobile data, inspecting the access point name.
 */
package com.cm.omp.fuction;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 当前网络方式，作为请求的net_mode
 */
public class NetMode {

	/**
	 * WIFI；移动网络按接入点为CMWAP、CMNET或OTHER；没有网络信息为NIISNULL；其他网络为NOWM
	 */
	static String WIFIorMOBILE(Context mContext) {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null) {
			return Constants.NIISNULL;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return Constants.WIFI;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			// Lower-casing lets "CMWAP" match; a null APN becomes empty and ends as OTHER, and
			// cmwap is tested before cmnet.
			String apn = info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
			if (apn.contains("cmwap")) {
				return Constants.CMWAP;
			}
			if (apn.contains("cmnet")) {
				return Constants.CMNET;
			}
			return Constants.OTHER;
		}
		return Constants.NOWM;
	}
}
