/*
 * Runs paged catalogue queries against a remote enabler service and returns each reply as a
 * CodeMessageObject. Every method follows the same path: it asks
 * InitCmOmpInterface.checkBeforeEnableCalling whether calls are allowed and returns null if not.
 * Otherwise it writes a small XML request holding its query fields, the paging values, the network
 * mode from NetMode.WIFIorMOBILE and Constants.SDK_VERSION, encodes it as UTF-8 and passes it to
 * CmccOmpSecurityInterface.EnablerCalling with the GET method constant. The returned table is read
 * for errorCode and respBody, and PullXMLTool turns the body into a result code, message and
 * payload. The methods share no state, so they can be called in any order.
 */
package com.cm.omp.fuction;

import android.content.Context;
import android.util.Log;

import com.cm.omp.fuction.data.CodeMessageObject;
import com.cmcc.omp.security.CmccOmpSecurityInterface;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * Holds only static methods; each call builds its own header table, request text and result
 * object.
 */
public class MusicQueryInterface {

	/**
	 * Fetches one page of chart data; pageNumber and numberPerPage are sent as text exactly as
	 * passed, so the caller chooses their format. Returns null when the subscription check fails,
	 * otherwise a new CodeMessageObject whose code, and on success its message and object, come
	 * from the reply.
	 */
	public static CodeMessageObject getChartInfo(Context mContext,String pageNumber,String numberPerPage){
		
		// The check runs on every call before any network work, so no request is built or sent
		// when it reports false.
		boolean subscribed = InitCmOmpInterface.checkBeforeEnableCalling(mContext);
    	
    	CodeMessageObject cmo = null;
    	
    	if(subscribed == true){
    		
    		// The header table is passed to EnablerCalling empty; no extra request headers are set
    		// here.
    		Hashtable<String,String> req_header = new Hashtable<String, String>();
    		
    		String mode = NetMode.WIFIorMOBILE(mContext);
    		
    		StringBuilder sb = new StringBuilder();
    		
    		// Arguments are appended without escaping, and StringBuilder writes a null argument as
    		// the text null. For example pageNumber "1" and numberPerPage "20" give
    		// <request><pageNumber>1</pageNumber><numberPerPage>20</numberPerPage><net_mode>...</net_mode><version>...</version></request>
    		// after the XML declaration.
    		sb.append("<?xml version='1.0' encoding='UTF-8'?>")
    		.append("<request>")
    		.append("<pageNumber>").append(pageNumber).append("</pageNumber>")
    		.append("<numberPerPage>").append(numberPerPage).append("</numberPerPage>")
    		.append("<net_mode>").append(mode).append("</net_mode>")
    		.append("<version>").append(Constants.SDK_VERSION).append("</version>")
    		.append("</request>");
    		String requestBody = sb.toString();
    		// The full request text, including every argument, is written to the debug log.
    		Log.d("requestBody", requestBody);
    		byte[] req_body = null;
    		try {
				// Every Java platform must support UTF-8, so the catch is not expected to run; if
				// it did, req_body would stay null and be passed to EnablerCalling as null.
				req_body = requestBody.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(Constants.TAG, e.getMessage(),e);
			}
    		// The endpoint is the base URL constant joined with a per-query path constant, and the
    		// app id is taken from the Context through Constants.GETAPPID. Only the keys errorCode
    		// and respBody of the returned table are read below.
    		Hashtable<String, Object> res = CmccOmpSecurityInterface.EnablerCalling(Constants.ENABLE_CALLIING_URL+Constants.EC_GET_CHART_INFO, Constants.GETAPPID(mContext), Constants.HTTP_METHOD_GET, req_header, req_body);
    		
    		// The empty default means a reply without errorCode falls through to the failure
    		// branch with an empty code. EnablerCalling stores errorCode as a String on every path.
    		String errorCode = "";
			if(res.containsKey("errorCode")){
				errorCode = (String) res.get("errorCode");
			}

			// From here on a non-null object is returned whatever the reply held, so callers tell
			// success from failure by its code rather than by null.
			cmo = new CodeMessageObject();
			// Only an errorCode equal to Constants.RIGHTCODE leads to parsing the body.
			if(errorCode.equals(Constants.RIGHTCODE)){
				if (res.containsKey("respBody")) {
					
					// Each parse gets a fresh stream from byte2InputStream over the same bytes,
					// because a stream read to its end by one parser cannot be read again by the
					// next. respBody is cast to byte[], so any other value type under that key
					// would throw ClassCastException.
					String resCode = PullXMLTool.pull2ResCode(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
					String resMsg = PullXMLTool.pull2ResMsg(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
					Log.e(Constants.TAG,Constants.RESCODE+resCode+";"+Constants.RESMSG+resMsg);
					// On this path the object's code is the one parsed from the body, not
					// errorCode, so it may differ from RIGHTCODE.
					cmo.setCode(resCode);
	                cmo.setMessage(resMsg);
	                // The payload comes from pull2ChartInfos; the other queries here differ mainly
	                // in which parser fills this field.
	                cmo.setObject(PullXMLTool.pull2ChartInfos(PullXMLTool.byte2InputStream((byte[]) res.get("respBody"))));
				}else{
					Log.e(Constants.TAG, Constants.RESPBODY+"null");
					// A matching errorCode with no body still yields a result: its code is
					// errorCode, that is RIGHTCODE, and message and object are left unset.
					cmo.setCode(errorCode);
				}
				
			}else{
				Log.e(Constants.TAG, Constants.ERRORCODEIS+errorCode);
				// On any other code, including the empty default, only the code is set; message
				// and object stay unset.
				cmo.setCode(errorCode);
			}
			
		}else{
			// Null here, rather than an object with a code, is how callers learn that the
			// subscription check failed.
			return null;
		}
		return cmo;
	}
	
	/**
	 * Same flow as getChartInfo with a chartCode field placed before the paging fields; the
	 * request goes to the EC_GET_MUSISC_INFO_BY_CHART path and the body is parsed by
	 * pull2MusicInfo.
	 */
	public static CodeMessageObject getMusicInfoByChart(Context mContext,String chartCode,String pageNumber,String numberPerPage){
		
		boolean subscribed = InitCmOmpInterface.checkBeforeEnableCalling(mContext);
    	
    	CodeMessageObject cmo = null;
    	
    	if(subscribed == true){
    		Hashtable<String,String> req_header = new Hashtable<String, String>();
    		
    		String mode = NetMode.WIFIorMOBILE(mContext);
    		
    		StringBuilder sb = new StringBuilder();
    		
    		// For chartCode "C1", page "2" and size "10", the request opens
    		// <request><chartCode>C1</chartCode><pageNumber>2</pageNumber><numberPerPage>10</numberPerPage>
    		// before the net_mode and version fields.
    		sb.append("<?xml version='1.0' encoding='UTF-8'?>")
    		.append("<request>")
    		.append("<chartCode>").append(chartCode).append("</chartCode>")
    		.append("<pageNumber>").append(pageNumber).append("</pageNumber>")
    		.append("<numberPerPage>").append(numberPerPage).append("</numberPerPage>")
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
    		// Uses the same GET method constant as the other queries in this class; only the path
    		// constant differs.
    		Hashtable<String, Object> res = CmccOmpSecurityInterface.EnablerCalling(Constants.ENABLE_CALLIING_URL+Constants.EC_GET_MUSISC_INFO_BY_CHART, Constants.GETAPPID(mContext), Constants.HTTP_METHOD_GET, req_header, req_body);
    		
    		String errorCode = "";
			if(res.containsKey("errorCode")){
				errorCode = (String) res.get("errorCode");
			}

			cmo = new CodeMessageObject();
			if(errorCode.equals(Constants.RIGHTCODE)){
				if (res.containsKey("respBody")) {
					String resCode = PullXMLTool.pull2ResCode(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
					String resMsg = PullXMLTool.pull2ResMsg(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
					Log.e(Constants.TAG,Constants.RESCODE+resCode+";"+Constants.RESMSG+resMsg);
					cmo.setCode(resCode);
	                cmo.setMessage(resMsg);
	                cmo.setObject(PullXMLTool.pull2MusicInfo(PullXMLTool.byte2InputStream((byte[]) res.get("respBody"))));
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
	
	/**
	 * Sends singerId with paging to the EC_GET_ALBUM_INFO path and parses the payload with
	 * pull2AlbumInfo. The request body has the same shape as in getMusicInfoBySingerId, so only
	 * the path and the parser tell the two apart.
	 */
	public static CodeMessageObject getAlbumInfoBySingerId(Context mContext,String singerId,String pageNumber,String numberPerPage){
		
		boolean subscribed = InitCmOmpInterface.checkBeforeEnableCalling(mContext);
    	
    	CodeMessageObject cmo = null;
    	
    	if(subscribed == true){
    		Hashtable<String,String> req_header = new Hashtable<String, String>();
    		
    		String mode = NetMode.WIFIorMOBILE(mContext);
    		
    		StringBuilder sb = new StringBuilder();
    		
    		sb.append("<?xml version='1.0' encoding='UTF-8'?>")
    		.append("<request>")
    		.append("<singerId>").append(singerId).append("</singerId>")
    		.append("<pageNumber>").append(pageNumber).append("</pageNumber>")
    		.append("<numberPerPage>").append(numberPerPage).append("</numberPerPage>")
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
    		Hashtable<String, Object> res = CmccOmpSecurityInterface.EnablerCalling(Constants.ENABLE_CALLIING_URL+Constants.EC_GET_ALBUM_INFO, Constants.GETAPPID(mContext), Constants.HTTP_METHOD_GET, req_header, req_body);
    		
    		String errorCode = "";
			if(res.containsKey("errorCode")){
				errorCode = (String) res.get("errorCode");
			}

			cmo = new CodeMessageObject();
			if(errorCode.equals(Constants.RIGHTCODE)){
				if (res.containsKey("respBody")) {
					String resCode = PullXMLTool.pull2ResCode(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
					String resMsg = PullXMLTool.pull2ResMsg(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
					Log.e(Constants.TAG,Constants.RESCODE+resCode+";"+Constants.RESMSG+resMsg);
					cmo.setCode(resCode);
	                cmo.setMessage(resMsg);
	                // Album data here uses pull2AlbumInfo, while the song lookups by chart, album,
	                // singer and tag all use pull2MusicInfo.
	                cmo.setObject(PullXMLTool.pull2AlbumInfo(PullXMLTool.byte2InputStream((byte[]) res.get("respBody"))));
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
	
	/**
	 * Looks up songs for one albumId: albumId then the paging fields go to the
	 * EC_GET_MUSIC_INFO_BY_ALBUM path, and the body is parsed with pull2MusicInfo. Returns null
	 * when the subscription check fails.
	 */
	public static CodeMessageObject getMusicInfoByAlbum(Context mContext,String albumId,String pageNumber,String numberPerPage){
		
		boolean subscribed = InitCmOmpInterface.checkBeforeEnableCalling(mContext);
    	
    	CodeMessageObject cmo = null;
    	
    	if(subscribed == true){
    		Hashtable<String,String> req_header = new Hashtable<String, String>();
    		
    		String mode = NetMode.WIFIorMOBILE(mContext);
    		
    		StringBuilder sb = new StringBuilder();
    		
    		sb.append("<?xml version='1.0' encoding='UTF-8'?>")
    		.append("<request>")
    		.append("<albumId>").append(albumId).append("</albumId>")
    		.append("<pageNumber>").append(pageNumber).append("</pageNumber>")
    		.append("<numberPerPage>").append(numberPerPage).append("</numberPerPage>")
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
    		Hashtable<String, Object> res = CmccOmpSecurityInterface.EnablerCalling(Constants.ENABLE_CALLIING_URL+Constants.EC_GET_MUSIC_INFO_BY_ALBUM, Constants.GETAPPID(mContext), Constants.HTTP_METHOD_GET, req_header, req_body);
    		
    		String errorCode = "";
			if(res.containsKey("errorCode")){
				errorCode = (String) res.get("errorCode");
			}

			cmo = new CodeMessageObject();
			if(errorCode.equals(Constants.RIGHTCODE)){
				if (res.containsKey("respBody")) {
					String resCode = PullXMLTool.pull2ResCode(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
					String resMsg = PullXMLTool.pull2ResMsg(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
					Log.e(Constants.TAG,Constants.RESCODE+resCode+";"+Constants.RESMSG+resMsg);
					cmo.setCode(resCode);
	                cmo.setMessage(resMsg);
	                cmo.setObject(PullXMLTool.pull2MusicInfo(PullXMLTool.byte2InputStream((byte[]) res.get("respBody"))));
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
	
	/**
	 * Sends the same singerId request as getAlbumInfoBySingerId but to the EC_GET_SINGER_INFO
	 * path, and reads the reply with pull2MusicInfo rather than pull2AlbumInfo.
	 */
	public static CodeMessageObject getMusicInfoBySingerId(Context mContext,String singerId,String pageNumber,String numberPerPage){
		
		boolean subscribed = InitCmOmpInterface.checkBeforeEnableCalling(mContext);
    	
    	CodeMessageObject cmo = null;

    	if(subscribed == true){
    		Hashtable<String,String> req_header = new Hashtable<String, String>();
    		
    		String mode = NetMode.WIFIorMOBILE(mContext);
    		
    		StringBuilder sb = new StringBuilder();
    		
    		sb.append("<?xml version='1.0' encoding='UTF-8'?>")
    		.append("<request>")
    		.append("<singerId>").append(singerId).append("</singerId>")
    		.append("<pageNumber>").append(pageNumber).append("</pageNumber>")
    		.append("<numberPerPage>").append(numberPerPage).append("</numberPerPage>")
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
    		Hashtable<String, Object> res = CmccOmpSecurityInterface.EnablerCalling(Constants.ENABLE_CALLIING_URL+Constants.EC_GET_SINGER_INFO, Constants.GETAPPID(mContext), Constants.HTTP_METHOD_GET, req_header, req_body);
    		
    		String errorCode = "";
			if(res.containsKey("errorCode")){
				errorCode = (String) res.get("errorCode");
			}

			cmo = new CodeMessageObject();
			if(errorCode.equals(Constants.RIGHTCODE)){
				if (res.containsKey("respBody")) {
					String resCode = PullXMLTool.pull2ResCode(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
					String resMsg = PullXMLTool.pull2ResMsg(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
					Log.e(Constants.TAG,Constants.RESCODE+resCode+";"+Constants.RESMSG+resMsg);
					cmo.setCode(resCode);
	                cmo.setMessage(resMsg);
	                cmo.setObject(PullXMLTool.pull2MusicInfo(PullXMLTool.byte2InputStream((byte[]) res.get("respBody"))));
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
	
	/**
	 * Fetches tag data for tagId with paging from the EC_GET_TAG_INFO path; it is the only method
	 * here that parses with pull2TagInfo.
	 */
	public static CodeMessageObject getTagsInfo(Context mContext,String tagId,String pageNumber,String numberPerPage){
		
		boolean subscribed = InitCmOmpInterface.checkBeforeEnableCalling(mContext);
    	
    	CodeMessageObject cmo = null;
    	
    	if(subscribed == true){
    		Hashtable<String,String> req_header = new Hashtable<String, String>();
    		
    		String mode = NetMode.WIFIorMOBILE(mContext);
    		
    		StringBuilder sb = new StringBuilder();
    		
    		sb.append("<?xml version='1.0' encoding='UTF-8'?>")
    		.append("<request>")
    		.append("<tagId>").append(tagId).append("</tagId>")
    		.append("<pageNumber>").append(pageNumber).append("</pageNumber>")
    		.append("<numberPerPage>").append(numberPerPage).append("</numberPerPage>")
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
    		Hashtable<String, Object> res = CmccOmpSecurityInterface.EnablerCalling(Constants.ENABLE_CALLIING_URL+Constants.EC_GET_TAG_INFO, Constants.GETAPPID(mContext), Constants.HTTP_METHOD_GET, req_header, req_body);
    		
    		String errorCode = "";
			if(res.containsKey("errorCode")){
				errorCode = (String) res.get("errorCode");
			}

			cmo = new CodeMessageObject();
			if(errorCode.equals(Constants.RIGHTCODE)){
				if (res.containsKey("respBody")) {
					String resCode = PullXMLTool.pull2ResCode(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
					String resMsg = PullXMLTool.pull2ResMsg(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
					Log.e(Constants.TAG,Constants.RESCODE+resCode+";"+Constants.RESMSG+resMsg);
					cmo.setCode(resCode);
	                cmo.setMessage(resMsg);
	                cmo.setObject(PullXMLTool.pull2TagInfo(PullXMLTool.byte2InputStream((byte[]) res.get("respBody"))));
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
	
	/**
	 * Sends the same tagId request as getTagsInfo, but to the EC_GET_MUSIC_INFO_BY_TAG path, and
	 * parses the reply with pull2MusicInfo.
	 */
	public static CodeMessageObject getMusicInfoByTag(Context mContext,String tagId,String pageNumber,String numberPerPage){
		
		boolean subscribed = InitCmOmpInterface.checkBeforeEnableCalling(mContext);
    	
    	CodeMessageObject cmo = null;
    	
    	if(subscribed == true){
    		Hashtable<String,String> req_header = new Hashtable<String, String>();
    		
    		String mode = NetMode.WIFIorMOBILE(mContext);
    		
    		StringBuilder sb = new StringBuilder();
    		
    		sb.append("<?xml version='1.0' encoding='UTF-8'?>")
    		.append("<request>")
    		.append("<tagId>").append(tagId).append("</tagId>")
    		.append("<pageNumber>").append(pageNumber).append("</pageNumber>")
    		.append("<numberPerPage>").append(numberPerPage).append("</numberPerPage>")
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
    		// As in every query here, the request goes out once with no retry; whatever table
    		// comes back decides the result.
    		Hashtable<String, Object> res = CmccOmpSecurityInterface.EnablerCalling(Constants.ENABLE_CALLIING_URL+Constants.EC_GET_MUSIC_INFO_BY_TAG, Constants.GETAPPID(mContext), Constants.HTTP_METHOD_GET, req_header, req_body);
    		
    		String errorCode = "";
			if(res.containsKey("errorCode")){
				errorCode = (String) res.get("errorCode");
			}

			cmo = new CodeMessageObject();
			if(errorCode.equals(Constants.RIGHTCODE)){
				if (res.containsKey("respBody")) {
					String resCode = PullXMLTool.pull2ResCode(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
					String resMsg = PullXMLTool.pull2ResMsg(PullXMLTool.byte2InputStream((byte[]) res.get("respBody")));
					Log.e(Constants.TAG,Constants.RESCODE+resCode+";"+Constants.RESMSG+resMsg);
					cmo.setCode(resCode);
	                cmo.setMessage(resMsg);
	                cmo.setObject(PullXMLTool.pull2MusicInfo(PullXMLTool.byte2InputStream((byte[]) res.get("respBody"))));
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
		// Reached only after the subscription check passed, so the result is a CodeMessageObject
		// whose code was set on one of the three paths above.
		return cmo;
	}
}
