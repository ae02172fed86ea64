package com.teltetro.uitls;

import android.os.CountDownTimer;
import android.os.Handler;

/**
 * 支付验证码倒计时: ticks IN_RUNNING with the button text "获取(Ns)", then END_RUNNING with "获取验证码".
 * Handler is static, so each new timer replaces it for all instances; ticks from older timers go
 * to the newest handler.
 */
public class PayCodeTimer extends CountDownTimer {

	public static final int IN_RUNNING = 1001;
	public static int END_RUNNING = IN_RUNNING + 11;
	private static Handler mHandler;

	public PayCodeTimer(long millisInFuture, long countDownInterval,
			Handler handler) {
		super(millisInFuture, countDownInterval);
		mHandler = handler;
	}

	@Override
	public void onFinish() {
		if (mHandler != null) {
			mHandler.obtainMessage(END_RUNNING, "获取验证码").sendToTarget();
		}
	}

	@Override
	public void onTick(long millisUntilFinished) {
		if (mHandler != null) {
			// Integer division truncates, so 59,800 ms remaining shows as 59s.
			mHandler.obtainMessage(IN_RUNNING,
					"获取(" + millisUntilFinished / 1000 + "s)").sendToTarget();
		}
	}

}
