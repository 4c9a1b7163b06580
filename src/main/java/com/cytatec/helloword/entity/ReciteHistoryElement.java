/*
 * One history entry pairing a float accuracy with an int count of times, without validation.
 */
package com.cytatec.helloword.entity;

public class ReciteHistoryElement {

	private float accuracy;

	private int times;

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}

}
