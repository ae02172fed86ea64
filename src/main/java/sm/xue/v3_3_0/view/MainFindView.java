/*
 * Inflates the find screen: a ViewPager of tag pages with a tab strip, and a top-down sliding
 * drawer of sort options. setData stores the tags and onRefresh builds a MainFindAdapter from
 * tagsResult.tagList and binds the pager and tabs, so setData must run first. Choosing a sort
 * option relabels the sort button, asks the fragment on the current page to reload in that order,
 * and closes the drawer. The drawer's handle and dimmed background are shown only while it is
 * open.
 */
package sm.xue.v3_3_0.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teltetro.MyApplication;

import sm.xue.R;
import sm.xue.result.TagsResult;
import sm.xue.v3_3_0.adapter.MainFindAdapter;
import sm.xue.v3_3_0.view.SlidingDrawer.OnDrawerCloseListener;
import sm.xue.v3_3_0.view.SlidingDrawer.OnDrawerOpenListener;
import sm.xue.view.PagerSlidingTabStrip;

public class MainFindView implements OnClickListener{
	private Context context;
	private View view;
	
	public RelativeLayout findContentLayout;
	public ProgressBar loadingPB;
	public TextView infoTV;
	
	private ViewPager findVP;
	private PagerSlidingTabStrip tabS;
	
	private TextView sortTV;
	private ImageView sortBgIV;
	private SlidingDrawer sortLayout;
	private RelativeLayout sortHandleLayout;
	
	private MainFindAdapter findAdapter;
	
	TagsResult tagsResult;
	
	public MainFindView(Context context) {
		this.context = context;
		initView();
	}
	
	private void initView(){
		view = LayoutInflater.from(context).inflate(R.layout.fragment_main_find, (ViewGroup) view, false);
		findContentLayout = (RelativeLayout) view.findViewById(R.id.find_content_layout);
		loadingPB = (ProgressBar) view.findViewById(R.id.loading_pb);
		infoTV = (TextView) view.findViewById(R.id.info_tv);
		findVP = (ViewPager) view.findViewById(R.id.viewpager);
		tabS = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
		tabS.setUnderlineHeight(0);
		tabS.setTextColorResource(R.color.text_black);
		// Tab and sort-button text sizes both derive from 3% of the screen width; the sort
		// button's size is set explicitly in pixels.
		tabS.setTextSize((int) (MyApplication.getScreenWidth()*0.03));
		sortTV = (TextView) view.findViewById(R.id.sort_tv);
		sortTV.setOnClickListener(this);
		sortTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (MyApplication.getScreenWidth()*0.03));
		sortHandleLayout = (RelativeLayout) view.findViewById(R.id.handle);
		sortBgIV = (ImageView) view.findViewById(R.id.sort_bg_iv);
		sortLayout = (SlidingDrawer) view.findViewById(R.id.drawer_top_down);
		// The open and close listeners keep the handle and background visibility in step with the
		// drawer state.
		sortLayout.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				sortHandleLayout.setVisibility(View.VISIBLE);
				sortBgIV.setVisibility(View.VISIBLE);
			}
		});
		sortLayout.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				sortHandleLayout.setVisibility(View.INVISIBLE);
				sortBgIV.setVisibility(View.GONE);
			}
		});
		// Tapping the dimmed background closes an open drawer.
		sortBgIV.setOnClickListener(this);
		view.findViewById(R.id.sort_recommend_tv).setOnClickListener(this);
		view.findViewById(R.id.sort_price_tv).setOnClickListener(this);
		view.findViewById(R.id.sort_distance_tv).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sort_recommend_tv:
			sortTV.setText("排序");
			// Needs onRefresh to have run, because findAdapter is only created there.
			// getCurrentItem picks the fragment of the page being shown.
			findAdapter.getItem(findVP.getCurrentItem()).sortRecommendRefresh();
			sortLayout.animateClose();
			break;
		case R.id.sort_price_tv:
			sortTV.setText("价格");
			findAdapter.getItem(findVP.getCurrentItem()).sortPriceRefresh();
			sortLayout.animateClose();
			break;
		case R.id.sort_distance_tv:
			sortTV.setText("距离");
			findAdapter.getItem(findVP.getCurrentItem()).sortScopeRefresh();
			sortLayout.animateClose();
			break;
		case R.id.sort_tv:
			sortLayout.animateOpen();
			break;
		case R.id.sort_bg_iv:
			if (sortLayout.isOpened()) {
				sortLayout.animateClose();
			}
			break;

		default:
			break;
		}
	}
	
	public void setDataAndRefresh(TagsResult tagsResult){
		setData(tagsResult);
		onRefresh();
	}

	public void setData(TagsResult tagsResult) {
		this.tagsResult = tagsResult;
	}

	public void onRefresh() {
		// Context must be an Activity to reach its FragmentManager. Each refresh builds a new
		// adapter that replaces the previous pages.
		findAdapter = new MainFindAdapter(((Activity) context).getFragmentManager(), tagsResult.tagList);
		findVP.setAdapter(findAdapter);
		// Rebinds the tab strip to the pager so its tabs follow the new adapter.
		tabS.setViewPager(findVP);
	}
	
	public View getView(){
		return view;
	}
}
