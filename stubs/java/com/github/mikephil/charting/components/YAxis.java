// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.YAxis), as TestReportActivity uses it.
// The left axis's min/max fix the bar scale; without them bars scale to 0..max value.
package com.github.mikephil.charting.components;

/** y 轴：数值范围 */
public class YAxis extends AxisBase {

	private Float axisMin;
	private Float axisMax;

	public void setAxisMinValue(float min) {
		axisMin = min;
	}

	public void setAxisMaxValue(float max) {
		axisMax = max;
	}

	/** 设置过的最小值，没设置时为 null */
	public Float getAxisMinValue() {
		return axisMin;
	}

	/** 设置过的最大值，没设置时为 null */
	public Float getAxisMaxValue() {
		return axisMax;
	}
}
