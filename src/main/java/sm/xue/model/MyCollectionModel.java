/*
 * Parses a favourites response into MyCollectionItemBean objects, one per entry of the collectarr
 * array, and appends them to a list created in the constructor. The list is not cleared between
 * calls, so repeated getList calls accumulate items.
 */
package sm.xue.model;

import com.teltetro.bean.MyCollectionItemBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏
 */
public class MyCollectionModel
{

    private ArrayList<MyCollectionItemBean> list;


    public MyCollectionModel()
    {
        list = new ArrayList<MyCollectionItemBean>();
    }


    /**
     * @return the list
     */
    public ArrayList<MyCollectionItemBean> getList(JSONObject json)
    {
        // The json must hold a collectarr array, because its length is read directly. Missing
        // fields inside an entry become "" or 0 through the opt getters.
        JSONArray jsonArray = json.optJSONArray("collectarr");
        for (int i = 0; i < jsonArray.length(); i++)
        {
            MyCollectionItemBean item = new MyCollectionItemBean();
            JSONObject jsonItem = jsonArray.optJSONObject(i);

            //课程或者专辑的图片url
            item.coursephoto = jsonItem.optString("coursephoto");
            //课程或者专辑id
            item.tagid = jsonItem.optInt("tagid");
            //1:课程 2：专辑
            item.colltype = jsonItem.optInt("colltype");
            //课程或者专辑的名称
            item.coursetitle = jsonItem.optString("coursetitle");
            //此课程或者专辑讲述者的图片url
            item.userphoto = jsonItem.optString("userphoto");
            //此课程或者专辑讲述者简介
            item.userabstract = jsonItem.optString("userabstract");
            //此课程或者专辑讲述者的名称
            item.nickname = jsonItem.optString("nickname");
            //标签
            item.subname = jsonItem.optString("subname");
            //--共:101课
            item.coursecount = jsonItem.optString("coursecount");
            list.add(item);
        }
        return list;
    }

}
