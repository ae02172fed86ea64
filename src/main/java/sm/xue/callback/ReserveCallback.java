/*
 * Callback with one no-argument method asking the implementer to set reservation info.
 */
package sm.xue.callback;

public interface ReserveCallback {
	
	
	/**
	 * 设置预约信息
	 */
	public void setReserveInfo();
}
