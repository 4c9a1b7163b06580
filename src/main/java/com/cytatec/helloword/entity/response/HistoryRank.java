/*
 * Serializable ranking row holding a name, a count of times and an accuracy, with getters only.
 */
package com.cytatec.helloword.entity.response;

import java.io.Serializable;

public class HistoryRank implements Serializable {

	private String name;
	private int times;
	private float accuracy;

	public String getName() {
		return name;
	}

	public int getTimes() {
		return times;
	}

	public float getAccuracy() {
		return accuracy;
	}

}
