// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.AxisBase): the axis setters XAxis and YAxis share,
// as TestReportActivity calls them. The line and grid setters draw nothing here.
package com.github.mikephil.charting.components;

/** 坐标轴公共设置 */
public class AxisBase {

	private boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setDrawAxisLine(boolean draw) {
	}

	public void setDrawGridLines(boolean draw) {
	}

	public void setAxisLineColor(int color) {
	}

	public void setAxisLineWidth(float width) {
	}
}
