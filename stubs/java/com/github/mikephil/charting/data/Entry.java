// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.data.Entry), as TestReportActivity uses it.
package com.github.mikephil.charting.data;

/** 一个数据点：值和它在 x 轴上的位置 */
public class Entry {

	private final float val;
	private final int xIndex;

	public Entry(float val, int xIndex) {
		this.val = val;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public int getXIndex() {
		return xIndex;
	}
}
