/*
 * Mutable holder for one album record: private string fields each with a plain getter and setter,
 * no validation, and every field null until set.
 */
package com.cm.omp.fuction.data;

/**
 * 
 * <ul>
 * <li>专辑信息</li>
 * </ul>
 * 
 */
public class AlbumInfo {

	/**
	 * Read as the record's id when the tests compare returned lists, such as A01 and A02 for one
	 * singer.
	 */
	private String albumId;
	private String name;
	private String description;
	private String language;
	/**
	 * singerName and singerId are stored independently; nothing keeps them consistent.
	 */
	private String singerName;
	private String singerId;
	private String imgUrl;

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getSingerId() {
		return singerId;
	}

	public void setSingerId(String singerId) {
		this.singerId = singerId;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

}
