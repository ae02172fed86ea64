/*
 * Inflates a tabbed article page with a back button. Once data arrives through setDate, it builds
 * an ArticleListAdapter over a ViewPager and links the tab strip to it. Tab styling is fixed in
 * initView, so setDate is the step that fills the pages and selects one.
 */
package sm.xue.v3_3_0.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.teltetro.MyApplication;

import sm.xue.R;
import sm.xue.v3_3_0.adapter.ArticleListAdapter;
import sm.xue.v3_3_0.result.ArticleListResult;
import sm.xue.view.PagerSlidingTabStrip;

public class ArticleListView {

	private View view;
	private int activityId = 0;
	private Context context;
	private ArticleListAdapter adapter;
	private PagerSlidingTabStrip tabS;
	private ViewPager articleVP;
	private ImageView backIV;

	public ArticleListView(Context context, int activityId) {
		this.context = context;
		this.activityId = activityId;
		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.activity_article_list, (ViewGroup) view, false);
		tabS = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		articleVP = (ViewPager) view.findViewById(R.id.viewpager);
		// Tab text size is five percent of screen width, truncated: a width of 1080 gives 54.
		tabS.setTextSize((int)(MyApplication.getScreenWidth() * 0.05));
		tabS.setTextColor(context.getResources().getColor(R.color.text_black));
		tabS.setTabBackground(context.getResources().getColor(R.color.white));
		backIV = (ImageView)view.findViewById(R.id.back_iv);
	}
	
	public void setBackClick(View.OnClickListener listener){
		backIV.setOnClickListener(listener);
	}
	
	public void setDate(ArticleListResult result){
		// The context must be an Activity, since its fragment manager is reached through a cast;
		// each call replaces the previous adapter.
		adapter = new ArticleListAdapter(((Activity) context).getFragmentManager(), result,activityId);
		articleVP.setAdapter(adapter);
		tabS.setViewPager(articleVP);
		// The default index is applied only when it is below the page count: with two pages, an
		// index of 3 leaves the first page shown.
		if(result.selectIndex<adapter.getCount())
			articleVP.setCurrentItem(result.selectIndex);
	}
	
	public ArticleListAdapter getAdapter(){
		return adapter;
	}
	
	public View getView(){
		return view;
	}


}
