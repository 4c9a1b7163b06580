package com.cytatec.helloword.entity;

import java.io.Serializable;

/**
 * sequenceType holds one of the word order codes in entity.constant.DictionaryType.
 */
public class DictionaryBean implements Serializable {

	private int dictionaryId;
	private String name;
	private int count;
	private short sequenceType;

	public int getDictionaryId() {
		return dictionaryId;
	}

	public String getName() {
		return name;
	}

	public int getCount() {
		return count;
	}

	public short getSequenceType() {
		return sequenceType;
	}

}
