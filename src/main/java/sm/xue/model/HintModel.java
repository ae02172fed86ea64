/*
 * Serializable name and photo pair read from JSON in the constructor. parse is private, so only
 * construction fills the fields.
 */
package sm.xue.model;

import java.io.Serializable;

import org.json.JSONObject;

public class HintModel implements Serializable{

	public String name;
	public String photo;
	
	public HintModel(JSONObject jsonObject){
		parse(jsonObject);
	}
	
	
	private void parse(JSONObject jsonObject){
		name=jsonObject.optString("course_hint_name");
		photo=jsonObject.optString("course_hint_photo");
	}
}
