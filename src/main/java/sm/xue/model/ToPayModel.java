/*
 * Wraps a ToPayResult that parses the given JSON itself once, at construction, and is returned by
 * getResult.
 */
package sm.xue.model;

import org.json.JSONObject;

import sm.xue.result.ToPayResult;

public class ToPayModel {
    	ToPayResult result;
    public ToPayModel(JSONObject json){
    	result = praseJson(json);
    }

	private ToPayResult praseJson(JSONObject json) {
		result = new ToPayResult();
		result.parse(json);
		return result;
	}
	
	public ToPayResult getResult(){
		return result;
	}

  
}
