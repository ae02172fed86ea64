/*
 * Parses an order detail reply. The course part is delegated to a CourseModel that reads the same
 * top-level object, and its key values are copied into flat fields. The rest of the reply supplies
 * the reserve mobile, the other order rows, AdvisoryModel entries, place coordinates, remark
 * state, money amounts and buy time.
 */
package sm.xue.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sm.xue.model.AdvisoryModel;
import sm.xue.model.CourseModel;
import sm.xue.model.OrderOtherModel;

public class LookHavOrderResult {
	public String code;
	public String description;
	public String courseDistance;
	public String courseTitle;
	public String courseOldPrice;
	public String coursePrice;//折后现金价格
	public String coursePlaceX;
	public String coursePlaceY;
	public long courseDatetime;
	public String courseDatetimeStr;
	public String courseSite;
	public String coursePhoto;
	public String reserveMobile;
	public int ishaveremark;
	public String remark;
	
	public String buyTime;
	public int voucherMoney=0;
	public int orderArtualPrice=0;
	public CourseModel courseModel;
	public List<OrderOtherModel> orderOthersDetailList;
	public List<AdvisoryModel> advisoryList = new ArrayList<AdvisoryModel>();
	
    public void parse(JSONObject resObj) {
        code = resObj.optString("code");
        description = resObj.optString("description");
        
        courseModel = new CourseModel();
        courseModel.parse(resObj);
        // the older OrderDetailFragment reads the course from these fields
        courseTitle = courseModel.courseTitle;
        coursePhoto = courseModel.coursePhoto;
        courseDatetimeStr = courseModel.courseDatetimeStr;
        courseSite = courseModel.courseSite;
        courseDistance = courseModel.courseDistance;
        coursePrice = courseModel.coursePrice;
        
        reserveMobile = resObj.optString("reserve_mobile");
        
        // orderOthersDetailList is recreated on each parse, so a reply lacking order_others_detail
        // leaves it empty. advisoryList below is created with the object, so a second parse
        // appends to it.
        orderOthersDetailList = new ArrayList<>();
        JSONArray orderOthersDetailArr = resObj.optJSONArray("order_others_detail");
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
        
        JSONArray advisoryArr = resObj.optJSONArray("advisory_teacher_mobile_arr");
        if(advisoryArr!=null)
        {
        	for(int i=0;i<advisoryArr.length();i++)
        	{
        		JSONObject advisoryJSONObj = advisoryArr.optJSONObject(i);
        		AdvisoryModel advisoryModel = new AdvisoryModel();
        		advisoryModel.parse(advisoryJSONObj);
        		advisoryList.add(advisoryModel);
        	}
        }
        
        // The coordinates stay strings and default to empty when absent; ishaveremark defaults to
        // 0 and remark to an empty string.
        coursePlaceX = resObj.optString("course_place_x", "");
        coursePlaceY = resObj.optString("course_place_y", "");
        
        ishaveremark = resObj.optInt("order_ishaveremark", 0);
        remark = resObj.optString("order_remark", "");
        // optInt truncates fractional amounts, so 12.9 becomes 12. It also accepts numeric strings
        // such as "30" and yields 0 for a missing or non-numeric value.
        voucherMoney=resObj.optInt("order_voucher_money",0);
        orderArtualPrice=resObj.optInt("order_xianjin_money",0);
        buyTime=resObj.optString("order_buytime","");
    }
}
