/*
 * Adds pull-to-refresh and load-more triggers to a RecyclerView on top of a CircleRefreshLayout.
 * Callers first pass the refresh layout and an optional progress bar with setRefreshLayout, then
 * call setRefreshCallback, which stores the callback and the two flags and installs the listeners.
 * A pull calls refresh, and a downward scroll that stops on the last item shows the bar and calls
 * loadMore. completeRefresh hides the bar at once and ends the refresh animation half a second
 * later through a handler; cancel drops that pending end.
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.tuesda.walker.circlerefresh.AnimationView;
import com.tuesda.walker.circlerefresh.CircleRefreshLayout;

import sm.xue.callback.RefreshCallback;

/**
 * 刷新RecycleView
 */
public class RefreshRecyclerView extends RecyclerView{

    private boolean isRefresh=true;
    private boolean isLoadMore=true;

    int handlerIndex=0;

    private CircleRefreshLayout refreshLayout;
    private ProgressBar loadMorePB;

    private RefreshCallback mCallback;

    public RefreshRecyclerView(Context context){
        super(context);
    }

    public RefreshRecyclerView(Context context,AttributeSet attributeSet){
        super(context,attributeSet);
    }

    public RefreshRecyclerView(Context context,AttributeSet attributeSet,int style){
        super(context,attributeSet,style);
    }

    public void setRefreshLayout(CircleRefreshLayout refreshLayout,ProgressBar loadPB) {
        this.refreshLayout = refreshLayout;
        this.loadMorePB = loadPB;
    }
    /**
     * Reads the flags just stored by setRefreshCallback; refreshLayout must already be set when
     * isRefresh is true, because the refresh listener is placed on it.
     */
    private void setupListener(){
        if(isRefresh){
            refreshLayout.setOnRefreshListener(new CircleRefreshLayout.OnCircleRefreshListener() {
                @Override
                public void refreshing() {
                    mCallback.refresh();
                }

                @Override
                public void completeRefresh() {}
            });
        }

        if(isLoadMore){
            addOnScrollListener(new OnScrollListener() {
                int lastVisibleItem,totalItemCount;
                boolean isSlidingToLast=false;
                LinearLayoutManager manager;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);

                    // Checking only when scrolling comes to rest makes loadMore fire once per
                    // scroll that ends at the bottom, not on every scroll frame.
                    if(newState==RecyclerView.SCROLL_STATE_IDLE){
                        manager=(LinearLayoutManager)recyclerView.getLayoutManager();

                        lastVisibleItem=manager.findLastVisibleItemPosition();

                        totalItemCount=manager.getItemCount();

                        // E.g. with 20 items, a last visible position of 19 after a downward
                        // scroll triggers loading; this cast requires a LinearLayoutManager.
                        if(lastVisibleItem==(totalItemCount-1)&&isSlidingToLast){
                            if(loadMorePB!=null){
                                loadMorePB.setVisibility(View.VISIBLE);
                            }
                            mCallback.loadMore();
                        }
                    }
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // dy > 0 means the content moved toward the end, so the last onScrolled before
                    // the list rests decides the direction.
                    if(dy>0){
                        isSlidingToLast=true;
                    }else{
                        isSlidingToLast=false;
                    }

                }
            });
        }
        // Returning false lets every touch pass on to the RecyclerView's own handling.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    public void setRefreshCallback(RefreshCallback refreshCallback,boolean isRefresh,boolean isLoadMore){
        mCallback=refreshCallback;
        this.isRefresh=isRefresh;
        this.isLoadMore=isLoadMore;
        setupListener();
    }

    /**
     * Clears the counter, queues the delayed end of the refresh animation and hides the load-more
     * bar at once.
     */
    public  synchronized void completeRefresh(){
        handlerIndex=0;
        finishRefreshing();
        finishLoadMore();
    }

    public void finishLoadMore(){
        if(loadMorePB!=null){
            loadMorePB.setVisibility(View.GONE);
        }
    }

    public void finishRefreshing(){
        // The 500 ms delay lets the refresh animation show briefly; message code 0 is the one
        // cancel removes.
        finishRefreshHandler.sendEmptyMessageDelayed(0,500);
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs this view.
     */
    private Handler finishRefreshHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Acts only while the layout still reports refreshing, so a late or repeated message
            // leaves an already finished layout alone.
            if(refreshLayout.isRefreshing()){
                refreshLayout.setAniStatus(AnimationView.AnimatorStatus.REFRESHING);
                refreshLayout.finishRefreshing();
            }
        }
    };

    public void cancel(){
        finishRefreshHandler.removeMessages(0);
    }
}
