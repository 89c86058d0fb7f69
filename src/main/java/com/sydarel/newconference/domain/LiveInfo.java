/*
 * Describes one conference live event, with a title, contact details, a live or playback address,
 * start and end times, a poster and a description. Annotated fields come from the JSON reply
 * through Gson; the unannotated ones are matched under their own field names with a default Gson
 * setup, or are filled through the long constructor or the setters. The en_ fields hold a second
 * set of display text alongside title, address, phone, times and description; there is no second
 * email. Status comes as a string, and getStatusInt turns it into a number for comparisons.
 */
package com.sydarel.newconference.domain;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 *  大会信息
 *
 */
public class LiveInfo implements Serializable
{

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
	 * fields stay compatible.
	 */
	private static final long	serialVersionUID	= 158371209487193255L;

	/**
	 * 
	    "title": "APEC 2015 亚太经合组织第二十三次领导人非正式会议",
	    "status": "2",
	    "liveStartDateTime": "2015-08-22 09:00",
	    "liveEndDateTime": "2015-12-25 18:00",
	    "description": "任何场合的发言者，都对自己对听众的可控度没有信心。除非自己在听众面前是“王牌”，否则会在真实汇报时不可预知地紧张。假设大家熟悉，即将打破你和听众之间僵局的不是个人魅力，而是让听众参与你的汇报……"
	 * */
	@SerializedName("title") private String title;
	 private String address;
	 private String email;
	 private String phone;
	 private String en_title;
	 private String en_address;
	 private String en_phone;
	 private String en_liveStartDateTime;
	 private String en_liveEndDateTime;
	 private String en_description; 
	/**
	 * The sample reply sends status as a quoted number such as "2", so it is stored as a String
	 * and converted in getStatusInt.
	 */
	@SerializedName("status") private String status;
	@SerializedName("liveUrl") private String liveUrl;
    /**
     * The start and end times are kept as text in the sample's "date hour:minute" form, and
     * nothing here parses or checks them.
     */
    @SerializedName("liveStartDateTime") private String liveStartDateTime;
    @SerializedName("liveEndDateTime") private String liveEndDateTime;
	@SerializedName("poster") private String poster;
	@SerializedName("playback") private String playback;
	@SerializedName("description") private String description;
	/**
	 * noticeURL has no annotation and can be set only by the JSON key "noticeURL", the
	 * constructor, or setNoticeURL.
	 */
	private String noticeURL;
	

	public LiveInfo(){};

	/**
	 * The parameter order differs from the field order: status and liveUrl come before the times,
	 * noticeURL follows description, and the en_ values come last. Since all 18 arguments are
	 * Strings, swapping two of them still compiles, so callers must follow this order exactly.
	 */
	public LiveInfo(String title, String address, String email, String phone,
			String status, String liveUrl, String liveStartDateTime,
			String liveEndDateTime, String poster, String playback,
			String description , String noticeURL, String en_title, String en_address, String en_phone,
			String en_liveStartDateTime, String en_liveEndDateTime,
			String en_description)
	{
		super();
		this.title = title;
		this.address = address;
		this.email = email;
		this.phone = phone;
		this.status = status;
		this.liveUrl = liveUrl;
		this.liveStartDateTime = liveStartDateTime;
		this.liveEndDateTime = liveEndDateTime;
		this.poster = poster;
		this.playback = playback;
		this.description = description;
		this.noticeURL = noticeURL;
		this.en_title = en_title;
		this.en_address = en_address;
		this.en_phone = en_phone;
		this.en_liveStartDateTime = en_liveStartDateTime;
		this.en_liveEndDateTime = en_liveEndDateTime;
		this.en_description = en_description;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public String getEmail() {
		return email;
	}

	public String getEn_address() {
		return en_address;
	}

	public String getEn_description() {
		return en_description;
	}

	public String getEn_liveEndDateTime() {
		return en_liveEndDateTime;
	}

	public String getEn_liveStartDateTime() {
		return en_liveStartDateTime;
	}

	public String getEn_phone() {
		return en_phone;
	}

	public String getEn_title() {
		return en_title;
	}

	public String getLiveEndDateTime() {
		return liveEndDateTime;
	}

	public String getLiveStartDateTime() {
		return liveStartDateTime;
	}

	public String getLiveUrl() {
		return liveUrl;
	}

	public String getNoticeURL() {
		return noticeURL;
	}

	public String getPhone() {
		return phone;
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
	/**
	 * Parses status each time it is called, so "2" gives 2. A null, empty or non-numeric status
	 * throws NumberFormatException instead of returning a default.
	 */
	public int getStatusInt(){
		return Integer.parseInt(status);
	}

	public String getTitle() {
		return title;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setEn_address(String en_address) {
		this.en_address = en_address;
	}

	public void setEn_description(String en_description) {
		this.en_description = en_description;
	}

	public void setEn_liveEndDateTime(String en_liveEndDateTime) {
		this.en_liveEndDateTime = en_liveEndDateTime;
	}

	public void setEn_liveStartDateTime(String en_liveStartDateTime) {
		this.en_liveStartDateTime = en_liveStartDateTime;
	}

	public void setEn_phone(String en_phone) {
		this.en_phone = en_phone;
	}

	public void setEn_title(String en_title) {
		this.en_title = en_title;
	}

	public void setLiveEndDateTime(String liveEndDateTime) {
		this.liveEndDateTime = liveEndDateTime;
	}

	public void setLiveStartDateTime(String liveStartDateTime) {
		this.liveStartDateTime = liveStartDateTime;
	}

	public void setLiveUrl(String liveUrl) {
		this.liveUrl = liveUrl;
	}

	public void setNoticeURL(String noticeURL) {
		this.noticeURL = noticeURL;
	}

	public void setPhone(String phone) {
		this.phone = phone;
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
