/*
 * Maps a list of verification items to display state. getItem finds the entry with a matching
 * type, and getAuthModel turns that entry's isverify code into a new AuthModel holding a title
 * string resource, a color resource and an enabled flag. The three private switches share the same
 * cases: isverify -1 and 2 map to titles[0] and colors[0] with enable true, 0 maps to index 1 with
 * false, and 1 maps to index 2 with false. The list is set only by the one-argument constructor,
 * so lookups need that constructor.
 */
package com.teltetro.model;

import com.teltetro.bean.AuthTypeItemBean;

import java.util.ArrayList;

import sm.xue.R;

public class AuthModel {
	private final int TYPE_AUTH_ID = 0X01;
	private final int TYPE_AUTH_DEGREE = 0X02;
	private final int TYPE_AUTH_WEIBO = 0X03;
	private final int TYPE_AUTH_AWARD = 0X04;
	public boolean enable;
	//-1 null,0 next,1 end
	public int color;
	public int titleId;
	private int [] colors = {R.color.b_green,R.color.gray_01,android.R.color.transparent};
	private int [] titles = {R.string.auth_relation_add,R.string.auth_relation_ing,R.string.auth_relation_success};
	
	private ArrayList<AuthTypeItemBean> list;
	/**
	 * Leaves list null, so getItem and getIsverify fail on an instance built this way;
	 * getAuthModel uses this form only for the results it returns.
	 */
	public AuthModel() {
		super();
	}
	public AuthModel(ArrayList<AuthTypeItemBean> list) {
		super();
		this.list = list;
	}
	
	/**
	 * Every known type runs the same three lookups. An unknown type skips them, leaving titleId
	 * and color at 0 and enable false. The item is fetched before the switch, so a type absent
	 * from the list throws in getItem even if it would fall to default.
	 */
	public AuthModel getAuthModel(int type){
		AuthModel authModel = new AuthModel();
		AuthTypeItemBean itemBean = getItem(type);
		switch (type) {
		case TYPE_AUTH_ID:
			authModel.titleId = getAuthIdTitle(itemBean);
			authModel.color = getAuthColor(itemBean);
			authModel.enable = getAuthEnable(itemBean);
			break;
		case TYPE_AUTH_DEGREE:
			authModel.titleId = getAuthIdTitle(itemBean);
			authModel.color = getAuthColor(itemBean);
			authModel.enable = getAuthEnable(itemBean);
			break;
		case TYPE_AUTH_WEIBO:
			authModel.titleId = getAuthIdTitle(itemBean);
			authModel.color = getAuthColor(itemBean);
			authModel.enable = getAuthEnable(itemBean);
			break;		
		case TYPE_AUTH_AWARD:
			authModel.titleId = getAuthIdTitle(itemBean);
			authModel.color = getAuthColor(itemBean);
			authModel.enable = getAuthEnable(itemBean);
			break;
		default:
			break;
		}
		return authModel;
	}
	
	/**
	 * Linear scan that stops at the first item with a matching type. If none matches, i ends at
	 * list.size() and list.get throws IndexOutOfBoundsException.
	 */
	public AuthTypeItemBean getItem(int type){
		AuthTypeItemBean item;
		int i;
		for(i=0;i<list.size();i++){
			if(list.get(i).type == type){
				break;
			}
		}
		item = list.get(i);
		return item;
	}
	
	/**
	 * Same scan as getItem, but returns only the matched item's isverify code.
	 */
	public int getIsverify(int type){
		AuthTypeItemBean item;
		int i;
		for(i=0;i<list.size();i++){
			if(list.get(i).type == type){
				break;
			}
		}
		item = list.get(i);
		return item.isverify;
	}
	
	/**
	 * An isverify outside -1..2 returns -1, which is not a resource id; getAuthColor behaves the
	 * same way.
	 */
	private int getAuthIdTitle(AuthTypeItemBean item){
		int title = -1;
		switch (item.isverify) {
		case -1:
			title = titles[0];
			break;
		case 0:
			title = titles[1];
			break;
		case 1:
			title = titles[2];
			break;
		case 2:
			title = titles[0];
			break;
		default:
			break;
		}
		return title;
	}
	
	private int getAuthColor(AuthTypeItemBean item){
		int color = -1;
		switch (item.isverify) {
		case -1:
			color = colors[0];
			break;
		case 0:
			color = colors[1];
			break;
		case 1:
			color = colors[2];
			break;
		case 2:
			color = colors[0];
			break;
		default:
			break;
		}
		return color;
	}
	
	/**
	 * For example, isverify 2 gives true, the same as -1, while 0, 1 and any other value give
	 * false.
	 */
	private boolean getAuthEnable(AuthTypeItemBean item){
		boolean enable = false;
		switch (item.isverify) {
		case -1:
			enable = true;
			break;
		case 0:
			enable = false;
			break;
		case 1:
			enable = false;
			break;
		case 2:
			enable = true;
			break;
		default:
			break;
		}
		return enable;
	}
	
}
