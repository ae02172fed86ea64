/*
 * A full-screen dialog that works in one of two modes, chosen by the integer "userid" argument.
 * When userid is 0, it reads a MessageItemBean from its arguments, shows the sender's photo and
 * name, and pages a pull-to-refresh message list by posting "lookinfo" with the current infoid and
 * slide direction; the button then switches between this view and a compose view. When userid is
 * not 0, it opens straight in the compose view, addressed to that user. Sending posts "sendinfo"
 * with senduserid and the trimmed input. The type field records which view is showing and decides
 * what the close and reply buttons do.
 */
package com.teltetro.activities.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.activities.MessageSystemActivity;
import com.teltetro.adapters.MessageDetailAdapter;
import com.teltetro.bean.MessageItemBean;
import com.teltetro.controls.dialogs.BToast;
import com.teltetro.controls.dialogs.BaseDialogFragment;
import com.teltetro.model.MessageModel;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroJSONRequest;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;

public class MessageDetailFragment extends BaseDialogFragment  implements View.OnClickListener,
	PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * 构造函数
	 */
	public MessageDetailFragment() {
	}
	
	View view; // RootView
	
	/**
	 * The initial value -1 is handled like 0 in lookInfoCallback: the reply replaces the list and
	 * the view then scrolls to the last row.
	 */
	int isslide = -1; //刷新方式 0:上滑 1：下滑  -1：初始值
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int style = STYLE_NO_TITLE; 
		setStyle(style, 0);
		try {
			// If the argument is missing or not an Integer, the exception is swallowed and userid
			// stays 0; the fragment then needs a MessageInfo argument, or reading inforid below
			// throws.
			userid = (Integer) getArguments().get("userid");
		} catch (Exception e) {
			
		}
		if (userid == 0) {
			messageInfo = (MessageItemBean) getArguments().get("MessageInfo");
			infoid = messageInfo.inforid;
		}
	}
	
	 @Override
	 public void onActivityCreated(Bundle arg0) {
	  super.onActivityCreated(arg0);
	  // Stretches the dialog's window to fill the screen and sets its background colour, which the
	  // default dialog window does not do.
	  Window window = getDialog().getWindow();
	  window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	  window.setBackgroundDrawableResource(R.color.t_black);
	 }
	 
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_message_detail,
				container, false);
		initView();
		
		// Only the viewing mode loads messages; the progress dialog shown here is dismissed by the
		// lookinfo callbacks.
		if (userid == 0) {
			BUtilities.showProgressDialog(getActivity(), "");
			getMessageDetailInfo();
		}
		
		return view;
	}
	
	
	/**
	 * 初始化UI
	 */
	private void initView() {
		findViewById();
		if (userid == 0) {			
			// In direct-send mode these three steps are skipped, so list and adapter stay null and
			// the list view stays hidden, as findViewById sets it.
			setupHeadIV();
			setupNameTV();
			setupListView();
		}
	}
	
	private void setupHeadIV() {
		// infouserphoto is a path appended to the image host; a null bitmap from a pending load is
		// ignored.
		TelteTroRequestManager.getInstance().getImageLoader().get("http://img.lessons.example/" + messageInfo.infouserphoto, new ImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response,
					boolean isImmediate) {
				if (response.getBitmap() != null) {
					headIV.setImageBitmap(response.getBitmap());
				}
			}
		});
	}
	
	private void setupNameTV() {
		nameTV.setText(messageInfo.infousername);
	}
	
	private void setupListView() {
		list = new ArrayList<MessageItemBean>();
		adapter = new MessageDetailAdapter(getActivity(), list);
		listview.setAdapter(adapter);
	}
	
	/**
	 * 根据Id获取页面UI组件对象
	 */
	private void findViewById() {
		headIV = (ImageView) view.findViewById(R.id.head_imageview);
		colseIV = (ImageView) view.findViewById(R.id.close_imageview);
		nameTV = (TextView) view.findViewById(R.id.name_textview);
		listview = (PullToRefreshListView) view.findViewById(R.id.detail_listview);
		listview.setOnRefreshListener(this);
		// BOTH lets the user pull down and pull up, which run onPullDownToRefresh and
		// onPullUpToRefresh.
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		replyBT = (Button) view.findViewById(R.id.reply_button);
		inputET = (EditText) view.findViewById(R.id.input_edittext);
		
		colseIV.setOnClickListener(this);
		replyBT.setOnClickListener(this);
		
		// 聊天页面与查看页面的区别判断
		if (userid != 0) {
			// Direct-send mode starts in compose state, with the recipient taken from the userid
			// argument.
			listview.setVisibility(View.GONE);
			headIV.setVisibility(View.GONE);
			nameTV.setVisibility(View.GONE);
			inputET.setVisibility(View.VISIBLE);
			replyBT.setText(getString(R.string.send));
			senduserid = userid + "";
			type = TYPE_SEND;
		}
	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_imageview:
				// In direct-send mode close always dismisses; in viewing mode it first returns
				// from compose to the reply view, and only a second press dismisses.
				if (userid != 0) {
					this.dismiss();
					BUtilities.dissmissDialog();
				} else {
					if (type == TYPE_SEND) {
						type = TYPE_REPLY;
						setupView(type);
					} else if (type == TYPE_REPLY) {
						this.dismiss();
					}
				}
				break;
			case R.id.reply_button:
				// The first press switches to the compose view; a later press validates the input
				// and sends.
				if (type == TYPE_REPLY) {
					type = TYPE_SEND;
					setupView(type);
				} else if (type == TYPE_SEND) {
					if (isChecked()) {
						sendMessage();
					}
				}
				break;
		}
	}
	
	private String senduserid; // 该信息发送者的Id
	
	private final int TYPE_REPLY = 0; // 类型-回复，指刚入聊天界面那种情况
	private final int TYPE_SEND = 1; // 类型-发送，指点击了回复按钮，进入发送界面那种情况
	
	private int type = TYPE_REPLY; // 当前类型
	
	private int userid = 0; // 直接发送消息的对象用户ID，0 表示查看消息详情
	
	/**
	 * The parameter shadows the field of the same name; the callers change the field first and
	 * then pass it in.
	 */
	private void setupView(int type) {
		if (type == TYPE_REPLY) {
			listview.setVisibility(View.VISIBLE);
			headIV.setVisibility(View.VISIBLE);
			nameTV.setVisibility(View.VISIBLE);
			inputET.setVisibility(View.GONE);
			replyBT.setText(getString(R.string.reply));
		} else if (type == TYPE_SEND) {
			listview.setVisibility(View.GONE);
			headIV.setVisibility(View.GONE);
			nameTV.setVisibility(View.GONE);
			inputET.setVisibility(View.VISIBLE);
			replyBT.setText(getString(R.string.send));
		}
	}
	
	/**
	 * 验证发送的内容
	 * @return
	 */
	private boolean isChecked() {
		boolean isChecked = true;
		// getInput trims the text first, so whitespace-only input reaches this check as an empty
		// string.
		if (BUtilities.stringIsNull(getInput())) {
			isChecked = false;
			BUtilities.showToast(getActivity(), "请输入消息内容");
		}
		return isChecked;
	}
	
	/**
	 * 获取输入内容
	 * @return
	 */
	private String getInput() {
		return inputET.getText().toString().trim();
	}
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		isslide = 1;
		// Pull-down anchors the request on the first item's inforid; if the list is empty or that
		// id is null, the previous infoid is reused.
		if (!list.isEmpty() && list.get(0).inforid != null) {
			infoid = list.get(0).inforid;
		}
		
		getMessageDetailInfo();
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		isslide = 0;
		// Pull-up anchors on the last item's inforid, with the same fallback to the previous
		// infoid.
		if (!list.isEmpty() && list.get(list.size()-1).inforid != null) {
			infoid = list.get(list.size()-1).inforid;
		}
		
		getMessageDetailInfo();
	}
	
	boolean isPullUp = true;
	int currentUserId = 0;
	int currentNum = 0;
	Response.Listener<JSONObject> lookInfoCallback = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			if ("success".equals(response.optString("code"))) {
				// Only the first successful reply records senduserid, because currentNum becomes 1
				// after that; if the recorded id is 0, the reply button is hidden.
				if (currentNum == 0) {
					currentUserId = response.optInt("senduserid");
					currentNum++;
				}
				if (currentUserId == 0) {
					replyBT.setVisibility(View.INVISIBLE);
				} 
				MessageModel messageModler = new MessageModel();
				// MessageModel parses the page and sets its own senduserid, which becomes the
				// recipient whenever the page is not empty.
				ArrayList<MessageItemBean> listTemp = messageModler.getList(response);
				if (listTemp != null & listTemp.size() > 0) {
					senduserid = messageModler.senduserid;
				} 
				// On the initial load or a pull-up, a non-empty page replaces the list and an
				// empty page keeps it. On a pull-down the old items are appended after the new
				// page, so a list [a,b] and a page [x] become [x,a,b].
				if (isslide == 0 || isslide == -1) {  //上滑
					if (listTemp.size() == 0) {
						
					} else {
						list.clear();
						list = listTemp;
					}
				} else {
					for (int i=0; i<list.size(); i++) {
						listTemp.add(list.get(i));
						}
					list = listTemp;
				}
				
			} else {
				BToast.toast(response.optString("description"));
			}
			
			// This also runs after a non-success code; the list then scrolls to the top after a
			// pull-down and to the last row otherwise.
			adapter.setList(list);
			BUtilities.dissmissDialog();
			listview.onRefreshComplete();
			if (isslide == 1) {
				listview.getRefreshableView().setSelection(0);
			} else {
				listview.getRefreshableView().setSelection(list.size()-1);
			}
		}
		
	};
	
	Response.ErrorListener lookInfoErrorCallback = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BToast.toast(error.toString());
			BUtilities.dissmissDialog();
			listview.onRefreshComplete();
			
		}
		
	};
	
	MessageDetailAdapter adapter;
	// 获取消息
	private void getMessageDetailInfo() {
		try {
			TelteTroJSONRequest lookInfoRequest = new TelteTroJSONRequest(
					Request.Method.POST, "http://www.lessons.example/IUserServlet", lookInfoCallback, lookInfoErrorCallback);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "lookinfo");
			JSONObject json = new JSONObject();
			// Both values travel inside one JSON string in the servicestr parameter, not as
			// separate form fields.
			json.put("infoid", infoid); // 消息的ID
			json.put("isslide", isslide); // 0 上滑 1 下滑
			params.put("servicestr", json.toString());

			lookInfoRequest.setParams(params);
			TelteTroRequestManager.getInstance().getRequestQueue().add(lookInfoRequest);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	Response.Listener<JSONObject> sendInfoCallback = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			Log.e("", "sendInfoCallback : " + response.toString());
			if ("success".equals(response.optString("code"))) {
				// In viewing mode the host activity is cast to MessageSystemActivity and asked to
				// refresh, so this mode needs that activity as its host.
				if (userid == 0) {
					dismiss();
					BUtilities.dissmissDialog();
					((MessageSystemActivity)getActivity()).refreshInfo();
				} else {
					dismiss();
					BUtilities.dissmissDialog();
				}
			} else {
				BUtilities.dissmissDialog();
			}
			BToast.toast(response.optString("description"));
		}
		
	};
	
	Response.ErrorListener sendInfoErrorCallback = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			BToast.toast(error.toString());
			BUtilities.dissmissDialog();
			
		}
		
	};
	
	// 发送消息
	private void sendMessage() {
		// Without a recipient id the method returns without sending anything or showing any
		// message.
		if (senduserid == null || senduserid.length() == 0) {
			return;
		}
		try {
			TelteTroJSONRequest sendInfoRequest = new TelteTroJSONRequest(
					Request.Method.POST, "http://www.lessons.example/IUserServlet", sendInfoCallback, sendInfoErrorCallback);
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("method", "sendinfo");
			JSONObject json = new JSONObject();
			// senduserid holds either the userid argument or the id parsed by MessageModel, and is
			// turned back into a number here.
			json.put("touserid", Integer.parseInt(senduserid)); // 消息的接收者
			json.put("inforcontex", getInput()); // 信息的内容

			params.put("servicestr", json.toString());
			sendInfoRequest.setParams(params);
			Log.e("", "url : " + sendInfoRequest.getUrl());
			Log.e("", "params : " + params.toString());
			TelteTroRequestManager.getInstance().getRequestQueue().add(sendInfoRequest);
			// The progress dialog is dismissed as soon as the request is queued; the send
			// callbacks dismiss it again when the reply arrives.
			BUtilities.dissmissDialog();
		} catch (JSONException e) {

		}

	}

	private Button replyBT;

	private ImageView headIV;

	private ImageView colseIV;

	private EditText inputET;

	private TextView nameTV;

	private MessageItemBean messageInfo;

	private ArrayList<MessageItemBean> list;
	
	/**
	 * Starts as messageInfo.inforid and is moved to the first or last item's id by each pull.
	 */
	String infoid; // 消息的Id

	PullToRefreshListView listview; // 下拉刷新
	
	
}
