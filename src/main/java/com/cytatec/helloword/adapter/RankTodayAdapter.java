/*
 * Adapts a list of TodayRank entries to ranking rows showing place, name, dictionary, words
 * recited out of the total and accuracy, refilling a recycled or newly inflated row on each
 * getView call.
 */
package com.cytatec.helloword.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytatec.helloword.R;
import com.cytatec.helloword.entity.response.TodayRank;

import java.text.DecimalFormat;
import java.util.List;

public class RankTodayAdapter extends BaseAdapter{

	private Context context;
	
	/**
	 * Kept by reference; its order is the ranking order shown.
	 */
	private List<TodayRank> ranks;
	
	public RankTodayAdapter(Context context, List<TodayRank> ranks) {
		this.context = context;
		this.ranks = ranks;
	}
	
	@Override
	public int getCount() {
		return ranks.size();
	}

	@Override
	public Object getItem(int position) {
		return ranks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rank_today_item, null);
		}
		
		TextView rankTextView = (TextView)convertView.findViewById(R.id.text_rank);
		TextView usernameTextView = (TextView)convertView.findViewById(R.id.text_username);
		TextView dictionaryTextView = (TextView)convertView.findViewById(R.id.text_dictionary);
		TextView wordCountTextView = (TextView)convertView.findViewById(R.id.text_word_count);
		TextView accuracyTextView = (TextView)convertView.findViewById(R.id.text_accuracy);
		
		TodayRank tr = ranks.get(position);
		
		// The place comes from list order: index plus one, so position 0 shows "1".
		rankTextView.setText(String.valueOf(position+1));
		usernameTextView.setText(tr.getName());
		dictionaryTextView.setText(tr.getDictionaryName());
		// Recited and total counts are joined by a slash, e.g. 30 and 50 give "30/50".
		wordCountTextView.setText(tr.getRecitedCount()+"/"+tr.getTotalCount());
		
		DecimalFormat df = new DecimalFormat("0.0");
		// Fraction to percent with one decimal: 0.9 gives 90.0, shown as "90.0%".
		accuracyTextView.setText(df.format(tr.getAccuracy()*100)+"%");
		
		return convertView;
	}

}
