/*
 * Asks a remote server for the products of an 18-character app id and returns the outcome in a
 * Hashtable under the keys errorCode, appid, chargeRecord and errormessage. Both static methods
 * run the same pipeline. They validate the input and run CmccOmpInit's environment check and
 * initialisation. They then build a token from the stored seed and counter, write a hand-built XML
 * POST over a raw Socket, and cut values out of the reply by searching for tag text. They differ
 * only in the first gate: one depends on the billing mode in the shared config and on the stored
 * pid, the other only on CmccOmpInit.initSucceeded. All shared state lives in CmccOmpInit static
 * fields and CmccOmpSharedPreferences, and both methods read CmccOmpInit.config, so it has to be
 * set before either is called.
 */
package com.cmcc.omp.security;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/////////////////////////////////////////////////////////////////
// queryproductlist
/////////////////////////////////////////////////////////////////
public class CmccOmpProductQuery {
	
	
	
	/**
	 * Returns as soon as a check fails, and each early exit leaves only errorCode in the table.
	 * The codes are 5053 for the auth gate, 5100 for a bad appid or empty url, 5251 when
	 * checkEnvironment gives -1 and 5050 when initialize fails. A token that is not 44 characters
	 * gives 5004, a failed checkNetwork gives 5150, and an IOException during the exchange gives
	 * 5151. Exceptions other than IOException are not caught and leave the method.
	 */
	protected static Hashtable queryProductList(String url,String appid)
	{
	
		Log.v("CmccOmpProductQuery", "ProductQuery is Calling");
		
		Log.i("CmccOmpProductQuery", "input url is ," + url);
		Log.i("CmccOmpProductQuery", "input appid is ," + appid);
		
		Hashtable results = new Hashtable();
		
		// In billing mode "0" only the init flag is consulted. In any other mode the stored pid
		// takes its place and must be exactly 32 characters, not empty and not "0".
		if(CmccOmpInit.config.getInAppBilling().equals("0"))
		{
			if (!CmccOmpInit.initSucceeded) {
				results.put("errorCode", "5053");
				return results;
			}
			
		}
		else
		{
			String authCode = CmccOmpSharedPreferences.getPid();
			
			if(authCode == null || authCode.equals("") || authCode.equals("0") || authCode.length() != 32)
			{
				results.put("errorCode", "5053");
				return results;
			}
			
		}
		
		List Products = new ArrayList();
		
		try
		{
			// The parsed value is thrown away; parsing only tests that appid is numeric. It also
			// catches a null appid, because parseLong throws NumberFormatException on null, so
			// null never reaches the check below.
			Long.parseLong(appid);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			results.put("errorCode", "5100");
			CmccOmpInit.logMessage("errorCode:5100", "appid传入不正确：" + appid, 2);
			return results;
		}
		
		
		// Requires exactly 18 characters. A null url is not rejected here; it reaches new URL
		// inside the try, which throws MalformedURLException, and that ends as 5151.
		if (appid == null || "".equals(appid) || appid.length() != 18
				|| "".equals(url)) {
				
			results.put("errorCode", "5100");
			
			Log.i("CmccOmpProductQuery", "errorCode:5100 ; url 不能为null");
			CmccOmpInit.logMessage("errorCode:5100", "appid传入不正确或url：" + appid, 2);
			return results;
		}
		
		// Any result other than -1 leads to initialize running with this appid and the stored
		// context on every call, before the counter and token are read.
		int initState = CmccOmpInit.checkEnvironment();
		if (initState == -1) {

			results.put("errorCode", "5251");
			
			return results;

		} 
		else 
		{
			Log.i("timestamp", " isInitSuccess  is need initialize .... cmcc omp product query ");
			boolean isInitSuccess=CmccOmpInit.initialize(appid,CmccOmpInit.context);
			Log.i("timestamp", "isInitSuccess = " + isInitSuccess);
			if(!isInitSuccess)
			{
				/*
				 * 初始化失败则返回失败
				 */
				results.put("errorCode", "5050");
				return results;
			}
		}
		
		// This one counter string feeds both generateToken and the <counter> element of the
		// request, so the two always carry the same value.
		String counter = CmccOmpSharedPreferences.getCounter();
		
		
		long BeginTime = System.currentTimeMillis();
		Log.v("test_time", "CmccOmpProductQuery: start time 0 " + BeginTime);
		
		String encryptimsi = CmccOmpInit.encryptImsi(CmccOmpInit.getImei(), CmccOmpInit.getImsi(), CmccOmpInit.cryptoKey);

		String seed = CmccOmpSharedPreferences.getTokenKey();
		String token = CmccOmpInit.generateToken(seed,counter,
				CmccOmpInit.cryptoKey);
		CmccOmpInit.logMessage("getToken(seed, counter) " , "本地生成的Token ："+token + " , counter = " + counter, 2);
		Log.i("CmccOmpProductQuery", token + " = getToken(seed,"
				+ counter + ")");
		
		// Only a token of exactly 44 characters goes on. The null test comes first so length() is
		// never called on null.
		if(token == null || token.length() == 0 || token.length()!=44) {
			
			results.put("errorCode", "5004");
			
			CmccOmpInit.logMessage("errorCode:8004", "本地校验授权Token无效："+token , 2);
			return results;
			
		}
	  
		
		//拼接报文
		String request=	"<?xml version='1.0' encoding='UTF-8'?>"
				+"<request><operation>"
		  		+"queryproductlist"
		  		+"</operation>"
		  		+"<appid>"
		  		+appid
		  		+"</appid>"
		  		+"<encryptedimsi>"
		  		+encryptimsi
		  		+"</encryptedimsi>"
		  		+"<token>"
		  		+token
		  		+"</token>"
		  		+"<apptype>"
		  		+"1"
		  		+"</apptype>"
		  		+"<counter>"
		  		+counter
		  		+"</counter>"
		  		+"</request>";
		
		
		// Starts as null so the finally block can tell whether a writer was ever opened, for
		// example when the Socket constructor throws.
		BufferedWriter out = null;
		Socket server;
		
		String COMMAND = CmccOmpInit.config.getGlobalProductQueryUrl();
		int contentLength = request.length();
		
		long tempTime = System.currentTimeMillis();
		Log.v("test_time", "CmccOmpProductQuery: start time A " + tempTime
				+ " , Time-consuming : " + (tempTime - BeginTime));
		
		
		// Runs after the token and encrypted IMSI are built but before any socket is opened, so a
		// missing network costs that work yet still returns 5150 without touching the server.
		if(!CmccOmpInit.checkNetwork()){
	    	CmccOmpInit.logMessage("产品查询网络连接失败" + "5150", "5150", 2);
	    	results.put("errorCode", "5150");
	        return results;
	    }	
		
		try 
		{
		
			// Only the host part of url is used. The port comes from config.getHttpPort() and the
			// path from getGlobalProductQueryUrl(), so a url naming port 9000 still connects on
			// whatever port the config gives.
			URL defaultUrl = new URL(url);
			
			String hostname = defaultUrl.getHost();
			Log.i("CmccOmpProductQuery", "hostname = " + hostname);
			
			String port = CmccOmpInit.config.getHttpPort();
			int iPort = Integer.parseInt(port);
			Log.i("CmccOmpProductQuery", "port = " + iPort);
	
	    	if(CmccOmpInit.useProxy)
			{
				server = new Socket(CmccOmpInit.proxyHost, CmccOmpInit.proxyPort);
			}else
			{
				server = new Socket(hostname, iPort);
			}
		    
			out = new BufferedWriter(new OutputStreamWriter(
					server.getOutputStream(), "utf-8"));
			
			//写入URI
			if(CmccOmpInit.useProxy)
			{
				out.write("POST http://" + hostname + ":" + iPort + COMMAND
						+ " HTTP/1.1\r\n");
			}else
			{
				out.write("POST " + COMMAND
						+ " HTTP/1.1\r\n");
			}
			out.write("Content-type: application/x-java-serialized-object"
					+ "\r\n");
			out
					.write("Cache-Control: no-cache"
							+ "\r\n");
			out.write("Pragma: no-cache" + "\r\n");
			out.write("User-Agent: Java/1.5.0_07\r\n");
			
			out
					.write("Host: " + hostname + ":" + iPort + "\r\n");
			
			out.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2"
					+ "\r\n");
			out.write("Connection: keep-alive\r\n");
			
			out.write("Content-Length: " + contentLength + "\r\n");
			// The empty CRLF line ends the header block; everything written after it is the body
			// that Content-Length describes.
			out.write("\r\n");
			out.write(request);// 传参数过去
			
			CmccOmpInit.logMessage("产品查询请求","" + request, 1);
			
			out.flush();// 保证报文头和正文以及回车都发送过去了
			
			
			StringBuffer response = new StringBuffer();
			String statusCode = "";
			String appid_rdn ="";
			String apppid = "";
			String apppdesc = "";
			String errormessage ;
			
		
			////////////////////////////////////////////////////////////////
			//start read data from server
			////////////////////////////////////////////////////////////////
			byte[] allbuffer;
			String dataretuen;
		
			InputStream ins = server.getInputStream();
			
			// Whatever readStream returns is decoded as UTF-8 into one string. The tag searches
			// below skip over any text that precedes the tags.
			allbuffer = CmccOmpInit.readStream(ins);
			
			dataretuen = new String(allbuffer, "UTF-8");
			
			long endTime = System.currentTimeMillis();
			Log.v("test_time", "CmccOmpProductQuery: start time D " + endTime
					+ " , Time-consuming : " + (endTime - tempTime));
			
			CmccOmpInit.logMessage("产品查询应答", dataretuen, 0);
			dataretuen.replaceAll(" ", "");
		
			response.delete(0, response.length());
			response.append(dataretuen);
			
			Log.i("CmccOmpProductQuery", "ProductQuery list from server is : "
					+ response);
			
			//statusCode
			
			if(dataretuen.contains("<statuscode>")){
				
				statusCode = response.substring(response.indexOf("<statuscode>")+"<statuscode>".length(), response.indexOf("</statuscode>"));  
	        
			}else{
				
				statusCode = dataretuen;
				
			}
			
			results.put("errorCode", statusCode);
			
			// Status "0" is success. The server's appid is taken from the first <appid> pair and
			// stored under "appid", separate from the appid argument.
			if(statusCode.equals("0"))
			{
				
				 appid_rdn = response.substring(response.indexOf("<appid>")+"<appid>".length(), response.indexOf("</appid>"));  
		         
		         results.put("appid", appid_rdn);
		         
		         int start = 0;
		         int pos;
		         
		         // Example reply
		         // <apppid>A</apppid><apppdesc>x</apppdesc><apppid>B</apppid><apppdesc>y</apppdesc>.
		         // Pass one: pos 0 gives A, the description search from start 0 finds x at 18, and
		         // start becomes 19. Pass two: <apppid> at 40 gives B, the search from 19 finds y
		         // at 58, and start becomes 59. Pass three finds no <apppid>, so the loop ends.
		         while(start < response.length() && (pos = response.indexOf("<apppid>", start)) >= 0)
				 {
					ChargeRecord chargePid = new ChargeRecord();
					Log.i("CmccOmpProductQuery", "----------a new product!" );
					
					apppid = response.substring(response.indexOf("<apppid>",pos)+"<apppid>".length(), response.indexOf("</apppid>",pos));
					chargePid.setApppid(apppid);
					
					Log.i("CmccOmpProductQuery", "apppid : " + response.substring(response.indexOf("<apppid>",pos)+"<apppid>".length(), response.indexOf("</apppid>",pos)));
					
					if(response.toString().contains("<apppdesc>"))
					{
						// The description is searched from start, not from the product's own pos.
						// pos then moves to that description tag, so the next pass starts after
						// it.
						pos = response.indexOf("<apppdesc>", start);
						apppdesc = response.substring(pos+"<apppdesc>".length(), response.indexOf("</apppdesc>",pos));
						chargePid.setApppdesc(apppdesc);
						
						Log.i("CmccOmpProductQuery", "apppdesc : " + response.substring(pos+"<apppdesc>".length(), response.indexOf("</apppdesc>",pos)));
					}
					
					
					Products.add(chargePid);
					
					// the next search starts after the last tag that was read
					start = pos + 1;
											 
				 }//end while loop
		         
			}
			else if(statusCode.equals("1"))
			{
				// Server status "1" is not passed through; the caller sees 5000 instead.
				CmccOmpInit.logMessage("errorCode:5000", "statusCode = " + statusCode +appid, 2);
				
				Log.i("CmccOmpProductQuery", "statusCode = " + statusCode);
				results.put("errorCode", "5000");
			}
			else
			{
				// Any other status, including a raw reply that had no statuscode tag, stays as
				// errorCode unchanged.
				CmccOmpInit.logMessage("errorCode:5000", "透传 statusCode = " + statusCode +",appid = " +appid, 2);
				Log.i("CmccOmpProductQuery", " else" + " statusCode = " + statusCode );
				
				results.put("errorCode", statusCode);
			}
			
			// Read from the first tag pair in the reply, whatever the status.
			if(response.toString().contains("<errormessage>"))
			{	
			
				errormessage = response.substring(response.indexOf("<errormessage>")+"<errormessage>".length(), response.indexOf("</errormessage>"));		 
				results.put("errormessage", errormessage);
				
			}

			// Set on every exchange that completes. The list is empty unless the status was "0"
			// and at least one <apppid> appeared.
			results.put("chargeRecord", Products);
			
		}catch(IOException e){
			// Catches MalformedURLException from new URL as well as connect, write and read
			// failures. No chargeRecord is put on this path.
			results.put("errorCode", "5151");
			e.printStackTrace();
		}finally{
			// Closing the writer closes the socket's output stream, and closing a socket stream
			// closes the socket, so this one close also releases the connection.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();	
				}
			}
		}
		return results;
		
	}
	
	/**
	 * Runs the same steps, with the same error codes and result keys, as queryProductList. The
	 * only difference is the first gate: it checks CmccOmpInit.initSucceeded whatever the billing
	 * mode and never reads the stored pid.
	 */
	protected static Hashtable queryProductListWithoutAuth(String url,String appid)
	{
	
		Log.v("CmccOmpProductQuery", "ProductQuery is Calling");
		
		Log.i("CmccOmpProductQuery", "input url is ," + url);
		Log.i("CmccOmpProductQuery", "input appid is ," + appid);
		
		Hashtable results = new Hashtable();
		
		// With no pid check, a caller whose stored pid is empty or malformed still reaches the
		// server once initialisation has succeeded.
		if(!CmccOmpInit.initSucceeded)
		{
			results.put("errorCode", "5053");
			return results;
		}
		
		List Products = new ArrayList();
		
		try
		{
			// As in queryProductList, a null or non-numeric appid fails here with 5100 before the
			// length check.
			Long.parseLong(appid);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			results.put("errorCode", "5100");
			CmccOmpInit.logMessage("errorCode:5100", "appid传入不正确：" + appid, 2);
			return results;
		}
		
		
		if (appid == null || "".equals(appid) || appid.length() != 18
				|| "".equals(url)) {
				
			results.put("errorCode", "5100");
			
			Log.i("CmccOmpProductQuery", "errorCode:5100 ; url 不能为null");
			CmccOmpInit.logMessage("errorCode:5100", "appid传入不正确或url：" + appid, 2);
			return results;
		}
		
		// Like queryProductList, this initialises again on every call unless checkEnvironment
		// reports -1.
		int initState = CmccOmpInit.checkEnvironment();
		if (initState == -1) {

			results.put("errorCode", "5251");
			
			return results;

		} 
		else 
		{
			Log.i("timestamp", " isInitSuccess  is need initialize .... cmcc omp product query ");
			boolean isInitSuccess=CmccOmpInit.initialize(appid,CmccOmpInit.context);
			Log.i("timestamp", "isInitSuccess = " + isInitSuccess);
			if(!isInitSuccess)
			{
				/*
				 * 初始化失败则返回失败
				 */
				results.put("errorCode", "5050");
				return results;
			}
		}
		
		String counter = CmccOmpSharedPreferences.getCounter();
		
		
		long BeginTime = System.currentTimeMillis();
		Log.v("test_time", "CmccOmpProductQuery: start time 0 " + BeginTime);
		
		String encryptimsi = CmccOmpInit.encryptImsi(CmccOmpInit.getImei(), CmccOmpInit.getImsi(), CmccOmpInit.cryptoKey);

		String seed = CmccOmpSharedPreferences.getTokenKey();
		String token = CmccOmpInit.generateToken(seed,counter,
				CmccOmpInit.cryptoKey);
		CmccOmpInit.logMessage("getToken(seed, counter) " , "本地生成的Token ："+token + " , counter = " + counter, 2);
		Log.i("CmccOmpProductQuery", token + " = getToken(seed,"
				+ counter + ")");
		
		// The same 44-character rule and 5004 code as queryProductList.
		if(token == null || token.length() == 0 || token.length()!=44) {
			
			results.put("errorCode", "5004");
			
			CmccOmpInit.logMessage("errorCode:8004", "本地校验授权Token无效："+token , 2);
			return results;
			
		}
	  
		
		//拼接报文
		String request=	"<?xml version='1.0' encoding='UTF-8'?>"
				+"<request><operation>"
		  		+"queryproductlist"
		  		+"</operation>"
		  		+"<appid>"
		  		+appid
		  		+"</appid>"
		  		+"<encryptedimsi>"
		  		+encryptimsi
		  		+"</encryptedimsi>"
		  		+"<token>"
		  		+token
		  		+"</token>"
		  		+"<apptype>"
		  		+"1"
		  		+"</apptype>"
		  		+"<counter>"
		  		+counter
		  		+"</counter>"
		  		+"</request>";
		
		
		BufferedWriter out = null;
		Socket server;
		
		String COMMAND = CmccOmpInit.config.getGlobalProductQueryUrl();
		int contentLength = request.length();
		
		long tempTime = System.currentTimeMillis();
		Log.v("test_time", "CmccOmpProductQuery: start time A " + tempTime
				+ " , Time-consuming : " + (tempTime - BeginTime));
		
		
		if(!CmccOmpInit.checkNetwork()){
	    	CmccOmpInit.logMessage("产品查询网络连接失败" + "5150", "5150", 2);
	    	results.put("errorCode", "5150");
	        return results;
	    }	
		
		try 
		{
		
			// Only the host is taken from url; port and path come from the config, as in
			// queryProductList.
			URL defaultUrl = new URL(url);
			
			String hostname = defaultUrl.getHost();
			Log.i("CmccOmpProductQuery", "hostname = " + hostname);
			
			String port = CmccOmpInit.config.getHttpPort();
			int iPort = Integer.parseInt(port);
			Log.i("CmccOmpProductQuery", "port = " + iPort);
	
	    	if(CmccOmpInit.useProxy)
			{
				server = new Socket(CmccOmpInit.proxyHost, CmccOmpInit.proxyPort);
			}else
			{
				server = new Socket(hostname, iPort);
			}
		    
			out = new BufferedWriter(new OutputStreamWriter(
					server.getOutputStream(), "utf-8"));
			
			//写入URI
			if(CmccOmpInit.useProxy)
			{
				out.write("POST http://" + hostname + ":" + iPort + COMMAND
						+ " HTTP/1.1\r\n");
			}else
			{
				out.write("POST " + COMMAND
						+ " HTTP/1.1\r\n");
			}
			out.write("Content-type: application/x-java-serialized-object"
					+ "\r\n");
			out
					.write("Cache-Control: no-cache"
							+ "\r\n");
			out.write("Pragma: no-cache" + "\r\n");
			out.write("User-Agent: Java/1.5.0_07\r\n");
			
			out
					.write("Host: " + hostname + ":" + iPort + "\r\n");
			
			out.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2"
					+ "\r\n");
			out.write("Connection: keep-alive\r\n");
			
			out.write("Content-Length: " + contentLength + "\r\n");
			out.write("\r\n");
			out.write(request);// 传参数过去
			
			CmccOmpInit.logMessage("产品查询请求","" + request, 1);
			
			out.flush();// 保证报文头和正文以及回车都发送过去了
			
			
			StringBuffer response = new StringBuffer();
			String statusCode = "";
			String appid_rdn ="";
			String apppid = "";
			String apppdesc = "";
			String errormessage ;
			
		
			////////////////////////////////////////////////////////////////
			//start read data from server
			////////////////////////////////////////////////////////////////
			byte[] allbuffer;
			String dataretuen;
		
			InputStream ins = server.getInputStream();
			
			// The reply is read and decoded exactly as in queryProductList, so parsing sees the
			// same text.
			allbuffer = CmccOmpInit.readStream(ins);
			
			dataretuen = new String(allbuffer, "UTF-8");
			
			long endTime = System.currentTimeMillis();
			Log.v("test_time", "CmccOmpProductQuery: start time D " + endTime
					+ " , Time-consuming : " + (endTime - tempTime));
			
			CmccOmpInit.logMessage("产品查询应答", dataretuen, 0);
			dataretuen.replaceAll(" ", "");
		
			response.delete(0, response.length());
			response.append(dataretuen);
			
			Log.i("CmccOmpProductQuery", "ProductQuery list from server is : "
					+ response);
			
			//statusCode
			
			if(dataretuen.contains("<statuscode>")){
				
				statusCode = response.substring(response.indexOf("<statuscode>")+"<statuscode>".length(), response.indexOf("</statuscode>"));  
	        
			}else{
				
				statusCode = dataretuen;
				
			}
			
			results.put("errorCode", statusCode);
			
			if(statusCode.equals("0"))
			{
				
				 appid_rdn = response.substring(response.indexOf("<appid>")+"<appid>".length(), response.indexOf("</appid>"));  
		         
		         results.put("appid", appid_rdn);
		         
		         int start = 0;
		         int pos;
		         
		         // The same tag-search loop as queryProductList: each pass takes the next <apppid>
		         // after start and then moves start past the description tag it read.
		         while(start < response.length() && (pos = response.indexOf("<apppid>", start)) >= 0)
				 {
					ChargeRecord chargePid = new ChargeRecord();
					Log.i("CmccOmpProductQuery", "----------a new product!" );
					
					apppid = response.substring(response.indexOf("<apppid>",pos)+"<apppid>".length(), response.indexOf("</apppid>",pos));
					chargePid.setApppid(apppid);
					
					Log.i("CmccOmpProductQuery", "apppid : " + response.substring(response.indexOf("<apppid>",pos)+"<apppid>".length(), response.indexOf("</apppid>",pos)));
					
					if(response.toString().contains("<apppdesc>"))
					{
						pos = response.indexOf("<apppdesc>", start);
						apppdesc = response.substring(pos+"<apppdesc>".length(), response.indexOf("</apppdesc>",pos));
						chargePid.setApppdesc(apppdesc);
						
						Log.i("CmccOmpProductQuery", "apppdesc : " + response.substring(pos+"<apppdesc>".length(), response.indexOf("</apppdesc>",pos)));
					}
					
					
					Products.add(chargePid);
					
					// the next search starts after the last tag that was read
					start = pos + 1;
											 
				 }//end while loop
		         
			}
			else if(statusCode.equals("1"))
			{
				CmccOmpInit.logMessage("errorCode:5000", "statusCode = " + statusCode +appid, 2);
				
				Log.i("CmccOmpProductQuery", "statusCode = " + statusCode);
				// Status "1" is again reported as 5000.
				results.put("errorCode", "5000");
			}
			else
			{
				CmccOmpInit.logMessage("errorCode:5000", "透传 statusCode = " + statusCode +",appid = " +appid, 2);
				Log.i("CmccOmpProductQuery", " else" + " statusCode = " + statusCode );
				
				results.put("errorCode", statusCode);
			}
			
			if(response.toString().contains("<errormessage>"))
			{	
			
				errormessage = response.substring(response.indexOf("<errormessage>")+"<errormessage>".length(), response.indexOf("</errormessage>"));		 
				results.put("errormessage", errormessage);
				
			}

			// Present after any completed exchange and absent only on the 5151 path.
			results.put("chargeRecord", Products);
			
		}catch(IOException e){
			results.put("errorCode", "5151");
			e.printStackTrace();
		}finally{
			// This one close also shuts the socket, as in queryProductList.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();	
				}
			}
		}
		return results;
		
	}
	
}
