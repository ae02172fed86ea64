/*
 * Builds a list of exactly two MessageV2Model entries from a reply, plus its code and description.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.model.MessageV2Model;

public class LookMessageListResult {
    public String code;
    public String description;
    public List<MessageV2Model> list;//只有两条

    public void parse(JSONObject resObj) {
        code = resObj.optString("code");
        description = resObj.optString("description");

        // The order is fixed: questobj goes at index 0 and inforobj at index 1. Both entries are
        // added even when their object is missing; the model then receives null with its key name.
        list = new ArrayList<>();
        MessageV2Model questMo = new MessageV2Model();
        questMo.parse(resObj.optJSONObject("questobj"),"questobj");
        list.add(questMo);

        MessageV2Model inforMo = new MessageV2Model();
        inforMo.parse(resObj.optJSONObject("inforobj"),"inforobj");
        list.add(inforMo);
    }
}
