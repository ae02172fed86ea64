package sm.xue.service;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

/**
 * 验证码倒计时服务: startService starts the subclass's 60 s timer, which reports to the handler the
 * subclass was given; stopService cancels it.
 */
public abstract class TimerService extends Service {

	/** 倒计时时长 */
	public static final long MILLIS_IN_FUTURE = 60 * 1000L;
	/** 每秒一次 */
	public static final long COUNT_DOWN_INTERVAL = 1000L;

	private CountDownTimer timer;

	/** A new timer of this service's kind, reporting to its handler. */
	protected abstract CountDownTimer newTimer();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (timer != null) {
			timer.cancel();
		}
		timer = newTimer().start();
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
