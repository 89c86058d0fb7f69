/*
 * Holds one headline record decoded from a JSON reply by Gson, where each @SerializedName binds a
 * field to the capitalised key the server sends, so "Tittle" fills tittle and "ID" fills id. Every
 * value is kept exactly as received, with the dates as plain text and no parsing or checking done
 * here. The class implements Serializable, so an instance can go through Java serialization.
 */
package com.sydarel.newconference.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HeadlineInfo implements Serializable
{

	/**
	 * A fixed serialVersionUID keeps serialized copies readable after a rebuild; change it only
	 * when the field layout changes incompatibly.
	 */
	private static final long	serialVersionUID	= 4975059410570826522L;
	/**
	 {
    "ID": 1,
    "PublishDateTime": "2015-12-28 0:0:0",
    "Tittle": "惠及各国人民 共筑美好未来",
    "Author": "1",
    "Createdatetime": "2015-12-28 16:29:14.517",
    "Content": "习近平在贺词中强调，全球发展伙伴关系论坛正视发展面临的机遇和挑战，为更多人分享经济全球化“蛋糕”来汇聚思想、凝聚共识。\r\n　　习近平指出，近年来全球发展伙伴关系论坛取得丰硕成果。这次论坛顺应时代潮流，发挥着重要的平台作用。"
	  }
	 * */
	
	
	@SerializedName("ID") private int    id;
	/**
	 * The publish and create times stay as strings in the server's own format, so any sorting or
	 * date arithmetic must parse them first.
	 */
	@SerializedName("PublishDateTime") private String publishDateTime;
    @SerializedName("Tittle") private String tittle;
    @SerializedName("Author") private String author;
    @SerializedName("Createdatetime") private String createdatetime;
    @SerializedName("Content") private String content;
    
    /**
     * The no-argument constructor gives Gson an instance to fill; any key missing from the reply
     * leaves its field null, or 0 for id.
     */
    public HeadlineInfo(){};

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
