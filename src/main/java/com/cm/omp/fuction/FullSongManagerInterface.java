/*
 * Wraps three calls to the full-song download service: opening the monthly function, asking how a
 * song may be downloaded, and fetching its download URL. Each call first runs
 * checkBeforeEnableCalling and returns null if the product cannot be registered. It then escapes
 * the caller's values, builds a small XML request with the net mode and SDK version, encodes it as
 * UTF-8 and sends it through EnablerCalling with the app id. The result table is mapped to a
 * CodeMessageObject. A transport errorCode other than "0" becomes the code. On "0", the respBody
 * is parsed separately for resCode and resMsg, and for the last two calls also for a payload
 * object.
 */
package com.cm.omp.fuction;

import android.content.Context;
import android.util.Log;

import com.cm.omp.fuction.data.CodeMessageObject;
import com.cmcc.omp.security.CmccOmpSecurityInterface;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class FullSongManagerInterface {

	/**
	 * Opens the monthly full-song download function for the given type with a POST. Returns null
	 * when product registration fails. Otherwise it returns an object whose code is either the
	 * service resCode or the transport errorCode.
	 */
	public static CodeMessageObject openFullSongDownloadFuctionByMonth(
			Context mContext, String type) {
		if (InitCmOmpInterface.checkBeforeEnableCalling(mContext)) {
			byte[] req_body = null;
			// Stays empty; it is passed to EnablerCalling as is.
			Hashtable<String, String> req_header = new Hashtable<String, String>();

			// Escaped so markup in the caller's value cannot change the request structure; the net
			// mode and version are appended unescaped.
			String type_param = escapeXml(type);
			String net_mode_param = NetMode.WIFIorMOBILE(mContext);

			StringBuilder requestBody = new StringBuilder();

			// For type "A" and net mode "N" the finished body reads <?xml version='1.0'
			// encoding='UTF-8'?><request><type>A</type><net_mode>N</net_mode><version>1.0</version></request>.
			requestBody
					.append("<?xml version='1.0' encoding='UTF-8'?><request>");

			requestBody.append("<type>").append(type_param).append("</type>");
			requestBody.append("<net_mode>").append(net_mode_param)
					.append("</net_mode>");
			requestBody.append("<version>").append(Constants.SDK_VERSION)
					.append("</version>");

			requestBody.append("</request>");

			Log.d("requestBody", requestBody.toString());

			try {
				// UTF-8 is a standard charset that every Java platform supports, so the catch
				// branch, which would leave req_body null, is not expected to run.
				req_body = requestBody.toString()
						.getBytes(Constants.ENCODE);
			} catch (UnsupportedEncodingException e) {
				Log.e(Constants.TAG, e.getMessage(), e);
			}

			Hashtable<String, Object> res = CmccOmpSecurityInterface
					.EnablerCalling(Constants.ENABLE_CALLIING_URL
							+ Constants.EC_OPEN_FULL_SONG_DOWNLOAD_FUCTION_BY_MONTH, 
							Constants.GETAPPID(mContext),
							Constants.HTTP_METHOD_POST, req_header, req_body);

			// Defaults to an empty string, so a response without an errorCode key falls into the
			// failure branch with code "".
			String errorCode = "";

			if (res.containsKey("errorCode")) {
				errorCode = (String) res.get("errorCode");
			}

			CodeMessageObject cmo = new CodeMessageObject();
			
			if(errorCode.equals(Constants.RIGHTCODE)){
				
				if (res.containsKey("respBody")) {
					// The same respBody bytes are wrapped in a new stream for each parse, so
					// resCode and resMsg are read independently.
					String resCode = PullXMLTool.pull2ResCode(PullXMLTool
							.byte2InputStream((byte[]) res.get("respBody")));
					
					String resMsg = PullXMLTool.pull2ResMsg(PullXMLTool
							.byte2InputStream((byte[]) res.get("respBody")));
					
					Log.e(Constants.TAG, Constants.RESCODE+resCode+";"+Constants.RESMSG+resMsg);
					cmo.setCode(resCode);
					cmo.setMessage(resMsg);
					
					return cmo;
				}
				else {
					Log.e(Constants.TAG, Constants.RESPBODY
							+ "null");
					// The transport succeeded but returned no body, so the code returned is "0"
					// and no message is set.
					cmo.setCode(errorCode);
					return cmo;
				}
			}
			else{
				Log.e(Constants.TAG, Constants.ERRORCODEIS
						+ errorCode);
				// On transport failure the code carries the raw errorCode, and the message and
				// object stay unset.
				cmo.setCode(errorCode);
				return cmo;
			}
		}
		return null;
	}
	
	/**
	 * Asks how a song may be downloaded. The request carries musicId and is sent with GET, still
	 * with the XML body. On success the object holds what pull2BizInfo parses from the body.
	 */
	public static CodeMessageObject queryFullSongDownloadWay(
			Context mContext, String musicId) {
		if (InitCmOmpInterface.checkBeforeEnableCalling(mContext)) {
			byte[] req_body = null;
			Hashtable<String, String> req_header = new Hashtable<String, String>();

			String musicId_param = escapeXml(musicId);
			String net_mode_param = NetMode.WIFIorMOBILE(mContext);
			
			StringBuilder requestBody = new StringBuilder();

			requestBody
					.append("<?xml version='1.0' encoding='UTF-8'?><request>");

			requestBody.append("<musicId>").append(musicId_param)
					.append("</musicId>");
			requestBody.append("<net_mode>").append(net_mode_param)
					.append("</net_mode>");
			requestBody.append("<version>").append(Constants.SDK_VERSION)
					.append("</version>");

			requestBody.append("</request>");

			Log.d("requestBody", requestBody.toString());

			try {
				req_body = requestBody.toString()
						.getBytes(Constants.ENCODE);
			} catch (UnsupportedEncodingException e) {
				Log.e(Constants.TAG, e.getMessage(), e);
			}

			Hashtable<String, Object> res = CmccOmpSecurityInterface
					.EnablerCalling(Constants.ENABLE_CALLIING_URL
							+ Constants.EC_QUERY_FULL_SONG_DOWNLOAD_WAY, 
							Constants.GETAPPID(mContext),
							Constants.HTTP_METHOD_GET, req_header, req_body);

			String errorCode = "";

			if (res.containsKey("errorCode")) {
				errorCode = (String) res.get("errorCode");
			}

			CodeMessageObject cmo = new CodeMessageObject();
			
			if(errorCode.equals(Constants.RIGHTCODE)){
				
				if (res.containsKey("respBody")) {
					String resCode = PullXMLTool.pull2ResCode(PullXMLTool
							.byte2InputStream((byte[]) res.get("respBody")));
					
					String resMsg = PullXMLTool.pull2ResMsg(PullXMLTool
							.byte2InputStream((byte[]) res.get("respBody")));
					
					Log.e(Constants.TAG, Constants.RESCODE+resCode+";"+Constants.RESMSG+resMsg);
					cmo.setCode(resCode);
					cmo.setMessage(resMsg);
					
					// A third parse of the same bytes yields the payload; it is set only on this
					// success path.
					cmo.setObject(PullXMLTool.pull2BizInfo(PullXMLTool
							.byte2InputStream((byte[]) res.get("respBody"))));
					
					return cmo;
				}
				else {
					Log.e(Constants.TAG, Constants.RESPBODY
							+ "null");
					cmo.setCode(errorCode);
					return cmo;
				}
			}
			else{
				Log.e(Constants.TAG, Constants.ERRORCODEIS
						+ errorCode);
				cmo.setCode(errorCode);
				return cmo;
			}
		}
		return null;
	}
	
	/**
	 * Requests a song's download URL, sending musicId, bizCode and biztype, each escaped, with
	 * GET. On success the object holds what pull2Result parses from the body. Failures follow the
	 * same code rules as the other two calls.
	 */
	public static CodeMessageObject getFullSongDownloadUrl(
			Context mContext, String musicId, String bizCode, String biztype) {
		if (InitCmOmpInterface.checkBeforeEnableCalling(mContext)) {
			byte[] req_body = null;
			Hashtable<String, String> req_header = new Hashtable<String, String>();

			String musicId_param = escapeXml(musicId);
			String bizCode_param = escapeXml(bizCode);
			String biztype_param = escapeXml(biztype);
			String net_mode_param = NetMode.WIFIorMOBILE(mContext);
			
			StringBuilder requestBody = new StringBuilder();

			requestBody
					.append("<?xml version='1.0' encoding='UTF-8'?><request>");

			requestBody.append("<musicId>").append(musicId_param)
					.append("</musicId>");
			requestBody.append("<bizCode>").append(bizCode_param)
					.append("</bizCode>");
			requestBody.append("<biztype>").append(biztype_param)
					.append("</biztype>");
			requestBody.append("<net_mode>").append(net_mode_param)
					.append("</net_mode>");
			requestBody.append("<version>").append(Constants.SDK_VERSION)
					.append("</version>");

			requestBody.append("</request>");

			Log.d("requestBody", requestBody.toString());

			try {
				req_body = requestBody.toString()
						.getBytes(Constants.ENCODE);
			} catch (UnsupportedEncodingException e) {
				Log.e(Constants.TAG, e.getMessage(), e);
			}

			Hashtable<String, Object> res = CmccOmpSecurityInterface
					.EnablerCalling(Constants.ENABLE_CALLIING_URL
							+ Constants.EC_GET_FULL_SONG_DOWNLOAD_URL, 
							Constants.GETAPPID(mContext),
							Constants.HTTP_METHOD_GET, req_header, req_body);

			String errorCode = "";

			if (res.containsKey("errorCode")) {
				errorCode = (String) res.get("errorCode");
			}

			CodeMessageObject cmo = new CodeMessageObject();
			
			if(errorCode.equals(Constants.RIGHTCODE)){
				
				if (res.containsKey("respBody")) {
					String resCode = PullXMLTool.pull2ResCode(PullXMLTool
							.byte2InputStream((byte[]) res.get("respBody")));
					
					String resMsg = PullXMLTool.pull2ResMsg(PullXMLTool
							.byte2InputStream((byte[]) res.get("respBody")));
					
					Log.e(Constants.TAG, Constants.RESCODE+resCode+";"+Constants.RESMSG+resMsg);
					cmo.setCode(resCode);
					cmo.setMessage(resMsg);
					
					cmo.setObject(PullXMLTool.pull2Result(PullXMLTool
							.byte2InputStream((byte[]) res.get("respBody"))));
					
					return cmo;
				}
				else {
					Log.e(Constants.TAG, Constants.RESPBODY
							+ "null");
					cmo.setCode(errorCode);
					return cmo;
				}
			}
			else{
				Log.e(Constants.TAG, Constants.ERRORCODEIS
						+ errorCode);
				cmo.setCode(errorCode);
				return cmo;
			}
		}
		return null;
	}

	// escapes markup characters so a value cannot alter the request XML; null stays null
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// The ampersand is replaced first so the ampersands added by &lt; and &gt; are not escaped
		// again; "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are, since values go only
		// into element text.
		return value.replace("&", "&amp;").replace("<", "&lt;")
				.replace(">", "&gt;");
	}
}
