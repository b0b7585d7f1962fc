// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.BarData), as TestReportActivity uses it.
package com.github.mikephil.charting.data;

import java.util.List;

/** 柱状图数据：x 轴文字和数据组 */
public class BarData {

	private final List<String> xVals;
	private final List<BarDataSet> dataSets;

	public BarData(List<String> xVals, List<BarDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<BarDataSet> getDataSets() {
		return dataSets;
	}
}
