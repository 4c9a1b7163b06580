/*
 * Reads reciteId from the content object of an upload reply.
 */
package com.cytatec.helloword.response;

import com.cytatec.helloword.entity.Word;

import java.util.List;

import org.json.JSONException;

public class UploadWordsResponse extends ObjectResponse {
	public static final String KEY_WORDS = "words";
	public static final String KEY_RECITE_ID = "reciteId";
	private int reciteId;
	private List<Word> words;
	public UploadWordsResponse(String jsonRespStr) throws JSONException{
		super(jsonRespStr);
		if(jsonContent != null) {
			// Runs only when ObjectResponse found successful content, so otherwise reciteId keeps
			// 0; a missing reciteId key throws JSONException.
			reciteId = jsonContent.getInt(KEY_RECITE_ID);
		}
	}
	public int getReciteId() {
		return reciteId;
	}
	public void setReciteId(int reciteId) {
		this.reciteId = reciteId;
	}
}
