/*
 * Mutable holder for one ringback tone in the personal store, with string fields and plain
 * accessors; nothing is validated or derived.
 */
package com.cm.omp.fuction.data;

/**
 * 
 * <ul>
 * <li>彩铃信息</li>
 * </ul>
 * 
 */
public class ToneInfo {

	/**
	 * Read as the record's id by the tests; the accessor is getToneID, not getToneId.
	 */
	private String toneID;
	private String toneName;
	private String toneNameLetter;
	private String singerName;
	private String singerNameLetter;
	/**
	 * Kept as text; no date or number parsing happens here.
	 */
	private String toneValidDay;
	private String info;
	/**
	 * "default" for the tone chosen with setDefaultRing and "normal" for the others in the tests.
	 */
	private String toneType;

	public String getToneID() {
		return toneID;
	}

	public void setToneID(String toneID) {
		this.toneID = toneID;
	}

	public String getToneName() {
		return toneName;
	}

	public void setToneName(String toneName) {
		this.toneName = toneName;
	}

	public String getToneNameLetter() {
		return toneNameLetter;
	}

	public void setToneNameLetter(String toneNameLetter) {
		this.toneNameLetter = toneNameLetter;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getSingerNameLetter() {
		return singerNameLetter;
	}

	public void setSingerNameLetter(String singerNameLetter) {
		this.singerNameLetter = singerNameLetter;
	}

	public String getToneValidDay() {
		return toneValidDay;
	}

	public void setToneValidDay(String toneValidDay) {
		this.toneValidDay = toneValidDay;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getToneType() {
		return toneType;
	}

	public void setToneType(String toneType) {
		this.toneType = toneType;
	}

}
