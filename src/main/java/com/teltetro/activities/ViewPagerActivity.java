/*
 * Full-screen image viewer. A ViewPager shows one ImageView per URL, loaded through Universal
 * Image Loader, with an "n/total" counter. The list and start index are read once. A missing
 * bundle or list becomes an empty list, and an out-of-range index falls back to 0, so neither the
 * adapter nor the counter reads past the list. A page-change listener keeps the counter in step
 * with swipes, and tapping any image closes the screen.
 */
package com.teltetro.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;

/**
 * 看大图：extra "bundle" 里的 "imgs"（完整图片地址）与 "index"（先显示第几张）。点图片关闭。
 */
public class ViewPagerActivity extends BaseActivity {

	/**
	 * Never null after onCreate. The adapter's page count and the counter both read it.
	 */
	private ArrayList<String> imgs;
	private TextView indexTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_pager);
		Bundle bundle = getIntent().getBundleExtra("bundle");
		int index = 0;
		if (bundle != null) {
			imgs = bundle.getStringArrayList("imgs");
			index = bundle.getInt("index", 0);
		}
		if (imgs == null) {
			imgs = new ArrayList<String>();
		}
		// For example, index 5 with 3 images becomes 0. With no images the index is also 0 and the
		// pager shows nothing.
		if (index < 0 || index >= imgs.size()) {
			index = 0;
		}
		indexTV = (TextView) findViewById(R.id.index_tv);
		ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
		viewPager.setAdapter(new ImagePagerAdapter());
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setupIndexTV(position);
			}
		});
		viewPager.setCurrentItem(index);
		// The counter is set explicitly for the first page instead of waiting for a selection
		// callback.
		setupIndexTV(index);
	}

	private void setupIndexTV(int position) {
		// The position is 0-based, so position 0 of 4 shows "1/4". An empty list shows nothing.
		indexTV.setText(imgs.isEmpty() ? "" : (position + 1) + "/" + imgs.size());
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgs.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own ImageView, so an identity comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A view is created per page and removed in destroyItem, so only the pages ViewPager
			// keeps alive hold images.
			ImageView imageView = new ImageView(ViewPagerActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			// The image loads asynchronously into the view. AnimateFirstDisplayListener supplies
			// the display options and the first-show listener.
			ImageLoader.getInstance().displayImage(imgs.get(position), imageView,
					AnimateFirstDisplayListener.getOptions(), AnimateFirstDisplayListener.getListener());
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
