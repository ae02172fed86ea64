package sm.xue.service;

import android.os.CountDownTimer;
import android.os.Handler;

import com.teltetro.uitls.BoundMobileTimer;

/**
 * 绑定手机号验证码倒计时服务: the {@link BoundMobileTimer} started by startService reports to the handler given by
 * {@link #setHandler(Handler)}.
 */
public class BoundMobileService extends TimerService {

	private static Handler mHandler;

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	protected CountDownTimer newTimer() {
		return new BoundMobileTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL, mHandler);
	}
}
