/*
 * Serializable word record. VideoCallActivity passes lists of it through intent extras and
 * compares saved lists by wordId.
 */
package com.cytatec.helloword.entity;

import java.io.Serializable;

public class Word implements Serializable {

	private int wordId;
	private String english;
	private String chinese;
	private String property;

	public int getWordId() {
		return wordId;
	}

	public String getEnglish() {
		return english;
	}

	public String getChinese() {
		return chinese;
	}

	public String getProperty() {
		return property;
	}

}
