/*
 * Sends in-app product subscription requests, and a request for a picture verification URL, to a
 * billing server as hand-built HTTP POSTs over a raw socket with an XML body. Each static method
 * follows broadly the same path: gate on init state or on a stored pid, validate the app and
 * product ids, check environment and network, build the XML from a counter, an encrypted device
 * identity and a token, then write the request and scan the reply text for tag values. A pid found
 * in a subscription reply is written to CmccOmpSharedPreferences, and that stored pid is what the
 * gate checks when the in-app billing setting is not "0". Results are numeric codes, returned as
 * an int or as a string under "errorCode" in a Hashtable.
 */
package com.cmcc.omp.security;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Hashtable;

/**
 * Holds no state of its own; every method is static and protected and reads its settings, keys and
 * connection options from CmccOmpInit and CmccOmpSharedPreferences.
 */
public class CmccOmpProductSub
{
    /**
     * Performs a terminalsubscription request and returns the server's statuscode as an int, or a
     * local code when an earlier step fails. Checks run in a fixed order and the first failure
     * returns: billing gate 5053, id parse or length 5000, app id mismatch 5050, environment 5251,
     * token 5004, network 5150, then any IOException while talking to the server 5151. A reply
     * without a statuscode tag gives 5252.
     */
    protected static int subscribeProduct(String serverUrl, String appid, String apppid) {
        Log.v("CmccOmpProductSub", "ProductSub is Calling");
        // With the billing setting "0" the only gate is a successful init; any other value instead
        // requires a stored pid of exactly 32 characters that is neither empty nor "0", the value
        // a previous subscription reply stores via setPid.
        if ( CmccOmpInit.config.getInAppBilling().equals("0") ){
    		if (CmccOmpInit.initSucceeded == false)
    		{
                return 5053;
    		}
    	}else{
    		String accessToken = CmccOmpSharedPreferences.getPid();
    		if (accessToken == null || accessToken.equals("") || accessToken.equals("0") || accessToken.length()!=32){
    			return 5053;
    		}
    	}

        Socket socket = null;
        BufferedWriter bw = null;

        try {
            // Both ids must parse as long and the parsed values are discarded. A null id also
            // lands in the catch, since Long.parseLong throws NumberFormatException on null, so it
            // returns 5000 here.
            long s = Long.parseLong(appid);
            s = Long.parseLong(apppid);
        } catch (Exception e3) {
            String tmp = "appid(" + appid + ")或apppid(" + apppid + ")传入不正确";
            CmccOmpInit.logMessage("errorCode:8005", tmp, 2);
            return 5000;
        }

        // Lengths are exact: appid must have 18 characters and apppid 20, so a 19-character appid
        // returns 5000 even though it parsed.
        if (appid == null || apppid == null || appid.length() != 18 || apppid.length() != 20) {
            String tmp = "appid(" + appid + ")或apppid(" + apppid + ")传入不正确";
            CmccOmpInit.logMessage("errorCode:8005", tmp, 2);
            return 5000;
        }

        // The passed appid is compared with the app id held in CmccOmpInit before any network work
        // is done.
        if(!CmccOmpInit.isAppIdValid(appid, CmccOmpInit.appId)){//应用信息校验失败
        	return 5050;
        }

        if (CmccOmpInit.checkEnvironment() == -1)//无网等原因
        {
            return 5251;
        }

        // tmp always holds the previous timing mark, so each test_time line shows milliseconds
        // since the mark before it; marks at 1000 and 1250, for example, log 250 at point E.
        long time = System.currentTimeMillis();
        long tmp = time;
        Log.v("test_time", "CmccOmpProductSub: start time D " + time + " , Time-consuming : start 0");

        // The same counter value goes into the XML body and into generateToken along with the
        // stored token key and CmccOmpInit.cryptoKey, so both are read once here and reused.
        String counter = CmccOmpSharedPreferences.getCounter();
        String encryptedimsi = CmccOmpInit.encryptImsi(CmccOmpInit.getImei(), CmccOmpInit.getImsi(), CmccOmpInit.cryptoKey);
        String token = CmccOmpInit.generateToken(CmccOmpSharedPreferences.getTokenKey(), counter, CmccOmpInit.cryptoKey);
        // Only a 44-character token passes; null, empty or any other length logs 8004 and returns
        // 5004 without contacting the server.
        if(token == null || token.length() == 0 || token.length() != 44){
        	CmccOmpInit.logMessage("errorCode:8004", "本地校验授权Token无效：" + token, 2);
        	return 5004;
        }
        String apptype = "1";
        String encoding = "UTF-8";
        // The body carries operation terminalsubscription, then appid, encrypted IMSI, token,
        // apptype 1, counter and apppid as elements; its length becomes the Content-Length header
        // below.
        String Str = "<?xml version='1.0' encoding='" + encoding + "'?><request><operation>" + "terminalsubscription" + "</operation><appid>" + appid + "</appid><encryptedimsi>" + encryptedimsi + "</encryptedimsi><token>" + token + "</token><apptype>" + apptype + "</apptype><counter>" + counter + "</counter><apppid>" + apppid + "</apppid></request>";
        Log.i("CmccOmpProductSub", "------" + "ProductSubrequest" + " start------" + "\r\n" + Str + "\r\n" + " Str.length() = " + Str.length());
        Log.i("CmccOmpProductSub", "-----" + "ProductSubrequest" + " end---------");
        int len = Str.length();
        // The request path comes from config, not from serverUrl; serverUrl supplies only the host
        // name.
        String serviceUrl = CmccOmpInit.config.getGlobalProductSubUrl();
        if (!CmccOmpInit.checkNetwork()) {
            Log.i("CmccOmpProductSub", "net failed");
            return 5150;
        }
        String statuscode;
        try {
            long time1 = System.currentTimeMillis();
            Log.v("test_time", "CmccOmpProductSub: start time E " + time1 + " , Time-consuming : " + (time1 - tmp));
            tmp = time1;

            // A malformed serverUrl throws MalformedURLException, an IOException subclass, so it
            // is reported as 5151 like a socket failure. The port comes from config getHttpPort,
            // so any port written in serverUrl is not used.
            URL url = new URL(serverUrl);
            String ip1 = url.getHost();
            int port1 = Integer.parseInt(CmccOmpInit.config.getHttpPort());

            if (CmccOmpInit.useProxy == true) {
                socket = new Socket(CmccOmpInit.proxyHost, CmccOmpInit.proxyPort);
            } else {
                socket = new Socket(ip1, port1);
            }
            bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "utf-8"));

            if (CmccOmpInit.useProxy == true) {
                bw.write("POST " + "http://" + ip1 + ":" + port1 + serviceUrl + " HTTP/1.1\r\n");
                Log.d("CmccOmpProductSub", "POST " + "http://" + ip1 + ":" + port1 + serviceUrl + " HTTP/1.1\r\n");
            } else {
                bw.write("POST " + serviceUrl + " HTTP/1.1\r\n");
            }

            // Headers are written by hand, each ending in CRLF, and the bare CRLF written after
            // them separates the headers from the XML body.
            bw.write("Content-type: application/x-java-serialized-object\r\n");
            bw.write("Cache-Control: no-cache\r\n");
            bw.write("Pragma: no-cache\r\n");
            bw.write("User-Agent: Java/1.5.0_07\r\n");
            bw.write("Host: " + ip1 + ":" + port1 + "\r\n");
            bw.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");
            bw.write("Connection: keep-alive\r\n");
            bw.write("Content-Length: " + len + "\r\n");
            bw.write("\r\n");
            bw.write(Str);
            CmccOmpInit.logMessage("应用订购请求", Str, 1);
            // flush pushes the buffered request onto the socket; without it the request could stay
            // in the BufferedWriter while the read below waits for a reply.
            bw.flush();

            // The reply read from the socket input stream is decoded as UTF-8 and then searched as
            // plain text for tags.
            byte[] bs = CmccOmpInit.readStream(socket.getInputStream());
            String result = new String(bs, "utf-8");

            time1 = System.currentTimeMillis();

            Log.v("test_time", "CmccOmpProductSub: start time H " + time1 + " , Time-consuming : " + (time1 - tmp));

            CmccOmpInit.logMessage("应用订购应答", result, 0);
            // 5252 is the default result and is kept when the reply has no statuscode tag.
            statuscode = String.valueOf(5252);

            result.replaceAll(" ", "");

            StringBuffer body = new StringBuffer();

            body.delete(0, body.length());
            body.append(result);
            Log.i("CmccOmpProductSub", "ProductQuery list from server is : " + body);

            if (result.contains("<statuscode>")) {
                // The +12 skips the 12-character opening tag: for "<statuscode>0</statuscode>" the
                // substring is "0", and the method then returns 0. The first occurrence of each
                // tag is used.
                statuscode = result.substring(result.indexOf("<statuscode>") + 12, result.indexOf("</statuscode>"));
                Log.i("CmccOmpProductSub", "statuscode = " + statuscode);
            }

            // Any pid in the reply is stored whatever the statuscode, and that stored value is
            // what the billing gate checks on later calls; the +5 skips "<pid>".
            if (result.contains("<pid>")) {
                String pid = result.substring(result.indexOf("<pid>") + 5, result.indexOf("</pid>"));
                CmccOmpSharedPreferences.setPid(pid);
            }
            long time2 = System.currentTimeMillis();
            Log.v("test_time", "CmccOmpProductSub: start time I " + time2 + " , Time-consuming : " + (time2 - time1));

        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException from URL parsing, connecting, writing or reading returns 5151;
            // finally still closes the writer.
            return 5151;
        } finally {
            if (null != bw) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Parses either the default 5252 or the server's status text.
        return Integer.parseInt(statuscode);
    }

    /**
     * Sends the same terminalsubscription request with the same reply handling as
     * subscribeProduct; only the entry gate differs, checking initSucceeded alone whatever the
     * billing setting, so no stored pid is needed.
     */
    protected static int subscribeProductDirect(String serverUrl, String appid, String apppid)
    {
        Log.v("CmccOmpProductSub", "ProductSub is Calling");
        if (CmccOmpInit.initSucceeded == false)
        {
            // 5053 here means init did not succeed, since no pid check is made in this method.
            return 5053;
        }

        Socket socket = null;
        BufferedWriter bw = null;

        try {
            // As in subscribeProduct, a null or non-numeric id is caught here and returns 5000
            // before the length check.
            long s = Long.parseLong(appid);
            s = Long.parseLong(apppid);
        } catch (Exception e3) {
            String tmp = "appid(" + appid + ")或apppid(" + apppid + ")传入不正确";
            CmccOmpInit.logMessage("errorCode:8005", tmp, 2);
            return 5000;
        }

        // appid must be 18 characters and apppid 20; anything else returns 5000 with log code
        // 8005.
        if (appid == null || apppid == null || appid.length() != 18 || apppid.length() != 20) {
            String tmp = "appid(" + appid + ")或apppid(" + apppid + ")传入不正确";
            CmccOmpInit.logMessage("errorCode:8005", tmp, 2);
            return 5000;
        }

        // An appid that differs from the one held in CmccOmpInit returns 5050 before the
        // environment is checked.
        if(!CmccOmpInit.isAppIdValid(appid, CmccOmpInit.appId)){//应用信息校验失败
        	return 5050;
        }

        if (CmccOmpInit.checkEnvironment() == -1)//无网等原因
        {
            return 5251;
        }

        long time = System.currentTimeMillis();
        long tmp = time;
        Log.v("test_time", "CmccOmpProductSub: start time D " + time + " , Time-consuming : start 0");

        String counter = CmccOmpSharedPreferences.getCounter();
        String encryptedimsi = CmccOmpInit.encryptImsi(CmccOmpInit.getImei(), CmccOmpInit.getImsi(), CmccOmpInit.cryptoKey);
        String token = CmccOmpInit.generateToken(CmccOmpSharedPreferences.getTokenKey(), counter, CmccOmpInit.cryptoKey);

        // A token of any length but 44 stops the call with 5004 before the network check, so no
        // socket is opened.
        if(token == null || token.length() == 0 || token.length() != 44){
        	CmccOmpInit.logMessage("errorCode:8004", "本地校验授权Token无效：" + token, 2);
        	return 5004;
        }
        String apptype = "1";
        String encoding = "UTF-8";
        String Str = "<?xml version='1.0' encoding='" + encoding + "'?><request><operation>" + "terminalsubscription" + "</operation><appid>" + appid + "</appid><encryptedimsi>" + encryptedimsi + "</encryptedimsi><token>" + token + "</token><apptype>" + apptype + "</apptype><counter>" + counter + "</counter><apppid>" + apppid + "</apppid></request>";
        Log.i("CmccOmpProductSub", "------" + "ProductSubrequest" + " start------" + "\r\n" + Str + "\r\n" + " Str.length() = " + Str.length());
        Log.i("CmccOmpProductSub", "-----" + "ProductSubrequest" + " end---------");
        int len = Str.length();
        // Same config path as subscribeProduct, so both methods post to one endpoint.
        String serviceUrl = CmccOmpInit.config.getGlobalProductSubUrl();
        if (!CmccOmpInit.checkNetwork()) {
            Log.i("CmccOmpProductSub", "net failed");
            return 5150;
        }
        String statuscode;
        try {
            long time1 = System.currentTimeMillis();
            Log.v("test_time", "CmccOmpProductSub: start time E " + time1 + " , Time-consuming : " + (time1 - tmp));
            tmp = time1;

            URL url = new URL(serverUrl);
            String ip1 = url.getHost();
            // Port comes from config, host from serverUrl; with a proxy the socket targets the
            // proxy instead.
            int port1 = Integer.parseInt(CmccOmpInit.config.getHttpPort());

            if (CmccOmpInit.useProxy == true) {
                socket = new Socket(CmccOmpInit.proxyHost, CmccOmpInit.proxyPort);
            } else {
                socket = new Socket(ip1, port1);
            }
            bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "utf-8"));

            if (CmccOmpInit.useProxy == true) {
                bw.write("POST " + "http://" + ip1 + ":" + port1 + serviceUrl + " HTTP/1.1\r\n");
                Log.d("CmccOmpProductSub", "POST " + "http://" + ip1 + ":" + port1 + serviceUrl + " HTTP/1.1\r\n");
            } else {
                bw.write("POST " + serviceUrl + " HTTP/1.1\r\n");
            }

            bw.write("Content-type: application/x-java-serialized-object\r\n");
            bw.write("Cache-Control: no-cache\r\n");
            bw.write("Pragma: no-cache\r\n");
            bw.write("User-Agent: Java/1.5.0_07\r\n");
            bw.write("Host: " + ip1 + ":" + port1 + "\r\n");
            bw.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");
            bw.write("Connection: keep-alive\r\n");
            bw.write("Content-Length: " + len + "\r\n");
            bw.write("\r\n");
            bw.write(Str);
            CmccOmpInit.logMessage("应用订购请求", Str, 1);
            // The request must be fully flushed before readStream waits on the reply.
            bw.flush();
            
            byte[] bs = CmccOmpInit.readStream(socket.getInputStream());
            String result = new String(bs, "utf-8");

            time1 = System.currentTimeMillis();

            Log.v("test_time", "CmccOmpProductSub: start time H " + time1 + " , Time-consuming : " + (time1 - tmp));

            CmccOmpInit.logMessage("应用订购应答", result, 0);
            // 5252 stays the result when no statuscode tag is found in the reply.
            statuscode = String.valueOf(5252);

            result.replaceAll(" ", "");

            StringBuffer body = new StringBuffer();

            body.delete(0, body.length());
            body.append(result);
            Log.i("CmccOmpProductSub", "ProductQuery list from server is : " + body);

            if (result.contains("<statuscode>")) {
                statuscode = result.substring(result.indexOf("<statuscode>") + 12, result.indexOf("</statuscode>"));
                Log.i("CmccOmpProductSub", "statuscode = " + statuscode);
            }

            // Any pid in the reply is saved regardless of statuscode, which later calls of the
            // gated methods depend on.
            if (result.contains("<pid>")) {
                String pid = result.substring(result.indexOf("<pid>") + 5, result.indexOf("</pid>"));
                CmccOmpSharedPreferences.setPid(pid);
            }
            long time2 = System.currentTimeMillis();
            Log.v("test_time", "CmccOmpProductSub: start time I " + time2 + " , Time-consuming : " + (time2 - time1));

        } catch (IOException e) {
            e.printStackTrace();
            // URL, connect, write and read failures all map to 5151 here.
            return 5151;
        } finally {
            if (null != bw) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns the server's status number or the 5252 default.
        return Integer.parseInt(statuscode);
    }
    
    /**
     * This interface is thread blocked.
     * 请求订购图形验证码
     * @return Hashtable object, contains following param:
     * "errorCode"         This response error code, 0 means success, otherwise means have error
     * "VerificationUrl"   图形验证码
     * */
    protected static Hashtable requestSubVerificationUrl(String serverUrl, String AppId, String ProductId)
    {
    	// Besides the fields the javadoc names, errorCode holds strings: local codes 5053, 5100,
    	// 5000, 5251, 5050, 5150, 5101, 5499, 5200 or 5252, or else the server's statuscode text
    	// passed through unchanged.
    	Log.i("CmccOmpProductSub", "GetSubVerificationUrl----------------------");
    	Hashtable validationResult = new Hashtable();
    	// Same billing gate as subscribeProduct, but failures are put in the Hashtable instead of
    	// returned as int.
    	if ( CmccOmpInit.config.getInAppBilling().equals("0") ){
    		if (CmccOmpInit.initSucceeded == false)
    		{
    			validationResult.put("errorCode", String.valueOf(5053));
    			return validationResult;
    		}
    	}else{
    		String accessToken = CmccOmpSharedPreferences.getPid();
    		if (accessToken == null || accessToken.equals("") || accessToken.equals("0") || accessToken.length()!=32){
    			validationResult.put("errorCode", String.valueOf(5053));
    			return validationResult;
    		}
    	}
        
        /* Invalid Parameter Check */
        if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(AppId) || TextUtils.isEmpty(ProductId))
        {
            // TextUtils.isEmpty is true for null or empty, so a missing serverUrl, AppId or
            // ProductId returns 5100 before any parsing.
            validationResult.put("errorCode", String.valueOf(5100));
            return validationResult;
        }
        
        // Unlike the subscribe methods, a wrong length gives 5100 here, and only a parse failure
        // of correctly sized ids gives 5000.
        if (AppId.length() != 18 || ProductId.length() != 20) {
            validationResult.put("errorCode", String.valueOf(5100));
            return validationResult;
        } else {
        	try {
        		long appid=Long.parseLong(AppId);
        		long productid=Long.parseLong(ProductId);
        	} catch(Exception mm) {
        		String tmp = "appid(" + AppId + ")或apppid(" + ProductId + ")传入不正确";
        		CmccOmpInit.logMessage("errorCode:8005", tmp, 2);
        		validationResult.put("errorCode", String.valueOf(5000));
        		return validationResult;
        	}
        }
        
        // The environment check runs before the app id check here, so with both failing this
        // method reports 5251 where the subscribe methods report 5050.
        if (CmccOmpInit.checkEnvironment() == -1)
        {
            validationResult.put("errorCode", String.valueOf(5251));
            return validationResult;
        }
        
        if(!CmccOmpInit.isAppIdValid(AppId, CmccOmpInit.appId)){//应用信息校验失败
        	validationResult.put("errorCode", String.valueOf(5050));
        	return validationResult;
        }
        
        // The path is the verification URL from config; serverUrl again supplies only the host.
        String serviceUrl = CmccOmpInit.config.getGlobalSubVerificationURL();
        if (!CmccOmpInit.checkNetwork()) {
        	Log.i("CmccOmpProductSub", "net failed");
        	validationResult.put("errorCode", String.valueOf(5150));
        	
        	return validationResult;
        } 
        
        
		String counter = CmccOmpSharedPreferences.getCounter();
		String encryptedimsi = CmccOmpInit.encryptImsi(CmccOmpInit.getImei(), CmccOmpInit.getImsi(), CmccOmpInit.cryptoKey);
		// The token goes into the body as returned, without the 44-character check the subscribe
		// methods apply.
		String token = CmccOmpInit.generateToken(CmccOmpSharedPreferences.getTokenKey(),counter,CmccOmpInit.cryptoKey);
		
		String encoding  = "UTF-8";
		// Same elements as the subscription body, with operation requestsubverificationurl and
		// apptype fixed at 1.
		String RequstBodyStr = "<?xml version='1.0' encoding='" + encoding
				+ "'?>" + "<request><operation>"
				+ "requestsubverificationurl" 
				+ "</operation><appid>"
				+ AppId
				+ "</appid><encryptedimsi>"
				+ encryptedimsi
				+ "</encryptedimsi><token>"
				+ token
				+ "</token><apptype>"
				+ "1"
				+ "</apptype><counter>" + counter
				+ "</counter><apppid>" + ProductId
				+ "</apppid></request>";

        Socket socket = null;
        BufferedWriter bw = null;
        int len = RequstBodyStr.length();

        try
        {
              // Host from serverUrl and port from config, connected directly or through the proxy
              // as the comments below describe.
              URL url = new URL(serverUrl);
              String ip = url.getHost();
              int port = Integer.parseInt(CmccOmpInit.config.getHttpPort());
              
              if(CmccOmpInit.useProxy == true)//如果是代理的话，要连接代理服务器
              {
            	  socket = new Socket(CmccOmpInit.proxyHost, CmccOmpInit.proxyPort);
              }else{
            	  socket = new Socket(ip, port);
              }
              
              bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"utf-8")); 
			
			  if(CmccOmpInit.useProxy == true)//如果是代理的话要用URL形式访问
			  {
					bw.write("POST " + "http://" + ip + ":" + port + serviceUrl + " HTTP/1.1\r\n");
					Log.d("CmccOmpProductSub","POST " + "http://" + ip + ":" + port + serviceUrl+ " HTTP/1.1\r\n");
			  }else{
					bw.write("POST " + serviceUrl + " HTTP/1.1\r\n");
			  }
			  
			  bw.write("Content-type: application/x-java-serialized-object\r\n");
			  bw.write("Cache-Control: no-cache\r\n");
			  bw.write("Pragma: no-cache\r\n");
			  bw.write("User-Agent: Java/1.5.0_07\r\n");
			  bw.write("Host: " + ip + ":" + port + "\r\n");
			  bw.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");
			  bw.write("Connection: keep-alive\r\n");
			  bw.write("Content-Length: " + len + "\r\n");
			  bw.write("\r\n");
			  bw.write(RequstBodyStr);
			  CmccOmpInit.logMessage("应用订购图形验证码请求",RequstBodyStr,1);
			  bw.flush();
			  // The whole reply is read and decoded before any parsing; this method writes no
			  // timing lines and does not log the reply through logMessage.
			  String result = new String(CmccOmpInit.readStream(socket.getInputStream()),"utf-8");

		result.replaceAll(" ", "");
		Log.i("CmccOmpProductSub", "ProductQuery list from server is : "
				+ result);
		
        if (result.contains("<statuscode>"))
        {
            // The statuscode text is stored as errorCode unchanged, so a server status of "0"
            // reaches the caller as the string "0".
            String statuscode = result.substring(result.indexOf("<statuscode>") + 12, result.indexOf("</statuscode>"));
            Log.i("CmccOmpProductSub", "statuscode = " + statuscode);

            if (!TextUtils.isEmpty(statuscode))
            {
                validationResult.put("errorCode", statuscode);
                // Only status 0 extracts the url element; the +5 skips "<url>", so
                // "<url>abc</url>" stores "abc" as VerificationUrl. Any other status logs the
                // errormessage text, whose tag is 14 characters, and the Hashtable holds only
                // errorCode.
                if (Integer.parseInt(statuscode)==0)
                {
                	String PictureVerificationUrl = result.substring(result.indexOf("<url>") + 5, result.indexOf("</url>"));
                	Log.i("CmccOmpProductSub", "url-----------------" + PictureVerificationUrl);
					validationResult.put("VerificationUrl", PictureVerificationUrl);
                }else{
	                String errormessage = result.substring(result.indexOf("<errormessage>") + 14, result.indexOf("</errormessage>"));
	                Log.i("CmccOmpProductSub", "errormessage-------------" + errormessage);
                }
            }
            else
            {
                // A statuscode tag with empty content, such as "<statuscode></statuscode>", gives
                // 5252, the same as a reply without the tag.
                validationResult.put("errorCode", String.valueOf(5252));
            }
        }
        
        else
        {
            validationResult.put("errorCode", String.valueOf(5252));
        }
        
        return validationResult;
        }
        catch (MalformedURLException e)
        {
            // A malformed serverUrl gives 5101; this catch precedes the IOException one because
            // MalformedURLException is its subclass.
            e.printStackTrace();
            validationResult.put("errorCode", String.valueOf(5101));
            return validationResult;
        }
        catch (UnknownHostException e)
        {
            // A host name the socket cannot resolve gives 5499; as another IOException subclass it
            // must also be caught before IOException.
            e.printStackTrace();
            validationResult.put("errorCode", String.valueOf(5499));
            return validationResult;
        }
        catch (IOException e)
        {
            // Any other I/O failure while connecting, writing or reading gives 5200.
            e.printStackTrace();
            validationResult.put("errorCode", String.valueOf(5200));
            return validationResult;
        }
        finally
        {
            // finally runs on every exit, including the return inside try, and closes the writer
            // and then the socket, logging any close failure.
            if (null != bw)
            {
                try
                {
                    bw.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (socket != null)
            {
                try
                {
                    socket.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Subscribes with a user-entered verification code: operation terminalsubscription2 is posted
     * to the getGlobalProductSubUrl2 path with the code in a vericode element. Gates and error
     * codes match subscribeProduct, but reply handling differs: a pid is stored only when the
     * status is 0, and a missing or empty statuscode returns 5252 at once.
     */
    protected static int subscribeProductWithVerifyCode(String serverUrl, String appid, String apppid, String verifyCode) {
        Log.v("CmccOmpProductSub", "ProductSub2 is Calling");

        if ( CmccOmpInit.config.getInAppBilling().equals("0") ){
    		if (CmccOmpInit.initSucceeded == false)
    		{
                return 5053;
    		}
    	}else{
    		String accessToken = CmccOmpSharedPreferences.getPid();
    		if (accessToken == null || accessToken.equals("") || accessToken.equals("0") || accessToken.length()!=32){
    			return 5053;
    		}
    	}
        
        Socket socket = null;
        BufferedWriter bw = null;
        try {
            long s = Long.parseLong(appid);
            s = Long.parseLong(apppid);
        } catch (Exception e3) {
            String tmp = "appid(" + appid + ")或apppid(" + apppid + ")传入不正确";
            CmccOmpInit.logMessage("errorCode:8005", tmp, 2);
            return 5000;
        }

        // A null or empty verifyCode also returns 5000 and logs the same 8005 id message, which
        // names only the two ids.
        if (appid == null || apppid == null || appid.length() != 18 || apppid.length() != 20 || verifyCode == null || verifyCode.equals("")) {
            String tmp = "appid(" + appid + ")或apppid(" + apppid + ")传入不正确";
            CmccOmpInit.logMessage("errorCode:8005", tmp, 2);
            
            return 5000;
        }

        // The app id is checked only after all argument checks pass.
        if(!CmccOmpInit.isAppIdValid(appid, CmccOmpInit.appId)){//应用信息校验失败
        	return 5050;
        }

        if (CmccOmpInit.checkEnvironment() == -1)//无网等原因
        {
            return 5251;
        }

        long tmp, time = System.currentTimeMillis();
        tmp = time;
        Log.v("test_time", "CmccOmpProductSub: start time D " + time + " , Time-consuming : start 0");

        String counter = CmccOmpSharedPreferences.getCounter();
        String encryptedimsi = CmccOmpInit.encryptImsi(CmccOmpInit.getImei(), CmccOmpInit.getImsi(), CmccOmpInit.cryptoKey);
        String token = CmccOmpInit.generateToken(CmccOmpSharedPreferences.getTokenKey(), counter, CmccOmpInit.cryptoKey);
        // As in subscribeProduct, only a 44-character token lets the request proceed.
        if(token == null || token.length() == 0 || token.length() != 44){
        	CmccOmpInit.logMessage("errorCode:8004", "本地校验授权Token无效：" + token, 2);
        	return 5004;
        }
        String apptype = "1";
        String encoding = "UTF-8";
        // the verification code is user input, so escape it before placing it in the XML body
        String escapedVerifyCode = verifyCode.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        // The & replacement runs first so the "&lt;" and "&gt;" made after it are not escaped
        // again; for example "a<b&c" is sent as "a&lt;b&amp;c" inside vericode.
        String Str = "<?xml version='1.0' encoding='" + encoding + "'?><request><operation>" + "terminalsubscription2" + "</operation><appid>" + appid + "</appid><encryptedimsi>" + encryptedimsi + "</encryptedimsi><token>" + token + "</token><apptype>" + apptype + "</apptype><counter>" + counter + "</counter><apppid>" + apppid + "</apppid><vericode>" + escapedVerifyCode + "</vericode></request>";
        Log.i("CmccOmpProductSub", "------" + "ProductSubrequest" + " start------" + "\r\n" + Str + "\r\n" + " Str.length() = " + Str.length());
        Log.i("CmccOmpProductSub", "-----" + "ProductSubrequest" + " end---------");
        int len = Str.length();
        // This variant posts to its own configured path, not the one used by subscribeProduct.
        String serviceUrl = CmccOmpInit.config.getGlobalProductSubUrl2();
        if (!CmccOmpInit.checkNetwork()) {
            Log.i("CmccOmpProductSub", "net failed");
            return 5150;
        }
        String statuscode;
        try {
            long time1 = System.currentTimeMillis();
            Log.v("test_time", "CmccOmpProductSub: start time E " + time1 + " , Time-consuming : " + (time1 - tmp));
            tmp = time1;

            URL url = new URL(serverUrl);
            String ip1 = url.getHost();
            // Port from config and host from serverUrl, as in the other methods.
            int port1 = Integer.parseInt(CmccOmpInit.config.getHttpPort());

            if (CmccOmpInit.useProxy == true) {
                socket = new Socket(CmccOmpInit.proxyHost, CmccOmpInit.proxyPort);
            } else {
                socket = new Socket(ip1, port1);
            }
            bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "utf-8"));

            if (CmccOmpInit.useProxy == true) {
                bw.write("POST " + "http://" + ip1 + ":" + port1 + serviceUrl + " HTTP/1.1\r\n");
                Log.d("CmccOmpProductSub", "POST " + "http://" + ip1 + ":" + port1 + serviceUrl + " HTTP/1.1\r\n");
            } else {
                bw.write("POST " + serviceUrl + " HTTP/1.1\r\n");
            }

            bw.write("Content-type: application/x-java-serialized-object\r\n");
            bw.write("Cache-Control: no-cache\r\n");
            bw.write("Pragma: no-cache\r\n");
            bw.write("User-Agent: Java/1.5.0_07\r\n");
            bw.write("Host: " + ip1 + ":" + port1 + "\r\n");
            bw.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");
            bw.write("Connection: keep-alive\r\n");
            bw.write("Content-Length: " + len + "\r\n");
            bw.write("\r\n");
            bw.write(Str);
            CmccOmpInit.logMessage("应用订购请求", Str, 1);
            // The request is flushed before the blocking read of the reply.
            bw.flush();
            
            byte[] bs = CmccOmpInit.readStream(socket.getInputStream());
            String result = new String(bs, "utf-8");
            time1 = System.currentTimeMillis();
            Log.v("test_time", "CmccOmpProductSub: start time H " + time1 + " , Time-consuming : " + (time1 - tmp));

            CmccOmpInit.logMessage("应用订购应答", result, 0);

            result.replaceAll(" ", "");

            StringBuffer body = new StringBuffer();

            body.delete(0, body.length());
            body.append(result);
            Log.i("CmccOmpProductSub", "ProductQuery list from server is : " + body);

            // Three outcomes: no tag or empty content returns 5252 immediately; status 0 stores
            // any pid in the reply; any other value logs the errormessage text and becomes the
            // result.
            if (result.contains("<statuscode>"))
            {
                statuscode = result.substring(result.indexOf("<statuscode>") + 12, result.indexOf("</statuscode>"));
                Log.i("CmccOmpProductSub", "statuscode = " + statuscode);
                if (!TextUtils.isEmpty(statuscode))
                {
	                if (Integer.parseInt(statuscode)==0)
	                {
		                if (result.contains("<pid>")) {
		                    String pid = result.substring(result.indexOf("<pid>") + 5, result.indexOf("</pid>"));
		                    CmccOmpSharedPreferences.setPid(pid);
		                }
	                }else{
		                String errormessage = result.substring(result.indexOf("<errormessage>") + 14, result.indexOf("</errormessage>"));
		                Log.i("CmccOmpProductSub", "errormessage-----------------" + errormessage);
	                }
                } else {
                    // statuscode is assigned on every path that reaches the final return, because
                    // both branches that lack a value return 5252 here.
                    return 5252;
                }
            } else{
                return 5252;
            }
            
            long time2 = System.currentTimeMillis();
            Log.v("test_time", "CmccOmpProductSub: start time I " + time2 + " , Time-consuming : " + (time2 - time1));

        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, URL parsing included, returns 5151; finally still closes the
            // writer.
            return 5151;
        } finally {
            if (null != bw) {
                try {
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after a non-empty statuscode was read; a reply status of 0, for example,
        // returns 0 after its pid was stored.
        return Integer.parseInt(statuscode);
    }
    
}
