/*
 * Builds a list of SoftsubjcetModel from a JSON response. The constructor runs the base-class
 * bparse first and then its own parse, both on the same object.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.model.SoftsubjcetModel;

public class SoftsubjectsResult extends BaseResult {
	public List<SoftsubjcetModel> softsubjcetList;
	
	public SoftsubjectsResult(JSONObject j) {
		super.bparse(j);
		parse(j);
	}

	private void parse(JSONObject j) {
		JSONArray softsubject = j.optJSONArray("softsubjcet_arr");
		// When softsubjcet_arr is absent or is not an array, softsubjcetList stays null rather
		// than empty, so callers must check it for null.
		if (softsubject != null) {
			softsubjcetList = new ArrayList<SoftsubjcetModel>();
			for (int i = 0; i < softsubject.length(); i++) {
				SoftsubjcetModel softsubjcetModel = new SoftsubjcetModel(
						softsubject.optJSONObject(i));
				softsubjcetList.add(softsubjcetModel);
			}
		}
	}
	
}
