/*
 * Receives clicks on the home top bar's city, search, message and icon views, each with its View.
 */
package sm.xue.v3_3_0.callback;

import android.view.View;

/**
 * 顶部Bar在首页的点击回调
 */
public interface MainTopBarClickCallback {

    void cityClick(View view);

    void searchClick(View view);

    void messageClick(View view);

    void iconClick(View view);

}
