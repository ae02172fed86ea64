/*
 * Holds one payment-method name, which the constructor sets and the setter can replace.
 */
package com.ixnevia;

public class Pay {
	private String payName;// 付款方式名

	
	public Pay(String payName){
		this.payName = payName;
	}
	public String getPayName() {
		return payName;
	}

	public void setPayName(String payName) {
		this.payName = payName;
	}
}
