/*
 * Adapts ScoreBean entries to rows showing the average score, who gave it and which rated item it
 * concerns, mapping numeric codes to labels.
 */
package com.cytatec.helloword.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytatec.helloword.R;
import com.cytatec.helloword.entity.ScoreBean;
import com.cytatec.helloword.entity.constant.ScoreItem;

import java.util.List;

public class ScoreListAdapter extends BaseAdapter {

	/**
	 * Held by reference; each row shows the entry at its index.
	 */
	private List<ScoreBean> scores;
	
	private Context context;
	
	/**
	 * Fields are filled once per inflated row; a recycled row gets them back from getTag instead
	 * of repeating findViewById.
	 */
	class ViewHolder {
		TextView averageScoreView;
		TextView fromView;
		TextView scoreItemView;
	}
	
	public ScoreListAdapter (Context context, List<ScoreBean> scores) {
		this.scores = scores;
		this.context = context;
	}
	@Override
	public int getCount() {
		return scores.size();
	}

	@Override
	public Object getItem(int position) {
		return scores.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScoreBean score = scores.get(position);
		LayoutInflater inflater = LayoutInflater.from(context);
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.score_item, null);
			holder = new ViewHolder();
			holder.averageScoreView = (TextView) convertView.findViewById(R.id.text_average_score);
			holder.fromView = (TextView) convertView.findViewById(R.id.text_from);
			holder.scoreItemView = (TextView) convertView.findViewById(R.id.text_score_item);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Shown as the String.valueOf form of the score, with no rounding or formatting.
		holder.averageScoreView.setText(String.valueOf(score.getAverageScore()));
		// Source code 0 shows "学生" (student) and 1 shows "家长" (parent); other codes set no text.
		switch (score.getFromType()) {
		case 0:
			holder.fromView.setText("学生");
			break;
		case 1:
			holder.fromView.setText("家长");
			break;
		default:break;
		}
		// Each ScoreItem constant picks its label from string resources; an unmatched item sets no
		// text.
		switch (score.getScoreItem()) {
		case ScoreItem.RESPONSIBILITY:
			holder.scoreItemView.setText(context.getText(R.string.score_responsibility));
			break;
		case ScoreItem.PATIENCE:
			holder.scoreItemView.setText(context.getText(R.string.score_patience));
			break;
		case ScoreItem.PUNCTUAL:
			holder.scoreItemView.setText(context.getText(R.string.score_punctual));
			break;
		case ScoreItem.FEEDBACK:
			holder.scoreItemView.setText(context.getText(R.string.score_feedback));
			break;
		case ScoreItem.QUERY:
			holder.scoreItemView.setText(context.getText(R.string.score_query));
			break;
		default:break;
		}
		
		return convertView;
	}

}
