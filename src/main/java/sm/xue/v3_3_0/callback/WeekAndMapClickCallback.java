/*
 * Receives clicks on the week and map entries, each with the clicked View.
 */
package sm.xue.v3_3_0.callback;

import android.view.View;

/**
 * 地图周报点击回调
 */
public interface WeekAndMapClickCallback {

    void weekClick(View view);

    void mapClick(View view);

}
