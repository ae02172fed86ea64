/*
 * Detail screen for an article or video whose id comes from the launch intent. It builds an
 * ArticleView and then sends two separate requests, one for the detail and one for
 * recommendations. Each request has its own success listener, and both share one error listener.
 * The view receives the back button action, the destroy callback (to release video) and
 * configuration changes.
 */
package sm.xue.v3_3_0.activity;

import sm.xue.activities.BaseActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

import sm.xue.request.IArticleServlet;
import sm.xue.result.FindArticleByIdForHotOthersResult;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.result.FindArticleByIdResult;
import sm.xue.v3_3_0.view.ArticleView;

/**
 * @describe 文章 / 视频  详情 Activity
 */
public class ArticleInfoActivity extends BaseActivity {
	/**
	 * Public key, which startActivity uses to pass the id.
	 */
	public final static String ARTICLE_ID = "article_id";

	ArticleView articleView;
	private int articleId = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		articleView = new ArticleView(this);
		// getExtras must be non-null. A missing key yields id 0.
		articleId = getIntent().getExtras().getInt(ARTICLE_ID, 0);

		// The view is created first because its root is used as the content view.
		setContentView(articleView.getView());

		setupView();
		// The two requests run independently. Their responses may arrive in either order, and each
		// one updates only its own part of the view.
		getArticleInfo();
		getRecommendInfo();
	}

	private void setupView() {
		articleView.setBackClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/** 得到对应的文章信息 */
	private void getArticleInfo() {
		IArticleServlet.findArticleById(articleId, findArticleByIdListener, errorListener);
	}
	
	/** 得到推荐的信息 */
	private void getRecommendInfo() {
		IArticleServlet.findArticleByIdForHotOthers(articleId, findArticleByIdForHotOthersListener, errorListener);
	}

	Response.Listener<JSONObject> findArticleByIdListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("findArticleByIdListener : " + response);
			FindArticleByIdResult findArticleByIdResult = new FindArticleByIdResult(response);
			if (findArticleByIdResult.success) {
				// The view receives the article id along with the detail.
				articleView.setDate(findArticleByIdResult.articleDetail, articleId);
			} else {
				Utils.showToast(findArticleByIdResult.description);
			}
		}
	};
	
	Response.Listener<JSONObject> findArticleByIdForHotOthersListener = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
			L.e("findArticleByIdForHotOthersListener : " + response);
			FindArticleByIdForHotOthersResult recommendResult = new FindArticleByIdForHotOthersResult(response);
			if (recommendResult.success) {
				// A failed recommendation response is ignored without a toast, unlike the detail
				// response.
				articleView.setRecommendLayout(recommendResult.articleList);
			}
		}
	};

	/**
	 * Shared by both requests, so a network failure in either one shows the same toast.
	 */
	Response.ErrorListener errorListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			Utils.showToaseNetError();
		}
	};
	
	/** 文章 / 视频详情 启动 */
	public static void startActivity(Context context, int articleId) {
		Intent intent = new Intent(context, ArticleInfoActivity.class);
		intent.putExtra(ARTICLE_ID, articleId);
		context.startActivity(intent);
	}

	/** 清空视频的一切事物 **/
	@Override
	protected void onDestroy() {
		// Releases the view's video resources after the base teardown.
		super.onDestroy();
		articleView.cleanVideo();
	}

	/** 屏幕发生改变时 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// This callback runs only for changes the activity declares it handles itself. Those
		// changes reach the view instead of recreating the activity.
		super.onConfigurationChanged(newConfig);
		articleView.onConfigurationChanged(newConfig);
	}
}
