/*
 * Public entry points of the security component. Each method widens a 12-character appid to 18
 * characters by prepending "001100", delegates to the matching Cmcc* class and returns that
 * class's result unchanged. Ids of any other length pass through as given, and a null appid throws
 * NullPointerException at length(). The class also exposes the component version string.
 */
package com.cmcc.omp.security;

import android.content.Context;

import java.util.Hashtable;

/**
 * 和客户端的接口类，实现了安全客户端的一系列接口
 */
public class CmccOmpSecurityInterface {
	/**
	 * The field is public, static and not final, so callers can reassign the value that getVersion
	 * returns.
	 */
	public static String version = "1.1.1.20121222.sichuan"; // 安全组件的版本号

	public static String getVersion() {
		return version;
	}

	/**
	 * 初始化OMP安全组件
	 * 
	 * @param context
	 *            Android的Context，由应用程序使用者指定
	 * @param url
	 *            OMP安全组件服务器的地址
	 * @param appid
	 *            应用程序ID，12位时自动补全前缀"001100"
	 * @return 初始化结果码
	 */
	public static int InitOmpEnv(Context context, String url, String appid) {
		// "123456789012" becomes "001100123456789012", the 18 characters that the downstream appid
		// checks require.
		if(appid.length()==12)
			appid="001100"+appid;
		return CmccOmpInit.initOmpEnv(context, url, appid);
	}

	/**
	 * 初始化OMP安全组件（in-app billing版本）
	 * 
	 * @param context
	 *            Android的Context，由应用程序使用者指定
	 * @param url
	 *            OMP安全组件服务器的地址
	 * @param appid
	 *            应用程序ID，12位时自动补全前缀"001100"
	 * @return 初始化结果码
	 */
	public static int InitOmpEnv_inappbilling(Context context, String url, String appid) {
		if(appid.length()==12)
			appid="001100"+appid;
		return CmccOmpInit.initOmpEnvInAppBilling(context, url, appid);
	}
	/*
	 * Function:EnablerCalling 请求对指定能力的调用授权
	 * 
	 * - url 服务器地址 - appid 18位应用ID - state 请求参数表
	 * 
	 * - return Map:status/code
	 */
	public static Hashtable EnablerCalling(String url, String appid, String token,
			@SuppressWarnings("rawtypes") Hashtable state, byte[] bsign) {
		// Only the appid is normalised; token, state and bsign are forwarded untouched.
		if (appid.length() == 12)
			appid = "001100" + appid;
		return (CmccOmpEnableCalling.enablerCalling(url, appid, token, state,
				bsign));
	}

	/**
	 * Unlike the other entry points, this check takes no server url and answers with a boolean.
	 */
	public static boolean ProductCheck(String appid) {
		if (appid.length() == 12)
			appid = "001100" + appid;
		return CmccOmpProductCheck.isProductValid(appid);
	}

	public static Hashtable ProductQuery(String url, String appid) {
		if (appid.length() == 12)
			appid = "001100" + appid;
		return (CmccOmpProductQuery.queryProductList(url, appid));
	}

	public static int ProductSub(String url, String appid, String processCode) {
		if (appid.length() == 12)
			appid = "001100" + appid;
		return (CmccOmpProductSub.subscribeProduct(url, appid,
				processCode));
	}

	public static Hashtable GetSubVerificationUrl(String url, String appid,
			String processCode) {
		if (appid.length() == 12)
			appid = "001100" + appid;
		return (CmccOmpProductSub.requestSubVerificationUrl(url, appid,
				processCode));
	}

	public static int ProductSubWithVeriCode(String url, String appid,
			String processCode, String verifycode) {
		if (appid.length() == 12)
			appid = "001100" + appid;
		return (CmccOmpProductSub.subscribeProductWithVerifyCode(url, appid,
				processCode, verifycode));
	}

	public static int ProductUnsub(String url, String appid) {
		if (appid.length() == 12)
			appid = "001100" + appid;
		// Returns the server statuscode, -1, or a local 5xxx failure code as produced by
		// unsubscribeProduct.
		return (CmccOmpProductUnsub.unsubscribeProduct(url, appid));
	}

	public static Hashtable TerProductSubQuery(String url, String appid) {
		if (appid.length() == 12)
			appid = "001100" + appid;
		return (CmccOmpTerProductSubQuery.queryTerProductSubscription(url,
				appid));
	}
}
