// Stand-in for MPAndroidChart 2.x (com.github.mikephil.charting.charts.HorizontalBarChart), as
// TestReportActivity uses it: a plain View that draws one horizontal bar per entry of the data it
// is given (entry x-index 0 at the bottom), scaled to the left axis's min/max when set (else to
// 0..largest value), coloured by the data set's colours, with the x label at its left (when the
// x axis is enabled) and the value label the data set's ValueFormatter returns. Touch, zoom, grid,
// description and animation settings change nothing visible: animateY draws the final state at once.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/** 横向柱状图 */
public class HorizontalBarChart extends View {

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private final Legend legend = new Legend();
	private final ViewPortHandler viewPortHandler = new ViewPortHandler();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private BarData data;
	private boolean drawValueAboveBar = true;
	private int maxVisibleValueCount = 100;

	public HorizontalBarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(BarData data) {
		this.data = data;
		invalidate();
	}

	/** true: 数值写在柱子末端外侧；false: 写在柱子内 */
	public void setDrawValueAboveBar(boolean above) {
		drawValueAboveBar = above;
		invalidate();
	}

	/** 柱子数不少于此值时不写数值 */
	public void setMaxVisibleValueCount(int count) {
		maxVisibleValueCount = count;
		invalidate();
	}

	/**
	 * Ignored in this stub, unlike MPAndroidChart, which draws a shadow behind each bar when this
	 * is set.
	 */
	public void setDrawBarShadow(boolean shadow) {
	}

	/**
	 * Ignored here, while MPAndroidChart draws the description text on the chart.
	 */
	public void setDescription(String description) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setDragEnabled(boolean enabled) {
	}

	public void setDrawGridBackground(boolean draw) {
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public Legend getLegend() {
		return legend;
	}

	/** 不做动画，直接画出最终结果 */
	public void animateY(int durationMillis) {
		// The duration is ignored and the final state is drawn at once, whereas MPAndroidChart
		// animates the bars over durationMillis.
		invalidate();
	}

	/**
	 * Draws only bars, value labels and x labels, with no legend or y-axis labels, unlike
	 * MPAndroidChart.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.getDataSets().isEmpty()) {
			return;
		}
		List<String> xVals = data.getXVals();
		List<BarDataSet> sets = data.getDataSets();
		int slots = xVals.size();
		int entryCount = 0;
		float max = 0f;
		for (BarDataSet set : sets) {
			for (BarEntry e : set.getYVals()) {
				slots = Math.max(slots, e.getXIndex() + 1);
				max = Math.max(max, e.getVal());
				entryCount++;
			}
		}
		if (slots == 0) {
			return;
		}
		float min = axisLeft.getAxisMinValue() != null ? axisLeft.getAxisMinValue() : 0f;
		if (axisLeft.getAxisMaxValue() != null) {
			max = axisLeft.getAxisMaxValue();
		}
		if (max <= min) {
			max = min + 1f;
		}
		float density = getResources().getDisplayMetrics().density;
		float gap = 4 * density;
		paint.setTextSize(10 * density);
		boolean drawValues = entryCount < maxVisibleValueCount;

		// 左边留出 x 轴文字，右边留出柱外的数值文字
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float top = getPaddingTop();
		float bottom = getHeight() - getPaddingBottom();
		if (xAxis.isEnabled()) {
			float widest = 0f;
			for (String label : xVals) {
				widest = Math.max(widest, paint.measureText(label));
			}
			if (widest > 0) {
				left += widest + gap;
			}
		}
		if (drawValues && drawValueAboveBar) {
			float widest = 0f;
			for (int s = 0; s < sets.size(); s++) {
				for (BarEntry e : sets.get(s).getYVals()) {
					widest = Math.max(widest, paint.measureText(valueLabel(sets.get(s), e, s)));
				}
			}
			right -= widest + gap;
		}
		if (right <= left || bottom <= top) {
			return;
		}

		float slot = (bottom - top) / slots;
		for (int s = 0; s < sets.size(); s++) {
			BarDataSet set = sets.get(s);
			float space = slot * set.getBarSpacePercent() / 100f;
			float barHeight = (slot - space) / sets.size();
			List<BarEntry> entries = set.getYVals();
			for (int i = 0; i < entries.size(); i++) {
				BarEntry e = entries.get(i);
				// x 序号 0 在最下面
				float barBottom = bottom - e.getXIndex() * slot - space / 2 - s * barHeight;
				float barTop = barBottom - barHeight;
				float val = Math.max(min, Math.min(max, e.getVal()));
				float end = left + (val - min) / (max - min) * (right - left);
				paint.setColor(set.getColor(i));
				canvas.drawRect(left, barTop, end, barBottom, paint);
				if (drawValues) {
					String label = valueLabel(set, e, s);
					float x = drawValueAboveBar ? end + gap : end - gap - paint.measureText(label);
					paint.setColor(drawValueAboveBar ? Color.DKGRAY : Color.WHITE);
					canvas.drawText(label, x, (barTop + barBottom) / 2 + paint.getTextSize() / 3, paint);
				}
			}
		}
		if (xAxis.isEnabled()) {
			paint.setColor(Color.DKGRAY);
			for (int i = 0; i < xVals.size(); i++) {
				String label = xVals.get(i);
				float y = bottom - i * slot - slot / 2 + paint.getTextSize() / 3;
				canvas.drawText(label, left - gap - paint.measureText(label), y, paint);
			}
		}
	}

	private String valueLabel(BarDataSet set, BarEntry e, int dataSetIndex) {
		ValueFormatter formatter = set.getValueFormatter();
		if (formatter == null) {
			return String.valueOf(e.getVal());
		}
		return formatter.getFormattedValue(e.getVal(), e, dataSetIndex, viewPortHandler);
	}
}
