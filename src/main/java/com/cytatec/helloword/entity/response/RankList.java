/*
 * Serializable pair of rank lists, history and today; HistoryRank and TodayRank come from this
 * same package.
 */
package com.cytatec.helloword.entity.response;

import java.io.Serializable;
import java.util.List;

public class RankList implements Serializable{

	private List<HistoryRank> history;
	/**
	 * Either list reads null until its setter is called, not empty.
	 */
	private List<TodayRank> today;

	public List<HistoryRank> getHistory() {
		return history;
	}

	public void setHistory(List<HistoryRank> history) {
		this.history = history;
	}

	public List<TodayRank> getToday() {
		return today;
	}

	public void setToday(List<TodayRank> today) {
		this.today = today;
	}

}
