/*
 * Sends a subscribed-product query for an app as a hand-written HTTP/1.1 POST over a raw socket
 * and parses the XML-like reply by substring search into a Hashtable. Both methods run the same
 * pipeline: gate checks that each return a map holding only errorCode, a synchronous
 * CmccOmpInit.initialize, building the request from the stored counter, encrypted IMSI and token,
 * a network check, the send, the read, and then the parse. They differ only in the first gate:
 * queryTerProductSubscription reads getInAppBilling and then checks either initSucceeded or a
 * stored 32-character pid, while the Direct variant checks only initSucceeded. All shared state is
 * read from CmccOmpInit statics and CmccOmpSharedPreferences.
 */
package com.cmcc.omp.security;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;

/**
 * 用于终端定购产品查询接口实现类
 *
 */
public class CmccOmpTerProductSubQuery {
	
	/**
	 * Every return leaves errorCode in the map. The early exits run in a fixed order (billing
	 * gate, arguments, numeric appid, environment, initialize, network, socket I/O), so a caller
	 * sees only the first failing code.
	 */
	protected static Hashtable queryTerProductSubscription(String endpoint,
			String appid) {
		Log.v("CmccOmpTerProductSubQuery", "TerProductSubQuery is Calling");
		Hashtable returnHashTable = new Hashtable();
		String operationType = null;
		// A value of "0" selects the initSucceeded flag check. Any other value instead requires a
		// usable pid stored in shared preferences.
		String isNeedCMCCPay = CmccOmpInit.config.getInAppBilling();

		if (isNeedCMCCPay.equals("0")) {
			if (!CmccOmpInit.initSucceeded) {
				returnHashTable.put("errorCode", "5053");
				return returnHashTable;
			}
		} else {
			// The pid must be non-null, non-empty, not "0" and exactly 32 characters long. For
			// example, a 31-character value yields 5053.
			operationType = CmccOmpSharedPreferences.getPid();
			if (operationType == null || operationType.equals("")
					|| operationType.equals("0") || operationType.length() != 32) {
				returnHashTable.put("errorCode", "5053");
				return returnHashTable;
			}
		}
		// The null checks come before Long.parseLong and URL parsing, so a null argument ends here
		// with 5100 instead of throwing later.
		if (endpoint == null || appid == null || appid.length() != 18
				|| "".equals(endpoint)) {
			returnHashTable.put("errorCode", "5100");
			return returnHashTable;
		}
		
		try {
			// The parsed value is discarded; the call only rejects non-numeric input. For example,
			// "12345678901234567a" throws and yields 5100, while any 18-digit string fits in a
			// long and passes.
			Long.parseLong(appid);
		} catch (Exception e) {
			e.printStackTrace();
			returnHashTable.put("errorCode", "5100");
			return returnHashTable;
		}
		
		if(CmccOmpInit.checkEnvironment() == -1){
			returnHashTable.put("errorCode", "5251");
			return returnHashTable;
		}
		
		// 首先进行初始化判断
		Log.i("timestamp", " isInitSuccess  is need initialize .... cmcc omp product query ");
		// Initialization runs again on the caller's thread on every call, even when initSucceeded
		// is already true, so this method blocks until it finishes.
		boolean isInitSuccess = CmccOmpInit.initialize(appid, CmccOmpInit.context);// 同步初始化
		Log.i("timestamp", "isInitSuccess = " + isInitSuccess);
		if (!isInitSuccess) {// 查看是否初始化成功
			returnHashTable.put("errorCode", "5050");
			return returnHashTable;
		}
		String counter;
		String encryptedimsi;
		String token;
		String terProductSubQueryUrl;
		BufferedWriter httpOut = null;
		Socket sk = null;
		String protocolString="POST ";
		int base64Length;
		// The counter is read once, so the token and the <counter> element are built from the same
		// value.
		counter = CmccOmpSharedPreferences.getCounter();
		long start = System.currentTimeMillis();
		Log.v("test_time", "CmccOmpTerProductSubQuery: start time 0 " + start);
		// 获得encryptedimsi
		encryptedimsi = CmccOmpInit.encryptImsi(
				CmccOmpInit.getImei(), CmccOmpInit.getImsi(),
				CmccOmpInit.cryptoKey);

		// 获得token
		token = CmccOmpInit.generateToken(
				CmccOmpSharedPreferences.getTokenKey(), counter,
				CmccOmpInit.cryptoKey);

		// The appid reaching this point is 18 characters that Long.parseLong accepted, so it is
		// inserted as is.
		String terProductSubQueryStr = "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<request>"
				+ "<operation>terproductsubquery</operation>"
				+ "<appid>"
				+ appid
				+ "</appid>"
				+ "<encryptedimsi>"
				+ encryptedimsi + "</encryptedimsi>"
				+ "<token>" + token + "</token>"
				+ "<apptype>1</apptype>"
				+ "<counter>" + counter
				+ "</counter>"
				+ "</request>";
		// The request path comes from config. Only the host part of endpoint is used below.
		terProductSubQueryUrl = CmccOmpInit.config
				.getGlobalTerProductSubQuery();
		// Despite its name, this is the character length of the XML body and becomes the
		// Content-Length header.
		base64Length = terProductSubQueryStr.length();

		long end = System.currentTimeMillis();

		Log.v("test_time", "CmccOmpTerProductSubQuery: start time A " + end
				+ " , Time-consuming : " + (end - start));
		// The counter, IMSI and token are already computed when the network check fails with 5150.
		if (!CmccOmpInit.checkNetwork()) {
			returnHashTable.put("errorCode", "5150");
			return returnHashTable;
		}
		try {
			// A malformed endpoint throws MalformedURLException, an IOException, so it ends in
			// 5151. A non-numeric configured port throws NumberFormatException, which the handler
			// below does not catch.
			URL u=new URL(endpoint);
			String hostname=u.getHost();
			Log.i("CmccOmpTerProductSubQuery","hostname = "+hostname);
			int port=Integer.parseInt(CmccOmpInit.config.getHttpPort());
			Log.i("CmccOmpTerProductSubQuery","port = "+port);	
			
			if(CmccOmpInit.useProxy){
				sk = new Socket(CmccOmpInit.proxyHost, CmccOmpInit.proxyPort);
			}else{
				sk = new Socket(hostname, port);
			}
			httpOut = new BufferedWriter(new OutputStreamWriter(
					sk.getOutputStream(), "utf-8"));
				
			if(CmccOmpInit.useProxy){
				Log.i("CmccOmpTerProductSubQuery",protocolString + "http://" + hostname +":"+port + terProductSubQueryUrl
						+ " HTTP/1.1\r\n");
				httpOut.write(protocolString + "http://" + hostname +":"+port + terProductSubQueryUrl
						+ " HTTP/1.1\r\n");				
				
			}else{
				httpOut.write(protocolString + terProductSubQueryUrl
						+ " HTTP/1.1\r\n");
			}
			
			httpOut.write("Content-type: application/x-java-serialized-object\r\n");
			httpOut.write("Cache-Control: no-cache\r\n");
			httpOut.write("Pragma: no-cache\r\n");
			httpOut.write("User-Agent: Java/1.5.0_07\r\n");
			httpOut.write("Host: "+hostname+":"+port+"\r\n");
			httpOut.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");
			httpOut.write("Connection: keep-alive\r\n");
			httpOut.write("Content-Length: " + base64Length + "\r\n");
			// The empty line ends the header block; the XML body follows directly.
			httpOut.write("\r\n");
			httpOut.write(terProductSubQueryStr);
			CmccOmpInit.logMessage("已定购产品查询请求",
					terProductSubQueryStr, 1);
			// Without this flush the request could stay in the BufferedWriter while readStream
			// waits for a reply.
			httpOut.flush();

			String str_tmp = null;
			String returnString ="";
			try {
				int[] tmp = new int[1]; // 由底层返回一个偏移量
				// Any failure while reading or decoding is turned into a synthetic
				// "<statuscode>5150</statuscode>", so the parse below yields errorCode 5150
				// instead of throwing.
				returnString = new String(CmccOmpInit.readStream(sk.getInputStream()), "UTF-8");
				long timeAfter = System.currentTimeMillis();
				Log.v("test_time", "CmccOmpTerProductSubQuery: start time D "
						+ timeAfter + " , Time-consuming : " + (timeAfter - end));

				CmccOmpInit.logMessage("已定购产品查询应答",
						returnString, 0);
				
				// 截取和去空格的结果不被使用，下面解析的是完整的应答
				returnString.substring(tmp[0]);
				returnString.replaceAll(" ", "");
				str_tmp = returnString;
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("CmccOmpTerProductSubQuery","e = "+e.toString());
				str_tmp = "<statuscode>5150</statuscode>";
			}
			
			// A reply without a statuscode tag yields 5200 and no other keys.
			if (str_tmp.contains("<statuscode>")) {
				String responseCode = null;
				StringBuffer res = new StringBuffer();
				res.delete(0, res.length());
				res.append(str_tmp);
				
				// The offset 12 is the length of "<statuscode>". For example,
				// "<statuscode>0</statuscode>" gives substring(12, 13) = "0". A missing closing
				// tag makes indexOf return -1, and substring throws an exception that is not
				// caught here.
				responseCode = res.substring(res
						.indexOf("<statuscode>") + 12, res
						.indexOf("</statuscode>"));
				returnHashTable.put("errorCode", responseCode);
				// Only status "0" reads further fields; any other status leaves the map with
				// errorCode alone.
				if (responseCode.equals("0")) {
					responseCode = res.substring(res
							.indexOf("<substatus>") + 11, res
							.indexOf("</substatus>"));
					returnHashTable.put("substatus", responseCode);
					// pid and apppid are required only for substatus "1" or "2", and a missing tag
					// throws. apppdesc is optional and defaults to "".
					if (responseCode.equals("1") || responseCode.equals("2")) {
						responseCode = res
								.substring(res.indexOf("<pid>") + 5,
										res.indexOf("</pid>"));
						returnHashTable.put("pid", responseCode);
						responseCode = res.substring(res
								.indexOf("<apppid>") + 8, res
								.indexOf("</apppid>"));
						returnHashTable.put("apppid", responseCode);
						if(res.toString().contains("<apppdesc>")){
							responseCode = res.substring(res
									.indexOf("<apppdesc>")+10, res
									.indexOf("</apppdesc>"));
							returnHashTable.put("apppdesc", responseCode);
						}else{
							returnHashTable.put("apppdesc", "");
						}
					}
					// expiretime is optional and defaults to "". errormessage, read next, is
					// required whenever the status is "0".
					if(res.toString().contains("<expiretime>")){
						responseCode = res.substring(res
								.indexOf("<expiretime>")+12, res
								.indexOf("</expiretime>"));
						returnHashTable.put("expiretime", responseCode);
					}else{
						returnHashTable.put("expiretime", "");
					}
					responseCode = res
							.substring(res.indexOf("<errormessage>")+14, res
									.indexOf("</errormessage>"));
					returnHashTable.put("errormessage",responseCode);
				}
			} else {
				returnHashTable.put("errorCode", "5200");
			}
		} catch (IOException e) {
			e.printStackTrace();
			returnHashTable.put("errorCode", "5151");
			return returnHashTable;
		} finally {
			if (httpOut!= null){
				try {
					httpOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}		
		}	
		
		return returnHashTable;
	}

	/**
	 * 与 queryTerProductSubscription 相同，但只检查初始化标志，不检查计费方式
	 */
	protected static Hashtable queryTerProductSubscriptionDirect(String endpoint, String appid) {
		Log.v("CmccOmpTerProductSubQuery", "TerProductSubQuery is Calling");
		Hashtable returnHashTable = new Hashtable();
	
		// This is the only gate before argument checks, so no stored pid is read or required on
		// this path.
		if (!CmccOmpInit.initSucceeded) {
			returnHashTable.put("errorCode", "5053");
			return returnHashTable;
		}
		if (endpoint == null || appid == null || appid.length() != 18
				|| "".equals(endpoint)) {
			returnHashTable.put("errorCode", "5100");
			return returnHashTable;
		}
		
		try {
			// The parse works as in queryTerProductSubscription: the value is discarded, and
			// non-numeric input yields 5100.
			Long.parseLong(appid);
		} catch (Exception e) {
			e.printStackTrace();
			returnHashTable.put("errorCode", "5100");
			return returnHashTable;
		}
		
		if(CmccOmpInit.checkEnvironment() == -1){
			returnHashTable.put("errorCode", "5251");
			return returnHashTable;
		}
		
		// 首先进行初始化判断
		Log.i("timestamp", " isInitSuccess  is need initialize .... cmcc omp product query ");
		boolean isInitSuccess = CmccOmpInit.initialize(appid, CmccOmpInit.context);// 同步初始化
		Log.i("timestamp", "isInitSuccess = " + isInitSuccess);
		if (!isInitSuccess) {// 查看是否初始化成功
			returnHashTable.put("errorCode", "5050");
			return returnHashTable;
		}
		String counter;
		String encryptedimsi;
		String token;
		String terProductSubQueryUrl;
		BufferedWriter httpOut = null;
		Socket sk = null;
		String protocolString="POST ";
		int base64Length;
		counter = CmccOmpSharedPreferences.getCounter();
		// 获得encryptedimsi
		encryptedimsi = CmccOmpInit.encryptImsi(
				CmccOmpInit.getImei(), CmccOmpInit.getImsi(),
				CmccOmpInit.cryptoKey);

		// 获得token
		token = CmccOmpInit.generateToken(
				CmccOmpSharedPreferences.getTokenKey(), counter,
				CmccOmpInit.cryptoKey);

		String terProductSubQueryStr = "<?xml version='1.0' encoding='UTF-8'?>"
				+ "<request>"
				+ "<operation>terproductsubquery</operation>"
				+ "<appid>"
				+ appid
				+ "</appid>"
				+ "<encryptedimsi>"
				+ encryptedimsi + "</encryptedimsi>"
				+ "<token>" + token + "</token>"
				+ "<apptype>1</apptype>"
				+ "<counter>" + counter
				+ "</counter>"
				+ "</request>";
		terProductSubQueryUrl = CmccOmpInit.config
				.getGlobalTerProductSubQuery();
		base64Length = terProductSubQueryStr.length();

		// This path records no timing logs; from here the request is sent just as in
		// queryTerProductSubscription.
		if (!CmccOmpInit.checkNetwork()) {
			returnHashTable.put("errorCode", "5150");
			return returnHashTable;
		}
		try {
			URL u=new URL(endpoint);
			String hostname=u.getHost();
			Log.i("CmccOmpTerProductSubQuery","hostname = "+hostname);
			int port=Integer.parseInt(CmccOmpInit.config.getHttpPort());
			Log.i("CmccOmpTerProductSubQuery","port = "+port);	
			
			// The proxy choice decides both the socket target and, below, whether the request line
			// uses an absolute URI.
			if(CmccOmpInit.useProxy){
				sk = new Socket(CmccOmpInit.proxyHost, CmccOmpInit.proxyPort);
			}else{
				sk = new Socket(hostname, port);
			}
			httpOut = new BufferedWriter(new OutputStreamWriter(
					sk.getOutputStream(), "utf-8"));
				
			if(CmccOmpInit.useProxy){
				Log.i("CmccOmpTerProductSubQuery",protocolString + "http://" + hostname +":"+port + terProductSubQueryUrl
						+ " HTTP/1.1\r\n");
				httpOut.write(protocolString + "http://" + hostname +":"+port + terProductSubQueryUrl
						+ " HTTP/1.1\r\n");				
				
			}else{
				httpOut.write(protocolString + terProductSubQueryUrl
						+ " HTTP/1.1\r\n");
			}
			
			httpOut.write("Content-type: application/x-java-serialized-object\r\n");
			httpOut.write("Cache-Control: no-cache\r\n");
			httpOut.write("Pragma: no-cache\r\n");
			httpOut.write("User-Agent: Java/1.5.0_07\r\n");
			httpOut.write("Host: "+hostname+":"+port+"\r\n");
			httpOut.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");
			httpOut.write("Connection: keep-alive\r\n");
			httpOut.write("Content-Length: " + base64Length + "\r\n");
			httpOut.write("\r\n");
			httpOut.write(terProductSubQueryStr);
			CmccOmpInit.logMessage("已定购产品查询请求",
					terProductSubQueryStr, 1);
			httpOut.flush();

			String str_tmp = null;
			String returnString ="";
			try {
				int[] tmp = new int[1]; // 由底层返回一个偏移量
				// A read or decode failure becomes a synthetic status 5150, as in the method
				// above.
				returnString = new String(CmccOmpInit.readStream(sk.getInputStream()), "UTF-8");
				CmccOmpInit.logMessage("已定购产品查询应答",
						returnString, 0);
				
				// 截取和去空格的结果不被使用，下面解析的是完整的应答
				returnString.substring(tmp[0]);
				returnString.replaceAll(" ", "");
				str_tmp = returnString;
			} catch (Exception e) {
				e.printStackTrace();
				Log.i("CmccOmpTerProductSubQuery","e = "+e.toString());
				str_tmp = "<statuscode>5150</statuscode>";
			}
			
			if (str_tmp.contains("<statuscode>")) {
				String responseCode = null;
				StringBuffer res = new StringBuffer();
				res.delete(0, res.length());
				res.append(str_tmp);
				
				// The same fixed-offset substring parse applies: a missing closing tag throws
				// instead of setting a code.
				responseCode = res.substring(res
						.indexOf("<statuscode>") + 12, res
						.indexOf("</statuscode>"));
				returnHashTable.put("errorCode", responseCode);
				if (responseCode.equals("0")) {
					responseCode = res.substring(res
							.indexOf("<substatus>") + 11, res
							.indexOf("</substatus>"));
					returnHashTable.put("substatus", responseCode);
					if (responseCode.equals("1") || responseCode.equals("2")) {
						responseCode = res
								.substring(res.indexOf("<pid>") + 5,
										res.indexOf("</pid>"));
						returnHashTable.put("pid", responseCode);
						responseCode = res.substring(res
								.indexOf("<apppid>") + 8, res
								.indexOf("</apppid>"));
						returnHashTable.put("apppid", responseCode);
						if(res.toString().contains("<apppdesc>")){
							responseCode = res.substring(res
									.indexOf("<apppdesc>")+10, res
									.indexOf("</apppdesc>"));
							returnHashTable.put("apppdesc", responseCode);
						}else{
							returnHashTable.put("apppdesc", "");
						}
					}
					if(res.toString().contains("<expiretime>")){
						responseCode = res.substring(res
								.indexOf("<expiretime>")+12, res
								.indexOf("</expiretime>"));
						returnHashTable.put("expiretime", responseCode);
					}else{
						returnHashTable.put("expiretime", "");
					}
					// errormessage is required whenever the status is "0"; if its tag is absent,
					// substring throws.
					responseCode = res
							.substring(res.indexOf("<errormessage>")+14, res
									.indexOf("</errormessage>"));
					returnHashTable.put("errormessage",responseCode);
				}
			} else {
				returnHashTable.put("errorCode", "5200");
			}
		} catch (IOException e) {
			e.printStackTrace();
			returnHashTable.put("errorCode", "5151");
			return returnHashTable;
		} finally {
			if (httpOut!= null){
				try {
					httpOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}		
		}	
		
		return returnHashTable;
	
	}

}
