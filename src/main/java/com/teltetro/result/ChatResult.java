/*
 * Data holder for a chat response: a course's id, title and photo, plus two lists of ChatBean
 * messages. Field names match the keys in the sample JSON above, where both lists carry entries of
 * the same shape.
 */
package com.teltetro.result;

import com.teltetro.bean.ChatBean;

import java.util.ArrayList;

public class ChatResult {

//	[{"teacherList":[{"audiolength":"","audiourl":"","content":"测试消息","isreply":"1","ishistory":"0","courseid":1,"lesson":3,"ip":"123","teachername":"测试老师","teacherid":2,"nickname":"某某","sendtimes":"2017-06-28 13:28:32","pic":"","userid":1}],"allList":[{"audiolength":"","audiourl":"","content":"测试消息","isreply":"1","ishistory":"0","courseid":1,"lesson":3,"ip":"123","teachername":"测试老师","teacherid":2,"nickname":"某某","sendtimes":"2017-06-28 13:28:32","pic":"","userid":1}],"coursetitle":"测试主题1","coursephoto":"","courseid":1}]
	public ArrayList<ChatBean> teacherList;
	public ArrayList<ChatBean> allList;
	public String coursetitle;
	public String coursephoto;
	public int courseid;
}
