/*
 * Holds one wallet transaction: its type, amount, creation time and description.
 */
package com.teltetro.bean;

public class WalletInfoItemBean {
	/**
	 * 交易类型
	 */
	public int type;
	/**
	 * 交易金额
	 */
	public int transaction;
	/**
	 * 创建日期
	 */
	public long createDate;
	/**
	 * 描述
	 */
	public String description;
	
}
