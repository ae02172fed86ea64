/*
 * Shows one tag's paged list of ads and courses in a pull-to-refresh list. On view creation it
 * first tries the cached JSON that LocalInfo holds for the tag and falls back to a network request
 * through IRecommendServlet. Pulling down resets to page 1 and pulling up asks for the next page;
 * mainsListener and errorListener handle both replies. pageIndex is state shared by the refresh
 * methods and both listeners: it picks the page, tells the adapter whether the data is page 1, and
 * is rolled back when a request fails. The fragment at position 0 asks for a city when none is
 * saved, and the dialog's handler message later leads to the registration-money dialog.
 */
package sm.xue.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.teltetro.activities.BWebActivity;
import com.teltetro.activities.ConformActivity;
import com.teltetro.common.Common;
import com.teltetro.controls.dialogs.CityNewDialog;
import com.teltetro.controls.dialogs.RegistMoneyDialog;
import com.teltetro.uitls.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.activities.MainActivity;
import sm.xue.adapters.ActListNewAdapter;
import sm.xue.model.LocalInfo;
import sm.xue.model.LocalUserInfo;
import sm.xue.request.IRecommendServlet;
import sm.xue.result.MainsResult;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.activity.SpecialActivity;

public class ActListFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView> {
	private static final String ALF_ID = "tag_id";
	private View view;
	private PullToRefreshListView listview;
	private ProgressBar pbar;
	private int tagId;
	private ActListNewAdapter actListAdapter;
	int position = 0;
	/**
	 * Tag id and position go into the arguments Bundle, so onCreate can read them back when the
	 * fragment is recreated.
	 */
	public static ActListFragment newInstance(int position, int id) {
		ActListFragment fragment = new ActListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt(ALF_ID, id);
		bundle.putInt("position", position);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tagId = getArguments().getInt(ALF_ID);
		// Position defaults to -1 when absent, so the city prompt fires only for an explicit
		// position 0.
		position = getArguments().getInt("position",-1);
		// Must exist before onCreateView, because setupRecyclerView hands this object to the
		// adapter.
		mainResult = new MainsResult();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_act_list, container, false);
		// initView has to run first, since initData uses the adapter and progress bar built there.
		initView();
		initData();
		showCityDialog();
		
		return view;
	}

	CityNewDialog cityDialog;
	private void showCityDialog() {
		// Only the first tab prompts, and only when no "city" preference is saved; the dialog
		// reports back through handler.
		if(position == 0){
			String city = SharedPreferencesUtil.getStringSharedPreference(getActivity(), "city", "");
			if(TextUtils.isEmpty(city)){
				cityDialog = new CityNewDialog();
				cityDialog.setCity("北京");
				cityDialog.setHandler(handler);
				cityDialog.show(getActivity().getFragmentManager(), "cityDialog");
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// If the user has logged in since the registration-money dialog appeared, close it when it
		// is still visible.
		if(LocalUserInfo.getInstance().isLogin() && registMoneyDialog != null){
			if(registMoneyDialog.isVisible())
				registMoneyDialog.dismiss();
			
		}
	}



	private Handler handler = new Handler() {

		// Assumes the host activity is MainActivity; message 0 raises Common.isRefresh and re-runs
		// its onResume so the main screen reloads.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Common.isRefresh = true;
				((MainActivity) getActivity()).onResume();
				break;

			default:
				break;
			}
			// Every message, whatever its what value, schedules the registration-money check 3000
			// ms later.
			registMoneyHandler.sendEmptyMessageDelayed(0, 3000);
		};
	};
	
	private Handler registMoneyHandler = new Handler() {

		public void handleMessage(Message msg) {
			showRegistMoney();
		};
	};
	
	
	
	RegistMoneyDialog registMoneyDialog;
	private void showRegistMoney() {
		// A delayed message that arrives after the fragment has paused shows nothing, because
		// isResumed() is false.
		if (Utils.isFirst() && isResumed()) {
			registMoneyDialog = new RegistMoneyDialog();
			registMoneyDialog.show(getActivity().getFragmentManager(), "registMoneyDialog");
		}
	}
	

	private void initData() {
		try {
			// A cached string that cannot be parsed throws JSONException, and the catch below then
			// loads the page from the network with the progress bar visible.
			JSONObject json = new JSONObject(LocalInfo.getInstance().getCourseListInfo(tagId));
			if (!TextUtils.isEmpty(json.toString())) {
				mainResult.parse(json);
				// On the cache path no request is made, so the progress bar stays hidden.
				actListAdapter.setData(mainResult,pageIndex == 1 ? true : false);
			}else{
				pbar.setVisibility(View.VISIBLE);
				IRecommendServlet.mains(pageIndex, Utils.getChannelNo(getActivity()), tagId, mainsListener, errorListener);
			}
		} catch (JSONException e) {
			pbar.setVisibility(View.VISIBLE);
			IRecommendServlet.mains(pageIndex, Utils.getChannelNo(getActivity()), tagId, mainsListener, errorListener);
		}
	}

	MainsResult mainResult;
	private int pageIndex = 1;

	private void initView() {
		listview = (PullToRefreshListView) view.findViewById(R.id.recyclerview);
		pbar = (ProgressBar) view.findViewById(R.id.progressbar);
		setupRecyclerView();
	}

	private void setupRecyclerView() {
		actListAdapter = new ActListNewAdapter(getActivity(), mainResult, tagId);
		listview.setAdapter(actListAdapter);
		listview.setOnRefreshListener(this);
		listview.setMode(PullToRefreshBase.Mode.BOTH);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's header row takes position 0, so tapping the first data row (position
				// 1) asks the adapter for entry 0; a negative result is ignored.
				int index = actListAdapter.getIndex(position - 1);
				if(index >= 0){
					int type = actListAdapter.getItemViewType(position - 1);
					// 0: 广告, 1: 课程
					if(type == 0){
						Intent intent = new Intent();
						// Ad type 0 opens a detail page and needs a numeric address, or parseInt
						// throws. Type 1 opens ConformActivity with the tag type and name, 2 a web
						// page, 3 a special page; any other type does nothing.
						if(actListAdapter.getResult().guanggaoList.get(index).type == 0){
							ActDetailActivity.startActivity(getActivity(),Integer.parseInt(actListAdapter.getResult().guanggaoList.get(index).address));
						}else if(actListAdapter.getResult().guanggaoList.get(index).type == 1){
							intent.setClass(getActivity(), ConformActivity.class);
							intent.putExtra("tagtype", actListAdapter.getResult().guanggaoList.get(index).tagtype);
							intent.putExtra("tagname", actListAdapter.getResult().guanggaoList.get(index).tagname);
							startActivity(intent);
						} else if (actListAdapter.getResult().guanggaoList.get(index).type == 2) {
							BWebActivity.startActivity(getActivity(), 0,
									actListAdapter.getResult().guanggaoList.get(index).address,
									actListAdapter.getResult().guanggaoList.get(index).title,
									actListAdapter.getResult().guanggaoList.get(index).des);
						}else if (actListAdapter.getResult().guanggaoList.get(index).type == 3) {
							SpecialActivity.startActivity(getActivity(),actListAdapter.getResult().guanggaoList.get(index).address,actListAdapter.getResult().guanggaoList.get(index).title);
						}
					}else if(type == 1){
						// Tapping a course only logs its entry.
						L.e("ActListFragment : course info----->"+actListAdapter.getResult().tcrList.get(index).toString());
					}
				}
			}
		});
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pulling down always restarts at page 1, so the reply refreshes the cache.
		pageIndex = 1;
		IRecommendServlet.mains(pageIndex, Utils.getChannelNo(getActivity()), tagId, mainsListener, errorListener);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The counter advances before the request; both listeners step it back if the request
		// fails.
		pageIndex++;
		IRecommendServlet.mains(pageIndex, Utils.getChannelNo(getActivity()), tagId, mainsListener, errorListener);
	}

	Response.Listener<JSONObject> mainsListener = new Response.Listener<JSONObject>() {

		@Override
		public void onResponse(JSONObject response) {
			L.e("mainsListener : "+response+"");
			// This local result shadows the field, which stays as it was; only the adapter gets
			// the new data.
			MainsResult mainResult = new MainsResult();
			mainResult.parse(response);
			if (mainResult.success) {
				// An empty course list past page 1 means there is no more data: a toast is shown,
				// yet setData still runs. Example: if page 3 is empty, pageIndex stays 3 and the
				// next pull-up asks for page 4.
				if(mainResult.tcrList.isEmpty() && pageIndex != 1) {
					Utils.showToast("没有更多的活动了");
				}else {
					// Only successful page-1 replies are cached, with a timestamp, for initData to
					// show next time.
					if(pageIndex == 1)
						LocalInfo.getInstance().setCourseListInfo(tagId,response.toString(),System.currentTimeMillis());
				}
				actListAdapter.setData(mainResult,pageIndex == 1 ? true : false);
					
			}else{
				Utils.showToast(mainResult.description);
				// Rolls the page back so a retry asks for the same page, e.g. a failed page 3
				// returns pageIndex to 2 and the next pull-up requests 3 again; page 1 never drops
				// lower.
				if (pageIndex > 1)
					pageIndex--;
			}
			// Success and server-reported failure alike hide the progress bar and end the refresh
			// animation.
			pbar.setVisibility(View.GONE);
			listview.onRefreshComplete();
		}

	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			pbar.setVisibility(View.GONE);
			Utils.showToast("服务器异常，请稍后再试");
			// Network errors roll back the page counter the same way as server-reported failures.
			if (pageIndex > 1)
				pageIndex--;
			listview.onRefreshComplete();
		}

	};

	public void scrollTop() {
		// Scrolls the wrapped ListView, not the pull-to-refresh container, back to its first row.
		listview.getRefreshableView().smoothScrollToPosition(0);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
