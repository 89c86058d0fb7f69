/*
 * Holds one recommended news item, with author, source, title, introduction, create time, numeric
 * ids and a list of image addresses. It has no Gson annotations and is not Serializable, so it is
 * filled either through the full constructor or through the setters after the no-argument
 * constructor. Its numeric fields default to 0 and its object fields to null until they are set.
 */
package com.sydarel.newconference.domain;

import java.util.List;

/**
 *  推荐新闻
 *
 */
public class RecommendNews 
{
	
	 private String author,createTime,source,title,introduction;
	 /**
	  * id, subCategoryId and categoryId are plain ints, so 0 can mean either unset or a real value
	  * of 0.
	  */
	 private int id,subCategoryId,categoryId;
	 /**
	  * The list is stored and returned by reference, so changes made through getImgList or by the
	  * caller's original list show up in this object.
	  */
	 private List<String> imgList;
	 
	 
	 public RecommendNews(){} 


	/**
	 * The parameters are in alphabetical order rather than field order, with Strings and ints
	 * interleaved; passing the two String or three int arguments in the wrong order still
	 * compiles.
	 */
	public RecommendNews(String author, int categoryId, String createTime,
			int id, List<String> imgList, String introduction, String source,
			int subCategoryId, String title)
	{
		super();
		this.author = author;
		this.categoryId = categoryId;
		this.createTime = createTime;
		this.id = id;
		this.imgList = imgList;
		this.introduction = introduction;
		this.source = source;
		this.subCategoryId = subCategoryId;
		this.title = title;
	}


	public String getAuthor()
	{
		return author;
	}


	public int getCategoryId()
	{
		return categoryId;
	}


	public String getCreateTime()
	{
		return createTime;
	}


	public int getId()
	{
		return id;
	}


	public List<String> getImgList()
	{
		return imgList;
	}


	public String getIntroduction()
	{
		return introduction;
	}


	public String getSource()
	{
		return source;
	}


	public int getSubCategoryId()
	{
		return subCategoryId;
	}


	public String getTitle()
	{
		return title;
	}


	public void setAuthor(String author)
	{
		this.author = author;
	}


	public void setCategoryId(int categoryId)
	{
		this.categoryId = categoryId;
	}


	public void setCreateTime(String createTime)
	{
		this.createTime = createTime;
	}


	public void setId(int id)
	{
		this.id = id;
	}


	public void setImgList(List<String> imgList)
	{
		this.imgList = imgList;
	}


	public void setIntroduction(String introduction)
	{
		this.introduction = introduction;
	}


	public void setSource(String source)
	{
		this.source = source;
	}


	public void setSubCategoryId(int subCategoryId)
	{
		this.subCategoryId = subCategoryId;
	}


	public void setTitle(String title)
	{
		this.title = title;
	}
	 

}
