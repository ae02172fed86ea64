package com.teltetro.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WalletInfoBean {
	/**
	 * 收入
	 */
	public int income;
	
	/**
	 * 充值
	 */
	public int rechargeofCash;
	/**
	 * 返利
	 */
	public int rebate;
	/**
	 * 总金额
	 */
	public int sum;
	/**
	 * 一页显示多少条数据
	 */
	public int pageSize;
	/**
	 * 描述
	 */
	public String description;
	
	/**
	 * code
	 */
	public String code;
	
	/**
	 *  面额
	 */
	public int denomination;
	
	public ArrayList<WalletInfoItemBean> walletList;
	
	/**
	 * The list is created here, so walletList is never null on a new instance.
	 */
	public WalletInfoBean(){
		walletList = new ArrayList<WalletInfoItemBean>();
	}

	/**
	 * Returns a new instance rather than filling this one. A null userInfo gives all zero or null
	 * fields and an empty list. A missing "transactionaArray" gives an empty list.
	 */
	public WalletInfoBean getWalletInfo(JSONObject userInfo) {

		WalletInfoBean info = new WalletInfoBean();
		// Clears this instance's list, but parsed items go only into info's list.
		walletList.clear();
		if (userInfo != null) {
			
			info.income = userInfo.optInt("income");
			info.rechargeofCash = userInfo.optInt("rechargeofCash");
			info.rebate = userInfo.optInt("rebate");
			info.pageSize = userInfo.optInt("pageSize");
			info.description = userInfo.optString("description");
			info.sum = userInfo.optInt("sum");
			info.denomination = userInfo.optInt("denomination");
			
			JSONArray transactionaArray = userInfo.optJSONArray("transactionaArray");
			
			for(int i = 0; transactionaArray != null && i < transactionaArray.length();i++){
				JSONObject temp = transactionaArray.optJSONObject(i);
				WalletInfoItemBean itemInfo = new WalletInfoItemBean();
				itemInfo.type= temp.optInt("type");
				itemInfo.transaction = temp.optInt("transaction");
				itemInfo.createDate = temp.optLong("createDate");
				itemInfo.description = temp.optString("description");
				info.walletList.add(itemInfo);
			}
		}
		return info;
	}
	
}
