/*
 * A plain holder for a code, a description, a course type and a Course list that starts null.
 */
package sm.xue.result;

import java.util.List;

import sm.xue.v3_3_0.bean.Course;

public class SearchByCourseTypeResult {
	public String code;
	public String description;
	public int coursetype;
	public List<Course> courseCourseTypeList;
}
