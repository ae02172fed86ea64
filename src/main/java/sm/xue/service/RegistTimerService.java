package sm.xue.service;

import android.os.CountDownTimer;
import android.os.Handler;

import com.teltetro.uitls.RegistAuthCodeTimer;

/**
 * 注册验证码倒计时服务: the {@link RegistAuthCodeTimer} started by startService reports to the handler given by
 * {@link #setHandler(Handler)}.
 */
public class RegistTimerService extends TimerService {

	private static Handler mHandler;

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	protected CountDownTimer newTimer() {
		return new RegistAuthCodeTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL, mHandler);
	}
}
