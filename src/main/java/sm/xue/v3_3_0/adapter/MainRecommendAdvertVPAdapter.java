/*
 * Pages through Advert images in a ViewPager, building a new page view for each position and
 * adding it to the container. Each page loads its photo and shows the play icon and rotated phase
 * label only for qualifying type 5 adverts. It wires two clicks: the phase label opens an article
 * list, and the page opens the screen chosen by the advert's type. setDate swaps the list, and
 * because getItemPosition returns POSITION_NONE, every page is rebuilt on the next update.
 */
package sm.xue.v3_3_0.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.activities.BWebActivity;
import com.teltetro.activities.ConformActivity;

import java.util.List;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.util.L;
import sm.xue.v3_3_0.activity.ArticleInfoActivity;
import sm.xue.v3_3_0.activity.ArticleListActivity;
import sm.xue.v3_3_0.activity.SpecialActivity;
import sm.xue.v3_3_0.bean.Advert;
import sm.xue.v3_3_0.callback.RecyclerClickCallback;
import sm.xue.v3_3_0.widget.RotateTextView;

public class MainRecommendAdvertVPAdapter extends PagerAdapter {
	private Context context;
	private List<Advert> list;
	private RecyclerClickCallback callback;

	/**
	 * Each instantiateItem call overwrites these, so they point at the views of the page built
	 * most recently, which may not be the page on screen.
	 */
	public ImageView imgIV;
	public ImageView playIV;
	public RotateTextView phaseTV;
	public ImageView phaseIV;

	public MainRecommendAdvertVPAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return (list == null) ? 0 : list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself as the key object, so an identity check is
		// the match.
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removing the view is the only cleanup; the page's listeners go with it.
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// Pages capture their position at creation, so rebuild them all when the data changes.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_main_recommend_advert_item, container, false);
		imgIV = (ImageView) view.findViewById(R.id.img_iv);
		playIV = (ImageView) view.findViewById(R.id.play_iv);
		phaseTV = (RotateTextView) view.findViewById(R.id.phase_tv);
		phaseIV = (ImageView) view.findViewById(R.id.phase_bg);
		phaseTV.setDegrees(45);

		ImageLoader.getInstance().displayImage("http://img.example/" + list.get(position).photo, imgIV, AnimateFirstDisplayListener.getOptions(),
				AnimateFirstDisplayListener.getListener());

		// Unlike the list adapter, isMore must also be positive here: an advert of type 5 with
		// sortStr "3" and isMore 0 hides the overlays.
		if (list.get(position).type == 5 && !TextUtils.isEmpty(list.get(position).sortStr) && list.get(position).isMore > 0) {
			playIV.setVisibility(View.VISIBLE);
			phaseTV.setVisibility(View.VISIBLE);
			phaseIV.setVisibility(View.VISIBLE);
			phaseTV.setText(list.get(position).sortStr);
			phaseTV.setClickable(true);
		} else {
			playIV.setVisibility(View.INVISIBLE);
			phaseTV.setVisibility(View.INVISIBLE);
			phaseIV.setVisibility(View.INVISIBLE);
			phaseTV.setClickable(false);
		}
		// Wired on every page. The position captured here picks the Advert when tapped, and its
		// isMore value is passed as the first argument, with 1 as the second.
		phaseTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				L.e("phaseIV onClick ");
				// Any exception from the launch is logged and swallowed, so the tap then does
				// nothing.
				try {
					ArticleListActivity.startActivity(context, list.get(position).isMore, 1);
				} catch (Exception e) {
					L.e("onClick Exception e : " + e.toString());
				}
			}
		});

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					// The position reported is the one captured when the page was built, not a
					// live lookup.
					callback.onItemClick(v, position);
				}
				final Advert advert = list.get(position);
				switch (advert.type) {
				case 0:// 活动
					// Types 0, 4 and 5 need a decimal integer address, or parseInt throws
					// NumberFormatException; unlike the phase click, this path has no catch.
					ActDetailActivity.startActivity(context, Integer.parseInt(advert.address));
					break;
				case 1:// 主题
					ConformActivity.startActivity(context, advert.tagType, advert.tagName);
					break;
				case 2:// 网页连接
					BWebActivity.startActivity(context, 0, advert.address, advert.title);
					break;
				case 3:// 专题
					SpecialActivity.startActivity(context, advert.address, advert.title);
					break;
				case 4:
				case 5:
					ArticleInfoActivity.startActivity(context, Integer.parseInt(advert.address));
					break;

				default:
					break;
				}
			}
		});

		// The pager expects the view to be attached here and returned as the page's key.
		container.addView(view);
		return view;
	}

	public void setDate(List<Advert> list) {
		this.list = list;
		notifyDataSetChanged();
	}
}
