/*
 * Shows the settings list and reacts to taps on its rows and on the title's left image. onCreate
 * reads the "from" argument, which decides whether back finishes the activity or sends message 31
 * to the host found in onAttach. Rows are matched by the string resource that SetupAdapter returns
 * for each position. Two rows flip boolean preferences and the others start activities. The
 * adapter's location is read from shared preferences both when the list is set up and on each
 * resume, so a value changed in InputActivity is passed in again on return.
 */
package com.teltetro.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teltetro.activities.BWebActivity;
import com.teltetro.activities.InputActivity;
import com.teltetro.adapters.SetupAdapter;
import com.teltetro.common.IFragmentHost;
import com.teltetro.controls.BCommonTitle;
import com.teltetro.controls.BTabFragment;
import com.teltetro.uitls.BUtilities;
import com.teltetro.uitls.SharedPreferencesUtil;

import sm.xue.R;

public class SetupFragment extends BTabFragment implements
	View.OnClickListener, AdapterView.OnItemClickListener {

    View view;
    private ListView listview;
    private SetupAdapter adapter;

    IFragmentHost fragmentHost;
    private String from = "";

    @Override
    public void onAttach(Activity activity) {
	super.onAttach(activity);
	if (activity instanceof IFragmentHost) {
	    fragmentHost = (IFragmentHost) activity;
	}
    }

    @Override
    public void onDetach() {
	super.onDetach();
	fragmentHost = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The fragment must be created with an arguments bundle. The null test covers a "from" key
	// stored with a null value, for which getString returns null instead of the default.
	from = getArguments().getString("from", "") == null ? "" : getArguments().getString("from", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	view = View.inflate(getActivity(), R.layout.fragment_setup, null);
	initView();
	return view;
    }

    private void initView() {
	findViewById();
	setupLV();
    }

    private void setupLV() {
	adapter = new SetupAdapter(getActivity());
	// The stored first location is used, falling back to the given default when nothing has been
	// saved.
	adapter.setLocation(SharedPreferencesUtil.getStringSharedPreference(getActivity(), "first_location", "北京"));
	listview.setAdapter(adapter);
    }

    private void findViewById() {
	BCommonTitle commonTitle = (BCommonTitle) view.findViewById(R.id.b_title);
	commonTitle.setLeftImgCallback(this);
	listview = (ListView) view.findViewById(R.id.setup_listview);
	listview.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	    case R.id.common_title_left_img:
		// Only a fragment started with from set to "SetupActivity" closes its activity; any other
		// value, including the empty default, goes to the host.
		if (from.equals("SetupActivity")) {
		    getActivity().finish();
		} else {
		    // Relies on the host activity implementing IFragmentHost, since fragmentHost stays
		    // null otherwise and after onDetach.
		    fragmentHost.onFragmentMessage(31, null);
		}
		break;
	}
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// Switching on the title resource means rows are found by what they show, not by position, so
	// reordering the adapter does not break this.
	switch (adapter.getTitle(position)) {
	    case R.string.class_chat_room_push:
		// Saves the negation of the current value, so each tap flips the setting;
		// notifyDataSetChanged then redraws the rows from the new value.
		SharedPreferencesUtil.saveBooleanSharedPreference(getActivity(), "isClassChatPush", !BUtilities.isClassChatPush(getActivity()));
		adapter.notifyDataSetChanged();
		break;
	    case R.string.my_favor_updata_remind:
		SharedPreferencesUtil.saveBooleanSharedPreference(getActivity(), "isMyFarovUpdateReming", !BUtilities.isMyFarovUpdateReming(getActivity()));
		adapter.notifyDataSetChanged();
		break;
	    case R.string.about_our:
		Intent intent = new Intent(getActivity(), BWebActivity.class);
		intent.putExtra("title", "关于我们");
		intent.putExtra("url", "http://www.app.example/about/about.html?top=0");
		startActivity(intent);
		break;
	    // InputActivity is started without a result request; the new location is picked up in
	    // onResume instead.
	    case R.string.first_location:
		Intent inputIntent = new Intent(getActivity(), InputActivity.class);
		startActivity(inputIntent);
		break;
	    case R.string.app_recommend:
		Intent appIntent = new Intent(getActivity(), BWebActivity.class);
		appIntent.putExtra("title", "应用推荐");
		appIntent.putExtra("url", "http://www.baidu.com");
		startActivity(appIntent);
		break;
	}
    }

    @Override
    public void onResume() {
	super.onResume();
	// onResume also runs right after the first onCreateView, so the location is read twice when
	// the screen first opens.
	adapter.setLocation(SharedPreferencesUtil.getStringSharedPreference(getActivity(), "first_location", "北京"));
    }
}
