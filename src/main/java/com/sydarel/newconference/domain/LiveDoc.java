/*
 * Holds one live-document record decoded by Gson from the same six JSON keys that HeadlineInfo
 * uses, with matching getters and setters. Unlike HeadlineInfo it does not implement Serializable,
 * so it cannot go through Java serialization as it stands.
 */
package com.sydarel.newconference.domain;

import com.google.gson.annotations.SerializedName;

public class LiveDoc
{
	/**
	 * 
	 *"ID": 12,
    "PublishDateTime": "2015-12-22 0:0:0",
    "Tittle": "召开“亚洲的责任”主题会议",
    "Createdatetime": "2015-12-27 0:00:00",
    "Content": "&lt;p&gt;上午1100至1200，下午1530-1630。&lt;/p&gt;"
	 * */
	
	
	@SerializedName("ID") private int    id;
	@SerializedName("PublishDateTime") private String publishDateTime;
    @SerializedName("Tittle") private String tittle;
    /**
     * The sample reply has no "Author" key, and in that case Gson leaves this field null, so
     * callers must allow for it.
     */
    @SerializedName("Author") private String author;
    @SerializedName("Createdatetime") private String createdatetime;
    /**
     * The sample shows Content arriving as HTML-escaped markup; it is stored unchanged, so it must
     * be unescaped before being shown as HTML.
     */
    @SerializedName("Content") private String content;
    
    public LiveDoc(){};

	public String getAuthor() {
		return author;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedatetime() {
		return createdatetime;
	}

	public int getId() {
		return id;
	}

	public String getPublishDateTime() {
		return publishDateTime;
	}

	public String getTittle() {
		return tittle;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCreatedatetime(String createdatetime) {
		this.createdatetime = createdatetime;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setPublishDateTime(String publishDateTime) {
		this.publishDateTime = publishDateTime;
	}

	public void setTittle(String tittle) {
		this.tittle = tittle;
	}
	
}
