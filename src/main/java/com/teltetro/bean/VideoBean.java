package com.teltetro.bean;

/**
 * Holds one video's cover picture and its address.
 */
public class VideoBean {
	public String videopicurl;//视频图片
	public String videovidurl;//视频地址
}
