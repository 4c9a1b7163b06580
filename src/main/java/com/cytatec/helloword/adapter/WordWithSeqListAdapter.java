/*
 * Supplies numbered word rows to a ListView, showing the English text of each word next to its
 * sequence number. Recycled rows are refilled each time.
 */
package com.cytatec.helloword.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytatec.helloword.R;
import com.cytatec.helloword.entity.Word;

import java.util.List;

/**
 * One row per word, numbered from startSeq.
 */
public class WordWithSeqListAdapter extends BaseAdapter {

	private List<Word> words;

	private Context context;

	/**
	 * The number shown on the first row. With startSeq 11, positions 0 and 1 show "11" and "12".
	 */
	private int startSeq;

	public WordWithSeqListAdapter(Context context, List<Word> words, int startSeq) {
		this.context = context;
		this.words = words;
		this.startSeq = startSeq;
	}

	@Override
	public int getCount() {
		return words.size();
	}

	@Override
	public Object getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.word_with_seq_item, null);
		}

		TextView seqText = (TextView) convertView.findViewById(R.id.text_seq);
		TextView wordText = (TextView) convertView.findViewById(R.id.text_word);
		// The number is turned into a string first, because setText with an int would be read as a
		// resource id.
		seqText.setText(String.valueOf(startSeq + position));
		wordText.setText(words.get(position).getEnglish());

		return convertView;
	}

}
