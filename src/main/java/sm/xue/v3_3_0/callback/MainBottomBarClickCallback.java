/*
 * Receives clicks from the three bottom bar tabs, each with its clicked View.
 */
package sm.xue.v3_3_0.callback;

import android.view.View;

/**
 * 底部导航按钮点击回调
 */
public interface MainBottomBarClickCallback {

    void recommendClick(View view);

    void findClick(View view);

    void mineClick(View view);

}
