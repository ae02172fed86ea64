/*
 * Turns a message-list response into MessageItemBean objects. getList records senduserid and
 * appends one bean per entry of the infoarr array to a list created once in the constructor. The
 * list is never cleared, so a second getList call on the same model adds its items after the
 * earlier ones.
 */
package sm.xue.model;

import com.teltetro.bean.MessageItemBean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息实体
 */
public class MessageModel
{

    private ArrayList<MessageItemBean> list;
    public String senduserid;//用于与对方聊天


    public MessageModel()
    {
        list = new ArrayList<MessageItemBean>();
    }


    /**
     * @return the list
     */
    public ArrayList<MessageItemBean> getList(JSONObject json)
    {
        // The json must contain an infoarr array, because its length is read directly. A missing
        // senduserid becomes "" through optString.
        senduserid = json.optString("senduserid");
        JSONArray jsonArray = json.optJSONArray("infoarr");
        for (int i = 0; i < jsonArray.length(); i++)
        {
            MessageItemBean item = new MessageItemBean();
            JSONObject jsonItem = jsonArray.optJSONObject(i);

            //0:没有在聊天 1：已聊天
            item.inforislook = jsonItem.optInt("inforislook");
            //上次对话
            item.inforcontex = jsonItem.optString("inforcontex");
            //用户头像
            item.infouserphoto = jsonItem.optString("infouserphoto");
            //用户ID 跟据需要用于数据库查询用
            item.inforid = jsonItem.optString("inforid");
            //用户名称
            item.infousername = jsonItem.optString("infousername");
            //最后一次对话时间
            item.infordate = jsonItem.optLong("infordate");
            //是否是自己有信息 0:否 1：是
            item.isowninfo = jsonItem.optInt("isowninfo");
            list.add(item);
        }
        return list;
    }

}
