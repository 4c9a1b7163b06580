/*
 * Stand-in for the chart library's LineDataSet, which no registry serves: the points of one line
 * with its label and line width; circle size, highlight colour and value labels are kept but not
 * drawn by the LineChart stand-in.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {

	private List<Entry> yVals;

	private String label;

	private float lineWidth = 1f;

	private float circleSize;

	private int highLightColor;

	private boolean drawValues = true;

	public LineDataSet(List<Entry> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public List<Entry> getYVals() {
		return yVals;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setCircleSize(float circleSize) {
		this.circleSize = circleSize;
	}

	public void setHighLightColor(int highLightColor) {
		this.highLightColor = highLightColor;
	}

	public void setDrawValues(boolean drawValues) {
		this.drawValues = drawValues;
	}
}
