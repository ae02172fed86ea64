/*
 * Builds the discover-page tag list in its constructor, keeping each object element of tag_arr as
 * a TagModel.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.model.TagModel;

/**
 * 发现页标签（tags）返回参数包装类
 */
public class TagsResult extends BaseResult {

	public List<TagModel> tagList = new ArrayList<TagModel>();

	public TagsResult(JSONObject json) {
		parse(json);
	}

	private void parse(JSONObject json) {
		if (json == null) {
			// For a null json only the error text is set; bparse is not called and tagList stays
			// empty.
			description = "服务器异常，请稍后再试";
			return;
		}
		bparse(json);
		JSONArray tagArr = json.optJSONArray("tag_arr");
		if (tagArr != null) {
			for (int i = 0; i < tagArr.length(); i++) {
				JSONObject tagJson = tagArr.optJSONObject(i);
				if (tagJson != null) {
					tagList.add(new TagModel(tagJson));
				}
			}
		}
	}
}
