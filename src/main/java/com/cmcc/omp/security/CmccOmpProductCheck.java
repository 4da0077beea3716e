/*
 * Decides whether a product is subscribed. Both checks accept only an 18-character numeric
 * productId. Each returns true at once when a valid 32-character pid is already stored. Otherwise
 * it queries the server, storing the returned pid when errorCode is "0" and substatus is "1".
 * isProductValid applies the billing-mode gate and uses queryTerProductSubscription, while
 * isProductValidOnline only requires a completed init and uses queryTerProductSubscriptionDirect.
 */
package com.cmcc.omp.security;

import android.util.Log;

import java.util.Hashtable;

/**
 * <ul>
 * <li>类描述：</li>
 * <li>产品校验接口类</li>
 * </ul>
 * 
 */
public class CmccOmpProductCheck {

	/**
	 * <ul>
	 * <li>方法描述：产品校验</li>
	 * <li>输入参数：@param productId</li>
	 * <li>输入参数：@return</li>
	 * <li>返回描述：true:订购、false:未订购</li>
	 * </ul>
	 */
	protected static boolean isProductValid(String productId) {
		Log.v("CmccOmpProductCheck", "ProductCheck is Calling");
		// Same gate as enablerCalling: billing mode "0" needs a completed init, and other modes
		// need a stored 32-character pid.
		if (CmccOmpInit.config.getInAppBilling().equals("0")) {
			if (!CmccOmpInit.initSucceeded) {
				return false;
			}
		} else {
			String pid = CmccOmpSharedPreferences.getPid();
			if (pid == null || pid.equals("") || pid.equals("0")
					|| pid.length() != 32) {
				return false;
			}
		}
		boolean result = false;

		if (productId == null || productId.length() != 18) {
			return false;
		}

		// Long.parseLong must accept the id, so "123456789012345678" passes while an 18-character
		// id containing a letter fails.
		try {
			Long.parseLong(productId);
		} catch (Exception e) {
			return false;
		}

		String pid = CmccOmpSharedPreferences.getPid();
		Log.i("CmccOmpProductCheck", "pid = " + pid);
		// A stored pid is taken as proof of subscription without any network call; in non-"0"
		// billing mode the gate above has already applied this same pid test.
		if (pid != null && !pid.equals("") && !pid.equals("0")
				&& pid.length() == 32) {
			result = true;
			return result;
		}

		Hashtable table = CmccOmpTerProductSubQuery.queryTerProductSubscription(
				CmccOmpInit.serverUrl, productId);
		String statuscode = (String) table.get("errorCode");
		Log.i("CmccOmpProductCheck", "statuscode = " + statuscode);
		if (statuscode != null && statuscode.equals("0")) {
			String substatus = (String) table.get("substatus");
			if (substatus.equals("1")) {
				// Caching the pid means later checks return true from the stored value.
				CmccOmpSharedPreferences.setPid(String.valueOf(table
						.get("pid")));
				result = true;
				return result;
			}
		}

		return false;
	}

	/**
	 * <ul>
	 * <li>方法描述：产品校验</li>
	 * <li>输入参数：@param productId</li>
	 * <li>输入参数：@return</li>
	 * <li>返回描述：true:订购、false:未订购</li>
	 * </ul>
	 */
	protected static boolean isProductValidOnline(String productId) {
		Log.v("CmccOmpProductCheck", "ProductCheck is Calling");
		if (!CmccOmpInit.initSucceeded) {
			return false;
		}
		boolean result = false;

		if (productId == null || productId.length() != 18) {
			return false;
		}

		try {
			Long.parseLong(productId);
		} catch (Exception e) {
			return false;
		}

		String pid = CmccOmpSharedPreferences.getPid();
		Log.i("CmccOmpProductCheck", "pid = " + pid);
		if (pid != null && !pid.equals("") && !pid.equals("0")
				&& pid.length() == 32) {
			result = true;
			return result;
		}

		Hashtable table = CmccOmpTerProductSubQuery.queryTerProductSubscriptionDirect(
					CmccOmpInit.serverUrl, productId);

		String statuscode = (String) table.get("errorCode");
		Log.i("CmccOmpProductCheck", "statuscode = " + statuscode);
		if (statuscode != null && statuscode.equals("0")) {
			String substatus = (String) table.get("substatus");
			if (substatus.equals("1")) {
				CmccOmpSharedPreferences.setPid(String.valueOf(table
						.get("pid")));
				result = true;
				return result;
			}
		}

		return false;
	}
}
