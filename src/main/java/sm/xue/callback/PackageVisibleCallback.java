/*
 * Callback whose single method returns a boolean deciding whether packages show.
 */
package sm.xue.callback;

public interface PackageVisibleCallback {

	
	/**
	 * 是否显示套餐
	 */
	public boolean visible();
}
