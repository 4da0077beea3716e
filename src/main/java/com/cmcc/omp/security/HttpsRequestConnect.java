/*
 * Performs an HTTPS POST through a fresh TLS SSLContext with default trust, optionally via the
 * HTTP proxy configured in CmccOmpInit, sending an OMP_Encrypted_Info header and an optional UTF-8
 * body. The shorter overloads delegate down to the four-argument one, passing nulls and no proxy.
 * Exceptions are printed and swallowed, so callers get "" or whatever was read, never an exception
 * for these caught cases.
 */
package com.cmcc.omp.security;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpsRequestConnect {
	/**
	 * Despite the name, this still issues a POST, with no body and a null header value.
	 */
	public static String getHttps(String httpsUrl) {
		return getHttps(httpsUrl, null, null);
	}

	/**
	 * 功能描述:连接Https服务器 获得数据
	 * 
	 * @param httpsUrl
	 *            请求的URL
	 * @param encryptParam
	 *            加密后的参数
	 * @param body
	 *            POST 请求体
	 * @return 字符串 服务器返回的数据
	 */

	public static String getHttps(String httpsUrl, String encryptParam,
			String body) {
		return getHttps(httpsUrl, encryptParam, body, false);
	}

	public static String getHttps(String httpsUrl, String encryptParam,
			String body, boolean isByHttpProxy) {
		URL myUrl = null;
		HttpsURLConnection conn = null;
		BufferedReader in = null;
		OutputStream os = null;
		String resultOfGet = "";
		Proxy proxy = null;
		// Create a new SSLContext
		SSLContext sslcontext = null;
		try {
			// 准备SSL上下文
			sslcontext = SSLContext.getInstance("TLS");
			try {
				// 初始化SSL上下文，使用系统默认的证书校验
				sslcontext.init(null, null, new SecureRandom());
				// This changes the process-wide default factory, so it affects every
				// HttpsURLConnection opened afterwards, not just this one.
				HttpsURLConnection.setDefaultSSLSocketFactory(sslcontext
						.getSocketFactory());
				// 准备工作完成取得sslfactory
	
				SSLSocketFactory sf = sslcontext.getSocketFactory();

				// Both branches set the same factory; the only difference is whether a proxy is
				// built.
				if (isByHttpProxy) {
					// 经HTTP代理：连接时由代理建立隧道
					proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(
							CmccOmpInit.proxyHost, CmccOmpInit.proxyPort));
					HttpsURLConnection.setDefaultSSLSocketFactory(sf);
				} else {
					HttpsURLConnection.setDefaultSSLSocketFactory(sf);
				}
			} catch (KeyManagementException e) {
				e.printStackTrace();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		Log.i("HttpsRequestConnect", "httpsUrl : " + httpsUrl);
		try {
			myUrl = new URL(httpsUrl);
			// If TLS setup threw, proxy stays null and the connection goes direct even when
			// isByHttpProxy is true. If the URL is malformed, conn stays null, and the later
			// NullPointerExceptions are caught.
			conn = (HttpsURLConnection) (proxy == null ? myUrl.openConnection()
					: myUrl.openConnection(proxy));
			conn.setRequestMethod("POST"); // 以post方式通信
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("OMP_Encrypted_Info", encryptParam);
			conn.connect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			// A null or empty body means nothing is written.
			if (body != null && body.length() != 0) {
				os = conn.getOutputStream();
				os.write(body.getBytes("utf-8"));
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} catch (NullPointerException e1) { // 地址不正确时conn为null
			e1.printStackTrace();
		}
		try {
			in = new BufferedReader(new InputStreamReader(
					conn.getInputStream(), "UTF-8"));
			String temp;
			StringBuffer tmpStringBuffer = new StringBuffer();
			// readLine drops line terminators, so lines are joined with no separator; for example,
			// "a\nb" becomes "ab".
			while ((temp = in.readLine()) != null) {
				Log.i("HttpsRequestConnect","https line length = "+temp.length());
				tmpStringBuffer.append(temp);
			}
			resultOfGet = tmpStringBuffer.toString();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// The result is "" when nothing was read, including after any caught failure.
		return resultOfGet;
	}
}
