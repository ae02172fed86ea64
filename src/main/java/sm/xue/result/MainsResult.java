/*
 * Parses a tag's activity page. It reads the inherited base fields, then the tag name, then the
 * adverts into guanggaoList and the activities into tcrList as Course objects. Elements that are
 * not JSON objects are dropped from both lists.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.model.GuanggaoModel;
import sm.xue.v3_3_0.bean.Course;

/**
 * 某标签的活动列表（mains）返回参数包装类：广告（第一页）与活动
 */
public class MainsResult extends BaseResult {

	/** 标签名 */
	public String tagname;
	/** 广告 */
	public List<GuanggaoModel> guanggaoList = new ArrayList<GuanggaoModel>();
	/** 活动 */
	public List<Course> tcrList = new ArrayList<Course>();

	public MainsResult() {
	}

	/**
	 * 每次解析都会替换两个列表
	 */
	public void parse(JSONObject json) {
		// The lists are reset before the null check, so a failed parse leaves both lists empty
		// rather than showing the previous page.
		guanggaoList = new ArrayList<GuanggaoModel>();
		tcrList = new ArrayList<Course>();
		if (json == null) {
			success = false;
			description = "服务器异常，请稍后再试";
			return;
		}
		// The inherited BaseResult step runs first, and the page's own keys are read after it.
		bparse(json);
		tagname = json.optString("tagname");
		JSONArray guanggaoArr = json.optJSONArray("guanggaoarr");
		if (guanggaoArr != null) {
			for (int i = 0; i < guanggaoArr.length(); i++) {
				JSONObject guanggaoJson = guanggaoArr.optJSONObject(i);
				if (guanggaoJson != null) {
					GuanggaoModel guanggao = new GuanggaoModel();
					guanggao.parse(guanggaoJson);
					guanggaoList.add(guanggao);
				}
			}
		}
		JSONArray tcrArr = json.optJSONArray("tcrarr");
		if (tcrArr != null) {
			for (int i = 0; i < tcrArr.length(); i++) {
				JSONObject tcrJson = tcrArr.optJSONObject(i);
				if (tcrJson != null) {
					tcrList.add(new Course(tcrJson));
				}
			}
		}
	}
}
