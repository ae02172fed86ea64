/*
 * Inflates an advert banner: a horizontal RecyclerViewPager backed by MainRecommendAdvertAdapter,
 * with a row of dot indicators. setDate hands the list to the adapter and builds one dot per
 * advert, the first one white. The page-change listener turns the old page's dot gray and the new
 * page's dot white. The banner height is fixed at construction and depends on size.
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.teltetro.MyApplication;
import com.teltetro.controls.graphy.CircleImageView;

import java.util.List;

import sm.xue.R;
import sm.xue.v3_3_0.adapter.MainRecommendAdvertAdapter;
import sm.xue.v3_3_0.bean.Advert;

public class MainRecommendAdvertView {
	private Context context;

	private List<Advert> list;

	private View view;
	private MainRecommendAdvertAdapter advertAdapter;
	private AdvertViewHolder advertViewHolder;

	/**
	 * Dots keyed by page position, rebuilt by setupPointLayout.
	 */
	private SparseArray<CircleImageView> points;
	private LinearLayout pointLayout;
	
	/**
	 * 0 selects the tall banner, and any other value the short one.
	 */
	private int size = 0;
	public int itemHeight = 0;

	public MainRecommendAdvertView(Context context) {
		this.context = context;
		initView();
	}
	
	public MainRecommendAdvertView(Context context, int size) {
		this.context = context;
		this.size = size;
		initView();
	}

	private void initView() {
		view = LayoutInflater.from(context).inflate(R.layout.item_main_recommend_advert, (ViewGroup) view, false);
		points = new SparseArray<CircleImageView>();
		pointLayout = (LinearLayout) view.findViewById(R.id.point_layout);
		advertViewHolder = new AdvertViewHolder(view);
		advertAdapter = new MainRecommendAdvertAdapter(context);
		advertViewHolder.advertVP.setAdapter(advertAdapter);

		final LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		advertViewHolder.advertVP.setLayoutManager(layout);

		if(itemHeight <= 0){
			// On a 1080 px wide screen the heights are 1080 * 3 / 5 = 648 px for size 0 and 1080 /
			// 3 = 360 px otherwise.
			itemHeight = size == 0 ? (MyApplication.getScreenWidth() * 3 / 5) : (MyApplication.getScreenWidth() * 1 / 3);
		}
		// Writes the height into the pager's existing layout params before it is first laid out.
		advertViewHolder.advertVP.getLayoutParams().height = itemHeight;

		advertViewHolder.advertVP.addOnPageChangedListener(new RecyclerViewPager.OnPageChangedListener() {
			@Override
			public void OnPageChanged(int oldPosition, int newPosition) {
				// Relies on points holding a dot for both positions, which setupPointLayout
				// provides for every advert in the list.
				points.get(oldPosition).setImageResource(R.color.gray_999999);
				points.get(newPosition).setImageResource(R.color.white);
			}
		});
	}

	public void setDate(List<Advert> list) {
		this.list = list;

		// Null or empty lists leave the adapter and dots untouched, which also keeps
		// setupPointLayout from reading dot 0 of an empty set.
		if (list != null && !list.isEmpty()) {

			advertAdapter.setDate(list);

			setupPointLayout();
		}
	}

	/**
	 * Clears old dots before rebuilding, so repeated setDate calls don't stack rows. It needs a
	 * non-empty list because dot 0 is highlighted at the end.
	 */
	public void setupPointLayout() {
		pointLayout.removeAllViews();
		points.clear();
		// Each dot is 20x20 px with 10 px on each side, so it takes 40 px of the row.
		LinearLayout.LayoutParams circleParams = new LinearLayout.LayoutParams(20, 20);
		circleParams.setMargins(10, 0, 10, 0);
		for (int i = 0; i < list.size(); i++) {
			CircleImageView circleIV = new CircleImageView(context);
			circleIV.setImageResource(R.color.gray_999999);
			circleIV.setLayoutParams(circleParams);

			points.put(i, circleIV);

			pointLayout.addView(circleIV);
		}
		points.get(0).setImageResource(R.color.white);
	}

	public View getView() {
		return view;
	}

	public AdvertViewHolder getViewHolder() {
		return advertViewHolder;
	}

	public class AdvertViewHolder extends RecyclerView.ViewHolder {
		public RecyclerViewPager advertVP;

		public AdvertViewHolder(View itemView) {
			super(itemView);
			advertVP = (RecyclerViewPager) itemView.findViewById(R.id.advert_vp);
		}
	}
}
