/*
 * Callback that receives one MyCollectionItemBean to show.
 */
package com.teltetro.popupwindow;

import com.teltetro.bean.MyCollectionItemBean;

public interface PopWinCallback{
	public void show(MyCollectionItemBean myFavItem);
}
