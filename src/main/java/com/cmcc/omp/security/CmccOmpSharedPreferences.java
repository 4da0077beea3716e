/*
 * Wraps one private SharedPreferences file reached through CmccOmpInit's context; setters write
 * synchronously with commit, and before a context exists they do nothing.
 */
package com.cmcc.omp.security;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 安全组件保存在本地的pid、seed(token key)和counter；未初始化(没有context)时返回null
 */
final class CmccOmpSharedPreferences {
	private static final String NAME = "CmccOmpSecurity";

	private static SharedPreferences preferences() {
		return CmccOmpInit.context == null ? null
				: CmccOmpInit.context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	private static String get(String key) {
		SharedPreferences sp = preferences();
		return sp == null ? null : sp.getString(key, null);
	}

	private static void set(String key, String value) {
		SharedPreferences sp = preferences();
		if (sp != null) {
			sp.edit().putString(key, value).commit();
		}
	}

	static String getPid() {
		return get("pid");
	}

	static void setPid(String pid) {
		set("pid", pid);
	}

	static String getTokenKey() {
		return get("tokenKey");
	}

	static void setTokenKey(String tokenKey) {
		set("tokenKey", tokenKey);
	}

	static void setCounter(String counter) {
		set("counter", counter);
	}

	/**
	 * 返回并保存下一个counter，每个请求都带新的counter
	 */
	static synchronized String getCounter() {
		// Synchronized so two concurrent getCounter calls cannot hand out the same value: stored
		// "41" is saved and returned as "42", while a missing or non-numeric value restarts at
		// "1".
		SharedPreferences sp = preferences();
		if (sp == null) {
			return null;
		}
		long next;
		try {
			// Long.parseLong(null) also throws NumberFormatException, so an absent counter takes
			// the same path.
			next = Long.parseLong(sp.getString("counter", null)) + 1;
		} catch (NumberFormatException e) {
			next = 1;
		}
		set("counter", String.valueOf(next));
		return String.valueOf(next);
	}
}
