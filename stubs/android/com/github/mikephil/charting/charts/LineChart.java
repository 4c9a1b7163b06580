/*
 * Stand-in for the chart library's LineChart, which no registry serves: a view that keeps the data
 * set on it (getData) and draws each line as a simple line through its points, spread over the
 * x labels; no axes, grid, legend, description or animation.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends View {

	private LineData data;

	private XAxis xAxis = new XAxis();

	private YAxis axisLeft = new YAxis();

	private YAxis axisRight = new YAxis();

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	public LineData getData() {
		return data;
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

	public void setDrawGridBackground(boolean enabled) {
	}

	public void setDescription(String description) {
	}

	/**
	 * This stub ignores dragging, scaling and pinch zoom, whereas the library's chart honours
	 * these switches on touch.
	 */
	public void setDragEnabled(boolean enabled) {
	}

	public void setScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void animateX(int durationMillis, Easing.EasingOption option) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (data == null || data.getDataSets() == null) {
			return;
		}
		int slots = Math.max(data.getXVals() == null ? 0 : data.getXVals().size(), 1);
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		for (LineDataSet set : data.getDataSets()) {
			if (set.getYVals() == null || set.getYVals().isEmpty()) {
				continue;
			}
			float min = axisLeft.isStartAtZero() ? 0 : Float.MAX_VALUE;
			float max = -Float.MAX_VALUE;
			for (Entry e : set.getYVals()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
			}
			float range = max > min ? max - min : 1;
			// The colour is fixed here, whereas the library draws each data set in the colour set
			// on it.
			paint.setColor(Color.rgb(140, 234, 255));
			paint.setStrokeWidth(set.getLineWidth());
			float lastX = 0;
			float lastY = 0;
			for (int i = 0; i < set.getYVals().size(); i++) {
				Entry e = set.getYVals().get(i);
				float x = getPaddingLeft() + width * (e.getXIndex() + 0.5f) / slots;
				float y = getPaddingTop() + height * (1 - (e.getVal() - min) / range);
				if (i > 0) {
					canvas.drawLine(lastX, lastY, x, y, paint);
				}
				lastX = x;
				lastY = y;
			}
		}
	}
}
