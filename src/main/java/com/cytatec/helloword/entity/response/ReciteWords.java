/*
 * Response holder of a recitation id and its list of words, read through getters.
 */
package com.cytatec.helloword.entity.response;

import com.cytatec.helloword.entity.Word;

import java.util.List;

public class ReciteWords {

	private int reciteId;
	private List<Word> words;

	public int getReciteId() {
		return reciteId;
	}

	public List<Word> getWords() {
		return words;
	}

}
