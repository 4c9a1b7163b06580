/*
 * Shows the historical ranking tab: inflates its layout, takes the ranking list from the fragment
 * arguments and binds it to the list view through a RankHistoryAdapter.
 */
package com.cytatec.helloword.activity.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cytatec.helloword.R;
import com.cytatec.helloword.adapter.RankHistoryAdapter;
import com.cytatec.helloword.entity.response.HistoryRank;

import java.util.List;

public class RankHistoryFragment extends Fragment{
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.tab_rank_history, container, false);
		// Arguments must hold a serializable List of HistoryRank under "ranks"; the cast is
		// unchecked.
		@SuppressWarnings("unchecked")
		List<HistoryRank> ranks = (List<HistoryRank>) getArguments().getSerializable("ranks");
		ListView rankList = (ListView)rootView.findViewById(R.id.list_rank_history);
		// A null or empty list sets no adapter, so the list stays blank.
		if (ranks!=null && ranks.size()>0) {
			RankHistoryAdapter rha = new RankHistoryAdapter(getActivity(), ranks);
			rankList.setAdapter(rha);
		}
		return rootView;
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	
}
