package com.cytatec.helloword.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cytatec.helloword.R;
import com.cytatec.helloword.entity.Word;

import java.util.HashMap;
import java.util.List;

/**
 * One row per old error word with a check box. isSelected holds an entry for every position,
 * false until its box is checked; a new word list clears all choices.
 */
public class ErrorWordListAdapter extends BaseAdapter {

	private List<Word> errorWords;

	private Context context;

	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public ErrorWordListAdapter(Context context, List<Word> errorWords) {
		this.context = context;
		setErrorWords(errorWords);
	}

	public void setErrorWords(List<Word> errorWords) {
		this.errorWords = errorWords;
		isSelected.clear();
		for (int i = 0; i < errorWords.size(); i++) {
			isSelected.put(i, false);
		}
	}

	public HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	@Override
	public int getCount() {
		return errorWords.size();
	}

	@Override
	public Object getItem(int position) {
		return errorWords.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.error_word_item, null);
		}

		final CheckBox wordCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_word);
		TextView wordText = (TextView) convertView.findViewById(R.id.text_word);
		wordText.setText(errorWords.get(position).getEnglish());
		// A recycled row shows the choice of its new position.
		wordCheckBox.setChecked(isSelected.get(position));
		wordCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isSelected.put(position, wordCheckBox.isChecked());
			}
		});

		return convertView;
	}

}
