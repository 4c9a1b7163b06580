/*
 * Adapts a list of dates to list rows, each row showing one date as text in year.month.day form.
 */
package com.cytatec.helloword.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytatec.helloword.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PigeonListAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied; getCount and getView read it directly, so it must not be
	 * null.
	 */
	private List<Date> pigeons;
	
	private Context context;
	
	public PigeonListAdapter (Context context, List<Date> pigeons) {
		this.pigeons = pigeons;
		this.context = context;
	}
	@Override
	public int getCount() {
		return pigeons.size();
	}

	@Override
	public Object getItem(int position) {
		return pigeons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.pigeon_item, null);
		}
		
		TextView pigeonTimeText = (TextView)convertView.findViewById(R.id.text_pigeon_time);
		// A new formatter is made per row, using the default locale and time zone; the pattern
		// pads month and day to two digits.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd");
		pigeonTimeText.setText(sdf.format(pigeons.get(position)));
		
		return convertView;
	}

}
