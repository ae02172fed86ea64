/*
 * Single no-argument callback the caller invokes when a click happens.
 */
package sm.xue.callback;

public interface ClickCallback {
	
	/**
	 * 点击回调接口
	 */
	public void onClick();
}
