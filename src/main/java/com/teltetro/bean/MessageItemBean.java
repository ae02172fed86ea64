/*
 * Carries one message's sender, content, send time, read flag and ownership flag as public fields.
 * It is Serializable, so the whole object can be passed wherever Java serialization is used.
 */
package com.teltetro.bean;

import java.io.Serializable;

/**
 * 消息Bean
 */
public class MessageItemBean implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * 消息发送者ID
	 */
	public String senduserid;
	/**
	 * 消息发送者头像
	 */
	public String infouserphoto;
	/**
	 * 发送者用户名
	 */
	public String infousername;
	/**
	 * 消息ID
	 */
	public String inforid;
	
	/**
	 * 消息发送时间
	 */
	public long infordate;
	
	/**
	 * 消息内容
	 */
	public String inforcontex;
	
	/**
	 * 是否查看过
	 */
	public int inforislook;
	
	/**
	 * 是否是自己的消息
	 */
	public int isowninfo;
		
	/**
	 * Leaves out senduserid, inforislook's partner isowninfo and nothing else, so two messages
	 * that differ only in sender id or ownership print the same text.
	 */
	@Override
	public String toString() {
		return "MessageItemBean [inforislook=" + inforislook + ", inforcontex="
				+ inforcontex + ", infouserphoto=" + infouserphoto
				+ ", inforid=" + inforid + ", infousername=" + infousername
				+ ", infordate=" + infordate + "]";
	}
	
}
