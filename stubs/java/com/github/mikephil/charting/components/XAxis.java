// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.XAxis), as TestReportActivity uses it.
// When enabled the chart draws the x labels beside the bars; position and limit lines change nothing.
package com.github.mikephil.charting.components;

/** x 轴（横向柱状图中在左侧） */
public class XAxis extends AxisBase {

	public enum XAxisPosition {
		BOTTOM
	}

	public void setPosition(XAxisPosition position) {
	}

	public void setDrawLimitLinesBehindData(boolean behind) {
	}
}
