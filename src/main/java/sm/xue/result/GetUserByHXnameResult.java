/*
 * Collects users from the user_arr array of a reply into userList, each element parsed by a new
 * UserBean. Without the array the list stays as it was, and repeat calls append.
 */
package sm.xue.result;

import com.teltetro.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetUserByHXnameResult {
    public List<UserBean> userList=new ArrayList<>();
    public void parse(JSONObject resObj) {
        JSONArray arr = resObj.optJSONArray("user_arr");
        if (arr != null) {
            for (int i=0;i<arr.length();i++){
                UserBean userBean = new UserBean();
                userBean.parse(arr.optJSONObject(i));
                userList.add(userBean);
            }
        }

    }
}
