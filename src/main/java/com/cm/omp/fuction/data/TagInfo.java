/*
 * Mutable holder for one tag record with string fields and plain accessors.
 */
package com.cm.omp.fuction.data;

/**
 * 
 * <ul>
 * <li>标签信息</li>
 * </ul>
 * 
 */
public class TagInfo {

	private String tagId;
	private String name;
	private String description;
	private String imgUrl;
	/**
	 * A string flag, "1" or "0" in the tests; T01 has "1", and passing its id as the parent lists
	 * its children T02 and T03.
	 */
	private String hasChild;

	public String getTagId() {
		return tagId;
	}

	public void setTagId(String tagId) {
		this.tagId = tagId;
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

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getHasChild() {
		return hasChild;
	}

	public void setHasChild(String hasChild) {
		this.hasChild = hasChild;
	}

}
