/*
 * Callback interface whose one method reports a success, carrying no data.
 */
package sm.xue.callback;

public interface DialogCallback {
	
	/**
	 * 成功回调接口
	 */
	public void success();
}
