/*
 * Plain holder for a subject reply: code, description, tag name, three counts and the matching
 * teacher, course-title and course-place lists. The lists start empty; nothing is parsed here.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import sm.xue.model.TcrModel;
import sm.xue.model.TeacherModel;

public class HotSubjectResult {
	public String code;
    public String description;
    public String tagname;
    public int courseTitleCount;
    public int coursePlaceCount;
    public int teacherCount;
    public List<TeacherModel> teacherList = new ArrayList<TeacherModel>();
    public List<TcrModel> courseTitleList = new ArrayList<TcrModel>();
    public List<TcrModel> coursePlaceList = new ArrayList<TcrModel>();


}
