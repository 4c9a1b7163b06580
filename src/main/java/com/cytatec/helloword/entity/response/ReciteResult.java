/*
 * Serializable summary of one recitation session: its date, the dictionary name and pass count,
 * the sequence range covered, word counts, an accuracy figure, and lists of error and unfamiliar
 * words. No field is computed from another here, so whoever fills it must keep the counts
 * consistent with the lists and with accuracy.
 */
package com.cytatec.helloword.entity.response;

import com.cytatec.helloword.entity.Word;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ReciteResult implements Serializable {
	private Date reciteDate;
	private String dictionaryName;
	private int dictionaryTimes;
	/**
	 * currentStartSeq and currentEndSeq bound the covered word range; nothing here checks that
	 * start does not exceed end.
	 */
	private int currentStartSeq;
	private int currentEndSeq;
	private int countPerTime;
	private int totalWordCount;
	/**
	 * Set separately from errorWords, so errorWordCount can differ from errorWords.size() if the
	 * caller lets it.
	 */
	private int errorWordCount;
	private int unfamiliarWordCount;
	/**
	 * Stored as given and never derived from the counts: set 0.8 and it stays 0.8 even if
	 * errorWordCount later changes.
	 */
	private float accuracy;
	/**
	 * The setters keep the list reference they receive, so a caller that changes a list after
	 * setting it also changes this result.
	 */
	private List<Word> errorWords;
	private List<Word> unfamiliarWords;

	public Date getReciteDate() {
		return reciteDate;
	}

	public void setReciteDate(Date reciteDate) {
		this.reciteDate = reciteDate;
	}

	public String getDictionaryName() {
		return dictionaryName;
	}

	public void setDictionaryName(String dictionaryName) {
		this.dictionaryName = dictionaryName;
	}

	public int getDictionaryTimes() {
		return dictionaryTimes;
	}

	public void setDictionaryTimes(int dictionaryTimes) {
		this.dictionaryTimes = dictionaryTimes;
	}

	public int getCurrentStartSeq() {
		return currentStartSeq;
	}

	public void setCurrentStartSeq(int currentStartSeq) {
		this.currentStartSeq = currentStartSeq;
	}

	public int getCurrentEndSeq() {
		return currentEndSeq;
	}

	public void setCurrentEndSeq(int currentEndSeq) {
		this.currentEndSeq = currentEndSeq;
	}

	public int getCountPerTime() {
		return countPerTime;
	}

	public void setCountPerTime(int countPerTime) {
		this.countPerTime = countPerTime;
	}

	public int getTotalWordCount() {
		return totalWordCount;
	}

	public void setTotalWordCount(int totalWordCount) {
		this.totalWordCount = totalWordCount;
	}

	public int getErrorWordCount() {
		return errorWordCount;
	}

	public void setErrorWordCount(int errorWordCount) {
		this.errorWordCount = errorWordCount;
	}

	public int getUnfamiliarWordCount() {
		return unfamiliarWordCount;
	}

	public void setUnfamiliarWordCount(int unfamiliarWordCount) {
		this.unfamiliarWordCount = unfamiliarWordCount;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public List<Word> getErrorWords() {
		return errorWords;
	}

	public void setErrorWords(List<Word> errorWords) {
		this.errorWords = errorWords;
	}

	public List<Word> getUnfamiliarWords() {
		return unfamiliarWords;
	}

	public void setUnfamiliarWords(List<Word> unfamiliarWords) {
		this.unfamiliarWords = unfamiliarWords;
	}

}
