/*
 * Represents one received notification, with its id, task and message ids, receive time, and a raw
 * payload in date. The title and content are not stored as fields: each call to getTitle or
 * getContent parses the payload again through parseJson. For example, {"title":"A","message":"B"}
 * gives "A" and "B", while a plain "hello" gives "hello" for both.
 */
package com.sydarel.newconference.domain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知
 *
 */
public class Notify
{
	/*{"title":"置顶通知标题","message":"内容"}*/
	private int id;
    private String taskid;
	private String messageid;
	private String receivertime ;
	private String date;
	// date 保存 JSON 格式的通知内容，解析失败时按纯文本使用
	public Notify(){}
	public Notify(int id, String taskid, String messageid,
			String receivertime, String date)
	{
		super();
		this.id = id;
		this.taskid = taskid;
		this.messageid = messageid;
		this.receivertime = receivertime;
		this.date = date;
	}
	
	/**
	 * Builds a JSONObject from the payload and returns the "title" and "message" values. getString
	 * also throws JSONException when either key is missing, and in that case both entries fall
	 * back to the whole raw payload.
	 */
	private String[] parseJson(){
		try
		{
			JSONObject obj = new JSONObject(date);
			return new String[]{obj.getString("title"),obj.getString("message")};
		}
		catch (JSONException e)
		{
			return new String[]{date,date};
		}
	}
	
	/**
	 * Re-parses the payload on every call, so calling it together with getTitle parses the same
	 * text twice.
	 */
	public String getContent()
	{
		return parseJson()[1];
	}
	public String getDate()
	{
		return date;
	}
	
	public int getId()
	{
		return id;
	}
	
	public String getMessageid()
	{
		return messageid;
	}
	
	public String getReceivertime()
	{
		return receivertime;
	}
	public String getTaskid()
	{
		return taskid;
	}
	public String getTitle()
	{
		return parseJson()[0];
	}
	
	public void setDate(String date)
	{
		this.date = date;
	}
	
	public void setId(int id)
	{
		this.id = id;
	}
	
	public void setMessageid(String messageid)
	{
		this.messageid = messageid;
	}
	
	public void setReceivertime(String receivertime)
	{
		this.receivertime = receivertime;
	}
	
	public void setTaskid(String taskid)
	{
		this.taskid = taskid;
	}

}
