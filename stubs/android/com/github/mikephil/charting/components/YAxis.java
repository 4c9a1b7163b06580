/*
 * Stand-in for the chart library's YAxis, which no registry serves: the LineChart stand-in draws
 * no axes but uses startAtZero for the height of its line (from 0, or from the lowest value).
 */
package com.github.mikephil.charting.components;

public class YAxis {

	private boolean enabled = true;

	private boolean startAtZero = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setStartAtZero(boolean startAtZero) {
		this.startAtZero = startAtZero;
	}

	public boolean isStartAtZero() {
		return startAtZero;
	}
}
