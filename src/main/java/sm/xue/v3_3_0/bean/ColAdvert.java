/*
 * Parses one cell of a column advert from JSON keys with a shared prefix; missing strings become
 * empty and a missing type becomes 0.
 */
package sm.xue.v3_3_0.bean;

import org.json.JSONObject;

public class ColAdvert {
    public String title;
    public String photo;
    public int type;
    public String address;
    public String desc;

    public ColAdvert(JSONObject jsonObject) {
        parseJson(jsonObject);
    }

    private void parseJson(JSONObject jsonObject) {
        if (null != jsonObject) {
            title = jsonObject.optString("colactivity_cel_title");
            photo = jsonObject.optString("colactivity_cel_photo");
            // This key is spelled with "cell" while the others use "cel"; each key must match the
            // incoming JSON exactly.
            type = jsonObject.optInt("colactivity_cell_type");
            address = jsonObject.optString("colactivity_cel_address");
            desc = jsonObject.optString("colactivity_cel_desc");
        }
    }
}
