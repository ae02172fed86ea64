/*
 * Shows the chat board for one course, with an all-messages list, a teacher-only list and a list
 * of stock phrases that can fill the input. Messages come from one servlet: the first request
 * fills both lists, and later requests fetch older messages (pull down) or newer ones (pull up,
 * and a one-minute timer). Each of these requests anchors on the chatid of the first or last shown
 * message. Shared fields type (which list is active, -1 before the first load) and isslide (fetch
 * direction: -1 initial, 1 older, 0 newer) decide how a response merges into the lists. Sending
 * posts the text and appends the returned message to the all-messages list.
 */
package com.teltetro.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.adapters.DefChatAdapter;
import com.teltetro.adapters.MessageBoardAdapter;
import com.teltetro.bean.ChatBean;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.model.ChatModel;
import com.teltetro.result.ChatResult;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import sm.xue.R;

/**
 * 聊天界面
 * 
 */
public class MessageBoardActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	TextView commonTitle;
	ListView allListView, teacherListView;
	EditText editMessage;
	MessageBoardAdapter allAdapter, teacherAdapter;
	PullToRefreshListView allLV, teacherLV;
	ListView defChatLV;
	DefChatAdapter defChatAdapter;

	/**
	 * Kept so a new send can cancel a send still in flight.
	 */
	TelteTroJSONRequest getMessageRequest, sendMessageRequest;

	/**
	 * -1 until the first successful load; 0 shows all messages, 1 only the teacher's.
	 */
	int type = -1;
	int courseid, chatid;
	private ImageView logoIV;
	ArrayList<ChatBean> allList;
	ArrayList<ChatBean> teacherList;

	/**
	 * The clean flags are set by a pull-down and cleared in onResetLV; while set, the list is not
	 * scrolled to the bottom, so loading older messages keeps the reader in place.
	 */
	private boolean allIsClean = false;

	private int isslide = -1;

	private boolean teacherIsClean = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_board);
		initView();
		this.getIntent().getExtras();
		// Extras must be present; chatid seeds the first request's anchor, and type defaults to
		// -1, which selects the initial two-list load.
		courseid = this.getIntent().getExtras().getInt("courseid");
		chatid = this.getIntent().getExtras().getInt("chatid");
		type = this.getIntent().getExtras().getInt("type", -1);
		BUtilities.showProgressDialog(this, null);
		sendGetMessageRequest();

		timer = new Timer();
		// First poll after one minute, then every minute until onDestroy cancels the timer.
		timer.schedule(timerTask, 60 * 1000, 60 * 1000);// 1分钟检查一次
	}

	Timer timer;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	private void initView() {
		findViewById();
		setupAllLV();
		setupTeacherLV();
		setupDefChatLV();
	}

	private void setupAllLV() {
		allList = new ArrayList<ChatBean>();
		allAdapter = new MessageBoardAdapter(this, allList, 0);
		allLV.setAdapter(allAdapter);
	}

	private void setupTeacherLV() {
		teacherList = new ArrayList<ChatBean>();
		teacherAdapter = new MessageBoardAdapter(this, teacherList, 1);
		teacherLV.setAdapter(teacherAdapter);

	}

	private void setupDefChatLV() {
		defChatAdapter = new DefChatAdapter(this);
		defChatLV.setAdapter(defChatAdapter);

	}

	private void setupLogoIV(String url) {
		if (BUtilities.stringIsNotNull(url)) {
			ImageLoader imageLoader = TelteTroRequestManager.getInstance()
					.getImageLoader();
			// The server returns a path relative to the image host; an empty value skips loading
			// and errors are ignored.
			imageLoader.get("http://img.course-app.example/" + url,
					new ImageLoader.ImageListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
						}

						@Override
						public void onResponse(ImageLoader.ImageContainer response,
								boolean isImmediate) {
							// Volley's ImageLoader may call back immediately with no bitmap while
							// the load is pending, so only a real bitmap is shown.
							if (response.getBitmap() != null) {
								logoIV.setImageBitmap(response.getBitmap());
							}
						}
					});
		}
	}

	private void findViewById() {
		this.commonTitle = (TextView) findViewById(R.id.chat_title);

		editMessage = (EditText) findViewById(R.id.activity_message_board_body_edit);
		allLV = (PullToRefreshListView) findViewById(R.id.activity_message_board_all_list);
		this.allListView = allLV.getRefreshableView();
		allLV.setOnRefreshListener(this);
		logoIV = (ImageView) this.findViewById(R.id.logo_imageview);
		teacherLV = (PullToRefreshListView) findViewById(R.id.activity_message_board_teacher_list);
		teacherLV.setOnRefreshListener(this);
		teacherListView = teacherLV.getRefreshableView();
		defChatLV = (ListView) findViewById(R.id.def_chat_listview);
		defChatLV.setOnItemClickListener(this);

		// The all-messages list is visible at start, matching type 0, which the first response
		// sets.
		allLV.setVisibility(View.VISIBLE);
		teacherLV.setVisibility(View.GONE);

		findViewById(R.id.activity_message_board_plug_btn).setOnClickListener(
				this);
		findViewById(R.id.activity_message_board_send_btn).setOnClickListener(
				this);
		findViewById(R.id.activity_message_board_type_all_btn)
				.setOnClickListener(this);
		findViewById(R.id.activity_message_board_type_teacher_only_btn)
				.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.activity_message_board_plug_btn) {
			// Toggles the stock-phrase list between visible and gone; any other visibility state
			// is left as is.
			if (defChatLV.getVisibility() == View.VISIBLE) {
				defChatLV.setVisibility(View.GONE);
			} else if (defChatLV.getVisibility() == View.GONE) {
				defChatLV.setVisibility(View.VISIBLE);
			}
		} else if (id == R.id.activity_message_board_send_btn) {
			// Whitespace-only input is not sent; the text box is cleared only when the send
			// succeeds.
			String msg = editMessage.getText().toString().trim();
			if (BUtilities.stringIsNotNull(msg)) {
				postMessage(msg);
				defChatLV.setVisibility(View.GONE);
			}
		} else if (id == R.id.activity_message_board_type_all_btn) {
			// Switching lists sends no request; each list keeps what it has already loaded.
			type = 0;// 全部
			allLV.setVisibility(View.VISIBLE);
			teacherLV.setVisibility(View.GONE);
		} else if (id == R.id.activity_message_board_type_teacher_only_btn) {
			type = 1;// 只看老师
			allLV.setVisibility(View.GONE);
			teacherLV.setVisibility(View.VISIBLE);
		}
	}

	private void sendGetMessageRequest() {
		try {
			// isslide is copied now because a later pull or poll may change the field before this
			// response arrives; restoring it lets the merge use the direction of the request that
			// produced the response.
			final int slide = isslide;
			getMessageRequest = new TelteTroJSONRequest(Request.Method.POST,
					"http://www.course-app.example/IQueryCourseReleaseServlet",
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							isslide = slide;
							getMessageCallback.onResponse(response);
						}
					}, getMessageErrorCallback);
			HashMap<String, String> params = new HashMap<String, String>();
			JSONObject json = new JSONObject();
			// The server query is chatid as anchor, course, active list type and direction, sent
			// as a JSON string in "servicestr".
			json.put("chatid", chatid);
			json.put("courseid", courseid);
			json.put("type", type);
			json.put("isslide", isslide);
			params.put("method", "getchatinfo");
			params.put("servicestr", json.toString());
			getMessageRequest.setParams(params);

			Log.e("", "url : " + getMessageRequest.getUrl());
			Log.e("", "params : " + params.toString());
			RequestQueue requestQueue = TelteTroRequestManager.getInstance()
					.getRequestQueue();
			requestQueue.add(getMessageRequest);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 重置listview
	 */
	private void onResetLV(int type) {
		// Ends the pull-to-refresh spinner for the list that was refreshed; -1 ends both, covering
		// a failed initial load.
		switch (type) {
		case -1:
			allLV.onRefreshComplete();
			teacherLV.onRefreshComplete();
			break;
		case 0:
			allLV.onRefreshComplete();
			// After a pull-up or poll the list jumps to its last message; after a pull-down the
			// flag skips that once.
			if (!allIsClean) {
				allListView.setSelection(allList.size() - 1);
			}
			allIsClean = false;
			break;

		case 1:
			teacherLV.onRefreshComplete();
			if (!teacherIsClean) {
				teacherListView.setSelection(teacherList.size() - 1);
			}
			teacherIsClean = false;
			break;
		default:
			break;
		}

	}

	Response.Listener<JSONObject> getMessageCallback = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			Log.e("", "getMessageCallback : " + response.toString());
			// Any non-success code shows the server's description; either way the spinner and
			// progress dialog are dismissed afterwards.
			if ("success".equals(response.optString("code"))) {
				ChatModel modle = new ChatModel(response);
				ChatResult result = modle.getResult();
				commonTitle.setText(result.coursetitle);
				// The initial load replaces both lists and then switches to type 0, so onResetLV
				// below and later refreshes work on the all-messages list.
				if (type == -1) {
					allList = result.allList;
					allAdapter.setList(allList);

					teacherList = result.teacherList;
					teacherAdapter.setList(teacherList);
					
					type = 0;
					
					allListView.setSelection(allList.size() - 1);
					teacherListView.setSelection(teacherList.size() - 1);

				} else if (type == 0) {
					if (!result.allList.isEmpty()) {
						// 下拉取的是更早的消息，放在上面；上拉和轮询取的是更新的，接在下面
						ArrayList<ChatBean> listTemp = new ArrayList<ChatBean>(isslide == 1 ? result.allList : allList);
						listTemp.addAll(isslide == 1 ? allList : result.allList);
						allList = listTemp;
						allAdapter.setList(allList);
					}
				} else if (type == 1) {
					if (!result.teacherList.isEmpty()) {
						ArrayList<ChatBean> listTemp = new ArrayList<ChatBean>(isslide == 1 ? result.teacherList : teacherList);
						listTemp.addAll(isslide == 1 ? teacherList : result.teacherList);
						teacherList = listTemp;
						teacherAdapter.setList(teacherList);

					}
				}
				// The course photo is reloaded on every successful response, not only the first.
				setupLogoIV(result.coursephoto);
			} else {
				BToast.toast("" + response.optString("description"));
			}
			onResetLV(type);
			BUtilities.dissmissDialog();
		}

	};

	Response.ErrorListener getMessageErrorCallback = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			// Uses the current type, so a failure during the initial load (-1) stops both
			// spinners.
			onResetLV(type);
			BUtilities.dissmissDialog();
			BToast.toast(error.toString());
		}

	};

	Response.Listener<JSONObject> sendMessageCallback = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			// The server echoes the stored message, and a ChatBean is built from its fields.
			if ("success".equals(response.optString("code"))) {
				ChatBean chatBean = new ChatBean();

				chatBean.chatcotent = response.optString("chatcotent");
				chatBean.chatdate = response.optLong("chatdate");
				chatBean.chatid = response.optInt("chatid");
				chatBean.userphoto = response.optString("userphoto");
				chatBean.isleft = response.optInt("isleft");
				// The sent message goes only into the all-messages list, even while the
				// teacher-only list is shown.
				allList.add(chatBean);

				allAdapter.notifyDataSetChanged();
				allListView.setSelection(allList.size() - 1);

				editMessage.setText("");
			} else {
				BToast.toast("" + response.optString("description"));
			}
			BUtilities.dissmissDialog();
		}

	};

	Response.ErrorListener sendMessageErrorCallback = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BUtilities.dissmissDialog();
			BToast.toast(error.toString());
		}

	};

	private void postMessage(String message) {
		// A previous send still pending is cancelled so only the latest send's response updates
		// the list.
		if ((sendMessageRequest != null) && !sendMessageRequest.isCanceled()) {
			sendMessageRequest.cancel();
		}
		BUtilities.showProgressDialog(this, null);
		sendMessageRequest = new TelteTroJSONRequest(Request.Method.POST,
				"http://www.course-app.example/IQueryCourseReleaseServlet",
				sendMessageCallback, sendMessageErrorCallback);
		HashMap<String, String> params = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		try {
			// touserid is always 0 here, and the same servlet as the fetch is used with method
			// sendchatinfo.
			json.put("touserid", 0);
			json.put("courseid", courseid);
			json.put("chatcotent", message);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		params.put("method", "sendchatinfo");
		params.put("servicestr", json.toString());
		sendMessageRequest.setParams(params);

		RequestQueue requestQueue = TelteTroRequestManager.getInstance()
				.getRequestQueue();
		requestQueue.add(sendMessageRequest);
	}

	TimerTask timerTask = new TimerTask() {

		// Timer tasks run on a background thread, so the poll is posted to the main thread, where
		// the lists and views are read and changed.
		@Override
		public void run() {
			Log.e("", "timerTask");
			// 轮询像上拉一样只取最后一条之后的新消息（在主线程上读写列表）
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					onPullUpToRefresh(null);
				}
			});
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// An empty active list has no anchor message, so the spinner is simply stopped and nothing
		// is fetched.
		if (type == 0) {
			if (allList.isEmpty()) {
				onResetLV(type);
				return;
			}
			// Older messages are requested relative to the first (oldest) shown message's chatid.
			chatid = allList.get(0).chatid;
		} else if (type == 1) {
			if (teacherList.isEmpty()) {
				onResetLV(type);
				return;
			}
			chatid = teacherList.get(0).chatid;

		}
		if (type == 0) {
			allIsClean = true;
		} else if (type == 1) {
			teacherIsClean = true;

		}

		// Direction 1 makes the callback place the fetched messages above the existing ones.
		isslide = 1;
		sendGetMessageRequest();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		if (type == 0) {
			if (allList.isEmpty()) {
				onResetLV(type);
				return;
			}
			// Newer messages are requested after the last shown message's chatid; the timer calls
			// this with a null view, which is not used.
			chatid = allList.get(allList.size() - 1).chatid;
		} else if (type == 1) {
			if (teacherList.isEmpty()) {
				onResetLV(type);
				return;
			}
			chatid = teacherList.get(teacherList.size() - 1).chatid;
		}
		// Direction 0 makes the callback append the fetched messages below the existing ones.
		isslide = 0;
		sendGetMessageRequest();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping a stock phrase replaces the input text with that phrase; it is not sent until
		// the send button is pressed.
		editMessage.setText(defChatAdapter.getItem(position).toString());
	}

}
