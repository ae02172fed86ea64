package sm.xue.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.tuesda.walker.circlerefresh.AnimationView;
import com.tuesda.walker.circlerefresh.CircleRefreshLayout;

import sm.xue.callback.RefreshCallback;

/**
 * ListView inside a CircleRefreshLayout (the ListView twin of RefreshRecyclerView): pulling the
 * layout down calls RefreshCallback.refresh(); scrolling down to the last row shows the load-more
 * bar and calls loadMore() once until completeRefresh().
 */
public class RefreshListView extends ListView {

	private static final int FINISH_REFRESH = 0;

	private CircleRefreshLayout refreshLayout;
	private ProgressBar loadMorePB;
	private RefreshCallback callback;
	private boolean isLoadingMore = false;

	private final Handler finishRefreshHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (refreshLayout != null && refreshLayout.isRefreshing()) {
				refreshLayout.setAniStatus(AnimationView.AnimatorStatus.REFRESHING);
				refreshLayout.finishRefreshing();
			}
		}
	};

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRefreshLayout(CircleRefreshLayout refreshLayout, ProgressBar loadMorePB,
			RefreshCallback callback) {
		this.refreshLayout = refreshLayout;
		this.loadMorePB = loadMorePB;
		this.callback = callback;
		if (refreshLayout != null) {
			refreshLayout.setOnRefreshListener(new CircleRefreshLayout.OnCircleRefreshListener() {
				@Override
				public void refreshing() {
					if (RefreshListView.this.callback != null) {
						RefreshListView.this.callback.refresh();
					}
				}

				@Override
				public void completeRefresh() {
				}
			});
		}
		setOnScrollListener(new OnScrollListener() {
			private boolean scrolledDown = false;
			private int lastFirstVisible = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && scrolledDown && isAtLastRow()) {
					loadMore();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				if (firstVisibleItem != lastFirstVisible) {
					scrolledDown = firstVisibleItem > lastFirstVisible;
					lastFirstVisible = firstVisibleItem;
				}
			}
		});
	}

	private boolean isAtLastRow() {
		int count = getCount();
		return count > 0 && getLastVisiblePosition() >= count - 1;
	}

	/**
	 * Shows the load-more bar and asks for the next page, unless a load is already running.
	 */
	private void loadMore() {
		if (isLoadingMore || callback == null) {
			return;
		}
		isLoadingMore = true;
		if (loadMorePB != null) {
			loadMorePB.setVisibility(View.VISIBLE);
		}
		callback.loadMore();
	}

	/**
	 * Ends both a refresh (the circle stops half a second later) and a load-more.
	 */
	public synchronized void completeRefresh() {
		isLoadingMore = false;
		if (loadMorePB != null) {
			loadMorePB.setVisibility(View.GONE);
		}
		finishRefreshHandler.removeMessages(FINISH_REFRESH);
		finishRefreshHandler.sendEmptyMessageDelayed(FINISH_REFRESH, 500);
	}

	/**
	 * Drops a pending end of refresh (the view is going away).
	 */
	public void cancel() {
		finishRefreshHandler.removeMessages(FINISH_REFRESH);
	}
}
