/*
 * Receives Getui push broadcasts and turns custom-message payloads into screen navigation. For
 * action 10001 it sends a feedback receipt, parses the payload as JSON, and starts an activity
 * chosen by the payload's type field. Action 10002 reads the client id. Each started activity gets
 * FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a non-activity
 * context.
 */
package com.teltetro.uitls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.teltetro.activities.CourseDetailActivity;
import com.teltetro.activities.CourseListActivity;
import com.teltetro.activities.MessageSystemActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * function: BroadcastReceiver 实现类, 以接收广播的方式获取个推消息
 */
public class PushDemoReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d("GetuiSdkDemo", "onReceive() action=" + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			// SDK收到透传消息, 获取透传数据

			byte[] payload = bundle.getByteArray("payload");
			// 第三方回执调用接口
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");
			boolean result = PushManager.getInstance().sendFeedbackMessage(
					context, taskid, messageid, 90001);
			System.out.println("第三方回执接口调用" + (result ? "成功" : "失败"));
			// A missing payload skips navigation entirely.
			if (payload != null) {
				String data = new String(payload);
				int type = 0;
				String courseId = "0";
				String lessonId = "0";
				JSONObject jsonObject = new JSONObject();
				if (data != null && !"".equals(data)) {
					// If the payload is not valid JSON or lacks type, type stays 0 and the default
					// branch starts nothing.
					try {
						jsonObject = new JSONObject(data);
						type = jsonObject.getInt("type");
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				Intent intent2 = null;
				switch (type) {
				case 1:
					// 跳转消息记录界面
					intent2 = new Intent(context, MessageSystemActivity.class);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent2);
					break;
				case 3:
					// 跳转指定课程详情界面
					intent2 = new Intent(context, CourseDetailActivity.class);

					// If courseid is missing, the activity still starts, just without a courseid
					// extra. lession is always 0 here.
					try {
						courseId = jsonObject.getInt("courseid") + "";
						intent2.putExtra("courseid", Integer.parseInt(courseId));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent2.putExtra("lession", 0);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent2);
					break;
				case 4:
					// 跳转指定课程的指定讲义
					intent2 = new Intent(context, CourseDetailActivity.class);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// Both ids are read before either extra is set, so a missing lesson also
					// leaves out courseid. For example, {"type":4,"courseid":5,"lesson":2} opens
					// course 5 at lesson 2.
					try {
						courseId = jsonObject.getInt("courseid") + "";
						lessonId = jsonObject.getInt("lesson") + "";
						intent2.putExtra("courseid", Integer.parseInt(courseId));
						intent2.putExtra("lession", Integer.parseInt(lessonId));
					} catch (Exception e) {
					}
					context.startActivity(intent2);
					break;
				case 5:
					// 全部课程
					intent2 = new Intent(context, CourseListActivity.class);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent2.putExtra("type", 1);
					context.startActivity(intent2);
					break;
				// Types 6 and 7 both open CourseListActivity with type 0, while type 5 uses 1.
				case 6:
					// 已购课程
					intent2 = new Intent(context, CourseListActivity.class);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent2.putExtra("type", 0);
					context.startActivity(intent2);
					break;
				case 7:
					// 课程列表
					intent2 = new Intent(context, CourseListActivity.class);
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent2.putExtra("type", 0);
					context.startActivity(intent2);
					break;
				default:
					break;
				}
				Log.d("GetuiSdkDemo", "Got Payload:" + data);
			}
			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			break;
		default:
			break;
		}
	}

}
