package sm.xue.v3_3_0.bean;

import org.json.JSONObject;

/**
 * A cell of a column section (an item of colactivityarr). cellType 1 is an activity (read course);
 * 2 web page, 3 special, 4 article and 5 video are adverts (read advert). Both are parsed from the
 * same object.
 */
public class ColAct {
    public static final int TYPE_ACTIVITY = 1;

    public int cellType = -1;
    public Course course;
    public ColAdvert advert;

    public ColAct() {
    }

    public ColAct(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    private void parseJson(JSONObject jsonObject) {
        if (null != jsonObject) {
            cellType = jsonObject.optInt("colactivity_cell_type", -1);
            // Both views of the cell are kept, so neither is null whatever the type.
            course = new Course(jsonObject);
            advert = new ColAdvert(jsonObject);
        }
    }
}
