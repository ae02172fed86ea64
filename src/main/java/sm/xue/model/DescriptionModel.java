/*
 * Serializable title and content pair, parsed in the constructor from two JSON keys; calling parse
 * again overwrites both.
 */
package sm.xue.model;

import java.io.Serializable;

import org.json.JSONObject;

public class DescriptionModel implements Serializable {

	public String title;
	public String content;

	public DescriptionModel(JSONObject object) {
		parse(object);
	}

	public void parse(JSONObject object) {
		title = object.optString("course_description_title");
		content = object.optString("course_description_content");

	}

	@Override
	public String toString() {
		return "DescriptionModel [title=" + title + ", content=" + content + "]";
	}

}
