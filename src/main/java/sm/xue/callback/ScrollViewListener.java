/*
 * Listener receiving a MyScrollView's new and old scroll offsets on each change.
 */
package sm.xue.callback;

import sm.xue.view.MyScrollView;

public interface ScrollViewListener {

	public void onScrollChanged(MyScrollView scrollView, int x, int y, int oldX, int oldY);

}
