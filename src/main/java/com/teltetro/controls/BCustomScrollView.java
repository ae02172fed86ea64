/*
 * Reports this ScrollView's vertical offset to one listener, both during touch and after the
 * finger lifts. After release it polls the offset through a Handler every 10 ms until two reads in
 * a row match, so fling movement is reported too. The touch handler and the Handler share
 * lastScrollY as the last seen offset.
 */
package com.teltetro.controls;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 自定义ScrollView
 */
public class BCustomScrollView extends ScrollView {

    private OnScrollListener onScrollListener;
    /**
     * Offset from the previous read; a poll that finds the same value ends the polling chain.
     */
    private int lastScrollY;
    private static final long DELAY_MILLIS = 10L;

    public BCustomScrollView(Context context) {
        super(context);
    }

    public BCustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BCustomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BCustomScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 滚动监听
     */
    public interface OnScrollListener {

        void onScroll(int y);
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    //处理滚动事件的Handler,handler.sendMessageDelayed(handler.obtainMessage(), 10)是把更新的事件延迟10ms发送到当前的message queue中
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int scrollY = BCustomScrollView.this.getScrollY();
            // Reschedules only while the offset is still changing, so the loop ends once a fling
            // settles; the listener still gets this final unchanged value.
            if (BCustomScrollView.this.lastScrollY != scrollY) {
                BCustomScrollView.this.lastScrollY = scrollY;
                handler.sendMessageDelayed(handler.obtainMessage(), DELAY_MILLIS);
            }

            if (onScrollListener != null) {
                onScrollListener.onScroll(scrollY);
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (onScrollListener != null) {

            //获取滚动条的y轴坐标
            lastScrollY = getScrollY();
            //通知当前滚动位置
            onScrollListener.onScroll(lastScrollY);
        }
        //手指抬起后继续跟踪惯性滚动
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // Starts the polling chain; touches before release are reported directly above.
            handler.sendMessageDelayed(handler.obtainMessage(), DELAY_MILLIS);
        }

        return super.onTouchEvent(ev);
    }
       
}
