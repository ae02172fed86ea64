/*
 * Handles a call broadcast: it returns at once unless the chat helper reports a logged-in user,
 * and otherwise reads the from and type extras and writes a debug log line.
 */
package sm.xue.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;
import com.teltetro.controls.DemoHXSDKHelper;

public class CallReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(!DemoHXSDKHelper.getInstance().isLogined()){
			return;
		}
		
		String from = intent.getStringExtra("from");
		String type = intent.getStringExtra("type");
		EMLog.d("CallReceiver", "app received a incoming call");
	}

}
