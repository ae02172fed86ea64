/*
 * Holds one ad entry; parse copies each key into its public field, so missing keys become 0 or an
 * empty string, and a null json leaves earlier values in place.
 */
package sm.xue.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 广告：guanggaoarr 中的元素
 */
public class GuanggaoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 0 活动，1 主题（tagtype/tagname），2 网页，3 专题，4 文章，5 视频 */
	public int type;
	/** 活动、文章、专题的id，或网页地址 */
	public String address;
	public int tagtype;
	public String tagname;
	public String title;
	public String des;
	/** 图片（相对路径） */
	public String photo;

	public void parse(JSONObject json) {
		if (json == null) {
			return;
		}
		// A missing type reads as 0, the code for an activity.
		type = json.optInt("type");
		address = json.optString("address");
		tagtype = json.optInt("tagtype");
		tagname = json.optString("tagname");
		title = json.optString("title");
		des = json.optString("des");
		photo = json.optString("photo");
	}

	@Override
	public String toString() {
		return "GuanggaoModel [type=" + type + ", address=" + address + ", title=" + title + "]";
	}
}
