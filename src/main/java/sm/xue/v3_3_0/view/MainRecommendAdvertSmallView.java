/*
 * Inflates the advert layout and attaches a MainRecommendAdvertSmallAdapter to its pager, using a
 * horizontal LinearLayoutManager. The holder fixes the pager height at one third of the screen
 * width. Callers reach the pager through getViewHolder().
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.lsjwzh.widget.recyclerviewpager.RecyclerViewPager;
import com.teltetro.MyApplication;

import sm.xue.R;
import sm.xue.v3_3_0.adapter.MainRecommendAdvertSmallAdapter;
import sm.xue.v3_3_0.bean.Advert;

public class MainRecommendAdvertSmallView {
	private Context context;
	private Advert advert;

	private View view;
	private MainRecommendAdvertSmallAdapter advertAdapter;
	private AdvertSmallViewHolder advertSmallViewHolder;

	public MainRecommendAdvertSmallView(Context context) {
		this.context = context;
		initView();
	}

	private void initView() {
		view = LayoutInflater.from(context).inflate(R.layout.item_main_recommend_advert, (ViewGroup) view, false);
		advertSmallViewHolder = new AdvertSmallViewHolder(view);
		advertAdapter = new MainRecommendAdvertSmallAdapter();
		advertSmallViewHolder.advertVP.setAdapter(advertAdapter);

		final LinearLayoutManager layout = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
		advertSmallViewHolder.advertVP.setLayoutManager(layout);
	}

	public View getView() {
		return view;
	}

	public AdvertSmallViewHolder getViewHolder() {
		return advertSmallViewHolder;
	}

	public class AdvertSmallViewHolder extends RecyclerView.ViewHolder {
		public int itemHeight = 0;
		public RecyclerViewPager advertVP;

		public AdvertSmallViewHolder(View itemView) {
			super(itemView);
			advertVP = (RecyclerViewPager) itemView.findViewById(R.id.advert_vp);
			// itemHeight is always 0 here, because field initialisers run just before this line,
			// so the height is always screen width / 3 in integer division, e.g. 1080 * 1 / 3 =
			// 360 px.
			if (itemHeight <= 0) {
				itemHeight = MyApplication.getScreenWidth() * 1 / 3;
			}
			// The changed params are set back so the pager picks up the new height.
			LayoutParams params = advertVP.getLayoutParams();
			params.height = itemHeight;
			advertVP.setLayoutParams(params);
		}
	}
}
