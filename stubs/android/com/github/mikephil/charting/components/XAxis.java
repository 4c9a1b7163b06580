/*
 * Stand-in for the chart library's XAxis, which no registry serves: keeps the position set on it;
 * the LineChart stand-in draws no axes.
 */
package com.github.mikephil.charting.components;

public class XAxis {

	public enum XAxisPosition {
		BOTTOM
	}

	private XAxisPosition position = XAxisPosition.BOTTOM;

	public void setPosition(XAxisPosition position) {
		this.position = position;
	}
}
