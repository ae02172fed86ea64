/*
 * Shows a swipeable gallery of pictures and video covers, read from a JSON array string and a
 * starting index passed in the launching Intent's extras. onCreate parses the array, hands it to
 * the pager adapter, jumps to the index and keeps the title showing "current/total". The adapter
 * keeps a pool of at most five page views, each tagged with the position it shows; instantiateItem
 * reuses or takes over a pooled view, and preview() loads its picture through Volley's
 * ImageLoader, while destroyItem and recycle blank a view by previewing position -1. A touch
 * listener on each image tells the custom pager whether a zoomed image may pan or the pager may
 * swipe.
 */
package com.teltetro.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.polites.android.GestureImageView;
import com.teltetro.controls.BCommonTitle;
import com.teltetro.controls.ImageViewPager;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sm.xue.R;

/**
 * 查看图片页
 */
public class PVPreviewActivity extends BaseActivity {
	/**
	 * Extra key for the zero-based page to open first; showTitle adds 1 for display.
	 */
	public static final String INDEX = "index";
	/**
	 * Extra key for the JSON array text; each element is an object read through the picbigurl,
	 * picmiddleurl, picsmallurl, videopicurl and videovidurl keys.
	 */
	public static final String PV_LIST = "pvList";

	private BCommonTitle titleBar = null;
	private ImageViewPager viewPager = null;
	private ImagePreviewPagerAdapter adapter = null;

	/**
	 * Both stay at their defaults if the text fails to parse, so the title total would then read
	 * 0.
	 */
	private JSONArray pvList = null;
	private int count = 0;

	/** 触屏监听的View */
	private class ImageOnTouchListener implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					// 如果图片放大后宽于控件，则禁止viewPager的拦截事件
					viewPager.setDisallowInterceptTouchEvent(getScaled(v));
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					GestureImageView image = (GestureImageView) v;
					int imageWidth = image.getWidth();
					int currentWidth = image.getScaledWidth();
					// Example: view 1000 px wide, scaled width 1600: maxX = 800, minX = 800 - 600
					// = 200; an image X strictly between 200 and 800 keeps the drag on the image,
					// and reaching either bound lets the pager take the gesture.
					if (currentWidth > imageWidth) {// 放大
						float currentX = image.getImageX();
						float maxX = currentWidth * 0.5f;
						float minX = maxX - (currentWidth - imageWidth);
						if (currentX > minX && currentX < maxX) {
							viewPager.requestDisallowInterceptTouchEvent(true);
						} else {
							viewPager.requestDisallowInterceptTouchEvent(false);
							viewPager.setDisallowInterceptTouchEvent(false);
						}
					} else {// 缩小了
						viewPager.requestDisallowInterceptTouchEvent(false);
						viewPager.setDisallowInterceptTouchEvent(false);
					}
					break;
				}

				// 拦截事件的View正常松开或者点击事件
				case MotionEvent.ACTION_CANCEL:
				// Both release paths reset both flags so the next gesture starts with the pager
				// free to intercept.
				case MotionEvent.ACTION_UP: {
					viewPager.requestDisallowInterceptTouchEvent(false);
					viewPager.setDisallowInterceptTouchEvent(false);
					break;
				}
				default:
					break;
			}
			// Returning false lets the GestureImageView still run its own touch handling for zoom
			// and pan.
			return false;
		}

		private boolean getScaled(View v) {
			GestureImageView image = (GestureImageView) v;
			int imageWidth = image.getWidth();
			int currentWidth = image.getScaledWidth();
			// True only when the zoomed width exceeds the view's laid-out width.
			return currentWidth > imageWidth;
		}
	}

	/**
	 * Pooled page views use their tag as the bound position, or POSITION_NONE when free.
	 */
	class ImagePreviewPagerAdapter extends PagerAdapter {
		/**
		 * Pool cap; once reached, the view at the end of the list, the least recently handed out,
		 * is rebound to the new page.
		 */
		private static final int MAX_VIEW_COUNT = 5;

		private List<View> viewList = null;
		private JSONArray dataList = null;

		public ImagePreviewPagerAdapter(JSONArray dataList) {
			// The list must exist before setDataList, since notifyDataSetChanged walks it.
			viewList = new ArrayList<View>();
			setDataList(dataList);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.length();
		}

		/**
		 * After notifyDataSetChanged tags every pooled view POSITION_NONE, this makes the
		 * ViewPager drop and re-create all pages.
		 */
		@Override
		public int getItemPosition(Object object) {
			View view = (View) object;
			Integer index = null;
			if (view != null) {
				index = (Integer) view.getTag();
			}
			return index == null ? POSITION_NONE : index;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			View view = getImagePreviewer(position);
			if (view != null) {
				preview(view, -1);

				if (view.getParent() == container) {
					container.removeView(view);
				}
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = createImagePreviewer(position);
			// Boxed Integer tag; getImagePreviewer unboxes every pooled tag, so a view must get
			// one here before the pool is searched again.
			view.setTag(position);
			preview(view, position);

			// A reused view may still be attached, so it is added only when it has no parent.
			if (view.getParent() == null) {
				container.addView(view);
			}
			return view;
		}

		@Override
		public void finishUpdate(View view) {
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}

		@Override
		public void notifyDataSetChanged() {
			// Frees each view and blanks its content before the pager asks getItemPosition.
			int count = viewList.size();
			for (int i = 0; i < count; i++) {
				View view = viewList.get(i);
				view.setTag(POSITION_NONE);
				preview(view, -1);
			}
			super.notifyDataSetChanged();
		}

		/** 获取大图url（如果没有大图，取中图，中图没有取小图，小图没有取视频封面，都没有取null） */
		public String getImageUrl(int position) {
			String imageUrl = null;
			// Out-of-range positions such as -1 give null, which preview uses to blank a view.
			if (position >= 0 && position < getCount()) {
				JSONObject item = dataList.optJSONObject(position);
				if (item != null) {
					// optString yields an empty string for a missing key, hence the blank checks;
					// e.g. picbigurl "  " and picmiddleurl "a.jpg" give "a.jpg".
					imageUrl = item.optString("picbigurl");
					if (imageUrl == null || imageUrl.trim().length() == 0) {
						imageUrl = item.optString("picmiddleurl");
					}
					if (imageUrl == null || imageUrl.trim().length() == 0) {
						imageUrl = item.optString("picsmallurl");
					}
					if (imageUrl == null || imageUrl.trim().length() == 0) {
						imageUrl = item.optString("videopicurl");
					}
					// A blank final value becomes null; otherwise the result is trimmed.
					if (imageUrl != null && imageUrl.trim().length() == 0) {
						imageUrl = null;
					}
					imageUrl = imageUrl == null ? null : imageUrl.trim();
				}
			}
			return imageUrl;
		}

		/** 获取视频url（如果本来就是图片，返回null） */
		public String getVideoUrl(int position) {
			String videoUrl = null;
			if (position >= 0 && position < getCount()) {
				JSONObject item = dataList.optJSONObject(position);
				if (item != null) {
					videoUrl = item.optString("videovidurl");
					if (videoUrl != null && videoUrl.trim().length() == 0) {
						videoUrl = null;
					}
					videoUrl = videoUrl == null ? null : videoUrl.trim();
				}
			}
			return videoUrl;
		}

		/** 判断某个位置的数据是否是视频 */
		public Boolean isVideo(int position) {
			return getVideoUrl(position) != null;
		}

		/** 设置数据 */
		public void setDataList(JSONArray dataList) {
			this.dataList = dataList;
			notifyDataSetChanged();
		}

		/** 回收资源 */
		public void recycle() {
			// Called from onDestroy: blanks and detaches each view, then empties the pool.
			int count = viewList.size();
			for (int i = 0; i < count; i++) {
				View view = viewList.get(i);
				preview(view, -1);

				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
			}
			viewList.clear();
		}

		@SuppressLint("InflateParams")
		private View createImagePreviewer(int position) {
			// Search order: a view already bound to this position, then a free one, then a new
			// inflation while under the cap, else the last view; the chosen view moves to the
			// front. Example: five views bound to 0–4 and position 5 requested: no match and none
			// free, so the last one is taken.
			View view = getImagePreviewer(position);
			if (view == null) {
				view = getImagePreviewer(POSITION_NONE);
			}
			if (view != null) {
				viewList.remove(view);
				viewList.add(0, view);
			} else if (viewList.size() < MAX_VIEW_COUNT) {
				view = getLayoutInflater().inflate(R.layout.item_pv_preview, null);
				view.findViewById(R.id.image).setOnTouchListener(new ImageOnTouchListener());
				view.findViewById(R.id.video_play_button).setOnClickListener(onClickListener);
				if (viewList.size() == 0) {
					viewList.add(view);
				} else {
					viewList.add(0, view);
				}
			} else {
				view = viewList.get(viewList.size() - 1);
				viewList.remove(view);
				viewList.add(0, view);
			}
			return view;
		}

		private View getImagePreviewer(int position) {
			View view = null;
			int count = viewList.size();
			for (int i = 0; i < count; i++) {
				View v = viewList.get(i);
				if ((Integer) v.getTag() == position) {
					view = v;
					break;
				}
			}
			return view;
		}

		/**
		 * Stores the unprefixed image URL on the image view's tag and the video URL on the play
		 * button's tag; the view is cleared and reloaded only when the URL changed or either one
		 * is null, so rebinding the same picture keeps its bitmap.
		 */
		private void preview(View view, int position) {
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			View videoContainer = view.findViewById(R.id.video_container);
			ImageView videoImage = (ImageView) view.findViewById(R.id.video_image);
			View playButton = view.findViewById(R.id.video_play_button);
			ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

			String oldUrl = (String) imageView.getTag();
			String url = getImageUrl(position);
			boolean videoFlag = isVideo(position);

			imageView.setTag(url);
			playButton.setTag(getVideoUrl(position));
			if (oldUrl == null || url == null || !url.equals(oldUrl)) {
				imageView.clearAnimation();
				imageView.setImageDrawable(null);
				imageView.setVisibility(View.GONE);
				videoContainer.setVisibility(View.GONE);
				videoImage.setImageDrawable(null);
				progressBar.setVisibility(View.GONE);

				if (url == null) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					// The host prefix is added after the tag is stored, so later comparisons use
					// the relative URL.
					url = "http://media.example/" + url;
					loadImage(view, videoFlag, url);
				}
			}
		}

		/**
		 * videoFlag picks which ImageView receives the bitmap; an error or null bitmap only fades
		 * the progress bar.
		 */
		private void loadImage(final View view, final boolean videoFlag, String url) {
			ImageLoader imageLoader = TelteTroRequestManager.getInstance().getImageLoader();
			imageLoader.get(url, new ImageLoader.ImageListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgressView(view);
				}

				@Override
				public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
					Bitmap bitmap = response.getBitmap();
					if (bitmap == null) {
						hideProgressView(view);
					} else {
						ImageView imageView = (ImageView) view.findViewById(R.id.image);
						View videoContainer = view.findViewById(R.id.video_container);
						ImageView videoImage = (ImageView) view.findViewById(R.id.video_image);
						if (videoFlag) {
							videoImage.setImageBitmap(bitmap);
							videoContainer.setVisibility(View.VISIBLE);
						} else {
							imageView.setImageBitmap(bitmap);
							imageView.setVisibility(View.VISIBLE);
						}
						hideProgressView(view);
					}
				}
			});
		}

		private void hideProgressView(View view) {
			final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
			// A 300 ms fade to transparent; fillAfter holds it hidden until onAnimationEnd sets
			// GONE.
			AlphaAnimation animation = new AlphaAnimation(1f, 0);
			animation.setDuration(300);
			animation.setFillAfter(true);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					progressBar.setVisibility(View.GONE);
				}
			});
			progressBar.startAnimation(animation);
		}

		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the relative video URL set in preview, null for plain pictures, which
				// makes the click do nothing.
				String url = (String) v.getTag();
				if (url != null) {
					// The prefixed address passes through rewrite before any app that handles
					// video/mp4 is asked to play it.
					url = TelteTroRequestManager.rewrite("http://media.example/" + url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.parse(url), "video/mp4");
					startActivity(intent);
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取传递的参数
		Bundle bundle = getIntent().getExtras();
		String pvString = bundle.getString(PV_LIST);
		int index = bundle.getInt(INDEX);
		try {
			pvList = new JSONArray(pvString);
			count = pvList.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// 设置布局
		setContentView(R.layout.activity_pv_preview);
		// 头部布局
		titleBar = (BCommonTitle) findViewById(R.id.title_bar);
		// 内容布局
		viewPager = (ImageViewPager) findViewById(R.id.view_pager);

		adapter = new ImagePreviewPagerAdapter(pvList);
		viewPager.setAdapter(adapter);
		// The page listener is registered only afterwards, so the first title is set by hand
		// below.
		viewPager.setCurrentItem(index);

		// 显示标题
		showTitle(index);

		// 监听分页事件
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showTitle(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Recycling detaches every pooled view and clears the pool.
		super.onDestroy();

		if (adapter != null) {
			adapter.recycle();
		}
	}

	/** 显示标题 */
	private void showTitle(int index) {
		// 当前页/总页数
		String currentIndex = String.valueOf(index + 1);
		String total = String.valueOf(count);
		// "/总页数"部分缩小显示
		SpannableStringBuilder ss = new SpannableStringBuilder(currentIndex + "/" + total);
		RelativeSizeSpan span = new RelativeSizeSpan(0.85f);
		ss.setSpan(span, currentIndex.length(), currentIndex.length() + total.length() + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		titleBar.setTitle(ss);
	}
}
