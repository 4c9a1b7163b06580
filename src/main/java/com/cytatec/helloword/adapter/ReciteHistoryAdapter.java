/*
 * Adapts per-dictionary recitation histories to rows that each show the dictionary name, how many
 * passes were made, their mean accuracy and a line chart of accuracy per pass. The list is not
 * given to the constructor: setReciteHistoryList must supply it before the adapter is attached,
 * since getCount reads it. Each getView call rebuilds the chart data and settings from the row's
 * history.
 */
package com.cytatec.helloword.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.cytatec.helloword.R;
import com.cytatec.helloword.entity.ReciteHistoryBean;
import com.cytatec.helloword.entity.ReciteHistoryElement;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ReciteHistoryAdapter extends BaseAdapter{

	/**
	 * Set through setReciteHistoryList and held by reference; null until then.
	 */
	private List<ReciteHistoryBean> reciteHistoryList;
	
	private Context context;
	
	public ReciteHistoryAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return reciteHistoryList.size();
	}

	@Override
	public Object getItem(int position) {
		return reciteHistoryList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.recite_history_item, null);
		}
		TextView dictionaryView = (TextView)convertView.findViewById(R.id.text_dictionary);
		TextView timesView = (TextView)convertView.findViewById(R.id.text_times);
		TextView averageAccuracyView = (TextView)convertView.findViewById(R.id.text_average_accuracy);
		LineChart reciteHistoryChart = (LineChart)convertView.findViewById(R.id.chart_accuracy);
		
		ReciteHistoryBean rhb = reciteHistoryList.get(position);
    	
    	dictionaryView.setText(rhb.getDictionary());
    	
    	// Mean accuracy over the passes: accuracies 0.8 and 0.6 sum to 1.4, divide by 2 to 0.7,
    	// shown as "70.0%". With no passes the division is skipped and the row shows "0.0%".
    	float averageAccuracy = 0;
    	int count = 0;
    	for (ReciteHistoryElement rhe : rhb.getHistory()) {
    		averageAccuracy += rhe.getAccuracy();
    		count++;
    	}
    	if (count>0) {
    		averageAccuracy /= count;
    	}
    	DecimalFormat df = new DecimalFormat("0.0");
    	// Pass count with the "遍" suffix, e.g. "3遍" for three passes.
    	timesView.setText(rhb.getHistory().size() + "遍");
    	averageAccuracyView.setText(df.format(averageAccuracy*100) + "%");
    	reciteHistoryChart.setDrawGridBackground(false);
    	
    	//实例化数据节点
    	ArrayList<Entry> e1 = new ArrayList<Entry>();
    	ArrayList<String> xVals = new ArrayList<String>();
    	
    	// One point per pass: pass i is plotted at x index i with its raw accuracy as y and
    	// labelled i+1, so the first pass reads "1".
    	for (int i = 0; i < rhb.getHistory().size(); i++) {
    		xVals.add(String.valueOf(i + 1));
    		e1.add(new Entry(rhb.getHistory().get(i).getAccuracy(), i));
    	}
    	//曲线设置
    	LineDataSet d1 = new LineDataSet (e1, "正确率");
    	d1.setLineWidth(2.5f);
    	d1.setCircleSize(4.5f);
    	d1.setHighLightColor(Color.rgb(244, 117, 117));
    	d1.setDrawValues(false);
    	
    	ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
    	dataSets.add(d1);
    	
    	//设置数据
    	LineData data = new LineData(xVals, dataSets);
    	
    	reciteHistoryChart.setDescription("");
    	// Only the left axis is kept, and dragging and zooming are off, so the chart stays fixed
    	// inside its row.
    	reciteHistoryChart.getAxisRight().setEnabled(false);
    	
    	reciteHistoryChart.setDragEnabled(false);
    	reciteHistoryChart.setScaleEnabled(false);
    	// if disabled, scaling can be done on x- and y-axis separately
    	reciteHistoryChart.setPinchZoom(false);
    	
    	reciteHistoryChart.setBackgroundColor(Color.WHITE);
    	
    	YAxis leftAxis = reciteHistoryChart.getAxisLeft();
    	// The left axis does not have to start at zero, so close accuracies spread over the chart
    	// height.
    	leftAxis.setStartAtZero(false);
    	
    	// Called on every bind, so the 2500 ms ease-in-out draw-in runs each time a row is shown.
    	reciteHistoryChart.animateX(2500, Easing.EasingOption.EaseInOutQuart);
    	
    	reciteHistoryChart.setData(data);
    	reciteHistoryChart.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
		
		return convertView;
	}

	public List<ReciteHistoryBean> getReciteHistoryList() {
		return reciteHistoryList;
	}

	public void setReciteHistoryList(List<ReciteHistoryBean> reciteHistoryList) {
		this.reciteHistoryList = reciteHistoryList;
	}

}
