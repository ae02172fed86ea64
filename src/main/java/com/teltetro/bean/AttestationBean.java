/*
 * Holds a name paired with an integer verification flag, with no behavior.
 */
package com.teltetro.bean;

public class AttestationBean {
	public String name;
	public int isverify;
}
