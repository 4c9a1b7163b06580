/*
 * Stand-in for the chart library's LineData, which no registry serves: the x labels and the lines
 * a LineChart shows.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class LineData {

	private List<String> xVals;

	private List<LineDataSet> dataSets;

	public LineData(List<String> xVals, List<LineDataSet> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<LineDataSet> getDataSets() {
		return dataSets;
	}
}
