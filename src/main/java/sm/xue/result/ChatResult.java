/*
 * Plain holder for a course's chat member lists and course details; the lists stay null until
 * assigned.
 */
package sm.xue.result;

import com.teltetro.bean.ChatBean;

import java.util.ArrayList;

public class ChatResult {
	
	
	public ArrayList<ChatBean> allList;//所有人列表
	
	public ArrayList<ChatBean> teacherList;//老师列表
	
	public int courseid;//课程id
	
	public String coursetitle;//课程title
	
	public String coursephoto;//课程头像

}
