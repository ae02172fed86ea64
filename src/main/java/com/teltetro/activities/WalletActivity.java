/*
 * Switches a single content frame between the wallet home, recharge and withdraw screens. Every
 * switch goes through WalletHandler messages whose what is one of the TYPE_ constants. getHandler
 * exposes the handler so that other code can post the same messages. The handler records the shown
 * screen in type, which the title bar's back button uses to decide whether to return to the wallet
 * home or to finish.
 */
package com.teltetro.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;

import com.teltetro.activities.fragments.RechargeFragment;
import com.teltetro.activities.fragments.WalletFragment;
import com.teltetro.activities.fragments.WithdrawFragment;
import com.teltetro.activities.fragments.WithdrawSuccessFragment;
import com.teltetro.controls.BCommonTitle;

import java.lang.ref.WeakReference;

import sm.xue.R;

/**
 * 钱包模块
 */
public class WalletActivity extends BaseActivity implements View.OnClickListener{
	private static final int TYPE_WALLET = 1;	//钱包主页
	public static final int TYPE_RECHARGE = 2;		//充值界面
	public static final int TYPE_WITHDRAW = 3;		//提现界面
	public static final int TYPE_WITHDRAW_SUCCESS = 4;		//提现成功界面
	
	private BCommonTitle bCommonTitle;
	private FrameLayout contentLayout;
	/**
	 * Fragment most recently put in the frame. An unknown type passed to replaceFragment leaves it
	 * unchanged, and that fragment is used again.
	 */
	Fragment fragment;
	private WalletFragment walletFragment = new WalletFragment();
	private RechargeFragment rechargeFragment = new RechargeFragment();
	private WithdrawFragment withdrawFragment = new WithdrawFragment();
	/**
	 * Stays 0 until the first message is handled. Until then, the back button matches no branch
	 * and does nothing.
	 */
	private int type = 0;
	/**
	 * Created with the activity, so onCreate can queue the first screen at once. The screen then
	 * appears on a later turn of the main looper.
	 */
	private final WalletHandler walletHandler = new WalletHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_wallet);
		
		initView();
		
		walletHandler.sendEmptyMessage(TYPE_WALLET);
	}
	
	private void initView() {
		findViewById();
	}
	
	private void findViewById() {
		bCommonTitle = (BCommonTitle)findViewById(R.id.b_common_title);		
		bCommonTitle.setLeftImgCallback(this);
		contentLayout = (FrameLayout) findViewById(R.id.content_layout);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_left_img:	//返回
			// Recharge and withdraw go back to the wallet home; the home and the withdraw-success
			// state leave the activity.
			if(type==TYPE_WALLET||type==TYPE_WITHDRAW_SUCCESS){
				finish();
			}else if(type==TYPE_RECHARGE){
				walletHandler.sendEmptyMessage(TYPE_WALLET);
			}else if(type==TYPE_WITHDRAW){
				walletHandler.sendEmptyMessage(TYPE_WALLET);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The same fragment instances are reused on each switch. TYPE_WITHDRAW_SUCCESS puts the wallet
	 * home in the frame and shows a WithdrawSuccessFragment built from b on top of it.
	 */
	private void replaceFragment(int type, Bundle b) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(type == TYPE_WALLET){
			fragment = walletFragment;
		}else if(type == TYPE_RECHARGE){
			fragment = rechargeFragment;
		}else if(type == TYPE_WITHDRAW){
			fragment = withdrawFragment;
		}else if(type == TYPE_WITHDRAW_SUCCESS){
			fragment = walletFragment;
			WithdrawSuccessFragment withdrawSuccessFragment = new WithdrawSuccessFragment();
			withdrawSuccessFragment.setArguments(b);
			withdrawSuccessFragment.show(getSupportFragmentManager());
		}
		ft.replace(contentLayout.getId(), fragment);
		ft.commit();
		this.type = type;
	}
	
	private void setTitleString(int type){
		// Types without their own title, including TYPE_WITHDRAW_SUCCESS if passed here, set an
		// empty title.
		String title = "";
		if(type == TYPE_WALLET){
			title = getString(R.string.wallet);
		}else if(type == TYPE_RECHARGE){
			title = getString(R.string.recharge);
		}else if(type == TYPE_WITHDRAW){
			title = getString(R.string.withdraw);
		}
		bCommonTitle.setTitle(title);
	}
	
	public WalletHandler getHandler() {
		return walletHandler;
	}
	/**
	 * Holds the activity only weakly, so queued messages do not keep a finished activity alive. A
	 * message that arrives after the activity has been collected is ignored.
	 */
	public static class WalletHandler extends Handler{
		WeakReference<WalletActivity> mActivity;
		public WalletHandler(WalletActivity activity){
			mActivity = new WeakReference<WalletActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			WalletActivity walletActivity = mActivity.get();
			if(walletActivity!=null){
				switch (msg.what) {
				case TYPE_WALLET:
					walletActivity.replaceFragment(TYPE_WALLET, null);
					walletActivity.setTitleString(TYPE_WALLET);
					break;
				case TYPE_RECHARGE:
					walletActivity.replaceFragment(TYPE_RECHARGE, null);
					walletActivity.setTitleString(TYPE_RECHARGE);
					break;
				case TYPE_WITHDRAW:
					walletActivity.replaceFragment(TYPE_WITHDRAW, null);
					walletActivity.setTitleString(TYPE_WITHDRAW);
					break;
				case TYPE_WITHDRAW_SUCCESS:
					// msg.obj must be a Bundle or null, or this cast fails. The title stays
					// "wallet" because the home screen is what ends up behind the success dialog.
					walletActivity.replaceFragment(TYPE_WITHDRAW_SUCCESS, (Bundle)msg.obj);
					walletActivity.setTitleString(TYPE_WALLET);
					break;
				default:
					break;
				}
			}
		}
	}
}
