/*
 * Extends UserBean with counters, a short state code, a dictionary, a list of leaves, the current
 * ReciteCourseBean, a next recite time and flags about reciting and scoring, all as plain fields
 * with getters and setters and no logic.
 */
package com.cytatec.helloword.entity;

import java.util.ArrayList;
import java.util.Date;

public class StudentBean extends UserBean {

	private int wordCoupon;
	private int pigeonCount;

	private short state;

	private DictionaryBean dictionary;

	/**
	 * Typed as ArrayList rather than List, so setLeaves accepts only ArrayList instances; the list
	 * is stored and returned by reference and is null until set.
	 */
	private ArrayList<LeaveBean> leaves;

	/**
	 * The nested course is not copied, so edits made to the returned ReciteCourseBean show in this
	 * object.
	 */
	private ReciteCourseBean currentReciteCourse;

	private boolean reciteToday;
	
	private boolean reciteThisMonth;

	private Date nextReciteTime;

	/**
	 * This field is separate from the is_scored flag PreferencesManager keeps in preferences;
	 * nothing here keeps the two in step.
	 */
	private boolean scored;

	public short getState() {
		return state;
	}

	public void setState(short state) {
		this.state = state;
	}

	public int getPigeonCount() {
		return pigeonCount;
	}

	public void setPigeonCount(int pigeonCount) {
		this.pigeonCount = pigeonCount;
	}

	public int getWordCoupon() {
		return wordCoupon;
	}

	public void setWordCoupon(int wordCoupon) {
		this.wordCoupon = wordCoupon;
	}

	public DictionaryBean getDictionary() {
		return dictionary;
	}

	public void setDictionary(DictionaryBean dictionary) {
		this.dictionary = dictionary;
	}

	public ArrayList<LeaveBean> getLeaves() {
		return leaves;
	}

	public void setLeaves(ArrayList<LeaveBean> leaves) {
		this.leaves = leaves;
	}

	public ReciteCourseBean getCurrentReciteCourse() {
		return currentReciteCourse;
	}

	public void setCurrentReciteCourse(ReciteCourseBean reciteCourse) {
		this.currentReciteCourse = reciteCourse;
	}

	public boolean getReciteToday() {
		return reciteToday;
	}

	public void setReciteToday(boolean reciteToday) {
		this.reciteToday = reciteToday;
	}

	public Date getNextReciteTime() {
		return nextReciteTime;
	}

	public void setNextReciteTime(Date nextReciteTime) {
		this.nextReciteTime = nextReciteTime;
	}

	public boolean getScored() {
		return scored;
	}

	public void setScored(boolean scored) {
		this.scored = scored;
	}

	public boolean getReciteThisMonth() {
		return reciteThisMonth;
	}

	public void setReciteThisMonth(boolean reciteThisMonth) {
		this.reciteThisMonth = reciteThisMonth;
	}

}
