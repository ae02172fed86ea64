/*
 * Reports a clicked list item as its View plus its adapter position.
 */
package sm.xue.v3_3_0.callback;

import android.view.View;

/**
 * 回收视图条目点击回调
 */
public interface RecyclerClickCallback {

    void onItemClick(View view, int position);

}
