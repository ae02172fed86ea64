/*
 * Builds a MyCollectionV2Result from a favourites response by splitting its entries into two
 * lists. Items from collect_arr go to collectList with isOver 0, and items from collect_isover_arr
 * go to collectIsoverList with isOver 1; both get isCollect 1. Each entry is parsed by
 * CollectModel.parse before these flags are set, so the flags override whatever parse read. A
 * missing array adds nothing to its list.
 */
package sm.xue.model;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.result.MyCollectionV2Result;

public class MyCollectionV2Model {

    MyCollectionV2Result result;

    public MyCollectionV2Model(JSONObject json) {
        result = praseJson(json);
    }

    /*
     * 	* 解析json
     */
    private MyCollectionV2Result praseJson(JSONObject json) {
        // This local variable shadows the field. The constructor stores the returned object, so
        // the field is set only after praseJson returns.
        MyCollectionV2Result result = new MyCollectionV2Result();
        result.code = json.optString("code");
        result.description = json.optString("description");
        JSONArray collectArr = json.optJSONArray("collect_arr");
        for (int i = 0; null != collectArr && i < collectArr.length(); i++) {
            JSONObject collect = collectArr.optJSONObject(i);
            CollectModel collectModel = new CollectModel();
            collectModel.parse(collect);
            collectModel.isOver = 0;
            collectModel.isCollect = 1;
            result.collectList.add(collectModel);
        }

        JSONArray collectIsoverArr = json.optJSONArray("collect_isover_arr");
        if (null != collectIsoverArr) {
            for (int i = 0; i < collectIsoverArr.length(); i++) {
                JSONObject collect = collectIsoverArr.optJSONObject(i);
                CollectModel collectModel = new CollectModel();
                collectModel.parse(collect);
                collectModel.isOver = 1;
                collectModel.isCollect = 1;
                result.collectIsoverList.add(collectModel);
            }
        }
        return result;
    }

    public MyCollectionV2Result getResult() {
        return this.result;
    }
}
