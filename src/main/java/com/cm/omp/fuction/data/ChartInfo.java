/*
 * Mutable holder pairing a chart code, such as C01 in the tests, with its display name; both are
 * null until set.
 */
package com.cm.omp.fuction.data;

/**
 * 
 * <ul>
 * <li>榜单信息</li>
 * </ul>
 * 
 */
public class ChartInfo {

	private String chartCode;
	private String chartName;

	public String getChartCode() {
		return chartCode;
	}

	public void setChartCode(String chartCode) {
		this.chartCode = chartCode;
	}

	public String getChartName() {
		return chartName;
	}

	public void setChartName(String chartName) {
		this.chartName = chartName;
	}

}
