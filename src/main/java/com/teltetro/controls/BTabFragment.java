package com.teltetro.controls;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the fragments a host shows one at a time (tabs, wizard steps, side menu pages).
 */
public class BTabFragment extends Fragment {

	protected String TAG = getClass().getSimpleName();

	/**
	 * Called by the host when this fragment is shown again with new arguments, since
	 * setArguments is refused once it has been added. The default does nothing.
	 */
	public void onUpdate(Bundle args) {
	}
}
