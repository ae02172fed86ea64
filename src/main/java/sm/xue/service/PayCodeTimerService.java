package sm.xue.service;

import android.os.CountDownTimer;
import android.os.Handler;

import com.teltetro.uitls.PayCodeTimer;

/**
 * 支付验证码倒计时服务: the {@link PayCodeTimer} started by startService reports to the handler given by
 * {@link #setHandler(Handler)}.
 */
public class PayCodeTimerService extends TimerService {

	private static Handler mHandler;

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	protected CountDownTimer newTimer() {
		return new PayCodeTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL, mHandler);
	}
}
