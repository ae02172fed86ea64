/*
 * Receives back, collect and share clicks from a top bar, each with its View.
 */
package sm.xue.v3_3_0.callback;

import android.view.View;

/**
 * 顶部Bar点击回调，返回，收藏，分享
 */
public interface TopBarCollectAndShareClickCallback {

    void backClick(View view);

    void collectClick(View view);

    void shareClick(View view);

}
