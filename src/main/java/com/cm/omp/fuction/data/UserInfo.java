/*
 * Mutable holder for basic user data returned by getUserBaseInfo; all fields are strings with
 * plain accessors, null until set.
 */
package com.cm.omp.fuction.data;

/**
 * 
 * <ul>
 * <li>用户基本信息</li>
 * </ul>
 * 
 */
public class UserInfo {

	/**
	 * The tests expect this to equal the stored pid, a 32-character string.
	 */
	private String uid;
	private String username;
	/**
	 * "0" before membership and "1" after memberOperator(app, "1") in the tests; kept as text, not
	 * a number.
	 */
	private String memLevel;
	private String email;
	private String imageUrl;
	/**
	 * imageUrl, imageUrl2 and imageUrl3 are independent strings; no field falls back to another
	 * when empty.
	 */
	private String imageUrl2;
	private String imageUrl3;
	private String spaceUrl;
	private String mbUrl;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getMemLevel() {
		return memLevel;
	}

	public void setMemLevel(String memLevel) {
		this.memLevel = memLevel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getImageUrl2() {
		return imageUrl2;
	}

	public void setImageUrl2(String imageUrl2) {
		this.imageUrl2 = imageUrl2;
	}

	public String getImageUrl3() {
		return imageUrl3;
	}

	public void setImageUrl3(String imageUrl3) {
		this.imageUrl3 = imageUrl3;
	}

	public String getSpaceUrl() {
		return spaceUrl;
	}

	public void setSpaceUrl(String spaceUrl) {
		this.spaceUrl = spaceUrl;
	}

	public String getMbUrl() {
		return mbUrl;
	}

	public void setMbUrl(String mbUrl) {
		this.mbUrl = mbUrl;
	}

}
