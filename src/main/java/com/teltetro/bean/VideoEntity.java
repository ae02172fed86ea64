package com.teltetro.bean;

/**
 * Plain holder with no parse method. Callers set the fields directly.
 */
public class VideoEntity {
	public int ID;
	public String title;// 视频名称
	public int duration;// 视频时长
	public int size;// 视频大小
	public String filePath;// 视频路径
}
