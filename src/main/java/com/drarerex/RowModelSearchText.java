package com.drarerex;

/**
 * model for the search history list
 */
public class RowModelSearchText {

	String searchText = "";

	public RowModelSearchText(String searchText) {
		this.searchText = searchText;
	}

	public String getSearchText() {
		return searchText;
	}
}
