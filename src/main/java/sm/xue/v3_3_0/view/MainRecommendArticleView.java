/*
 * Inflates a recommended-article section: a title, a "more" link and a horizontal RecyclerView of
 * articles filled by MainRecommendArticleAdapter. setDate sets the title and adapter data and
 * shows the link when activityId is positive. Clicking the link opens ArticleListActivity with
 * that recommend's activityId and articleType.
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltetro.MyApplication;

import sm.xue.R;
import sm.xue.v3_3_0.activity.ArticleListActivity;
import sm.xue.v3_3_0.adapter.MainRecommendArticleAdapter;
import sm.xue.v3_3_0.bean.Recommend;
import sm.xue.v3_3_0.widget.MyLayoutManager;
import sm.xue.v3_3_0.widget.RecycleViewDivider;

public class MainRecommendArticleView implements OnClickListener {

	private Context context;
	private Recommend recommend;

	private TextView titleTV;
	private View view;
	private MainRecommendArticleAdapter articleAdapter;
	private ArticleViewHolder articleViewHolder;
	private TextView moreTV;

	public MainRecommendArticleView(Context context) {
		this.context = context;
		initView();
	}

	private void initView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.item_main_recommend_article, (ViewGroup) view, false);
		titleTV = (TextView) view.findViewById(R.id.recommend_title_tv);
		moreTV = (TextView) view.findViewById(R.id.more_tv);
		moreTV.setOnClickListener(this);
		// Starts hidden; setDate only ever makes it visible, so once shown it stays shown for
		// later data.
		moreTV.setVisibility(View.INVISIBLE);
		setupViewHolder();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_tv:
			// recommend is set by setDate, and the link only becomes visible and clickable after
			// setDate with a positive activityId.
			ArticleListActivity.startActivity(context, recommend.activityId,
					recommend.articleType);
			break;

		default:
			break;
		}
	}

	public void setDate(Recommend recommend) {
		this.recommend = recommend;
		titleTV.setText(recommend.activityTitle);
		if (recommend.activityId > 0) {
			moreTV.setVisibility(View.VISIBLE);
		}
		articleAdapter.setDate(recommend.articleList);
	}

	private void setupViewHolder() {
		articleViewHolder = new ArticleViewHolder(view);
		articleAdapter = new MainRecommendArticleAdapter(context);
		articleViewHolder.articleRV.setAdapter(articleAdapter);

		MyLayoutManager layout = new MyLayoutManager(context,
				LinearLayoutManager.HORIZONTAL, false);
		articleViewHolder.articleRV.setLayoutManager(layout);

		// Adds a white RecycleViewDivider, passing 2% of the screen width (14 on a 720 px screen,
		// after truncation).
		articleViewHolder.articleRV.addItemDecoration(new RecycleViewDivider(
				context, 0, (int) (MyApplication
						.getScreenWidth() * 0.02), Color.WHITE));

		// Tells the RecyclerView that adapter changes do not alter its own size, so it can skip
		// some layout passes.
		articleViewHolder.articleRV.setHasFixedSize(true);
	}

	public View getView() {
		return view;
	}

	public ArticleViewHolder getViewHolder() {
		return articleViewHolder;
	}

	public class ArticleViewHolder extends RecyclerView.ViewHolder {

		public RecyclerView articleRV;

		public ArticleViewHolder(View itemView) {
			super(itemView);
			articleRV = (RecyclerView) itemView
					.findViewById(R.id.article_rv);
		}
	}
}
