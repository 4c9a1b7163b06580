/*
 * Groups a dictionary name string with a list of ReciteHistoryElement entries; the list is stored
 * and returned by reference and stays null until set.
 */
package com.cytatec.helloword.entity;

import java.util.List;

public class ReciteHistoryBean {

	private String dictionary;

	private List<ReciteHistoryElement> history;

	public String getDictionary() {
		return dictionary;
	}

	public void setDictionary(String dictionary) {
		this.dictionary = dictionary;
	}

	public List<ReciteHistoryElement> getHistory() {
		return history;
	}

	public void setHistory(List<ReciteHistoryElement> history) {
		this.history = history;
	}

}
