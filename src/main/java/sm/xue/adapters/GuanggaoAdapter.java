/*
 * Supplies banner pages to a ViewPager, each a freshly inflated image view loaded from a fixed
 * host prefix plus the model's photo path. Clicks and touches on every image go to the listeners
 * passed to the constructor. The inflated view itself serves as the page key, so isViewFromObject
 * compares by identity and destroyItem removes that same view.
 */
package sm.xue.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.GuanggaoModel;

public class GuanggaoAdapter extends PagerAdapter
{
	private Context context;
	private List<GuanggaoModel> list;
	View.OnClickListener onClick;
	View.OnTouchListener onTouch;

	public GuanggaoAdapter(Context context, List<GuanggaoModel> list,
			View.OnClickListener onClick, View.OnTouchListener onTouch)
	{
		this.context = context;
		this.list = list;
		this.onClick = onClick;
		this.onTouch = onTouch;
	}

	@Override
	public void destroyItem(View container, int position, Object object)
	{
		// Casts the container, so this adapter must be attached to a ViewPager.
		ViewPager p = (ViewPager) container;
		p.removeView((View) object);
	}

	@Override
	public void finishUpdate(View container)
	{
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view = View.inflate(context,
				R.layout.item_guanggao_v2_content, null);
		final ImageView imageview = (ImageView) view.findViewById(R.id.imageview);
		ImageLoader.getInstance().displayImage(
				"http://img.media.example/" + list.get(position).photo,
						imageview, AnimateFirstDisplayListener.getOptions(),
						AnimateFirstDisplayListener.getListener());
		imageview.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GuanggaoAdapter.this.onClick.onClick(v);
			}
		});
		imageview.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false leaves the event unconsumed, so the image's click listener and
				// the pager's paging still receive it.
				GuanggaoAdapter.this.onTouch.onTouch(imageview, event);
				return false;
			}
		});
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader)
	{
	}

	@Override
	public Parcelable saveState()
	{
		// No page state is saved, and restoreState ignores whatever it is given.
		return null;
	}

	@Override
	public void startUpdate(View container)
	{
	}
	
	public List<GuanggaoModel> getList(){
		return list;
	}
}
