/*
 * Callback that passes back a remark string once it is obtained.
 */
package sm.xue.callback;

public interface RemarkCallback {
	
	/**
	 * 拿到返回的备注
	 */
	public void success(String remark);
}
