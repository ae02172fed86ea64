package sm.xue.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.teltetro.uitls.PayCodeTimer;

/**
 * 支付验证码倒计时服务: startService starts a 60 s {@link PayCodeTimer} that reports to the handler given by
 * {@link #setHandler(Handler)}; stopService cancels it. The service stops itself when the timer
 * ends.
 */
public class PayCodeTimerService extends Service {

	/** 倒计时时长 */
	public static final long MILLIS_IN_FUTURE = 60 * 1000L;
	/** 每秒一次 */
	public static final long COUNT_DOWN_INTERVAL = 1000L;

	private static Handler mHandler;
	private PayCodeTimer timer;

	public static void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (timer != null) {
			timer.cancel();
		}
		timer = new PayCodeTimer(MILLIS_IN_FUTURE, COUNT_DOWN_INTERVAL, mHandler) {
			@Override
			public void onFinish() {
				super.onFinish();
				stopSelf(startId);
			}
		};
		timer.start();
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onDestroy();
	}
}
