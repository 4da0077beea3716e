/*
 * Wraps three ring-management calls: query a ring's payment way, query its download address and
 * get its preview address. Each method returns null when the initialization check fails. Otherwise
 * it builds a small UTF-8 XML request from musicId (plus bizCode and biztype for downloads), the
 * current network mode and the SDK version, and passes it to
 * CmccOmpSecurityInterface.EnablerCalling. The returned Hashtable is then mapped onto a
 * CodeMessageObject: on the success code the response body is parsed into resCode, resMsg and a
 * payload, and otherwise only the error code is set. The methods share no state and can be called
 * in any order.
 */
package com.cm.omp.fuction;

import android.content.Context;
import android.util.Log;

import com.cm.omp.fuction.data.CodeMessageObject;
import com.cmcc.omp.security.CmccOmpSecurityInterface;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * 振铃管理接口类
 * 
 */

public class VibrateRingManagerInterface {

	/**
	 * 振铃管理——查询振铃的支付方式
	 * 
	 * @param mContext
	 * @param musicId
	 *            振铃编号
	 * @return 包含resCode、resMsg和业务信息的结果对象；初始化检查未通过时返回null
	 */
	public static CodeMessageObject queryVibrateRingWay(Context mContext, String musicId) {

		// 判断初始化是否已经成功
		if (! InitCmOmpInterface.checkBeforeEnableCalling(mContext))
		{
			// Callers must treat null as "not initialized", which is distinct from a
			// CodeMessageObject that carries an error code.
			return null;
		}

		// 拼接url
		String strUrl = Constants.ENABLE_CALLIING_URL + Constants.EC_QUERY_VIBRATE_RING_WAY;

		// Left empty: this method adds no request headers of its own.
		Hashtable<String, String> req_header = new Hashtable<String, String>();

		// 获取网络状态
		String netmode = NetMode.WIFIorMOBILE(mContext);

		// 拼接BODY
		String requestBody = "<?xml version='1.0' encoding='UTF-8'?>" + "<request>" + "<musicId>" + musicId + "</musicId>" + "<net_mode>"
				+ netmode + "</net_mode>" + "<version>" + Constants.SDK_VERSION + "</version>" + "</request>";
		Log.d("requestBody", requestBody);

		// If UTF-8 encoding throws, req_body stays null and the call still goes out, just with no
		// body.
		byte[] req_body = null;
		try {
			req_body = requestBody.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(Constants.TAG, e.getMessage(), e);
		}

		Hashtable<String, Object> res = CmccOmpSecurityInterface.EnablerCalling(strUrl, Constants.GETAPPID(mContext),
				Constants.HTTP_METHOD_GET, req_header, req_body);

		// Defaults to "" so the equals check below cannot hit null when the result has no
		// errorCode key; in that case the returned object carries code "".
		String errorCode = "";
		if (res.containsKey("errorCode")) {
			errorCode = (String) res.get("errorCode");
		}

		CodeMessageObject cmo = new CodeMessageObject();

		// Only the success code leads to body parsing; any other value, including "", falls
		// through to the final setCode.
		if (errorCode.equals(Constants.RIGHTCODE)) {
			if (res.containsKey("respBody")) {
				// Each pull2 call wraps the same respBody bytes in a fresh stream, so every parse
				// starts from the first byte rather than where the previous one stopped.
				String resCode = PullXMLTool.pull2ResCode(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
				String resMsg = PullXMLTool.pull2ResMsg(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));

				Log.e(Constants.TAG, Constants.RESCODE + resCode + ";" + Constants.RESMSG + resMsg);

				cmo.setCode(resCode);
				cmo.setMessage(resMsg);

				// The payload is the biz-info section of the response; resCode may still report a
				// business failure even though the transport code was the success code.
				cmo.setObject(PullXMLTool.pull2BizInfo(PullXMLTool.byte2InputStream((byte[]) res.get("respBody"))));
				return cmo;
			} else {
				// Success code without a body: the object gets the success code but no message or
				// payload.
				Log.e(Constants.TAG, Constants.RESPBODY + "null");
				cmo.setCode(errorCode);
			}

			return cmo; // respBody null 错误码
		} else {
			Log.e(Constants.TAG, Constants.ERRORCODEIS + errorCode);
		}

		// Reached only when errorCode is not the success code; the message and payload stay unset.
		cmo.setCode(errorCode); // enablercalling 失败的返回错误码
		return cmo;
	}

	/**
	 * 振铃管理——查询振铃的下载地址
	 * 
	 * @param mContext
	 * @param musicId
	 *            振铃编号
	 * @param bizCode
	 *            业务的标识产品标识
	 * @param biztype
	 *            下载音乐类型
	 * @return 包含resCode、resMsg和结果信息的结果对象；初始化检查未通过时返回null
	 */
	public static CodeMessageObject queryVibrateRingDownloadUrl(Context mContext, String musicId, String bizCode, String biztype) {

		// 判断初始化是否已经成功
		if (! InitCmOmpInterface.checkBeforeEnableCalling(mContext))
		{
			return null;
		}

		// 拼接url
		String strUrl = Constants.ENABLE_CALLIING_URL + Constants.EC_QUERY_VIBRATE_RING_DOWNLOAD_URL;

		Hashtable<String, String> req_header = new Hashtable<String, String>();

		// 获取网络状态
		String netmode = NetMode.WIFIorMOBILE(mContext);

		// 拼接BODY
		String requestBody = "<?xml version='1.0' encoding='UTF-8'?>" + "<request>" + "<musicId>" + musicId + "</musicId>" + "<bizCode>"
				+ bizCode + "</bizCode>" + "<biztype>" + biztype + "</biztype>" + "<net_mode>" + netmode + "</net_mode>" + "<version>"
				+ Constants.SDK_VERSION + "</version>" + "</request>";
		Log.d("requestBody", requestBody);

		byte[] req_body = null;
		try {
			req_body = requestBody.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(Constants.TAG, e.getMessage(), e);
		}

		// Same flow as the payment-way query, with bizCode and biztype added to the body and the
		// result parsed by pull2Result.
		Hashtable<String, Object> res = CmccOmpSecurityInterface.EnablerCalling(strUrl, Constants.GETAPPID(mContext),
				Constants.HTTP_METHOD_GET, req_header, req_body);

		String errorCode = "";
		if (res.containsKey("errorCode")) {
			errorCode = (String) res.get("errorCode");
		}

		CodeMessageObject cmo = new CodeMessageObject();

		if (errorCode.equals(Constants.RIGHTCODE)) {
			if (res.containsKey("respBody")) {
				String resCode = PullXMLTool.pull2ResCode(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
				String resMsg = PullXMLTool.pull2ResMsg(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));

				Log.e(Constants.TAG, Constants.RESCODE + resCode + ";" + Constants.RESMSG + resMsg);

				cmo.setCode(resCode);
				cmo.setMessage(resMsg);

				cmo.setObject(PullXMLTool.pull2Result(PullXMLTool.byte2InputStream((byte[]) res.get("respBody"))));
				return cmo;
			} else {
				Log.e(Constants.TAG, Constants.RESPBODY + "null");
				cmo.setCode(errorCode);
			}

			return cmo; // respBody null 错误码
		} else {
			Log.e(Constants.TAG, Constants.ERRORCODEIS + errorCode);
		}

		cmo.setCode(errorCode); // enablercalling 失败的返回错误码
		return cmo;
	}

	/**
	 * 振铃管理——振铃试听地址（单变宽试听地址）
	 * 
	 * @param mContext
	 * @param musicId
	 *            振铃编号
	 * @return 包含resCode、resMsg和结果信息的结果对象；初始化检查未通过时返回null
	 */
	public static CodeMessageObject getVibreateRingTestUrl(Context mContext, String musicId) {

		// 判断初始化是否已经成功
		if (! InitCmOmpInterface.checkBeforeEnableCalling(mContext))
		{
			return null;
		}

		// 拼接url
		String strUrl = Constants.ENABLE_CALLIING_URL + Constants.EC_GET_VIBRATE_RING_LISTENER_URL;

		Hashtable<String, String> req_header = new Hashtable<String, String>();

		// 获取网络状态
		String netmode = NetMode.WIFIorMOBILE(mContext);
		// 拼接BODY
		String requestBody = "<?xml version='1.0' encoding='UTF-8'?>" + "<request>" + "<musicId>" + musicId + "</musicId>" + "<net_mode>"
				+ netmode + "</net_mode>" + "<version>" + Constants.SDK_VERSION + "</version>" + "</request>";
		Log.d("requestBody", requestBody);

		byte[] req_body = null;
		try {
			req_body = requestBody.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(Constants.TAG, e.getMessage(), e);
		}

		// Unlike the other two queries, this one is sent with the POST method.
		Hashtable<String, Object> res = CmccOmpSecurityInterface.EnablerCalling(strUrl, Constants.GETAPPID(mContext),
				Constants.HTTP_METHOD_POST, req_header, req_body);

		String errorCode = "";
		if (res.containsKey("errorCode")) {
			errorCode = (String) res.get("errorCode");
		}

		CodeMessageObject cmo = new CodeMessageObject();

		if (errorCode.equals(Constants.RIGHTCODE)) {
			if (res.containsKey("respBody")) {
				String resCode = PullXMLTool.pull2ResCode(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
				String resMsg = PullXMLTool.pull2ResMsg(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));

				Log.e(Constants.TAG, Constants.RESCODE + resCode + ";" + Constants.RESMSG + resMsg);

				cmo.setCode(resCode);
				cmo.setMessage(resMsg);

				// The payload comes from pull2Result, as in the download-address query.
				cmo.setObject(PullXMLTool.pull2Result(PullXMLTool.byte2InputStream((byte[]) res.get("respBody"))));
				return cmo;
			} else {
				Log.e(Constants.TAG, Constants.RESPBODY + "null");
				cmo.setCode(errorCode);
			}

			return cmo; // respBody null 错误码
		} else {
			Log.e(Constants.TAG, Constants.ERRORCODEIS + errorCode);
		}

		cmo.setCode(errorCode); // enablercalling 失败的返回错误码
		return cmo;
	}

}
