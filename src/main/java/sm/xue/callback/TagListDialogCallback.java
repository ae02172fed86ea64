package sm.xue.callback;

/**
 * Dialog callback: click gets the chosen row position, and dismiss runs on close.
 */
public interface TagListDialogCallback {

	/**
	 * 回调当前位置
	 * @param position
	 */
	public void click(int position);
	
	/**
	 * 关闭回调
	 */
	public void dismiss();
}
