/*
 * Holds the big, middle and small picture URLs of one user picture.
 */
package com.teltetro.bean;

public class UserpPicBean {
	/**
	 * big图
	 */
	public String picbigurl;
	/**
	 * middle图
	 */
	public String picmiddleurl;
	/**
	 * small图
	 */
	public String picsmallurl;
}
