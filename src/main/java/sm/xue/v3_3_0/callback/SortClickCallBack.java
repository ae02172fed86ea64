/*
 * Receives clicks on the three sort buttons, one method per sort order.
 */
package sm.xue.v3_3_0.callback;

import android.view.View;

/**
 * 排序按钮点击回调
 */
public interface SortClickCallBack {

    void sortRecommendClick(View view);

    void sortDistanceClick(View view);

    void sortPriceClick(View view);

}
