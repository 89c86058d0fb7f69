/*
 * Holds one news or replay item with a title, time range, poster, playback address, status and
 * description, decoded by Gson from lower-case JSON keys. It has the same key names as the
 * matching fields of LiveInfo but no contact, liveUrl or en_ fields, and no numeric status
 * accessor. position is the only field held outside the reply.
 */
package com.sydarel.newconference.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 最新资讯
 *
 */
public class NewsInfo implements Serializable
{

	/**
	 * A fixed serialVersionUID keeps serialized copies readable while the fields stay compatible.
	 */
	private static final long	serialVersionUID	= 8941386935680029293L;
	
	/**
	 * 	"title": "APEC 2015 亚太经合组织第二十三次领导人非正式会议",
	"liveStartDateTime": "2015-08-22 09:00",
    "liveEndDateTime": "2015-12-25 18:00",
    "status": "1",
    "description": "任何场合的发言者，都对自己对听众的可控度没有信心。除非自己在听众面前是“王牌”，否则会在真实汇报时不可预知地紧张。假设大家熟悉，即将打破你和听众之间僵局的不是个人魅力，而是让听众参与你的汇报……"
	
	 * */
	@SerializedName("title") private String title;
    @SerializedName("liveStartDateTime") private String liveStartDateTime;
    @SerializedName("liveEndDateTime") private String liveEndDateTime;
	@SerializedName("poster") private String poster;
	@SerializedName("playback") private String playback;
	/**
	 * status stays a raw string such as "1"; any caller that needs a number must parse it itself.
	 */
	@SerializedName("status") private String status;
	@SerializedName("description") private String description;
	/**
	 * The item's row in the replay list (not part of the server's reply).
	 */
	private transient int position;
	
	/**
	 * This constructor leaves position at 0, so callers that need a row index must call
	 * setPosition afterwards.
	 */
	public NewsInfo(String title, String liveStartDateTime,
			String liveEndDateTime, String poster, String playback,
			String status, String description)
	{
		super();
		this.title = title;
		this.liveStartDateTime = liveStartDateTime;
		this.liveEndDateTime = liveEndDateTime;
		this.poster = poster;
		this.playback = playback;
		this.status = status;
		this.description = description;
	}

	public NewsInfo(){}

	public String getDescription() {
		return description;
	}

	public String getLiveEndDateTime() {
		return liveEndDateTime;
	}

	public String getLiveStartDateTime() {
		return liveStartDateTime;
	}

	public String getPlayback() {
		return playback;
	}

	public String getPoster() {
		return poster;
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLiveEndDateTime(String liveEndDateTime) {
		this.liveEndDateTime = liveEndDateTime;
	}

	public void setLiveStartDateTime(String liveStartDateTime) {
		this.liveStartDateTime = liveStartDateTime;
	}

	/**
	 * Because position is transient, Gson skips it and Java serialization drops it, so after
	 * either round trip it is back to 0 and has to be set again.
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	public void setPlayback(String playback) {
		this.playback = playback;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
