/*
 * Fills collectList from the collect_arr array of a reply, one CollectUserBean per element, each
 * parsed by the bean. A missing array leaves the list untouched, and because the list lives as
 * long as the object, a second parse appends.
 */
package sm.xue.result;

import com.teltetro.bean.CollectUserBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttentionUserResult {
    public List<CollectUserBean> collectList=new ArrayList<>();
    public void parse(JSONObject resObj) {
        JSONArray arr = resObj.optJSONArray("collect_arr");
        if (arr != null) {
            for (int i=0;i<arr.length();i++){
                CollectUserBean collectUserBean = new CollectUserBean();
                collectUserBean.parse(arr.optJSONObject(i));
                collectList.add(collectUserBean);
            }
        }
    }
}
