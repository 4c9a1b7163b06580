/*
 * Response holder of two word lists, old and new, read through getters only.
 */
package com.cytatec.helloword.entity.response;

import com.cytatec.helloword.entity.Word;

import java.util.List;

public class CandidateWords {

	private List<Word> oldWords;
	private List<Word> newWords;

	public List<Word> getOldWords() {
		return oldWords;
	}

	public List<Word> getNewWords() {
		return newWords;
	}

}
