// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.utils.ViewPortHandler), as TestReportActivity uses it:
// only a parameter type of ValueFormatter.getFormattedValue.
package com.github.mikephil.charting.utils;

/** 图表绘制区域（占位） */
public class ViewPortHandler {
}
