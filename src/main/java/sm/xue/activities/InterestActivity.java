/*
 * Lets the user pick interest tags from a grid, save them, and move on to UserEditActivity.
 * onCreate builds the grid over an empty result, then loads the tag list; a successful non-empty
 * answer replaces the adapter's list. Taps pass positions to the adapter's selection. Confirm
 * sends the selected tag ids once at least one is selected, and both a successful save and skip
 * open UserEditActivity and close this screen.
 */
package sm.xue.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.bean.TagBean;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.adapters.InterestAdapter;
import sm.xue.model.SubjectForShowModel;
import sm.xue.request.IRecommendServlet;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.SubjectForShowResult;
import sm.xue.util.L;
import sm.xue.util.Utils;

/**
 * 感兴趣的标签 activity
 * 
 * 
 */
public class InterestActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Starts as an empty result so the adapter can be built before the tag list arrives.
	 */
	SubjectForShowResult tagResult;
	GridView interestGV;
	InterestAdapter interestAdapter;
	/**
	 * Instance used for saving tags; the tag list itself is loaded through the static
	 * IRecommendServlet call.
	 */
	IUserCenterServlet userCenterServlet;
	ProgressDialog pglog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		tagResult = new SubjectForShowResult();
		userCenterServlet = new IUserCenterServlet();
		pglog = new ProgressDialog(this);
		setContentView(R.layout.activity_interest);
		initView();
		getTagInfo();
	}

	/*************************************** initView start *************************************/
	private void initView() {
		interestGV = (GridView) findViewById(R.id.tag_gv);
		TextView titleTV = (TextView) findViewById(R.id.top_title_tv);
		titleTV.setText(R.string.interest);
		// INVISIBLE hides the back icon but keeps its space in the top bar.
		findViewById(R.id.top_back_iv).setVisibility(View.INVISIBLE);
		setupTagGV();
	}

	private void setupTagGV() {
		interestAdapter = new InterestAdapter(this, tagResult.tags);
		interestGV.setAdapter(interestAdapter);
		interestGV.setOnItemClickListener(this);
	}

	private void getTagInfo() {
		Utils.showProgressDialog(pglog);
		// The dialog is dismissed by either findSubjectForShowListener or errorListener.
		IRecommendServlet.findSubjectForShow(findSubjectForShowListener, errorListener);
	}
	/*************************************** initView end *************************************/

	private Response.Listener<JSONObject> findSubjectForShowListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("findSubjectForShowListener : " + response.toString());
			String code = response.optString("code");
			if ("success".equals(code)) {
				SubjectForShowModel model = new SubjectForShowModel(response);
				tagResult = model.getResult();
				// An empty tag list leaves the adapter's current list in place; a non-success code
				// only dismisses the dialog.
				if (tagResult.tags.size() > 0) {
					interestAdapter.setList(tagResult.tags);
				}
			}
			Utils.dissmissProgressDialog(pglog);
		}
	};

	private Response.Listener<JSONObject> addUserFaveListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("addUserFaveListener : " + response.toString());
			String code = response.optString("code");
			String description = response.optString("description");
			if ("success".equals(code)) {
				// Moves on only after a successful save; on failure the screen stays and the
				// description is shown.
				UserEditActivity.startActivity(InterestActivity.this, 0);
				finish();
			}
			Utils.dissmissProgressDialog(pglog);
			Utils.showToast(description);
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.dissmissProgressDialog(pglog);
			Utils.showToaseNetError();
		}
	};

	/*************************************** onClick start **************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.skip_tv :
				UserEditActivity.startActivity(this, 0);
				finish();
				break;
			case R.id.confirm_tv :
				if(isCheck()){
					Utils.showProgressDialog(pglog);
					// Ids come from the selection state kept in the adapter by onItemClick.
					int[] tagIds = interestAdapter.getSelectedTagsId();
					userCenterServlet.addUserFave(tagIds, addUserFaveListener, errorListener);
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Selection lives in the adapter, which isCheck and getSelectedTagsId read back.
		interestAdapter.setSelected(position);
	}

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, InterestActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Scans every tag and returns true if any is selected; with 0 of 5 selected it shows the
	 * prompt and blocks the save. Each item is cast to TagBean, so the adapter list must hold
	 * TagBean objects.
	 */
	private boolean isCheck(){
		boolean flag = false;
			for(int i=0;i<interestAdapter.getList().size();i++){
				if(((TagBean) interestAdapter.getList().get(i)).isSelected){
					flag = true;
				}
			}
		if(!flag){
			Utils.showToast("请选择感兴趣的活动");
		}
		return flag;
	}

}
