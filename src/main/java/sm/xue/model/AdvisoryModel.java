/*
 * Holds a mobile number and its description, read from a JSON object either in the constructor or
 * by a later call to parse.
 */
package sm.xue.model;

import java.io.Serializable;

import org.json.JSONObject;

public class AdvisoryModel implements Serializable{


	public String desc;
	public String mobile;
	
	public AdvisoryModel(){
		
	}
	
	public AdvisoryModel(JSONObject object){
		parse(object);
	}
	
	/**
	 * optString returns an empty string for a missing key, so neither field is null after parse.
	 */
	public void parse(JSONObject object){
		mobile=object.optString("advisory_teacher_mobile");
		desc=object.optString("advisory_teacher_mobile_desc");
	}
}
