/*
 * Shows Advert images in a RecyclerView and turns a tap on any item into navigation chosen by the
 * advert's type. Binding loads the photo. It shows a play icon and a rotated phase label only for
 * type 5 adverts that have a sortStr. Each holder first reports the tap to an optional item
 * callback, then opens the screen for the tapped advert.
 */
package sm.xue.v3_3_0.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import sm.xue.v3_3_0.activity.ArticleInfoActivity;
import sm.xue.v3_3_0.activity.SpecialActivity;
import sm.xue.v3_3_0.bean.Advert;
import sm.xue.v3_3_0.callback.RecyclerClickCallback;
import sm.xue.v3_3_0.widget.RotateTextView;

public class MainRecommendAdvertAdapter extends RecyclerView.Adapter {
	private Context context;
	private List<Advert> list;
	/**
	 * Read only when a holder is created, so setOnItemClickListener has to be called before items
	 * are shown.
	 */
	private RecyclerClickCallback itemClickCallback;

	public MainRecommendAdvertAdapter(Context context) {
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_recommend_advert_item, parent, false);
		MainRecommendAdvertViewHolder viewHolder = new MainRecommendAdvertViewHolder(view, itemClickCallback);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
		MainRecommendAdvertViewHolder holder = (MainRecommendAdvertViewHolder) viewHolder;

		// The photo field is a path appended to a fixed image host.
		ImageLoader.getInstance().displayImage("http://img.example/" + list.get(position).photo, holder.imgIV, AnimateFirstDisplayListener.getOptions(),
				AnimateFirstDisplayListener.getListener());

		// An advert of type 5 with sortStr "2" shows all three overlays labelled 2. A type 5
		// advert with an empty sortStr, or an advert of any other type, hides them.
		if (list.get(position).type == 5 && !TextUtils.isEmpty(list.get(position).sortStr)) {
			holder.playIV.setVisibility(View.VISIBLE);
			holder.phaseTV.setVisibility(View.VISIBLE);
			holder.phaseIV.setVisibility(View.VISIBLE);
			holder.phaseTV.setText(list.get(position).sortStr);
		} else {
			// INVISIBLE rather than GONE keeps the overlays' space. The reset matters because a
			// holder may be recycled from a type 5 row.
			holder.playIV.setVisibility(View.INVISIBLE);
			holder.phaseTV.setVisibility(View.INVISIBLE);
			holder.phaseIV.setVisibility(View.INVISIBLE);
		}
	}

	public class MainRecommendAdvertViewHolder extends RecyclerView.ViewHolder {
		public ImageView imgIV;
		public ImageView playIV;
		public RotateTextView phaseTV;
		public ImageView phaseIV;

		private RecyclerClickCallback callback;

		public MainRecommendAdvertViewHolder(View itemView, RecyclerClickCallback callback) {
			super(itemView);
			this.callback = callback;
			itemView.setOnClickListener(itemClickListener);
			imgIV = (ImageView) itemView.findViewById(R.id.img_iv);
			playIV = (ImageView) itemView.findViewById(R.id.play_iv);
			phaseTV = (RotateTextView) itemView.findViewById(R.id.phase_tv);
			phaseIV = (ImageView) itemView.findViewById(R.id.phase_bg);
			// The phase label is rotated 45 degrees once per holder, since the angle does not vary
			// by row.
			phaseTV.setDegrees(45);
		}

		private View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback != null) {
					// The callback gets the layout position, while the navigation below uses the
					// adapter position.
					callback.onItemClick(v, getLayoutPosition());
				}

				final Advert advert = list.get(getAdapterPosition());
				switch (advert.type) {
				case 0:// 活动
					// Types 0, 4 and 5 need address to hold a decimal integer; otherwise
					// Integer.parseInt throws NumberFormatException inside the click.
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

				// For any other type the tap does nothing beyond the callback.
				default:
					break;
				}
			}
		};
	}

	public void setDate(List<Advert> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return (list == null) ? 0 : list.size();
	}

	public void setOnItemClickListener(RecyclerClickCallback callback) {
		this.itemClickCallback = callback;
	}
}
