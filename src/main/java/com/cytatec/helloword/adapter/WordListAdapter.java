/*
 * Supplies one row per word to a ListView. getView reuses a recycled row when one is given, and
 * refills all three texts and their colour every time. Because of this, a recycled row never shows
 * the word or colour of an earlier one.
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
 * One row per word (English, part of speech, Chinese), all in the colour resource given.
 */
public class WordListAdapter extends BaseAdapter {

	private List<Word> words;

	private Context context;

	/**
	 * A colour resource id, resolved to a colour through the context's resources in each getView.
	 */
	private int colourRes;

	public WordListAdapter(Context context, List<Word> words, int colourRes) {
		this.context = context;
		this.words = words;
		this.colourRes = colourRes;
	}

	@Override
	public int getCount() {
		// The list is held by reference, so it must not be null, and changes to it show after
		// notifyDataSetChanged.
		return words.size();
	}

	@Override
	public Object getItem(int position) {
		return words.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.word_item, null);
		}

		Word word = words.get(position);
		int colour = context.getResources().getColor(colourRes);
		TextView englishText = (TextView) convertView.findViewById(R.id.text_english);
		TextView propertyText = (TextView) convertView.findViewById(R.id.text_property);
		TextView chineseText = (TextView) convertView.findViewById(R.id.text_chinese);
		englishText.setText(word.getEnglish());
		propertyText.setText(word.getProperty());
		chineseText.setText(word.getChinese());
		englishText.setTextColor(colour);
		propertyText.setTextColor(colour);
		chineseText.setTextColor(colour);

		return convertView;
	}

}
