// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.BarEntry), as TestReportActivity uses it.
package com.github.mikephil.charting.data;

/** 一根柱子的数据 */
public class BarEntry extends Entry {

	/** data: 附带的对象，图表不使用 */
	public BarEntry(float val, int xIndex, Object data) {
		super(val, xIndex);
	}
}
