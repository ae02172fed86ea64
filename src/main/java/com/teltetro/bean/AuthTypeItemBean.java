package com.teltetro.bean;

import java.io.Serializable;

/**
 * Serializable without a serialVersionUID, so field changes can break reading stored instances.
 */
public class AuthTypeItemBean implements Serializable {
	/**
	 * 0:未验证 1:已验证
	 */
	public int isverify;
	/**
	 * 1：身份证 2：学历 3：微博 4：证书及奖状
	 */
	public int type;
	/**
	 * 类别
	 */
	public String name;
	/**
	 * 信息
	 */
	public String info;
	/**
	 * 图片
	 */
	public String photo;

}
