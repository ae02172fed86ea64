/*
 * Builds a SubjectForShowResult whose tags list holds one TagBean per entry of tag_arr, and each
 * TagBean parses its own JSON element.
 */
package sm.xue.model;

import com.teltetro.bean.TagBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.result.SubjectForShowResult;

public class SubjectForShowModel {
    SubjectForShowResult result;

    public SubjectForShowModel(JSONObject jo) {
        result = praseJson(jo);
    }

    private SubjectForShowResult praseJson(JSONObject jo) {
        result = new SubjectForShowResult();
        result.tags = new ArrayList<TagBean>();
        final JSONArray tagArr = jo.optJSONArray("tag_arr");

        // The null check sits in the loop condition, so a missing tag_arr leaves tags empty
        // instead of null.
        for (int i = 0; tagArr != null && i < tagArr.length(); i++) {
            final JSONObject tagJson = tagArr.optJSONObject(i);
            TagBean tagbean = new TagBean();
            tagbean.parse(tagJson);
            result.tags.add(tagbean);
        }
        return result;
    }

    public SubjectForShowResult getResult() {
        return result;
    }

}
