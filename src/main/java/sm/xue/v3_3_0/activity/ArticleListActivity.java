/*
 * Lists articles or videos for the subject id passed in the launch intent, with the kind chosen by
 * a type extra. On creation it builds the list view and sends one request for page 1 with a
 * progress dialog. The result is tagged with the requested type before it reaches the view, and
 * both listeners hide the dialog.
 */
package sm.xue.v3_3_0.activity;

import sm.xue.activities.BaseActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import sm.xue.request.IArticleServlet;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.result.ArticleListResult;
import sm.xue.v3_3_0.view.ArticleListView;

/**
 * @describe 文章 / 视频 Activity
 */
public class ArticleListActivity extends BaseActivity {
	/**
	 * Public key. The type key is private, so only startActivity can set the type.
	 */
	public static final String ACTIVITY_ID = "activity_id";
	private static final String ARTICLE_TYPE = "article_type";

	/**
	 * These are the values of articleType, read from the intent with a default of 0 (article).
	 */
	public static final int TYPE_ARTICLE = 0;
	public static final int TYPE_VIDEO = 1;

	ArticleListView articleListView;
	private int activityID = 0;
	private int articleType = 0;
	/**
	 * Nothing in this class changes the page, so each request asks for page 1.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without extras, no content view is set and no request is sent.
		if (this.getIntent().getExtras() != null) {
			activityID = this.getIntent().getExtras().getInt(ACTIVITY_ID, 0);
			articleType = this.getIntent().getExtras().getInt(ARTICLE_TYPE , 0);
			articleListView = new ArticleListView(this,  activityID );
			setContentView(articleListView.getView());
			initView();
			getListInfo();
		}
	}

	private void initView() {
		articleListView.setBackClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArticleListActivity.this.finish();
			}
		});
	}

	/** 得到对应的列表信息 */
	public void getListInfo() {
		// Every call shows the dialog again and asks for the current page.
		showProgressDialog();
		IArticleServlet.findArticleByArticleSubjectId(activityID, pageIndex, articleType, findArticleIdListener, errorListener);
	}

	Response.Listener<JSONObject> findArticleIdListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("findArticleVideoByArticleSubjectIdListener : " + response);
			ArticleListResult articlrResult = new ArticleListResult(response);
			if (articlrResult.success) {
				// The requested type is copied onto the result, so the view receives it together
				// with the list.
				articlrResult.type = articleType;
				articleListView.setDate(articlrResult);
			} else {
				Utils.showToast(articlrResult.description);
			}
			dismissProgressDialog();
		}
	};

	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.showToaseNetError();
			// On a network failure, the toast is shown and the dialog is hidden.
			dismissProgressDialog();
		}
	};

	/** 视频文章 专用启动 */
	public static void startActivity(Context context ,int activityId , int articleType) {
		Intent intent = new Intent(context, ArticleListActivity.class);
		intent.putExtra(ACTIVITY_ID, activityId);
		intent.putExtra(ARTICLE_TYPE, articleType);
		context.startActivity(intent);
	}
}
