// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.formatter.ValueFormatter), as TestReportActivity uses it.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.ViewPortHandler;

/** 数值标签格式化 */
public interface ValueFormatter {

	String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler);
}
