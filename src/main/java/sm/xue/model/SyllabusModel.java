/*
 * Holds one course syllabus slot parsed from course_syllabus_ keys: its id, its time as a long and
 * as text, two counts and a selected flag.
 */
package sm.xue.model;

import org.json.JSONObject;

public class SyllabusModel {
    public int syllabusId;
    public long syllabusDatetime;
    public String syllabusDatetimeStr;
    public int syllabusHavcount;
    public int syllabusIsselect;// 是否被选过
    public int syllabusReserveCount;

    public void parse(JSONObject json) {
        syllabusId = json.optInt("course_syllabus_id");
        syllabusDatetime = json.optLong("course_syllabus_datetime");
        syllabusHavcount = json.optInt("course_syllabus_havcount");
        syllabusIsselect = json.optInt("course_syllabus_isselect");
        // The explicit defaults here match what optInt and optString return for a missing key,
        // which are 0 and the empty string.
        syllabusReserveCount = json.optInt("course_syllabus_reserve_count", 0);
        syllabusDatetimeStr = json.optString("course_syllabus_datetime_str", "");
    }

    @Override
    public String toString() {
        // syllabusDatetimeStr is left out of this text.
        return "SyllabusModel [syllabusId=" + syllabusId + ", syllabusDatetime=" + syllabusDatetime
                + ", syllabusHavcount=" + syllabusHavcount + ", syllabusIsselect=" + syllabusIsselect
                + ", syllabusReserveCount=" + syllabusReserveCount + "]";
    }

}
