/*
 * Parses a soft subject's id and name from softsubject_id and softsubject_name; the constructor
 * only delegates to parse.
 */
package sm.xue.model;

import org.json.JSONObject;

public class SoftsubjcetModel {
    public int id;
    public String name;

    public SoftsubjcetModel(JSONObject jo) {
        parse(jo);
    }

    public void parse(JSONObject json) {
        id = json.optInt("softsubject_id");
        name = json.optString("softsubject_name");
    }
}
