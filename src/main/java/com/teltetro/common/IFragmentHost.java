/*
 * Lets a fragment's host receive a message as an int code with any parameter object.
 */
package com.teltetro.common;

public interface IFragmentHost {
	
	void onFragmentMessage(int code, Object parameter);

}
