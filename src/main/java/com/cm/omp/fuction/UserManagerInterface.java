/*
 * Sends user-account requests to the remote service, one static method per operation, using the
 * same steps as the ringback calls: precondition check, XML build, EnablerCalling, then mapping
 * the result to a CodeMessageObject. getUserBaseInfo sends only the network mode and SDK version
 * over GET and attaches a parsed user-info object on success. memberOperator sends an escaped type
 * value over POST and returns only a code and message. A null return means the precondition check
 * failed and nothing was sent.
 */
package com.cm.omp.fuction;

import android.content.Context;
import android.util.Log;

import com.cm.omp.fuction.data.CodeMessageObject;
import com.cmcc.omp.security.CmccOmpSecurityInterface;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * Stateless; each static method runs its whole request sequence independently of the others.
 */
public class UserManagerInterface {

	/**
	 * 获取用户基本信息
	 * @param mContext -上下文(必填)
	 */
	public static CodeMessageObject getUserBaseInfo(Context mContext) {
		//前提条件初始化接口
		if(InitCmOmpInterface.checkBeforeEnableCalling(mContext)){
			
			String url = Constants.ENABLE_CALLIING_URL
					+ Constants.EC_GET_USER_BASE_INFO;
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
	
			// Sent with GET while still supplying the encoded XML as the body.
			Hashtable<String, Object> res =  CmccOmpSecurityInterface.EnablerCalling(
					url,
					Constants.GETAPPID(mContext),
					Constants.HTTP_METHOD_GET, req_header, req_body);
			String errorCode = "";
	
			if (res.containsKey("errorCode")) {
				errorCode = (String) res.get("errorCode");
	
			}
			CodeMessageObject cmo=new CodeMessageObject();
			// When the transport code is not RIGHTCODE, the result carries only that code, and no
			// user-info parsing is attempted.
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
					// The user-info object comes from a further pass over the same respBody bytes
					// and is set only on this path.
					cmo.setObject(PullXMLTool
							.pull2UserInfo(PullXMLTool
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
			// Null means the precondition check failed and no request was made.
			return null;
		}
		
	}

	/**
	 * 会员操作
	 * @param mContext -上下文(必填)
	 * @param memberType 订购产品(必填)
	 * @return
	 */
	public static CodeMessageObject memberOperator(Context mContext, String memberType) {
		//前提条件初始化接口
		if(InitCmOmpInterface.checkBeforeEnableCalling(mContext)){
			
			String url = Constants.ENABLE_CALLIING_URL
					+ Constants.EC_MEMBER_OPERATOR;
			// This header table is declared with Object values, unlike the other methods, but it
			// is still passed empty.
			Hashtable<String, Object> req_header = new Hashtable<String, Object>();
			String mode = NetMode.WIFIorMOBILE(mContext);
			StringBuffer requestParams = new StringBuffer();
			requestParams
					.append("<?xml version='1.0' encoding='UTF-8'?><request>");
			requestParams.append("<type>");
			// The type is escaped before it is inserted; a null memberType is sent as the text
			// "null", because escapeXml returns null and append writes it that way.
			requestParams.append(escapeXml(memberType));
			requestParams.append("</type>");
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
			// On success the stored code is the one parsed from the body, not errorCode, so
			// callers see service-level codes here.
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
			// Reached only after a parsed response; this operation attaches no object.
			return cmo;
		}else{
			return null;
		}
		
	}

	// 转义XML特殊字符, null原样返回
	private static String escapeXml(String value) {
		// Null goes back unchanged, so the caller's append turns it into the text "null" rather
		// than throwing.
		if (value == null) {
			return null;
		}
		// Ampersand goes first so that "&lt;" never turns into "&amp;lt;". For example, "x>1&y"
		// becomes "x&gt;1&amp;y".
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}
}
