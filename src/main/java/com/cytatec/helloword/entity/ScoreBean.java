/*
 * Carries a float averageScore alongside two short fields, fromType and scoreItem; unset fields
 * default to 0, and the short setters need a cast when given an int.
 */
package com.cytatec.helloword.entity;

public class ScoreBean {

	private short fromType;

	private float averageScore;

	private short scoreItem;

	public short getFromType() {
		return fromType;
	}

	public void setFromType(short fromType) {
		this.fromType = fromType;
	}

	public float getAverageScore() {
		return averageScore;
	}

	public void setAverageScore(float averageScore) {
		this.averageScore = averageScore;
	}

	public short getScoreItem() {
		return scoreItem;
	}

	public void setScoreItem(short scoreItem) {
		this.scoreItem = scoreItem;
	}

}
