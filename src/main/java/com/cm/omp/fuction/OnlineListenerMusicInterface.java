/*
 * Requests a result for one musicId from the enabler service in the same way as the catalogue
 * queries: a subscription check, a UTF-8 XML request, one EnablerCalling round trip, and
 * PullXMLTool parsing of the reply into a CodeMessageObject.
 */
package com.cm.omp.fuction;

import android.content.Context;
import android.util.Log;

import com.cm.omp.fuction.data.CodeMessageObject;
import com.cmcc.omp.security.CmccOmpSecurityInterface;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

public class OnlineListenerMusicInterface {

	/**
	 * Returns null when checkBeforeEnableCalling reports false, otherwise a new object whose code,
	 * message and payload follow the same three cases as the catalogue queries. The request
	 * carries only musicId, network mode and SDK version, with no paging fields.
	 */
	public static CodeMessageObject getOnLineListenerSongUrl(Context mContext, String musicId) {

		boolean subscribed = InitCmOmpInterface.checkBeforeEnableCalling(mContext);
    	
    	CodeMessageObject cmo = null;
    	
    	if(subscribed == true){
	    	Hashtable<String,String> req_header = new Hashtable<String, String>();
			
			String mode = NetMode.WIFIorMOBILE(mContext);
			StringBuilder sb = new StringBuilder();
			
			sb.append("<?xml version='1.0' encoding='UTF-8'?>")
			  .append("<request>")
			  .append("<musicId>").append(musicId).append("</musicId>")
			  .append("<net_mode>").append(mode).append("</net_mode>")
			  .append("<version>").append(Constants.SDK_VERSION).append("</version>")
			  .append("</request>");
			String requestBody = sb.toString();
			Log.d("requestBody", requestBody);
			byte[] req_body = null;
			try {
			req_body = requestBody.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
			  Log.e(Constants.TAG, e.getMessage(),e);
			}
			// Unlike the catalogue queries, this call passes Constants.HTTP_METHOD_POST.
			Hashtable<String, Object> res = CmccOmpSecurityInterface.EnablerCalling(Constants.ENABLE_CALLIING_URL+Constants.EC_GET_ONLINE_LISTENER_SONG_URL, Constants.GETAPPID(mContext), Constants.HTTP_METHOD_POST, req_header, req_body);
			
			String errorCode = "";
			if(res.containsKey("errorCode")){
				errorCode = (String) res.get("errorCode");
			}

			cmo = new CodeMessageObject();
			if(errorCode.equals(Constants.RIGHTCODE)){
				if (res.containsKey("respBody")) {
					
					String resCode = PullXMLTool.pull2ResCode(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
					String resMsg = PullXMLTool.pull2ResMsg(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
					Log.e(Constants.TAG,Constants.RESCODE+resCode+";"+Constants.RESMSG + resMsg);
					cmo.setCode(resCode);
	                cmo.setMessage(resMsg);
	                // The payload comes from pull2Result, parsed from its own fresh stream like
	                // the code and message.
	                cmo.setObject(PullXMLTool.pull2Result(PullXMLTool.byte2InputStream((byte[]) res.get("respBody"))));
				}else{
					Log.e(Constants.TAG, Constants.RESPBODY+"null");
					cmo.setCode(errorCode);
				}
				
			}else{
				Log.e(Constants.TAG, Constants.ERRORCODEIS+errorCode);
				cmo.setCode(errorCode);
			}
    	}else{
    		return null;
    	}
		return cmo;
	}
	
}
