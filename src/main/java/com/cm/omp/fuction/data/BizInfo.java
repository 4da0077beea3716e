/*
 * Mutable holder for one business or payment option, returned in lists such as the full-song
 * download ways; all values are strings set through plain accessors.
 */
package com.cm.omp.fuction.data;

/**
 * 
 * <ul>
 * <li>业务(支付方式)信息</li>
 * </ul>
 * 
 */
public class BizInfo {

	private String bizCode;
	private String bizType;
	/**
	 * Both prices stay text, "800" for a sale price in the tests, so parse them before comparing
	 * or calculating.
	 */
	private String originalPrice;
	private String salePrice;
	private String description;

	public String getBizCode() {
		return bizCode;
	}

	public void setBizCode(String bizCode) {
		this.bizCode = bizCode;
	}

	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public void setOriginalPrice(String originalPrice) {
		this.originalPrice = originalPrice;
	}

	public String getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
