/*
 * Mutable holder for one song record; all fields are strings with plain accessors and no
 * validation, so numeric-looking values stay text.
 */
package com.cm.omp.fuction.data;

/**
 * 
 * <ul>
 * <li>歌曲信息</li>
 * </ul>
 * 
 */
public class MusicInfo {

	/**
	 * Read as the record's id when tests compare result lists; ids such as M001 are what the
	 * ringback and download calls take.
	 */
	private String musicId;
	private String count;
	private String crbtValidity;
	/**
	 * Text such as "200"; parse it before doing arithmetic.
	 */
	private String price;
	private String songName;
	private String singerName;
	private String singerId;

	public String getMusicId() {
		return musicId;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getCrbtValidity() {
		return crbtValidity;
	}

	public void setCrbtValidity(String crbtValidity) {
		this.crbtValidity = crbtValidity;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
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

}
