/*
 * Callback that hands back the pay code string once it is obtained.
 */
package sm.xue.callback;

public interface PayCodeCallback {
	
	/**
	 * 拿到返回的code
	 */
	public void payCodeSuccess(String paycode);
}
