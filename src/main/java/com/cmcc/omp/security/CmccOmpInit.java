/*
 * Keeps the security component's state in static fields and sets it up: init checks the arguments,
 * stores context, server URL and app id, loads the URL configuration, checks SIM and network, then
 * starts a worker thread. initialize registers the terminal over a raw HTTP socket and saves the
 * returned seed and counter through CmccOmpSharedPreferences, which needs the context init stored.
 */
package com.cmcc.omp.security;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import com.cmcc.omp.util.ConfParser;
import com.cmcc.omp.util.ConfUrlField;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 安全组件的全局状态：初始化、终端注册、环境检查和加密
 */
final class CmccOmpInit {
	/**
	 * Application context when available; the preference, network and device helpers return null
	 * or empty while it is unset.
	 */
	static Context context;
	static String appId;
	static String serverUrl; // InitOmpEnv传入的服务器地址
	/**
	 * Replaced only when the parsed list has a non-null first entry, so a later init without
	 * configuration keeps the earlier one.
	 */
	static ConfUrlField config = new ConfUrlField();
	static boolean initSucceeded = false;
	static boolean useProxy = false;
	static String proxyHost;
	static int proxyPort;
	static String cryptoKey; // 初始化时由appid得到

	static int initOmpEnv(Context context, String url, String appid) {
		return init(context, url, appid, new InitCheckThread());
	}

	static int initOmpEnvInAppBilling(Context context, String url, String appid) {
		return init(context, url, appid, new ProductSubscribeThread());
	}

	/**
	 * Returns 5100 for bad arguments, 5251 when checkEnvironment fails and 0 once the thread has
	 * been started; it does not wait for the thread.
	 */
	private static int init(Context ctx, String url, String appid, Thread thread) {
		// matches tests the whole string, so only exactly 18 digits pass; "12345" gives 5100.
		if (ctx == null || url == null || "".equals(url) || appid == null
				|| !appid.matches("\\d{18}")) {
			logMessage("errorCode:5100", "参数传入不正确", 2);
			return 5100;
		}
		context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		serverUrl = url;
		appId = appid;
		cryptoKey = appid;
		List configs = ConfParser.getConfFileRe(context);
		if (configs != null && !configs.isEmpty() && configs.get(0) != null) {
			config = (ConfUrlField) configs.get(0);
		}
		if (checkEnvironment() == -1) {
			return 5251;
		}
		thread.start();
		return 0;
	}

	/**
	 * 同步初始化：向服务器注册终端，保存seed和counter
	 */
	static boolean initialize(String appid, Context ctx) {
		// Registration is skipped only when an earlier call succeeded in this process and a
		// non-empty seed is still stored.
		String seed = CmccOmpSharedPreferences.getTokenKey();
		if (initSucceeded && seed != null && seed.length() != 0) {
			return true;
		}
		// checkNetwork must run before the socket is opened because it decides useProxy and the
		// proxy address.
		if (!checkNetwork()) {
			return false;
		}
		String request = "<?xml version='1.0' encoding='UTF-8'?><request><operation>ompregistrationrequest</operation><appid>"
				+ appid + "</appid><encryptedimsi>" + encryptImsi(getImei(), getImsi(), cryptoKey)
				+ "</encryptedimsi><apptype>1</apptype></request>";
		String path = config.getGlobalTerRegisterUrl();
		Socket socket = null;
		try {
			URL url = new URL(serverUrl);
			String host = url.getHost();
			// The port comes from the configuration, not from serverUrl; a missing or non-numeric
			// value ends in NumberFormatException and false.
			int port = Integer.parseInt(config.getHttpPort());
			socket = useProxy ? new Socket(proxyHost, proxyPort) : new Socket(host, port);
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "utf-8"));
			bw.write("POST " + (useProxy ? "http://" + host + ":" + port : "") + path + " HTTP/1.1\r\n");
			bw.write("Content-type: application/x-java-serialized-object\r\n");
			bw.write("Cache-Control: no-cache\r\n");
			bw.write("Pragma: no-cache\r\n");
			bw.write("User-Agent: Java/1.5.0_07\r\n");
			bw.write("Host: " + host + ":" + port + "\r\n");
			bw.write("Accept: text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2\r\n");
			bw.write("Connection: keep-alive\r\n");
			bw.write("Content-Length: " + request.length() + "\r\n\r\n");
			bw.write(request);
			logMessage("终端注册请求", request, 1);
			bw.flush();
			String result = new String(readStream(socket.getInputStream()), "utf-8");
			logMessage("终端注册应答", result, 0);
			// Success is a substring test for status code 0 plus a seed element anywhere in the
			// text.
			if (!result.contains("<statuscode>0</statuscode>") || !result.contains("<seed>")) {
				return false;
			}
			CmccOmpSharedPreferences.setTokenKey(element(result, "seed"));
			// A response without a counter element stores null, and getCounter then restarts
			// numbering at 1.
			CmccOmpSharedPreferences.setCounter(element(result, "counter"));
			initSucceeded = true;
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the text between the first opening and closing tag: for seed and "<seed>ab</seed>",
	 * start 0 and end 8 give "ab"; a missing tag gives null.
	 */
	private static String element(String text, String name) {
		int start = text.indexOf("<" + name + ">");
		int end = text.indexOf("</" + name + ">");
		return start < 0 || end < start ? null : text.substring(start + name.length() + 2, end);
	}

	static boolean isAppIdValid(String appid, String initAppId) {
		return appid != null && appid.equals(initAppId);
	}

	/**
	 * SIM卡未就绪或没有可用网络时返回-1，否则返回0
	 */
	static int checkEnvironment() {
		if (context == null) {
			return -1;
		}
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm == null || tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			return -1;
		}
		return activeNetwork() == null ? -1 : 0;
	}

	/**
	 * 网络已连接时返回true；wap接入点且有系统代理时使用该代理
	 */
	static boolean checkNetwork() {
		NetworkInfo info = activeNetwork();
		if (info == null || !info.isConnected()) {
			return false;
		}
		String apn = info.getExtraInfo();
		String host = android.net.Proxy.getDefaultHost();
		useProxy = apn != null && apn.toLowerCase().contains("wap") && host != null && host.length() != 0;
		if (useProxy) {
			proxyHost = host;
			proxyPort = android.net.Proxy.getDefaultPort();
		}
		return true;
	}

	private static NetworkInfo activeNetwork() {
		if (context == null) {
			return null;
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * A null context or a refused permission throws a RuntimeException, which, like a null id,
	 * yields an empty string.
	 */
	static String getImsi() {
		try {
			String imsi = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (RuntimeException e) {
			return "";
		}
	}

	static String getImei() {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			return imei == null ? "" : imei;
		} catch (RuntimeException e) {
			return "";
		}
	}

	/**
	 * IMSI用由IMEI和key得到的AES密钥加密，Base64不换行
	 */
	static String encryptImsi(String imei, String imsi, String key) {
		try {
			// SHA-256 gives a 32-byte AES-256 key; a 15-digit IMSI pads to one 16-byte block, 24
			// Base64 characters. Any failure returns empty.
			byte[] aesKey = MessageDigest.getInstance("SHA-256").digest((imei + key).getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
			return Base64.encodeToString(cipher.doFinal(imsi.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Token为以seed为密钥对counter和key的HMAC-SHA256，Base64后44位
	 */
	static String generateToken(String seed, String counter, String key) {
		if (seed == null || seed.length() == 0 || counter == null || counter.length() == 0) {
			return "";
		}
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(seed.getBytes("UTF-8"), "HmacSHA256"));
			return Base64.encodeToString(mac.doFinal((counter + key).getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 读取服务器返回的全部数据，直到连接关闭
	 */
	static byte[] readStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// read returns -1 only at end of stream, so this blocks until the peer closes.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	static void logMessage(String tag, String text, int level) {
		if (level == 2) {
			Log.e(tag, text);
		} else {
			Log.i(tag, text);
		}
	}
}
