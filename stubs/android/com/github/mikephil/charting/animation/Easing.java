/*
 * Stand-in for the chart library's Easing, which no registry serves: names the easing of a chart
 * animation; the LineChart stand-in does not animate.
 */
package com.github.mikephil.charting.animation;

public class Easing {

	public enum EasingOption {
		EaseInOutQuart
	}
}
