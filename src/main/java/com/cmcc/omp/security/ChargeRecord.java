/*
 * Holds an app id and an app description as a plain mutable bean with get and set accessors.
 */
package com.cmcc.omp.security;

/**
 * 
 * <ul>
 * <li>记录计费点ID操作的类</li>
 * </ul>
 * 
 */
public class ChargeRecord {

	private String appid;
	private String appdesc;

	public String getApppid() {
		return appid;
	}

	public void setApppid(String appid) {
		this.appid = appid;
	}

	public String getApppdesc() {
		return appdesc;
	}

	public void setApppdesc(String appdesc) {
		this.appdesc = appdesc;
	}

}
