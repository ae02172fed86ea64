/*
 * Carries one scheduled course's details and its payment settings, such as total price, wallet
 * balance, the wallet-deduction flag and the bulk flag. They are public Serializable fields, so
 * they can travel together as one object.
 */
package com.teltetro.bean;

import java.io.Serializable;

public class ScheduleForPay implements Serializable{
	/**
	 * 课程安排Id
	 */
	public int syllabusid;
	
	public String code;
	
	/**
	 * 课程名称
	 */
	public String title;
	
	public String description;
	
	/**
	 * 教师姓名
	 */
	public String teachername;
	
	/**
	 * 地点
	 */
	public String place;
	
	/**
	 * 课时数量
	 */
	public int lesson;
	
	/**
	 * 时间
	 */
	public long coursetime;
	
	/**
	 * 总价
	 */
	public int price;
	
	public int status;
	
	/**
	 * 课程ID
	 */
	public int courseid;
	
	/**
	 * 上课方式 
	 */
	public int teacherWay;
	
	/**
	 * 钱包余额
	 */
	public int balances;
	
	/**
	 * 是否使用钱包抵扣
	 */
	public int useWallet = 1;
    
	/**
	 * 课时介绍
	 */
	public String courseDescription;
	/**
	 * 课程批量
	 */
	public int isBulk;
}
