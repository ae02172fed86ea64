/*
 * Parses an order status reply. It reads code and description, the user and reserve mobiles,
 * issetpw, course id and title, the good count, voucher money, share text and processing text. It
 * then builds one OrderOtherModel per orderbill_arr element.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.model.OrderOtherModel;

/**
 * 获取相应的状态
 */
public class GetStatusResult{

    public String code; // 结果编号 success, 成功
    public String description; // 描述
	public String userMobile;
	public int issetpw;
	public int courseId;
	public String courseTitle;
	public int allGoodCount;
	public String voucherMoney;
	public String orderShareDes;
	public String reserveMobile;
	public String orderProcessing;
	public List<OrderOtherModel> orderOthersDetailList;
    public void parse(JSONObject resObj) {
        code = resObj.optString("code");
        description = resObj.optString("description");
		issetpw = resObj.optInt("issetpw");
		userMobile = resObj.optString("user_mobile");
		// A missing course_id gives -1 rather than 0. A missing all_goodcount gives 0, and missing
		// string keys give empty strings.
		courseId = resObj.optInt("course_id", -1);
		courseTitle = resObj.optString("course_title");
		orderShareDes = resObj.optString("order_share_des");		
		voucherMoney = resObj.optString("voucher_money");
		orderProcessing = resObj.optString("order_processing");
		reserveMobile = resObj.optString("reserve_mobile");
		allGoodCount = resObj.optInt("all_goodcount", 0);
		// The list is recreated on every parse, so a reply without orderbill_arr leaves it empty
		// instead of keeping older rows.
		orderOthersDetailList = new ArrayList<>();
		JSONArray orderOthersDetailArr = resObj.optJSONArray("orderbill_arr");
		if(orderOthersDetailArr!=null)
		{
			for(int i=0;i<orderOthersDetailArr.length();i++)
			{
				JSONObject othersJSONObj = orderOthersDetailArr.optJSONObject(i);
				OrderOtherModel orderOtherModel = new OrderOtherModel();
				orderOtherModel.parse(othersJSONObj);
				orderOthersDetailList.add(orderOtherModel);
			}
		}
    }
}
