/*
 * Lists the words passed in through the bundle under "words", numbering them from "startSeq".
 */
package com.cytatec.helloword.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.cytatec.helloword.R;
import com.cytatec.helloword.adapter.WordWithSeqListAdapter;
import com.cytatec.helloword.entity.Word;

import java.util.List;

public class ViewWordsActivity extends BaseActivity {

	@Override
	public String getTag() {
		return "ViewWordsActivity";
	}
	
	private ListView wordList;
	private WordWithSeqListAdapter wordListAdapter;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_words);
		initBackButton();
		wordList = (ListView) findViewById(R.id.list_words);
		List<Word> words = (List<Word>) getBundle().getSerializable("words");
		// Bundle.getInt gives 0 when "startSeq" is missing, so numbering then starts from zero.
		int startSeq = getBundle().getInt("startSeq");
		wordListAdapter = new WordWithSeqListAdapter(this, words, startSeq);
		wordList.setAdapter(wordListAdapter);
	}
}
