// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.BarDataSet), as TestReportActivity uses it.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.util.List;

/** 一组柱子：数据、间距、颜色和数值标签格式 */
public class BarDataSet {

	private final List<BarEntry> yVals;
	private float barSpacePercent = 15f;
	private ValueFormatter valueFormatter;
	private int[] colors = { 0xFF8CEAFF };

	/** label: 图例文字，这里不画图例 */
	public BarDataSet(List<BarEntry> yVals, String label) {
		// The label is dropped here, while the library keeps it for the legend.
		this.yVals = yVals;
	}

	public List<BarEntry> getYVals() {
		return yVals;
	}

	/** 每格中空白所占的百分比 */
	public void setBarSpacePercent(float percent) {
		barSpacePercent = percent;
	}

	public float getBarSpacePercent() {
		return barSpacePercent;
	}

	public void setValueFormatter(ValueFormatter formatter) {
		valueFormatter = formatter;
	}

	public ValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	/** 颜色按柱子序号循环使用 */
	public void setColors(int[] colors) {
		this.colors = colors;
	}

	public int getColor(int index) {
		return colors[index % colors.length];
	}
}
