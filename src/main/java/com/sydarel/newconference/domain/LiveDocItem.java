package com.sydarel.newconference.domain;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of a year's list of live-conference transcripts: its id, title and date ("2015年03月05日").
 */
public class LiveDocItem
{
	@SerializedName("ID") private String id;
	@SerializedName("Tittle") private String title;
	@SerializedName("Date") private String date;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getDate() {
		return date;
	}
}
