package com.gardelin.dto;

import com.gardelin.model.SearchHistory;

import java.util.ArrayList;

/**
 * Keyword list: the hot words of user/hotwords, and the search history kept as JSON in prefs.
 */
public class SearchHistoryDto extends BaseDto {
	/**
	 * Stays null until it is set or filled; no empty list is created here.
	 */
	private ArrayList<SearchHistory> data;

	public ArrayList<SearchHistory> getData() {
		return data;
	}

	public void setData(ArrayList<SearchHistory> data) {
		this.data = data;
	}

}
