/*
 * Two-method callback: one refreshes the content, the other loads more.
 */
package sm.xue.callback;

public interface RefreshCallback {

	/**
	 * 刷新
	 */
	public void refresh();
	
	/**
	 * 加载更多
	 */
	public void loadMore();
}
