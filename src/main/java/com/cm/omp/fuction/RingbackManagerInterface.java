/*
 * Wraps ringback-music operations as calls to a remote service, with one static method per
 * operation and the same steps in each. A method first asks InitCmOmpInterface whether calls may
 * be made and returns null if not. Otherwise it builds a small XML request from its own arguments,
 * the network mode and the SDK version, encodes it as UTF-8, and passes it with the app id and an
 * HTTP method to CmccOmpSecurityInterface.EnablerCalling. The returned table is mapped into a
 * CodeMessageObject: the transport error code on failure, or the code and message parsed from the
 * response body on success, plus a payload for some operations.
 */
package com.cm.omp.fuction;

import android.content.Context;
import android.util.Log;

import com.cm.omp.fuction.data.CodeMessageObject;
import com.cmcc.omp.security.CmccOmpSecurityInterface;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * Has no fields, so the methods share no state and may be called in any order; each one runs the
 * full check, build, send and parse sequence by itself.
 */
public class RingbackManagerInterface {
	/**
	 * 开通彩铃按包月的方式
	 * 
	 * @param mContext
	 * @return
	 */
	public static CodeMessageObject openRingbackByMonth(Context mContext) {
		//前提条件初始化接口
		if(InitCmOmpInterface.checkBeforeEnableCalling(mContext)){
			// The endpoint is the shared base URL plus an operation-specific suffix. This request
			// carries no per-call fields, only net_mode and version.
			String url = Constants.ENABLE_CALLIING_URL
					+ Constants.EC_OPEN_RINGBACK_MUSIC_BY_MONTH;
			// The header table is passed empty; every parameter travels in the XML body instead.
			Hashtable<String, String> req_header = new Hashtable<String, String>();
			// The network-mode string is written into the XML exactly as returned, without going
			// through escapeXml.
			String mode = NetMode.WIFIorMOBILE(mContext);
			StringBuffer requestParams = new StringBuffer();
			requestParams
					.append("<?xml version='1.0' encoding='UTF-8'?><request>");
			requestParams.append("<net_mode>");
			requestParams.append(mode);
			requestParams.append("</net_mode>");
			requestParams.append("<version>");
			requestParams.append(Constants.SDK_VERSION);
			requestParams.append("</version>");
			requestParams.append("</request>");
			String rp = requestParams.toString();
			// Logs the whole request body at debug level, including any IDs passed in by the
			// caller.
			Log.d("requestBody", rp);
			byte[] req_body = null;
			try {
				// Every Java platform must support UTF-8, so the catch is not expected to run. If
				// it did, req_body would stay null and be handed to EnablerCalling as is.
				req_body = rp.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(Constants.TAG, e.getMessage(),e);

			}
	
			// Only two keys of the returned table are read: "errorCode", the outcome of the call
			// itself, and "respBody", the raw response bytes that are parsed on success.
			Hashtable<String, Object> res =  CmccOmpSecurityInterface.EnablerCalling(
					url,
					Constants.GETAPPID(mContext),
					Constants.HTTP_METHOD_POST, req_header, req_body);
			// Starting from an empty string keeps the equals call below from throwing when the
			// table has no errorCode entry. Such a response is then handled like any code other
			// than RIGHTCODE.
			String errorCode = "";
	
			if (res.containsKey("errorCode")) {
				// EnablerCalling stores errorCode as a String on every path.
				errorCode = (String) res.get("errorCode");
	
			}
			CodeMessageObject cmo=new CodeMessageObject();
			// There are two levels of result. errorCode says whether the call went through, but on
			// success the code stored in cmo comes from the response body, so callers get
			// service-level codes on that path and transport codes on the others.
			if (errorCode.equals(Constants.RIGHTCODE)){
				if (res.containsKey("respBody")) {
					// 标记为跟入服务签名鉴权成功后会解析到应答体
					// ...处理正常情况
					String resCode = PullXMLTool
							.pull2ResCode(PullXMLTool
									.byte2InputStream((byte[]) res
											.get("respBody")));
					String resMsg = PullXMLTool
							.pull2ResMsg(PullXMLTool
									.byte2InputStream((byte[]) res
											.get("respBody")));
					
					// The success result is logged at error level, the same as the failure cases
					// below.
					Log.e(Constants.TAG,
							Constants.RESCODE + resCode + ";" + Constants.RESMSG
									+ resMsg);
					cmo.setCode(resCode);
					cmo.setMessage(resMsg);
				} else {
					// 签名鉴权成功后未解析到应答体
					// ...处理正常情况下未解析到应答体的异常情况
					Log.e(Constants.TAG,Constants.RESPBODY+"null");
					// Here cmo carries the success errorCode itself, and no message is set.
					cmo.setCode(errorCode);
					return cmo;
				}
			}else{
				// 签名鉴权失败后会将错误码放到errorCode字段
				// ...处理错误情况
				Log.e(Constants.TAG, Constants.ERRORCODEIS + errorCode);
				// On failure only the code is filled in; neither message nor object is set.
				cmo.setCode(errorCode);
				return cmo;
			}
			// Reached only after the body was parsed; the two early returns above cover the other
			// outcomes.
			return cmo;
		}else{
			// Null means the precondition check failed before anything was built or sent, so
			// callers must test for null before reading the code.
			return null;
		}
		
	}

	/**
	 * 试听彩铃
	 * 
	 * @param mContext
	 * @param musicId
	 *            彩铃ID
	 * @return
	 */
	public static CodeMessageObject getRingbackMusicTestUrl(Context mContext,
			String musicId) {
		//前提条件初始化接口
		if(InitCmOmpInterface.checkBeforeEnableCalling(mContext)){
			// Same steps as openRingbackByMonth, with a musicId element added ahead of net_mode.
			String url = Constants.ENABLE_CALLIING_URL
					+ Constants.EC_GET_RINGBACK_MUSIC_TEST_URL;
			Hashtable<String, String> req_header = new Hashtable<String, String>();
			String mode = NetMode.WIFIorMOBILE(mContext);
			StringBuffer requestParams = new StringBuffer();
			requestParams
					.append("<?xml version='1.0' encoding='UTF-8'?><request>");
			requestParams.append("<musicId>");
			// For a null musicId, escapeXml returns null, and StringBuffer.append(String) writes
			// null as the text "null", so the request carries <musicId>null</musicId>.
			requestParams.append(escapeXml(musicId));
			requestParams.append("</musicId>");
			requestParams.append("<net_mode>");
			requestParams.append(mode);
			requestParams.append("</net_mode>");
			requestParams.append("<version>");
			requestParams.append(Constants.SDK_VERSION);
			requestParams.append("</version>");
			requestParams.append("</request>");
			String rp = requestParams.toString();
			Log.d("requestBody", rp);
			byte[] req_body = null;
			try {
				req_body = rp.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(Constants.TAG, e.getMessage(),e);
	
			}
	
			// Sent with HTTP_METHOD_GET, yet the encoded XML is still supplied as the request
			// body, just as with the POST calls.
			Hashtable<String, Object> res =  CmccOmpSecurityInterface.EnablerCalling(
					url,
					Constants.GETAPPID(mContext),
					Constants.HTTP_METHOD_GET, req_header, req_body);
			String errorCode = "";
	
			if (res.containsKey("errorCode")) {
				errorCode = (String) res.get("errorCode");
	
			}
			CodeMessageObject cmo=new CodeMessageObject();
			// Success is decided only by the transport code; the body's own code is stored but not
			// checked before the three extra fields are parsed.
			if (errorCode.equals(Constants.RIGHTCODE)){
				if (res.containsKey("respBody")) {
					// 标记为跟入服务签名鉴权成功后会解析到应答体
					// ...处理正常情况
					String resCode = PullXMLTool
							.pull2ResCode(PullXMLTool
									.byte2InputStream((byte[]) res
											.get("respBody")));
					String resMsg = PullXMLTool
							.pull2ResMsg(PullXMLTool
									.byte2InputStream((byte[]) res
											.get("respBody")));
					
					Log.e(Constants.TAG,
							Constants.RESCODE + resCode + ";" + Constants.RESMSG
									+ resMsg);
					cmo.setCode(resCode);
					cmo.setMessage(resMsg);
					// The object is a String[3] filled in order from pull2Result, pull2Price and
					// pull2InvalidDate. Callers read it by position, so that order must be kept.
					String[] result = new String[3];
					result[0] = PullXMLTool.pull2Result(PullXMLTool
							.byte2InputStream((byte[]) res.get("respBody")));
					result[1] = PullXMLTool.pull2Price(PullXMLTool
							.byte2InputStream((byte[]) res.get("respBody")));
					result[2] = PullXMLTool.pull2InvalidDate(PullXMLTool
							.byte2InputStream((byte[]) res.get("respBody")));
					// The array is stored only on this parsed-body path. After either early return
					// the object is not set, so a caller should read it only when the code came
					// from the body.
					cmo.setObject(result);
				} else {
					// 签名鉴权成功后未解析到应答体
					// ...处理正常情况下未解析到应答体的异常情况
					Log.e(Constants.TAG,Constants.RESPBODY+"null");
					cmo.setCode(errorCode);
					return cmo;
				}
			}else{
				// 签名鉴权失败后会将错误码放到errorCode字段
				// ...处理错误情况
				Log.e(Constants.TAG, Constants.ERRORCODEIS + errorCode);
				cmo.setCode(errorCode);
				return cmo;
			}
			return cmo;
		}else{
			// Null again signals that the precondition check failed and no request was made.
			return null;
		}
		
	}

	/**
	 * 赠送彩铃
	 * 
	 * @param mContext
	 *            -上下文(必填)
	 * @param musicId
	 *            -彩铃ID(必填)
	 * @param receivemdn
	 *            -赠送号码(必填)
	 * @return
	 */
	public static CodeMessageObject presentRingback(Context mContext,
			String musicId, String receivemdn) {
		//前提条件初始化接口
		if(InitCmOmpInterface.checkBeforeEnableCalling(mContext)){
			
			// Sends two caller values. The element order in the body is musicId, receivemdn,
			// net_mode, version.
			String url = Constants.ENABLE_CALLIING_URL
					+ Constants.EC_PRESENT_RINGBACK;
			Hashtable<String, String> req_header = new Hashtable<String, String>();
			String mode = NetMode.WIFIorMOBILE(mContext);
			StringBuffer requestParams = new StringBuffer();
			requestParams
					.append("<?xml version='1.0' encoding='UTF-8'?><request>");
			requestParams.append("<musicId>");
			requestParams.append(escapeXml(musicId));
			requestParams.append("</musicId>");
			requestParams.append("<receivemdn>");
			// Each caller value is escaped on its own. For example, a receivemdn of "12&3" is sent
			// as "12&amp;3", which keeps the XML well formed.
			requestParams.append(escapeXml(receivemdn));
			requestParams.append("</receivemdn>");
			requestParams.append("<net_mode>");
			requestParams.append(mode);
			requestParams.append("</net_mode>");
			requestParams.append("<version>");
			requestParams.append(Constants.SDK_VERSION);
			requestParams.append("</version>");
			requestParams.append("</request>");
			String rp = requestParams.toString();
			Log.d("requestBody", rp);
			byte[] req_body = null;
			try {
				req_body = rp.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(Constants.TAG, e.getMessage(),e);
	
			}
	
			// Sent with POST; the result is mapped only to a code and message, with no payload
			// object.
			Hashtable<String, Object> res =  CmccOmpSecurityInterface.EnablerCalling(
					url,
					Constants.GETAPPID(mContext),
					Constants.HTTP_METHOD_POST, req_header, req_body);
			String errorCode = "";
	
			if (res.containsKey("errorCode")) {
				errorCode = (String) res.get("errorCode");
	
			}
			CodeMessageObject cmo=new CodeMessageObject();
			if (errorCode.equals(Constants.RIGHTCODE)){
				if (res.containsKey("respBody")) {
					// 标记为跟入服务签名鉴权成功后会解析到应答体
					// ...处理正常情况
					String resCode = PullXMLTool
							.pull2ResCode(PullXMLTool
									.byte2InputStream((byte[]) res
											.get("respBody")));
					String resMsg = PullXMLTool
							.pull2ResMsg(PullXMLTool
									.byte2InputStream((byte[]) res
											.get("respBody")));
					
					Log.e(Constants.TAG,
							Constants.RESCODE + resCode + ";" + Constants.RESMSG
									+ resMsg);
					// The code and message come straight from the parsed body, so this method
					// reports the service's outcome rather than its own.
					cmo.setCode(resCode);
					cmo.setMessage(resMsg);
				} else {
					// 签名鉴权成功后未解析到应答体
					// ...处理正常情况下未解析到应答体的异常情况
					Log.e(Constants.TAG,Constants.RESPBODY+"null");
					cmo.setCode(errorCode);
					return cmo;
				}
			}else{
				// 签名鉴权失败后会将错误码放到errorCode字段
				// ...处理错误情况
				Log.e(Constants.TAG, Constants.ERRORCODEIS + errorCode);
				cmo.setCode(errorCode);
				return cmo;
			}
			// Reached only after a successful call whose body was parsed.
			return cmo;
		}else{
			return null;
		}
		
	}

	/**
	 * 购买彩铃
	 * 
	 * @param mContext
	 * @param musicId
	 *            彩铃ID
	 * @return
	 */
	public static CodeMessageObject buyRingback(Context mContext,
			String musicId) {
		//前提条件初始化接口
		if(InitCmOmpInterface.checkBeforeEnableCalling(mContext)){
			
			// Builds the purchase endpoint on one line. Otherwise the request matches
			// presentRingback without the receivemdn element.
			String url = Constants.ENABLE_CALLIING_URL + Constants.EC_BUY_RINGBACK;
			Hashtable<String, String> req_header = new Hashtable<String, String>();
			String mode = NetMode.WIFIorMOBILE(mContext);
			StringBuffer requestParams = new StringBuffer();
			requestParams
					.append("<?xml version='1.0' encoding='UTF-8'?><request>");
			requestParams.append("<musicId>");
			// musicId is escaped before it is appended. For example, "a<b" becomes "a&lt;b", so
			// markup in an ID cannot break the request.
			requestParams.append(escapeXml(musicId));
			requestParams.append("</musicId>");
			requestParams.append("<net_mode>");
			requestParams.append(mode);
			requestParams.append("</net_mode>");
			requestParams.append("<version>");
			requestParams.append(Constants.SDK_VERSION);
			requestParams.append("</version>");
			requestParams.append("</request>");
			String rp = requestParams.toString();
			Log.d("requestBody", rp);
			byte[] req_body = null;
			try {
				req_body = rp.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(Constants.TAG, e.getMessage(),e);
	
			}
	
			Hashtable<String, Object> res = CmccOmpSecurityInterface.EnablerCalling(
					url,
					Constants.GETAPPID(mContext),
					Constants.HTTP_METHOD_POST, req_header, req_body);
			String errorCode = "";
	
			if (res.containsKey("errorCode")) {
				errorCode = (String) res.get("errorCode");
	
			}
			CodeMessageObject cmo=new CodeMessageObject();
			// Any code other than RIGHTCODE, including an empty one from a missing entry, goes to
			// the failure branch with only the code set.
			if (errorCode.equals(Constants.RIGHTCODE)){
				if (res.containsKey("respBody")) {
					// 标记为跟入服务签名鉴权成功后会解析到应答体
					// ...处理正常情况
					String resCode = PullXMLTool
							.pull2ResCode(PullXMLTool
									.byte2InputStream((byte[]) res
											.get("respBody")));
					String resMsg = PullXMLTool
							.pull2ResMsg(PullXMLTool
									.byte2InputStream((byte[]) res
											.get("respBody")));
					
					Log.e(Constants.TAG,
							Constants.RESCODE + resCode + ";" + Constants.RESMSG
									+ resMsg);
					cmo.setCode(resCode);
					cmo.setMessage(resMsg);
				} else {
					// 签名鉴权成功后未解析到应答体
					// ...处理正常情况下未解析到应答体的异常情况
					Log.e(Constants.TAG,Constants.RESPBODY+"null");
					cmo.setCode(errorCode);
					return cmo;
				}
			}else{
				// 签名鉴权失败后会将错误码放到errorCode字段
				// ...处理错误情况
				Log.e(Constants.TAG, Constants.ERRORCODEIS + errorCode);
				cmo.setCode(errorCode);
				return cmo;
			}
			// On this path cmo holds the body's code and message and no object.
			return cmo;
		}else{
			return null;
		}
		
	}

	/**
	 * 查询个人彩铃库
	 * @param mContext
	 * @return
	 */
	public static CodeMessageObject queryPersonRingStore(Context mContext) {
		//前提条件初始化接口
		if(InitCmOmpInterface.checkBeforeEnableCalling(mContext)){
			
			// Like openRingbackByMonth, this sends no per-call fields. It differs in being sent
			// with GET and in returning a parsed payload.
			String url = Constants.ENABLE_CALLIING_URL
					+ Constants.EC_QUERY_PERSON_RING_STORE;
			Hashtable<String, String> req_header = new Hashtable<String, String>();
			String mode = NetMode.WIFIorMOBILE(mContext);
			StringBuffer requestParams = new StringBuffer();
			requestParams
					.append("<?xml version='1.0' encoding='UTF-8'?><request>");
			requestParams.append("<net_mode>");
			requestParams.append(mode);
			requestParams.append("</net_mode>");
			requestParams.append("<version>");
			requestParams.append(Constants.SDK_VERSION);
			requestParams.append("</version>");
			requestParams.append("</request>");
			String rp = requestParams.toString();
			Log.d("requestBody", rp);
			byte[] req_body = null;
			try {
				req_body = rp.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(Constants.TAG, e.getMessage(),e);
	
			}
	
			Hashtable<String, Object> res =  CmccOmpSecurityInterface.EnablerCalling(
					url,
					Constants.GETAPPID(mContext),
					Constants.HTTP_METHOD_GET, req_header, req_body);
			String errorCode = "";
	
			if (res.containsKey("errorCode")) {
				errorCode = (String) res.get("errorCode");
	
			}
			CodeMessageObject cmo=new CodeMessageObject();
			// The payload below is parsed only when the transport code matches RIGHTCODE and a
			// body is present.
			if (errorCode.equals(Constants.RIGHTCODE)){
				if (res.containsKey("respBody")) {
					// 标记为跟入服务签名鉴权成功后会解析到应答体
					// ...处理正常情况
					String resCode = PullXMLTool
							.pull2ResCode(PullXMLTool
									.byte2InputStream((byte[]) res
											.get("respBody")));
					String resMsg = PullXMLTool
							.pull2ResMsg(PullXMLTool
									.byte2InputStream((byte[]) res
											.get("respBody")));
					Log.e(Constants.TAG,
							Constants.RESCODE + resCode + ";" + Constants.RESMSG
									+ resMsg);
					cmo.setCode(resCode);
					cmo.setMessage(resMsg);
					// The object is whatever pull2ToneInfo builds from a third, separate pass over
					// the respBody bytes. It is set only on this path.
					cmo.setObject(PullXMLTool
							.pull2ToneInfo(PullXMLTool
									.byte2InputStream((byte[]) res
											.get("respBody"))));
				} else {
					// 签名鉴权成功后未解析到应答体
					// ...处理正常情况下未解析到应答体的异常情况
					Log.e(Constants.TAG,Constants.RESPBODY+"null");
					cmo.setCode(errorCode);
					return cmo;
				}
			}else{
				// 签名鉴权失败后会将错误码放到errorCode字段
				// ...处理错误情况
				Log.e(Constants.TAG, Constants.ERRORCODEIS + errorCode);
				cmo.setCode(errorCode);
				return cmo;
			}
			return cmo;
		}else{
			return null;
		}
		
	}

	/**
	 * 设置默认彩铃
	 * @param mContext
	 * @param crbtId 彩铃ID
	 * @return
	 */
	public static CodeMessageObject setDefaultRing(Context mContext,
			String crbtId) {
		//前提条件初始化接口
		if(InitCmOmpInterface.checkBeforeEnableCalling(mContext)){
			
			// The ring is identified by crbtId rather than musicId, and the XML element is named
			// crbtId to match.
			String url = Constants.ENABLE_CALLIING_URL
					+ Constants.EC_SET_DEFAULT_RING;
			Hashtable<String, String> req_header = new Hashtable<String, String>();
			String mode = NetMode.WIFIorMOBILE(mContext);
			StringBuffer requestParams = new StringBuffer();
			requestParams
					.append("<?xml version='1.0' encoding='UTF-8'?><request>");
			requestParams.append("<crbtId>");
			// A null crbtId is sent as the text "null" for the same reason as musicId above.
			requestParams.append(escapeXml(crbtId));
			requestParams.append("</crbtId>");
			requestParams.append("<net_mode>");
			requestParams.append(mode);
			requestParams.append("</net_mode>");
			requestParams.append("<version>");
			requestParams.append(Constants.SDK_VERSION);
			requestParams.append("</version>");
			requestParams.append("</request>");
			String rp = requestParams.toString();
			Log.d("requestBody", rp);
			byte[] req_body = null;
			try {
				req_body = rp.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(Constants.TAG, e.getMessage(),e);
	
			}
	
			Hashtable<String, Object> res =  CmccOmpSecurityInterface.EnablerCalling(
					url,
					Constants.GETAPPID(mContext),
					Constants.HTTP_METHOD_POST, req_header, req_body);
			String errorCode = "";
	
			if (res.containsKey("errorCode")) {
				errorCode = (String) res.get("errorCode");
	
			}
			CodeMessageObject cmo=new CodeMessageObject();
			if (errorCode.equals(Constants.RIGHTCODE)){
				if (res.containsKey("respBody")) {
					// 标记为跟入服务签名鉴权成功后会解析到应答体
					// ...处理正常情况
					String resCode = PullXMLTool
							.pull2ResCode(PullXMLTool
									.byte2InputStream((byte[]) res
											.get("respBody")));
					String resMsg = PullXMLTool
							.pull2ResMsg(PullXMLTool
									.byte2InputStream((byte[]) res
											.get("respBody")));
					Log.e(Constants.TAG,
							Constants.RESCODE + resCode + ";" +Constants.RESMSG
									+ resMsg);
					// As elsewhere, the stored code is the body's code, not errorCode.
					cmo.setCode(resCode);
					cmo.setMessage(resMsg);
				} else {
					// 签名鉴权成功后未解析到应答体
					// ...处理正常情况下未解析到应答体的异常情况
					Log.e(Constants.TAG,Constants.RESPBODY+"null");
					cmo.setCode(errorCode);
					return cmo;
				}
			}else{
				// 签名鉴权失败后会将错误码放到errorCode字段
				// ...处理错误情况
				Log.e(Constants.TAG, Constants.ERRORCODEIS + errorCode);
				cmo.setCode(errorCode);
				return cmo;
			}
			// Reached only after a successful, parsed response; no object is set for this
			// operation.
			return cmo;
		}else{
			return null;
		}
		
	}
	/**
	 * 删除个人彩铃
	 * @param mContext
	 * @param crbtId 彩铃ID
	 * @return
	 */
	public static CodeMessageObject deletePersonRing(Context mContext,
			String crbtId) {
		//前提条件初始化接口
		if(InitCmOmpInterface.checkBeforeEnableCalling(mContext)){
			// Same request shape as setDefaultRing; only the endpoint suffix differs.
			String url = Constants.ENABLE_CALLIING_URL
					+ Constants.EC_DELETE_PERSON_RING;
			Hashtable<String, String> req_header = new Hashtable<String, String>();
			String mode = NetMode.WIFIorMOBILE(mContext);
			StringBuffer requestParams = new StringBuffer();
			requestParams
					.append("<?xml version='1.0' encoding='UTF-8'?><request>");
			requestParams.append("<crbtId>");
			requestParams.append(escapeXml(crbtId));
			requestParams.append("</crbtId>");
			requestParams.append("<net_mode>");
			requestParams.append(mode);
			requestParams.append("</net_mode>");
			requestParams.append("<version>");
			requestParams.append(Constants.SDK_VERSION);
			requestParams.append("</version>");
			requestParams.append("</request>");
			String rp = requestParams.toString();
			Log.d("requestBody", rp);
			byte[] req_body = null;
			try {
				req_body = rp.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(Constants.TAG, e.getMessage(),e);
	
			}
	
			Hashtable<String, Object> res =  CmccOmpSecurityInterface.EnablerCalling(
					url,
					Constants.GETAPPID(mContext),
					Constants.HTTP_METHOD_POST, req_header, req_body);
			String errorCode = "";
	
			if (res.containsKey("errorCode")) {
				errorCode = (String) res.get("errorCode");
	
			}
			// The result object is built only after the precondition check, so a null return and a
			// cmo with a failure code mean different things to a caller.
			CodeMessageObject cmo=new CodeMessageObject();
			if (errorCode.equals(Constants.RIGHTCODE)){
				if (res.containsKey("respBody")) {
					// 标记为跟入服务签名鉴权成功后会解析到应答体
					// ...处理正常情况
					String resCode = PullXMLTool
							.pull2ResCode(PullXMLTool
									.byte2InputStream((byte[]) res
											.get("respBody")));
					String resMsg = PullXMLTool
							.pull2ResMsg(PullXMLTool
									.byte2InputStream((byte[]) res
											.get("respBody")));
					Log.e(Constants.TAG,
							Constants.RESCODE + resCode + ";"+Constants.RESMSG
									+ resMsg);
					cmo.setCode(resCode);
					cmo.setMessage(resMsg);
				} else {
					// 签名鉴权成功后未解析到应答体
					// ...处理正常情况下未解析到应答体的异常情况
					Log.e(Constants.TAG,Constants.RESPBODY+"null");
					cmo.setCode(errorCode);
					return cmo;
				}
			}else{
				// 签名鉴权失败后会将错误码放到errorCode字段
				// ...处理错误情况
				Log.e(Constants.TAG, Constants.ERRORCODEIS + errorCode);
				cmo.setCode(errorCode);
				return cmo;
			}
			// Returns the body's code and message; no object is attached.
			return cmo;
		}else{
			return null;
		}
		
	}

	// 转义XML特殊字符, null原样返回
	private static String escapeXml(String value) {
		// Returning null rather than throwing lets the append calls write the value as the text
		// "null".
		if (value == null) {
			return null;
		}
		// Ampersand must be replaced first; otherwise the "&" inside "&lt;" and "&gt;" would be
		// escaped again. For example, "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are,
		// which is enough for element text.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}

}
