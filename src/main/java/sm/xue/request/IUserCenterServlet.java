/*
 * Builds and queues POST requests to a user-center servlet, one method per server operation, and
 * returns before any reply arrives; each result or failure reaches the caller only through the
 * Volley Listener or ErrorListener passed in. Every method follows the same path: it puts the
 * operation name under the "method" key of a string map, and can serialise its arguments into a
 * JSONObject stored as text under "servicestr". It then attaches the map to a TelteTroJSONRequest
 * and adds that request to the shared queue from TelteTroRequestManager. The class has no fields,
 * so static and instance methods share no state here and can be called in any order. The
 * location-aware calls read the current position from the plugin registry at the moment they are
 * called.
 */
package sm.xue.request;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.baidu.location.BDLocation;
import com.teltetro.localplugin.BaiduMapPlug;
import com.teltetro.localplugin.PluginManager;
import com.teltetro.uitls.BLog;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.util.L;

/**
 * Instance methods use nothing from the instance, so every instance behaves the same, and each
 * call is independent of earlier ones.
 */
public class IUserCenterServlet {
	
	/**
	 * Both ids go out as JSON numbers, so fav_id 12 and tag_type 2 give servicestr
	 * {"favid":12,"tagtype":2}; the key order in that text is not guaranteed.
	 */
	public static void sendFavFocus(int fav_id,int tag_type,
			Listener<JSONObject> listener,
			ErrorListener erroListener) {
		// JSONObject.put declares JSONException. When it is caught below, the stack trace is
		// printed and nothing is queued, so neither listener is ever called for that attempt.
		try{
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonP = new JSONObject();
		jsonP.put("favid", fav_id);
		jsonP.put("tagtype", tag_type);
		params.put("method", "favFocus");
		// The payload travels as JSON text inside one entry of the parameter map, next to the
		// operation name, rather than as a request body object.
		params.put("servicestr", jsonP.toString());
		TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
				"http://203.0.113.10:7521/IUserCenterV2Servlet",
				listener, erroListener);
		// Params are attached before the request is queued, because the queue can start
		// dispatching a request as soon as it is added.
		jsonRequest.setParams(params);
		// Adding to the queue does not block: this method returns at once and the reply is
		// delivered later to listener or erroListener.
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
		BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Asks the collectOne operation for results, adding the device position when one is known.
	 */
	public void sendCollectOne(Listener<JSONObject> listener, ErrorListener erroListener) {
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			// The position plugin is looked up by its simple class name on every call, so the
			// position used is the one current at call time.
			BaiduMapPlug baiduMapPlug = (BaiduMapPlug)PluginManager.getPlugin(BaiduMapPlug.class.getSimpleName());
			BDLocation lLoc = baiduMapPlug.getLocation();
			// With no location, nowx and nowy are left out, servicestr becomes {} and the request
			// is still sent. When a location is present, nowx carries latitude and nowy longitude,
			// each converted to a string: a latitude of 31.23 is sent as "31.23", not as a number.
			if (lLoc != null) {
				jsonP.put("nowx",String.valueOf(lLoc.getLatitude()));
				jsonP.put("nowy",String.valueOf(lLoc.getLongitude()));
			}
			params.put("method", "collectOne");
			params.put("servicestr", jsonP.toString());
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Handles location the same way as sendCollectOne and also adds teacherid as a JSON number.
	 */
	public void sendCollectTwo(int teacherid, Listener<JSONObject> listener, ErrorListener erroListener) {
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			BaiduMapPlug baiduMapPlug = (BaiduMapPlug)PluginManager.getPlugin(BaiduMapPlug.class.getSimpleName());
			BDLocation lLoc = baiduMapPlug.getLocation();
			if (lLoc != null) {
				jsonP.put("nowx",String.valueOf(lLoc.getLatitude()));
				jsonP.put("nowy",String.valueOf(lLoc.getLongitude()));
			}
			// teacherid is added whether or not a location was found, so the server always
			// receives it.
			jsonP.put("teacherid",teacherid);
			params.put("method", "collectTwo");
			params.put("servicestr", jsonP.toString());
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends only the operation name with no servicestr entry. Nothing here can throw
	 * JSONException, so there is no try block.
	 */
	public static void sendToUserCenter(Listener<JSONObject> listener, ErrorListener erroListener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "toUserCenter");
		TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
				"http://203.0.113.10:7521/IUserCenterV2Servlet",
				listener, erroListener);
		jsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
		L.e("url----->"+jsonRequest.getUrl()+params);
	}
	
	/**
	 * All five profile values are sent as strings under user_* keys. A null argument makes
	 * JSONObject.put drop that key rather than send a JSON null, so the server sees the field as
	 * absent.
	 */
	public void sendSetUserRemark(String name, String signName, String sex,
			String birthday, String introduction, Listener<JSONObject> listener, ErrorListener erroListener) {
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			jsonP.put("user_nickname",name);
			jsonP.put("user_oneabstract",signName);
			jsonP.put("user_sex",sex);
			jsonP.put("user_birthday",birthday);
			jsonP.put("user_remark",introduction);
			params.put("servicestr", jsonP.toString());
			params.put("method", "setUserRemarkV2");
			// Unlike most methods here, this request uses the https scheme on the same host and
			// port.
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"https://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the caller's name, phone and introduction onto the wire keys name, mobile and intro.
	 * This is the only place where those names are translated.
	 */
	public void sendSaveReleaseMessage(String name,String phone,String introduction, Listener<JSONObject> listener, ErrorListener erroListener) {
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			jsonP.put("name", name);
			jsonP.put("mobile", phone);
			jsonP.put("intro", introduction);
			params.put("servicestr", jsonP.toString());
			params.put("method", "saveReleaseMessage");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * A parameterless list query. It sends no servicestr entry at all, whereas sendLookMessageList
	 * sends an empty {}.
	 */
	public static void vouchList(Listener<JSONObject> listener, ErrorListener erroListener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "vouchList");
		TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
				"http://203.0.113.10:7521/IUserCenterV2Servlet",
				listener, erroListener);
		jsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
		BLog.e("", "url----->"+jsonRequest.getUrl()+params);
	}
	/**
	 * Sends the id under course_teacher_id. sendGetOtherUserDetailV3 sends the same kind of
	 * argument under course_user_id, so the key and the operation name change together.
	 */
	public void sendGetOtherUserDetailV2(int teacher_user_id, Listener<JSONObject> listener, ErrorListener erroListener) {
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			jsonP.put("course_teacher_id", teacher_user_id);
			params.put("servicestr", jsonP.toString());
			params.put("method", "getOtherUserDetailV2");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * Same as sendGetOtherUserDetailV2 apart from the payload key course_user_id and the operation
	 * name getOtherUserDetailV3.
	 */
	public void sendGetOtherUserDetailV3(int teacher_user_id, Listener<JSONObject> listener, ErrorListener erroListener) {
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			jsonP.put("course_user_id", teacher_user_id);
			params.put("servicestr", jsonP.toString());
			params.put("method", "getOtherUserDetailV3");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * The id goes out unchanged as a JSON number under quest_userid, so servicestr for id 5 is
	 * {"quest_userid":5}.
	 */
	public void sendQuestUserDetail(int quest_userid, Listener<JSONObject> listener, ErrorListener erroListener) {
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			jsonP.put("quest_userid", quest_userid);
			params.put("servicestr", jsonP.toString());
			params.put("method", "questUserDetail");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		}catch(JSONException e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Creates an empty JSONObject only so that servicestr is sent as {}. No put is made, so no
	 * JSONException can occur and there is no try block.
	 */
	public void sendLookMessageList(Listener<JSONObject> listener, ErrorListener erroListener) {
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject jsonP = new JSONObject();
		params.put("servicestr", jsonP.toString());
		params.put("method", "lookMessageList");
		TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
				"http://203.0.113.10:7521/IUserCenterV2Servlet",
				listener, erroListener);
		jsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
		BLog.e("", "url----->"+jsonRequest.getUrl()+params);
	}
	/**
	 * page is sent as pageindex, so page 1 gives {"pageindex":1}. The value is passed through
	 * without a range check.
	 */
	public void sendLookMessageOne(int page, Listener<JSONObject> listener, ErrorListener erroListener) {
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			jsonP.put("pageindex", page);
			params.put("servicestr", jsonP.toString());
			params.put("method", "lookMessageOne");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * Identical to sendLookMessageOne except for the operation name lookMessageTwo.
	 */
	public void sendLookMessageTwo(int page, Listener<JSONObject> listener, ErrorListener erroListener) {
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			jsonP.put("pageindex", page);
			params.put("servicestr", jsonP.toString());
			params.put("method", "lookMessageTwo");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * 跳转到个人设置页面
	 * @param listener
	 * @param erroListener
	 */
	public static void sendToset(Listener<JSONObject> listener, ErrorListener erroListener) {
		// wei_type is always 1 here, so a caller cannot send another value through this method.
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			jsonP.put("wei_type", 1);
			params.put("servicestr", jsonP.toString());
			params.put("method", "toset");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			L.e("url----->"+jsonRequest.getUrl()+params);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * 修改优惠券提醒
	 * @param listener
	 * @param erroListener
	 */
	public static void sendCouponsRemind(boolean couponsStatus, Listener<JSONObject> listener, ErrorListener erroListener) {
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			// type 4 selects which setting the shared saveset operation changes. sendSaveCity uses
			// the same operation with type 3, so the number must stay paired with its payload
			// keys.
			jsonP.put("type", 4);
			// The boolean is sent as an integer: true gives isselect 1 and false gives 0.
			jsonP.put("isselect", couponsStatus?1:0);
			params.put("servicestr", jsonP.toString());
			params.put("method", "saveset");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * 保存用户城市
	 * @param listener
	 * @param erroListener
	 */
	public static void sendSaveCity(String city, Listener<JSONObject> listener, ErrorListener erroListener) {
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			jsonP.put("type", 3);
			// Every occurrence of 市 is removed, not only a trailing one, before the city is sent
			// with type 3. A null city throws NullPointerException here; the JSONException catch
			// does not handle it, so it reaches the caller and nothing is queued.
			jsonP.put("city", city.replace("市", ""));
			params.put("servicestr", jsonP.toString());
			params.put("method", "saveset");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	public void sendGetAPPVersions(String myVersion, Listener<JSONObject> listener, ErrorListener erroListener) {
		try{
			// The request object is created before its params are built. This order still works
			// because setParams runs before the request is added to the queue.
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			jsonP.put("now_versions", myVersion);
			// type is always 1 and is sent alongside the caller's now_versions string, which is
			// passed through as given.
			jsonP.put("type", 1);
			params.put("servicestr", jsonP.toString());
			params.put("method", "getAPPVersionsV2");
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * 转换代金券
	 * @param couponsStr
	 * @param listener
	 * @param erroListener
	 */
	public static void sendVoucheConvert(String couponsStr, Listener<JSONObject> listener, ErrorListener erroListener) {
		// The code string goes out unchanged under codenum, with no trimming or checking here.
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			jsonP.put("codenum", couponsStr);
			params.put("servicestr", jsonP.toString());
			params.put("method", "voucheConvert");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			L.e("url----->"+jsonRequest.getUrl()+params);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * Sends the tag ids as a JSON array under tag_id.
	 */
	public void addUserFave(int[] tagid, Listener<JSONObject> listener, ErrorListener erroListener) {
		try{
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			JSONArray ja=new JSONArray();
			// Copies every id in order: {3, 7} becomes "tag_id":[3,7] and an empty array becomes
			// []. A null array throws NullPointerException at tagid.length, before anything is
			// queued.
			for (int i = 0; i < tagid.length; i++) {
				ja.put(tagid[i]);
			}
			jsonP.put("tag_id", ja);
			params.put("servicestr", jsonP.toString());
			params.put("method", "addUserFave");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * synchronized static locks the class object, so concurrent callers build and queue their
	 * requests one at a time. Replies still arrive independently and in no guaranteed order.
	 */
	public synchronized static void getNewsCount(Listener<JSONObject> listener,
			ErrorListener erroListener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getNewsCountV3");
		TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
				"http://203.0.113.10:7521/IUserCenterV2Servlet",
				listener, erroListener);
		jsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
		L.e("url----->"+jsonRequest.getUrl()+params);
	}
	/**
	 * pageindex is passed straight through as a JSON number, e.g. 3 gives {"pageindex":3}.
	 */
	public static void findDynamicList(int pageindex,
			Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			jsonP.put("pageindex", pageindex);
			params.put("servicestr", jsonP.toString());
			params.put("method", "findDynamicListV3");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends only the operation name toUserRemarkV2.
	 */
	public static void toUserRemark(Listener<JSONObject> listener,
			ErrorListener erroListener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "toUserRemarkV2");
		TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
				"http://203.0.113.10:7521/IUserCenterV2Servlet",
				listener, erroListener);
		jsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
		BLog.e("", "url----->"+jsonRequest.getUrl()+params);
	}
	/**
	 * Sends the caller's id together with a table value that is always "teacher", e.g. picId 8
	 * gives {"id":8,"table":"teacher"}.
	 */
	public static void deletePicVideo(int picId,
			Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			jsonP.put("id", picId);
			jsonP.put("table", "teacher");
			params.put("servicestr", jsonP.toString());
			params.put("method", "deletePicVideoV3");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Differs from findFaveMeUser only in the operation name. Neither sends a servicestr entry.
	 */
	public static void findMyFaveUser(Listener<JSONObject> listener,
			ErrorListener erroListener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "findMyFaveUser");
		TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
				"http://203.0.113.10:7521/IUserCenterV2Servlet",
				listener, erroListener);
		jsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
		BLog.e("", "url----->"+jsonRequest.getUrl()+params);
	}
	public static void findFaveMeUser(Listener<JSONObject> listener,
			ErrorListener erroListener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "findFaveMeUser");
		TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
				"http://203.0.113.10:7521/IUserCenterV2Servlet",
				listener, erroListener);
		jsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
		BLog.e("", "url----->"+jsonRequest.getUrl()+params);
	}
	/**
	 * A static counterpart of the location handling in sendCollectOne. It sends nowx and nowy only
	 * when the plugin reports a location, and otherwise sends servicestr {}.
	 */
	public static void findMyFaveActivity(Listener<JSONObject> listener,
			ErrorListener erroListener) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			BaiduMapPlug baiduMapPlug = (BaiduMapPlug)PluginManager.getPlugin(BaiduMapPlug.class.getSimpleName());
			BDLocation lLoc = baiduMapPlug.getLocation();
			if (lLoc != null) {
				jsonP.put("nowx",String.valueOf(lLoc.getLatitude()));
				jsonP.put("nowy",String.valueOf(lLoc.getLongitude()));
			}
			params.put("method", "findMyFaveActivity");
			params.put("servicestr", jsonP.toString());
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Sends two string arrays under the keys huanxin_username_arr and huanxin_groupid_arr.
	 */
	public static void getUserByHXname(String[] users,String[] group,
			Listener<JSONObject> listener, ErrorListener erroListener) {
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			JSONArray susers=new JSONArray();
			JSONArray sgroups=new JSONArray();
			// A null array is treated like an empty one, so both keys are always present. For
			// example, users {"a"} with a null group gives
			// {"huanxin_username_arr":["a"],"huanxin_groupid_arr":[]}.
			if (users != null) {
				for (int i = 0; i < users.length; i++) {
					susers.put(users[i]);
				}
			}
			if (group != null) {
				for (int i = 0; i < group.length; i++) {
					sgroups.put(group[i]);
				}
			}
			jsonP.put("huanxin_username_arr",susers);
			jsonP.put("huanxin_groupid_arr",sgroups);
			params.put("servicestr", jsonP.toString());
			params.put("method", "getUserByHXname");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			L.e("url----->"+jsonRequest.getUrl()+params);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Read-side partner of setUserPrivacy. It carries only the operation name and no servicestr.
	 */
	public static void getUserPrivacy(Listener<JSONObject> listener, ErrorListener erroListener){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getUserPrivacy");
		TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
				"http://203.0.113.10:7521/IUserCenterV2Servlet",
				listener, erroListener);
		jsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
	}
	/**
	 * Sends the two privacy flags under the operation name setUserPrivacy.
	 */
	public static void setUserPrivacy(int privacy_collect,int privacy_order,
			Listener<JSONObject> listener, ErrorListener erroListener){
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			// Concatenating with "" turns each int into text, so 1 is sent as "1", unlike the
			// numeric ids elsewhere in this class.
			jsonP.put("privacy_collect",""+privacy_collect);
			jsonP.put("privacy_order",""+privacy_order);
			params.put("servicestr", jsonP.toString());
			params.put("method", "setUserPrivacy");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterV2Servlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			BLog.e("", "url----->"+jsonRequest.getUrl()+params);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Sends only the operation name getUserRecommendPage.
	 */
	public static void getUserRecommendPage(Listener<JSONObject> listener, ErrorListener erroListener){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getUserRecommendPage");
		TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
				"http://203.0.113.10:7521/IUserCenterV2Servlet",
				listener, erroListener);
		jsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
		L.e("url----->"+jsonRequest.getUrl()+params);
	}
	/**
	 * Sends only the operation name getWenan.
	 */
	public static void getWenan(Listener<JSONObject> listener, ErrorListener erroListener){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "getWenan");
		TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
				"http://203.0.113.10:7521/IUserCenterV2Servlet",
				listener, erroListener);
		jsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
		L.e("url----->"+jsonRequest.getUrl()+params);
	}
	
	/**
	 * 钱包明细（分页）
	 * @param pageNum
	 * @param listener
	 * @param erroListener
	 */
	public static void shoWallet(int pageNum,
			Listener<JSONObject> listener, ErrorListener erroListener){
		// pageSize is always 10, so pageNum 2 sends {"pageNum":2,"pageSize":10}. This call and the
		// two withdrawal calls target the IUserCenterServlet path instead of IUserCenterV2Servlet.
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			jsonP.put("pageNum",pageNum);
			jsonP.put("pageSize",10);
			params.put("servicestr", jsonP.toString());
			params.put("method", "shoWallet");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"http://203.0.113.10:7521/IUserCenterServlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			L.e("url----->"+jsonRequest.getUrl()+params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取提现基本信息
	 * @param listener
	 * @param erroListener
	 */
	public static void towithdraw(Listener<JSONObject> listener, ErrorListener erroListener){
		// Takes no arguments and posts only the operation name, to the same servlet path as
		// shoWallet and withdraw.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "towithdraw");
		TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
				"http://203.0.113.10:7521/IUserCenterServlet",
				listener, erroListener);
		jsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
		L.e("url----->"+jsonRequest.getUrl()+params);
	}
	
	/**
	 * 提现
	 * @param cash
	 * @param alipayid
	 * @param alipayname
	 * @param password
	 * @param listener
	 * @param erroListener
	 */
	public static void withdraw(String cash,String alipayid,String alipayname,String password,
			Listener<JSONObject> listener, ErrorListener erroListener){
		// All four values, password included, are placed in servicestr exactly as given. cash is a
		// string, so its format is whatever the caller supplies.
		try {
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject jsonP = new JSONObject();
			jsonP.put("cash",cash);
			jsonP.put("alipayid",alipayid);
			jsonP.put("alipayname",alipayname);
			jsonP.put("password",password);
			params.put("servicestr", jsonP.toString());
			params.put("method", "withdraw");
			TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
					"https://203.0.113.10:7521/IUserCenterServlet",
					listener, erroListener);
			jsonRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
			// params carry the password, so only the url is logged
			L.e("url----->"+jsonRequest.getUrl());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same shape as findMyFaveUser, and it goes back to the IUserCenterV2Servlet path used by most
	 * calls.
	 */
	public static void findMyFaveArticle(Listener<JSONObject> listener,
			ErrorListener erroListener) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("method", "findMyFaveArticle");
		TelteTroJSONRequest jsonRequest=new TelteTroJSONRequest(Method.POST,//request type
				"http://203.0.113.10:7521/IUserCenterV2Servlet",
				listener, erroListener);
		jsonRequest.setParams(params);
		TelteTroRequestManager.getInstance().getRequestQueue().add(jsonRequest);
		L.e("url----->"+jsonRequest.getUrl()+params);
	}
	
}
