/*
 * Parses a course listing from JSON into public fields covering price, collect state, subject,
 * place and coordinates. The id, price and subjectType fields default to -1 when their keys are
 * absent, which sets an absent value apart from 0. ArticleContent builds one when its type is 2.
 * The no-argument constructor leaves every field at its declared default for callers to fill by
 * hand.
 */
package sm.xue.v3_3_0.bean;

import org.json.JSONObject;

public class Course {

    public int collectCount = 0;
    public int id = -1;
    public int isOver = 0;
    public int isCollect = 0;
    /**
     * -1 marks an absent "courseprice", so a parsed 0 stays distinguishable from no price.
     */
    public int price = -1;
    public int oldPrice = 0;
    public int count = 0;
    public int subjectType = -1;
    public String subjectName;
    public String title;
    public String photo;
    public String time;
    public String site;
    public String suffix;
    public String distance;
    public String courseFenleiPhoto;
    /**
     * Both coordinates come from optDouble with no default, which yields NaN when the key is
     * missing or not numeric; check with Double.isNaN before use.
     */
    public double coursePlaceX;
    public double coursePlaceY;

    /**
     * All fields keep their declared defaults: strings null, coordinates 0.0, id, price and
     * subjectType -1.
     */
    public Course() {
    }

    public Course(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    private void parseJson(JSONObject jsonObject) {
        if (null != jsonObject) {
            photo = jsonObject.optString("headphoto");
            title = jsonObject.optString("title");
            time = jsonObject.optString("course_time");
            site = jsonObject.optString("coursesite");
            distance = jsonObject.optString("coursedistance");
            collectCount = jsonObject.optInt("collectcount", 0);
            id = jsonObject.optInt("courseid", -1);
            isOver = jsonObject.optInt("course_isover", 0);
            isCollect = jsonObject.optInt("iscollect", 0);
            price = jsonObject.optInt("courseprice", -1);
            oldPrice = jsonObject.optInt("old_courseprice", 0);
            suffix = jsonObject.optString("courseprice_suffix");
            count = jsonObject.optInt("course_new_havecount", 0);
            subjectType = jsonObject.optInt("course_attributesubjectname_type", -1);
            subjectName = jsonObject.optString("course_attributesubjectname");
            courseFenleiPhoto = jsonObject.optString("course_fenleiphoto");
            coursePlaceX = jsonObject.optDouble("courseplacex");
            coursePlaceY = jsonObject.optDouble("courseplacey");
        }
    }
}
