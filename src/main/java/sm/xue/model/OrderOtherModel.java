/*
 * Holds one order's status, course times and question count, filled from a JSON object by parse.
 */
package sm.xue.model;

import org.json.JSONObject;

public class OrderOtherModel {
    /**
     * "order_number_status":0,//订单状态 0：预约 1：开课前一天 2：已结束 3：退出
     * "course_all_datetime":1458960600000,//课次UTC时间毫秒数
     * "order_number":"1457596014806816",//订单
     * "order_goodcount":0//已提问次数
     * */

    public String orderNumber;//订单号
    public long courseAllDatetime;//课次UTC时间毫秒数
    public int orderGoodcount;//已提问次数
    public int orderNumberStatus;//订单状态 0：预约 1：开课前一天 2：已结束 3：退出


    /**
     * "course_all_datetime_str":"周六开讲",// 开课时间
     * "order_coursetime":"周六晚7点 " //开课时间
     */
    public String courseAllDatetimeStr;
    public String orderCourseTime;

    public void parse(JSONObject jsonObject) {
        orderNumber = jsonObject.optString("order_number");
        // Missing numbers default to 0, so an absent order_number_status reads as status 0. An
        // absent order_number becomes "" through optString.
        courseAllDatetime = jsonObject.optLong("course_all_datetime", 0);
        orderGoodcount = jsonObject.optInt("order_goodcount", 0);
        orderNumberStatus = jsonObject.optInt("order_number_status");

        // Both display strings fall back to "" when their keys are missing from the object.
        courseAllDatetimeStr = jsonObject.optString("course_all_datetime_str", "");
        orderCourseTime = jsonObject.optString("order_coursetime", "");
    }


}
