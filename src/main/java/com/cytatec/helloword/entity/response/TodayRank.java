/*
 * Serializable ranking row for today: a name, a dictionary name, recited and total word counts,
 * and an accuracy, with getters only.
 */
package com.cytatec.helloword.entity.response;

import java.io.Serializable;

public class TodayRank implements Serializable {

	private String name;
	private String dictionaryName;
	private int recitedCount;
	private int totalCount;
	private float accuracy;

	public String getName() {
		return name;
	}

	public String getDictionaryName() {
		return dictionaryName;
	}

	public int getRecitedCount() {
		return recitedCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public float getAccuracy() {
		return accuracy;
	}

}
