package com.teltetro.bean;

/**
 * pathArray is one String, not an array; picPath is a single image.
 */
public class ImageInfoBean {
	/**
	 * 小图path
	 */
	public String minPath;
	
	/**
	 * 大图path
	 */
	public String maxPath;
	
	/**
	 * 中图path
	 */
	public String midPath;
	
	/**
	 * name
	 */
	public String name;
	
	/**
	 * 描述
	 */
	public String description;
	
	/**
	 * 图片数组
	 */
	public String pathArray;
	
	/**
	 * 单张图片
	 */
	public String picPath;
}
