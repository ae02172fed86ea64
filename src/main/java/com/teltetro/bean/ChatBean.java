/*
 * Holds one chat message: both photos, the text, its time, an id and which side it is shown on.
 */
package com.teltetro.bean;

public class ChatBean {
	public String userphoto;
	public String teacherphoto;
	public String chatcotent;
	public long chatdate;
	public int chatid;
	public int isleft;//1是对方聊天0是自己
}
