/*
 * Shows today's ranking tab: inflates its layout, takes the ranking list from the fragment
 * arguments and binds it to the list view through a RankTodayAdapter.
 */
package com.cytatec.helloword.activity.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cytatec.helloword.R;
import com.cytatec.helloword.adapter.RankTodayAdapter;
import com.cytatec.helloword.entity.response.TodayRank;

import java.util.List;

public class RankTodayFragment extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tab_rank_today, container, false);
		// Arguments must hold a serializable List of TodayRank under "ranks"; the cast is
		// unchecked.
		@SuppressWarnings("unchecked")
		List<TodayRank> ranks = (List<TodayRank>) getArguments().getSerializable("ranks");
		ListView rankList = (ListView)rootView.findViewById(R.id.list_rank_today);
		// A null or empty list sets no adapter, so the list stays blank.
		if (ranks!=null && ranks.size()>0) {
			RankTodayAdapter rta = new RankTodayAdapter(getActivity(), ranks);
			rankList.setAdapter(rta);
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
}
