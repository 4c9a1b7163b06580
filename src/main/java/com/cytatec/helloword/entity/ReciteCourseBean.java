/*
 * Holds the state of one recite course as plain fields with matching getters and setters and no
 * logic of its own. StudentBean keeps one as its current course. Implementing Serializable lets a
 * whole instance, including its Date fields, be written with Java serialization.
 */
package com.cytatec.helloword.entity;

import java.io.Serializable;
import java.util.Date;

public class ReciteCourseBean implements Serializable {

	private int reciteCourseId;

	/**
	 * Stored as given; no range is checked, so any float a caller or parser sets is kept.
	 */
	private float accuracy;

	private boolean bigChaos;

	/**
	 * Both Date fields are stored and returned by reference, so changing a returned Date changes
	 * this bean too.
	 */
	private Date reciteTime;

	/**
	 * The short fields hold only -32768 to 32767; callers narrowing an int must cast, and the cast
	 * wraps larger values, so 40000 becomes -25536.
	 */
	private short countPerTime;

	private int currentSequence;

	private int dictionaryId;

	private int sequenceId;

	private short times;

	private boolean over;

	private boolean finishInAdvance;

	private Date startDate;

	public int getReciteCourseId() {
		return reciteCourseId;
	}

	public void setReciteCourseId(int reciteCourseId) {
		this.reciteCourseId = reciteCourseId;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public boolean getBigChaos() {
		return bigChaos;
	}

	public void setBigChaos(boolean bigChaos) {
		this.bigChaos = bigChaos;
	}

	public Date getReciteTime() {
		return reciteTime;
	}

	public void setReciteTime(Date reciteTime) {
		this.reciteTime = reciteTime;
	}

	public short getCountPerTime() {
		return countPerTime;
	}

	public void setCountPerTime(short countPerTime) {
		this.countPerTime = countPerTime;
	}

	public int getCurrentSequence() {
		return currentSequence;
	}

	public void setCurrentSequence(int currentSequence) {
		this.currentSequence = currentSequence;
	}

	public int getDictionaryId() {
		return dictionaryId;
	}

	public void setDictionaryId(int dictionaryId) {
		this.dictionaryId = dictionaryId;
	}

	public int getSequenceId() {
		return sequenceId;
	}

	public void setSequenceId(int sequenceId) {
		this.sequenceId = sequenceId;
	}

	public short getTimes() {
		return times;
	}

	public void setTimes(short times) {
		this.times = times;
	}

	public boolean getOver() {
		return over;
	}

	public void setOver(boolean over) {
		this.over = over;
	}

	public boolean getFinishInAdvance() {
		return finishInAdvance;
	}

	public void setFinishInAdvance(boolean finishInAdvance) {
		this.finishInAdvance = finishInAdvance;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

}
