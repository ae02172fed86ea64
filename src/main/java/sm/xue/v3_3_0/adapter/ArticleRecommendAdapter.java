/*
 * Feeds a RecyclerView of recommended articles, each drawn by an ArticleRecommendView holder with
 * an image and a title. The image URL is the image host plus the article's photo path, loaded
 * through ImageLoader with the shared display options. A tap on a row opens that article's detail
 * screen by id. The list is held as given and not changed here.
 */
package sm.xue.v3_3_0.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.v3_3_0.activity.ArticleInfoActivity;
import sm.xue.v3_3_0.bean.ArticleInfo;
import sm.xue.v3_3_0.view.ArticleRecommendView;

public class ArticleRecommendAdapter extends
		RecyclerView.Adapter {

	private List<ArticleInfo> list;
	private Context context;

	public ArticleRecommendAdapter(Context context, List<ArticleInfo> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		ArticleRecommendView recommendView = new ArticleRecommendView(
				parent.getContext());
		return recommendView.getViewHolder();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		ArticleRecommendView.ArticleRecommendViewHolder viewHolder = (ArticleRecommendView.ArticleRecommendViewHolder) holder;

		// Captured as final so the click listener opens the article bound at this position.
		final ArticleInfo articleInfo = list.get(position);
		ImageLoader.getInstance()
				.displayImage("http://img.appsite.example/" + articleInfo.photo,
						viewHolder.imgIV, AnimateFirstDisplayListener.getOptions(),
						AnimateFirstDisplayListener.getListener());
		viewHolder.titleTV.setText(articleInfo.title + "\n\n\n");
		viewHolder.setOnItemClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ArticleInfoActivity.startActivity(context, articleInfo.id);
			}
		});
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty rather than failing.
		return list == null ? 0 : list.size();
	}
}
