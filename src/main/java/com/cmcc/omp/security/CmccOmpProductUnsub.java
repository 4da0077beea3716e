/*
 * Sends an in-app product unsubscription request to the server over a raw socket and returns a
 * numeric result code. unsubscribeProduct first checks registration state, then validates the
 * appid, environment, token and stored pid. It then builds an XML request and writes a hand-built
 * HTTP POST, either directly or through the configured proxy, and reads the status code from the
 * reply. It relies on CmccOmpInit's static config and state and on CmccOmpSharedPreferences for
 * the counter, token key and pid, so initialisation must have run first.
 */
package com.cmcc.omp.security;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URL;

public class CmccOmpProductUnsub {
	/**
	 * Returns a local code (5053, 5100, 5050, 5251, 5004, 5052, 5150 or 5151) when a check or
	 * socket I/O fails. Otherwise it returns the server's statuscode, or -1 when the reply carries
	 * no statuscode tag.
	 */
	protected static int unsubscribeProduct(String url, String appid) {
		int errorCode = -1;// 返回值
		String str = null;// 应用退购请求

		Log.v("CmccOmpProductUnsub", "ProductUnsub is Calling");
		// With the flag "0" only terminal registration is checked here. Otherwise the stored pid
		// must be non-empty, not "0" and exactly 32 characters, or the call returns 5053.
		if ((CmccOmpInit.config.getInAppBilling()).equals("0")) // 判断全局配置中的in-app billing标志位
		{
			if (!CmccOmpInit.initSucceeded) // 判断terminal是否注册成功
			{
				return 5053;
			}
		} else // in-app billing版本，检查本地保存的pid
		{
			String sQeryPid = CmccOmpSharedPreferences
					.getPid();

			if (sQeryPid == null || sQeryPid.equals("")
					|| sQeryPid.equals("0")) {
				return 5053;
			} else if (sQeryPid.length() != 32) {
				return 5053;
			}
		}
		try {
			// A non-numeric appid returns 5100 before the length check below; "001100123456789012"
			// passes both the parse and the 18-character test.
			Long.parseLong(appid);
		} catch (Exception e) {
			e.printStackTrace();
			CmccOmpInit.logMessage("errorCode:8005", "appid传入不正确："
					+ appid, 2);
			return 5100;
		}
		// A 12-character id has already been widened to 18 characters by CmccOmpSecurityInterface
		// before reaching this check.
		if (appid == null || ("").equals(appid) || appid.length() != 18
				|| ("").equals(url)) {
			CmccOmpInit.logMessage("errorCode:8005", "appid传入不正确："
					+ appid, 2);
			return 5100;
		}
		if (!CmccOmpInit.isAppIdValid(appid, CmccOmpInit.appId)) {
			return 5050;
		}
		if (CmccOmpInit.checkEnvironment() == -1) {
			return 5251;
		}

		long t1 = System.currentTimeMillis();
		Log.v("test_time", "CmccOmpProductUnsub: start time 0 " + t1
				+ " , Time-consuming : 0");
		// The same counter value feeds token generation and the counter element of the request.
		String counter = CmccOmpSharedPreferences.getCounter();
		// 获取Token并判断Token是否有效
		String token = CmccOmpInit.generateToken(
				CmccOmpSharedPreferences.getTokenKey(), counter,
				CmccOmpInit.cryptoKey);

		// Only a 44-character token is accepted; any other length gives 5004.
		if (token == null || token.length() == 0 || token.length() != 44) {
			CmccOmpInit.logMessage("errorCode:8004", "本地校验授权Token无效："
					+ token, 2);
			return 5004;
		}
		// The pid is read again because the flag "0" branch never checked it; a bad pid here gives
		// 5052 rather than 5053.
		String sQeryPid = CmccOmpSharedPreferences
				.getPid();
		if (sQeryPid == null || sQeryPid.equals("") || sQeryPid.equals("0")
				|| sQeryPid.length() != 32) {
			Log.e("CmccOmpProductUnsub", "error pid : " + sQeryPid);
			CmccOmpInit.logMessage("errorCode:8004", "本地校验授权pid无效："
					+ sQeryPid, 2);
			return 5052;
		}
		// 组装成应用退购请求字符串
		str = "<?xml version='1.0' encoding='UTF-8'?><request><operation>terminalunsubscriptionreq</operation><appid>"
				+ appid + "</appid><token>" + token
				+ "</token><apptype>1</apptype><counter>" + counter + "</counter><pid>"
				+ sQeryPid + "</pid></request>";

		// The token is masked before the request is logged.
		Log.i("CmccOmpProductUnsub", "Str is " + str.replace(token, "***"));

		String temp_1 = null;

		String path = CmccOmpInit.config.getGlobalProductUnsubUrl(); 
		int strLen = str.length();

        // 发送字符串到OMP Server
		BufferedWriter wr = null;
		Socket sSocket = null;
		long t0 = System.currentTimeMillis();
		long delta = t0 - t1;
		Log.v("test_time", "CmccOmpProductUnsub: start time A " + t0
				+ " , Time-consuming : " + delta);

		if (!CmccOmpInit.checkNetwork())
			return 5150;
		try {
			URL targetURL = new URL(url);
			String targetHost_1 = targetURL.getHost();
			// The host comes from the url argument, but the port comes from config and the request
			// path from the global unsubscribe URL.
			int targetPort_1 = Integer.parseInt(CmccOmpInit.config.getHttpPort());

			// Through the proxy the request line carries the absolute URI; a direct connection
			// sends only the path.
			if (CmccOmpInit.useProxy)
				sSocket = new Socket(CmccOmpInit.proxyHost,
						CmccOmpInit.proxyPort);
			else
				sSocket = new Socket(targetHost_1, targetPort_1);

			wr = new BufferedWriter(new OutputStreamWriter(sSocket
					.getOutputStream(), "utf-8"));
			if (CmccOmpInit.useProxy)
				wr.write("POST http://" + targetHost_1 + ":" + targetPort_1
						+ path + " HTTP/1.1\r\n");
			else
				wr.write("POST " + path + " HTTP/1.1\r\n");
			wr
					.write("Content-type: application/x-java-serialized-object\r\n");
			wr.write("Cache-Control: no-cache\r\n");
			wr.write("Pragma: no-cache\r\n");
			wr.write("User-Agent: Java/1.5.0_07\r\n");
			wr.write("Host: " + targetHost_1 + ":" + targetPort_1 + "\r\n");
			wr
					.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");
			wr.write("Connection: keep-alive\r\n");
			wr.write("Content-Length: "+ strLen + "\r\n");
			wr.write("\r\n");
			wr.write(str);

			CmccOmpInit.logMessage("应用退购请求",
					str, 1);
			wr.flush();

			// 接收来自OMP Server关于应用退购的消息
			byte[] byteRecv = CmccOmpInit.readStream(sSocket.getInputStream());
			String recStr = new String(byteRecv, "utf-8");
			long t3 = System.currentTimeMillis();
			delta = t3 - t0;
			Log.v("test_time", "CmccOmpProductUnsub: start time D " + t3
					+ " , Time-consuming : " + delta);

			CmccOmpInit.logMessage("应用退购应答",
					recStr, 0);

			StringBuffer str_temp = new StringBuffer();
			recStr.replaceAll(" ", "");
			str_temp.delete(0, str_temp.length());
			str_temp.append(recStr);

			Log.i("CmccOmpProductUnsub","ProductQuery list from server is : "
							+ str_temp);
			// 从接收消息中获得错误码
			String str_cmp = "<statuscode>";
			// For "<statuscode>1201</statuscode>", temp_1 is "1201" and errorCode becomes 1201. A
			// non-numeric value throws NumberFormatException, which the IOException handler below
			// does not catch.
			if (recStr.contains(str_cmp)) {
				int tempStart = recStr.indexOf(str_cmp);
				int tempEnd = recStr.indexOf("</statuscode>");
				temp_1 = recStr.substring(tempStart
						+ str_cmp.length(), tempEnd);
				Log.i("CmccOmpProductUnsub", "temp_1 = " + temp_1);
				errorCode = Integer.parseInt(temp_1);
				Log.i("CmccOmpProductUnsub", "errorcode = " + errorCode);
			}

			Log.i("CmccOmpProductUnsub", "errorcode = " + errorCode);
			// Status 0 and status 1201 both reset the stored pid to "0", so later calls fail the
			// pid checks until a new pid is stored.
			if (errorCode == 0) // 如果是0，清除保存的pid
			{
				CmccOmpSharedPreferences.setPid("0");
			} else if (errorCode == 1201) // 错误代码是1201时同样清除pid
			{
				CmccOmpSharedPreferences.setPid("0");
			}
			long t4 = System.currentTimeMillis();
			delta = t4 - t3;
			Log.v("test_time", "CmccOmpProductUnsub: start time E " + t4
					+ " , Time-consuming : " + delta);
		} catch (IOException eIO) {
			eIO.printStackTrace();
			// Any socket read or write failure maps to 5151, and the finally block still runs.
			return 5151;
		} finally {
			// Closing the writer also closes the socket output stream and, with it, the socket.
			if (wr != null) {
				try {
					wr.close();
				} catch (IOException eIO) {
					eIO.printStackTrace();
				}
			}
		}
		return errorCode;
	}

}
