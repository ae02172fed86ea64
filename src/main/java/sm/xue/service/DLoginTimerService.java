package sm.xue.service;

import android.os.CountDownTimer;
import android.os.Handler;

import com.teltetro.uitls.DLoginTimer;

/**
 * 验证码登录倒计时服务: the {@link DLoginTimer} started by startService reports to the handler given by
 * {@link #setHandler(Handler)}.
 */
public class DLoginTimerService extends TimerService {

	private static Handler mHandler;

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	protected CountDownTimer newTimer() {
		return new DLoginTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL, mHandler);
	}
}
