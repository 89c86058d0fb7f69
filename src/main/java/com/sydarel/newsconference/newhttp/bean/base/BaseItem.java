/*
 * Holds one block of list data read with Gson: the JSON array named programs fills lists, typed by
 * E, and the other fields hold string values. The class has only getters and setters, so any field
 * missing from the JSON stays null.
 */
package com.sydarel.newsconference.newhttp.bean.base;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BaseItem<E>{
	
	/**
	 * The annotation, not the field name, decides which JSON key fills this list.
	 */
	@SerializedName("programs")
	private List<E> lists;
	private String blockPicType;
	private String categoryId;
	private String changeProgram;
	private String extField1;
	private String extField2;
	private String title;
	
	public String getBlockPicType() {
		return blockPicType;
	}
	public String getCategoryId() {
		return categoryId;
	}
	public String getChangeProgram() {
		return changeProgram;
	}
	public String getExtField1() {
		return extField1;
	}
	public String getExtField2() {
		return extField2;
	}
	public List<E> getLists() {
		return lists;
	}
	public String getTitle() {
		return title;
	}
	public void setBlockPicType(String blockPicType) {
		this.blockPicType = blockPicType;
	}
	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}
	public void setChangeProgram(String changeProgram) {
		this.changeProgram = changeProgram;
	}
	public void setExtField1(String extField1) {
		this.extField1 = extField1;
	}
	public void setExtField2(String extField2) {
		this.extField2 = extField2;
	}
	public void setLists(List<E> lists) {
		this.lists = lists;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
