package sm.xue.v3_3_0.bean;

import org.json.JSONObject;

/**
 * An activity of a row section of the recommend page (an item of rowactivityarr, the Course keys).
 */
public class RowAct {
    public int courseId = -1;
    public String headPhoto;
    public String title;
    public String suffix;

    public RowAct() {
    }

    public RowAct(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    private void parseJson(JSONObject jsonObject) {
        if (null != jsonObject) {
            courseId = jsonObject.optInt("courseid", -1);
            headPhoto = jsonObject.optString("headphoto");
            title = jsonObject.optString("title");
            suffix = jsonObject.optString("courseprice_suffix");
        }
    }
}
