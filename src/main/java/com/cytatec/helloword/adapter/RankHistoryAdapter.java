/*
 * Adapts a list of HistoryRank entries to ranking rows showing place, name, times and accuracy. A
 * row is inflated only when no recycled view is given and is refilled on every getView call.
 */
package com.cytatec.helloword.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytatec.helloword.R;
import com.cytatec.helloword.entity.response.HistoryRank;

import java.text.DecimalFormat;
import java.util.List;

public class RankHistoryAdapter extends BaseAdapter{

	private Context context;
	
	/**
	 * Kept by reference; its order is the ranking order shown.
	 */
	private List<HistoryRank> ranks;
	
	public RankHistoryAdapter(Context context, List<HistoryRank> ranks) {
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
			convertView = inflater.inflate(R.layout.rank_history_item, null);
		}
		
		TextView rankTextView = (TextView)convertView.findViewById(R.id.text_rank);
		TextView usernameTextView = (TextView)convertView.findViewById(R.id.text_username);
		TextView timesTextView = (TextView)convertView.findViewById(R.id.text_times);
		TextView accuracyTextView = (TextView)convertView.findViewById(R.id.text_accuracy);
		
		HistoryRank hr = ranks.get(position);
		
		// The place is the list index plus one, so position 0 shows "1"; it comes from list order,
		// not from the entry.
		rankTextView.setText(String.valueOf(position+1));
		usernameTextView.setText(hr.getName());
		timesTextView.setText(String.valueOf(hr.getTimes()));
		
		DecimalFormat df = new DecimalFormat("0.0");
		// Accuracy is read as a fraction and shown as a percent with one decimal, e.g. 0.9 becomes
		// 90.0 and then "90.0%".
		accuracyTextView.setText(df.format(hr.getAccuracy()*100)+"%");
		
		return convertView;
	}

}
