/*
 * Performs one authenticated HTTP call for a capability request and reports the outcome in a
 * Hashtable. enablerCalling runs a chain of gates (billing mode with init or pid, parameters, app
 * id, environment, local token, pid, network), and each failing gate returns at once with its own
 * errorCode. It then builds an OMPAUTH Authorization header, sends the request and reads the
 * server's statuscode header. On success the result holds errorCode equal to statuscode and
 * respBody with the raw response bytes; on failure only errorCode is set.
 */
package com.cmcc.omp.security;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <ul>
 * <li>类描述：</li>
 * <li>开放能力调用类</li>
 * </ul>
 * 
 */
public class CmccOmpEnableCalling {

	/**
	 * <ul>
	 * <li>方法描述：EnablerCalling</li>
	 * <li>提供给管理类调用，调用终端业务能力</li>
	 * <li>输入参数：@param url 请求地址（注意：中文编码为UTF-8）</li>
	 * <li>输入参数：@param appid 应用APPID</li>
	 * <li>输入参数：@param method 方法类型：GET/POST</li>
	 * <li>输入参数：@param header http请求头</li>
	 * <li>输入参数：@param httpbody http请求体(POST/PUT方法提交的流文件)</li>
	 * <li>输入参数：@return 返回信息 key:errorCode 元素:错误code key:respBody
	 * 元素：服务端返回http
	 * body数据，byte[]类型</li>
	 * </ul>
	 */
	protected static Hashtable enablerCalling(String url, String appid,
			String method, Hashtable header, byte[] httpbody) {
		Log.v("CmccOmpEnableCalling", "EnablerCalling is Calling");
		Hashtable result = new Hashtable();

		// With in-app billing set to "0", only a completed init is required; in any other mode a
		// stored 32-character pid must exist instead. Either failure gives 5053.
		if (CmccOmpInit.config.getInAppBilling().equals("0")) {
			if (!CmccOmpInit.initSucceeded) {
				result.put("errorCode", "5053");
				return result;
			}
		} else {
			String pid = CmccOmpSharedPreferences.getPid();
			if (pid == null || pid.equals("") || pid.equals("0")
					|| pid.length() != 32) {
				result.put("errorCode", "5053");
				return result;
			}
		}
		// appid must be exactly 18 characters; the log names 8001, but the caller receives 5100.
		if (url == null || appid == null || appid.length() != 18 || method == null || "".equals(url) || "".equals(method)) {
			CmccOmpInit.logMessage("errorCode:8001", "参数传入不正确", 2);
			result.put("errorCode", "5100");
			return result;
		}

		boolean appidCheck = CmccOmpInit.isAppIdValid(appid, CmccOmpInit.appId);
		if (appidCheck == false) {
			result.put("errorCode", "5050");
			return result;
		}
		if (CmccOmpInit.checkEnvironment() == -1) {
			result.put("errorCode", "5251");
			return result;
		}
		// test_time
		long time_0 = System.currentTimeMillis();
		Log.v("test_time", "CmccOmpEnableCalling: start time 0 " + time_0
				+ " , Time-consuming : 0");
		// test_time-end

		// 获取本地Token
		String counter = CmccOmpSharedPreferences.getCounter();
		String encryptedToken = CmccOmpSharedPreferences.getTokenKey();
		String token = "";

		// 检验token
		if (encryptedToken != null && counter != null) {
			token = CmccOmpInit.generateToken(CmccOmpSharedPreferences.getTokenKey(), counter,
					CmccOmpInit.cryptoKey); // 本地生成的Token
			if (token == null || token.length() == 0 || token.length() != 44) {
				result.put("errorCode", "5004");
				CmccOmpInit.logMessage("errorCode:5004", "本地校验授权Token无效："
						+ token, 2);
				return result;
			}
		}

		// 检验pid
		String pid = CmccOmpSharedPreferences.getPid();
		// Unlike the billing gate above, a bad pid here is reported as 5052.
		if (pid == null || pid.equals("") || pid.equals("0")
				|| pid.length() != 32) {
			result.put("errorCode", "5052");
			Log.e("CmccOmpEnableCalling", "error pid : " + pid);
			CmccOmpInit.logMessage("errorCode:8004", "本地校验授权pid无效：" + pid, 2);
			return result;
		}

		// The result has the form OMPAUTH
		// realm="OMP",appid="…",token="…",counter="…",pid="…",apptype="1".
		String authHeader = "";

		// 拼接Authorization头域
		authHeader = "OMPAUTH realm=\"OMP\"" + ",appid=\"" + appid + "\""
				+ ",token=\"" + token + "\"" + ",counter=\"" + counter + "\""
				+ ",pid=\"" + pid + "\"" + ",apptype=\"1\"";

		Log.d("CmccOmpEnableCalling_001", "counter = " + counter);
		if (httpbody != null) {
			String bodyString = Arrays.toString(httpbody);
			Log.v("CmccOmpEnableCalling", "httpbodyString : " + bodyString
					+ " length : " + bodyString.length());
		}

		if (!CmccOmpInit.checkNetwork()) {
			result.put("errorCode", "5150");
			return result;
		}

		// test_time
		long time_a = System.currentTimeMillis();
		Log.v("test_time", "CmccOmpEnableCalling: start time A " + time_a
				+ " , Time-consuming : " + (time_a - time_0));
		// test_time-end

		HttpURLConnection urlConnection = null;
		try {
			Log.i("CmccOmpEnableCalling", "Enable Calling url = " + url);
			URL urlFinal = new URL(url);
			urlConnection = (HttpURLConnection) urlFinal.openConnection();
			urlConnection.setDoOutput(httpbody != null); // 无请求体时不开输出，GET保持GET
			urlConnection.setDoInput(true);
			urlConnection.setConnectTimeout(30 * 1000);
			urlConnection.setReadTimeout(30 * 1000);
			// GET is a placeholder; the caller's method replaces it after the headers are set.
			urlConnection.setRequestMethod("GET");
		} catch (IOException e) {
			e.printStackTrace();
			result.put("errorCode", "5151");
			return result;
		}
		if (header != null) {
			for (Enumeration em = header.keys(); em.hasMoreElements();) {
				String headName = ((String) em.nextElement());
				Log.v("CmccOmpEnableCalling", "head key:" + headName);
				String headValue = (String) header.get(headName);
				Log.v("CmccOmpEnableCalling", "head key:" + headName
						+ "----head value:" + headValue);
				urlConnection.setRequestProperty(headName, headValue);
			}
		}
		// Set after the caller's headers, so it replaces any Authorization value the caller
		// passed.
		urlConnection.setRequestProperty("Authorization", authHeader); // 添加Authorization头
		try {
			Log.i("CmccOmpEnableCalling", "method = " + method);
			// An unsupported method string makes setRequestMethod throw ProtocolException, an
			// IOException, which maps to 5151.
			urlConnection.setRequestMethod(method);
		} catch (IOException e) {
			e.printStackTrace();
			result.put("errorCode", "5151");
			return result;
		}
		if (httpbody != null) {
			try {
				OutputStream os = urlConnection.getOutputStream();
				os.write(httpbody);
				os.flush();
				os.close();
			} catch (IOException e1) {
				e1.printStackTrace();
				// A failure while writing the body has its own code, 80044, distinct from the 5151
				// used for connection errors.
				result.put("errorCode", "80044");
				return result;
			}
		}
		int code;
		try {
			code = urlConnection.getResponseCode();
			Log.i("CmccOmpEnableCalling", "getResponseCode = " + code);
		} catch (IOException e) {
			e.printStackTrace();
			result.put("errorCode", "5151");
			return result;
		}

		String statuscode = urlConnection.getHeaderField("statuscode");
		Log.i("CmccOmpEnableCalling", "statuscode = " + statuscode);

		// No statuscode header means neither errorCode nor respBody is set: the caller gets an
		// empty Hashtable.
		if (statuscode == null) {
			return result;
		}
		CmccOmpInit.logMessage("能力调用应答", statuscode, 2);
		// Outside test mode (test mode "0"), any nonzero statuscode is returned as the error and
		// the body is not read; in test mode the flow continues to the body read whatever the
		// statuscode.
		if (CmccOmpInit.config.getTestMode().equals("0")
				&& !statuscode.equals("0")) {
			result.put("errorCode", statuscode);
			return result;
		} else {
			long time_d = System.currentTimeMillis();
			Log.v("test_time", "CmccOmpEnableCalling: start time D " + time_d
					+ " , Time-consuming : " + (time_d - time_a));

			int bodySize = 0;

			// Content-Length decides only whether to skip reading (value 0); any other value still
			// reads until end of stream.
			try {
				bodySize = Integer.parseInt(urlConnection.getHeaderField(
						"Content-Length").trim());
				Log.i("CmccOmpEnableCalling", "!bodySize = " + bodySize);
			} catch (NullPointerException e) {
				bodySize = -1; // 没有Content-Length（如chunked编码）时读到流结束
			}

			try {
				if (code == 200
						&& (!CmccOmpInit.config.getTestMode().equals("0") || statuscode
								.equals("0"))) {
					InputStream is = urlConnection.getInputStream();
					ByteArrayOutputStream buf = new ByteArrayOutputStream(); // 存放网络传回的资源
					int readBytes = 0;
					while (true) {
						// Example: Content-Length 0 breaks at once, so respBody becomes an empty
						// byte array rather than being absent.
						if (bodySize == 0) {
							Log.i("CmccOmpEnableCalling",
									" bodySize == 0 ......");
							break;
						}
						// Reads in chunks sized by available(), forcing at least one byte so read
						// can block until data or end of stream arrives.
						int availableSize = is.available();
						if (availableSize == 0) {
							availableSize = 1;
						}
						byte buffer[] = new byte[availableSize];
						int readSize = is.read(buffer);
						if (readSize == -1) {
							break;
						}
						buf.write(buffer, 0, readSize);
						readBytes += readSize;
					}
					byte[] returnData = buf.toByteArray();
					CmccOmpInit.logMessage("能力调用应答", new String(returnData,
							"UTF-8"), 2);
					buf.close();
					is.close();
					Log.i("CmccOmpEnableCalling", "returnData = "
							+ new String(returnData, "UTF-8"));
					Log.i("CmccOmpEnableCalling", "received len = "
							+ readBytes);

					result.put("respBody", returnData);
				}
			} catch (IOException e) {
				// A read failure leaves 5151 in errorCode; the statuscode copy below checks for it
				// and keeps it.
				result.put("errorCode", "5151");
				e.printStackTrace();
			}
			Log.i("CmccOmpEnableCalling", "code = " + code);
			Log.i("CmccOmpEnableCalling", "statuscode = " + statuscode);

			if (!statuscode.equals("") && !result.containsKey("errorCode")) { // 读应答体出错时保留5151
					// On a normal path this sets errorCode to statuscode, for example "0" on
					// success, alongside any respBody.
					result.put("errorCode", statuscode);
			}

			long time_e = System.currentTimeMillis();
			Log.v("test_time", "CmccOmpEnableCalling: start time E " + time_e
					+ " , Time-consuming : " + (time_e - time_d));
			Log.v("test_time",
					"CmccOmpEnableCalling: start time 0 to A  and time D to E "
							+ " , Time-consuming : "
							+ ((time_a - time_0) + (time_e - time_d)));
			Log.v("test_time", "CmccOmpEnableCalling: start time 0 to E"
					+ " , Time-consuming : " + (time_e - time_0));

			return result;
		}
	}

}
