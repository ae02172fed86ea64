/*
 * Parses a tag's id and name.
 */
package sm.xue.model;

import org.json.JSONObject;

public class TagModel {
    public int id;
    public String name;

    public TagModel() {

    }

    public TagModel(JSONObject json) {
        parse(json);
    }

    public void parse(JSONObject json) {
        // Integer.MIN_VALUE marks a missing or non-numeric tag_id and keeps it apart from a real
        // 0.
        id = json.optInt("tag_id", Integer.MIN_VALUE);
        name = json.optString("tag_name", "");
    }
}
