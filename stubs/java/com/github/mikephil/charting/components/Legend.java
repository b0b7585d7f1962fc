// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.components.Legend), as TestReportActivity uses it.
// The stand-in chart never draws a legend.
package com.github.mikephil.charting.components;

/** 图例 */
public class Legend {

	public void setEnabled(boolean enabled) {
	}
}
