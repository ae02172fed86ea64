/*
 * Builds and queues POST requests for the order service endpoint. Every method follows one
 * pattern: it packs its arguments into a JSON object and serializes it into the servicestr form
 * parameter. A method parameter names the server-side operation. Both go into a
 * TelteTroJSONRequest, which is added to the shared request queue. Nothing is returned; the reply
 * arrives later through the caller's listener or errorListener. Two methods also attach the
 * device's last known location from the map plugin, and the payment call adds device and
 * push-client details.
 */
package sm.xue.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.baidu.location.BDLocation;
import com.igexin.sdk.PushManager;
import com.teltetro.localplugin.BaiduMapPlug;
import com.teltetro.localplugin.PluginManager;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.model.SyllabusModel;
import sm.xue.util.L;

/**
 * 订单相关servlet
 *
 */
public class IOrderV2Servlet {
	
	/**
	 * Requests the payment details for a course and one of its price options under the toPayDetail
	 * operation; courseid and course_price_id go in as JSON numbers.
	 */
	public static void sendToPayDetail(int courseid,int priceid,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
		try {
			String url = "http://203.0.113.10:7521/IOrderV2Servlet";
			Map<String, String> params = new HashMap<String, String>();
    	  	JSONObject servicestr = new JSONObject();
    	  	// The location is optional: with no fix from the map plugin, nowx and nowy are left
    	  	// out instead of being sent empty. nowx takes the latitude and nowy the longitude,
    	  	// each as a decimal string.
    	  	BaiduMapPlug amapPlug =(BaiduMapPlug) PluginManager.getPlugin(BaiduMapPlug.class.getSimpleName());
    	  	BDLocation location=amapPlug.getLocation();
    	  	
    	  	if(location!=null)
    	  	{
    	  		servicestr.put("nowx", String.valueOf(location.getLatitude()));
				servicestr.put("nowy", String.valueOf(location.getLongitude()));
    	  	}
    	  	
    		servicestr.put("courseid", courseid);
    		servicestr.put("course_price_id", priceid);
			params.put("method", "toPayDetail");
			params.put("servicestr", servicestr.toString());
			TelteTroJSONRequest request = new TelteTroJSONRequest(Request.Method.POST, url, listener, errorListener);
			request.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(request);
			// The log line appends the params map, so the full servicestr payload, location
			// included, shows up in the log.
			BLog.e("", "url----->" + request.getUrl()+params);
		} catch (JSONException e) {
			// When building the JSON fails, the stack trace is printed and no request is queued,
			// so neither listener is called; every method in this class handles failure this way.
			e.printStackTrace();
		}
	}
	
	/**
	 * Instance method, unlike most in this class, so the caller needs an object. Sends the reserve
	 * mobile and the code to payCodeV2, the code under the key verify_code.
	 */
	public void sendPayCodeV2(String reserve_mobile,String code,Response.Listener<JSONObject> listener, Response.ErrorListener errorListener)
	{
	
		try {
			String url = "http://203.0.113.10:7521/IOrderV2Servlet";
			Map<String, String> params = new HashMap<String, String>();
    	  	JSONObject servicestr = new JSONObject();
	
    		servicestr.put("reserve_mobile", reserve_mobile);
    		servicestr.put("verify_code", code);
			params.put("method", "payCodeV2");
			params.put("servicestr", servicestr.toString());
			TelteTroJSONRequest request = new TelteTroJSONRequest(Request.Method.POST, url, listener, errorListener);
			request.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(request);
			
			L.e("url----->" + request.getUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Looks up a voucher for a course at a given price; price is passed through as the caller's
	 * string, while voucherid and courseid go in as numbers.
	 */
	public static void sendFindVoucher(String price,int voucherid,int courseid,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
		try {
			String url = "http://203.0.113.10:7521/IOrderV2Servlet";
			Map<String, String> params = new HashMap<String, String>();
    	  	JSONObject servicestr = new JSONObject();
    	  	
    	  	servicestr.put("price", price);
    	  	servicestr.put("voucherid", voucherid);
    	  	servicestr.put("courseid", courseid);
			params.put("method", "findVoucher");
			params.put("servicestr", servicestr.toString());
			TelteTroJSONRequest request = new TelteTroJSONRequest(Request.Method.POST, url, listener, errorListener);
			request.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(request);
			BLog.e("", "url----->" + request.getUrl()+params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	// 支付接口
		public static void sendToPayV2(Context context,String reservMobile, String payCode,int courseid,int priceid,
										List<SyllabusModel> syllabusidList,
										int voucherid,int sourceofpayment,
									   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
					
			// Submits the order with its pay code to toPayOrderHavCode. The chosen syllabus items,
			// voucher, location, device details and payment source all go into one servicestr.
			try {
				String url = "https://203.0.113.10:7521/IOrderV2Servlet";
				Map<String, String> params = new HashMap<String, String>();
				JSONObject servicestr = new JSONObject();
		    		servicestr.put("reserve_mobile", reservMobile);
					servicestr.put("payCode", payCode);
					servicestr.put("courseid", courseid);
					
					JSONArray syllabusidArr=new JSONArray();
					// Only entries with a nonzero syllabusReserveCount are sent: for counts 2, 0
					// and 1 the array holds two objects. An empty list still sends syllabusid_arr
					// as an empty array.
					for(int i=0;i<syllabusidList.size();i++)
					{
						
						if(syllabusidList.get(i).syllabusReserveCount!=0)
						{
							JSONObject jsonid=new JSONObject();
							jsonid.put("course_syllabus_id", syllabusidList.get(i).syllabusId);
							jsonid.put("course_syllabus_reserve_count", syllabusidList.get(i).syllabusReserveCount);
							syllabusidArr.put(jsonid);
						}
					}
					
					servicestr.put("syllabusid_arr", syllabusidArr);
					
					servicestr.put("voucherid", voucherid);
					
					BaiduMapPlug amapPlug =(BaiduMapPlug) PluginManager.getPlugin(BaiduMapPlug.class.getSimpleName());
			    	BDLocation location=amapPlug.getLocation();
					
					// As in sendToPayDetail the location is optional, but here it goes under userx
					// (latitude) and usery (longitude).
					if(location!=null)
					{
						servicestr.put("userx", String.valueOf(location.getLatitude()));
						servicestr.put("usery", String.valueOf(location.getLongitude()));
					}
					
					
					// facility holds the phone info string, and facilityNum holds the push SDK
					// client id obtained through the given context.
					servicestr.put("facility",  BUtilities.getPhoneInfo());
					servicestr.put("facilityNum",  PushManager.getInstance().getClientid(context));
					
					servicestr.put("sourceofpayment",sourceofpayment);
					
					// weixin_type, with value 2, is added only when sourceofpayment is 2; any
					// other source omits the key.
					if(sourceofpayment==2)
					   servicestr.put("weixin_type",2);
					servicestr.put("course_price_id", priceid);
					
				params.put("method", "toPayOrderHavCode");
				params.put("servicestr", servicestr.toString()); 
				
				TelteTroJSONRequest request = new TelteTroJSONRequest(Request.Method.POST, url, listener, errorListener);
				request.setParams(params);
				TelteTroRequestManager.getInstance().getRequestQueue().add(request);
				L.e("url----->" + request.getUrl());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Asks getStatus for the state of one order; only the order id is sent.
		 */
		public static void sendGetStatus(int orderid,
				Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
			try {
				String url = "http://203.0.113.10:7521/IOrderV2Servlet";
				Map<String, String> params = new HashMap<String, String>();
	    	  	JSONObject servicestr = new JSONObject();
	    		servicestr.put("orderid", orderid);
				params.put("method", "getStatus");
				params.put("servicestr", servicestr.toString());
				TelteTroJSONRequest request = new TelteTroJSONRequest(Request.Method.POST, url, listener, errorListener);
				request.setParams(params);
				TelteTroRequestManager.getInstance().getRequestQueue().add(request);
				L.e("url----->" + request.getUrl()+params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		
		/**
		 * 分享后获取优惠券
		 * @param orderid
		 * @param listener
		 * @param errorListener
		 */
		public void getVoucherByShare(int orderid, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
			// Instance method; sends the order id to getVoucherByShare.
			try {
				String url = "http://203.0.113.10:7521/IOrderV2Servlet";
				Map<String, String> params = new HashMap<String, String>();
	    	  	JSONObject servicestr = new JSONObject();
	    		servicestr.put("orderid", orderid);
				params.put("method", "getVoucherByShare");
				params.put("servicestr", servicestr.toString());
				TelteTroJSONRequest request = new TelteTroJSONRequest(Request.Method.POST, url, listener, errorListener);
				request.setParams(params);
				TelteTroRequestManager.getInstance().getRequestQueue().add(request);
				BLog.e("", "url----->" + request.getUrl()+params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * 评论订单
		 * @param orderid
		 * @param order_remark
		 * @param listener
		 * @param errorListener
		 */
		public static void saveOrderRemark(int orderid, String order_remark, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener){
			// Sends the remark text for an order to saveOrderRemark. A null remark drops the
			// order_remark key, since JSONObject.put with a null value removes the mapping.
			try {
				String url = "http://203.0.113.10:7521/IOrderV2Servlet";
				Map<String, String> params = new HashMap<String, String>();
	    	  	JSONObject servicestr = new JSONObject();
	    		servicestr.put("orderid", orderid);
				servicestr.put("order_remark", order_remark);
				params.put("method", "saveOrderRemark");
				params.put("servicestr", servicestr.toString());
				TelteTroJSONRequest request = new TelteTroJSONRequest(Request.Method.POST, url, listener, errorListener);
				request.setParams(params);
				TelteTroRequestManager.getInstance().getRequestQueue().add(request);
				L.e("url----->" + request.getUrl()+params);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
}
