/*
 * Turns the info_user_arr array of a reply into DynamicItemBean entries, each parsed by the bean
 * itself.
 */
package sm.xue.result;

import com.teltetro.bean.DynamicItemBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicListResult {
    public String code;
    public String description;
    public List<DynamicItemBean> infoUserArr=new ArrayList<>();
    public void parse(JSONObject resObj) {
        JSONArray infoUserJSONArr = resObj.optJSONArray("info_user_arr");
        // With no array the list is left as it is. The list is created with the object, so a
        // second parse appends to it.
        if (infoUserJSONArr != null) {
            for (int i = 0; i < infoUserJSONArr.length(); i++) {
                JSONObject infoUserObj = infoUserJSONArr.optJSONObject(i);
                DynamicItemBean dynamicItemBean = new DynamicItemBean();
                dynamicItemBean.parse(infoUserObj);
                infoUserArr.add(dynamicItemBean);
            }
        }

    }
}
