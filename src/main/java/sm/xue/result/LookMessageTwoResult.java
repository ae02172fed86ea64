/*
 * Reads code and description, then builds one InforModel per element of infor_arr.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.model.InforModel;

public class LookMessageTwoResult {
    public String code;
    public String description;
    public List<InforModel> inforList;
    public void parse(JSONObject resObj) {
        code = resObj.optString("code");
        description = resObj.optString("description");
        // The list is rebuilt before the null check, so a reply without infor_arr yields an empty
        // list and discards earlier entries.
        inforList = new ArrayList<>();
        JSONArray inforArr = resObj.optJSONArray("infor_arr");
        if (inforArr == null) {
            return;
        }
        for (int i=0;i<inforArr.length();i++){
            InforModel inforModel = new InforModel();
            inforModel.parse(inforArr.optJSONObject(i));
            inforList.add(inforModel);
        }
    }
}
