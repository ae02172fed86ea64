/*
 * Shows a settings prompt whose buttons either just close it or open InterestActivity and then
 * close it.
 */
package sm.xue.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import sm.xue.R;

public class UserIsEditActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_is_edit);
		TextView top_title_tv = (TextView) findViewById(R.id.top_title_tv);
		top_title_tv.setText("个人设置");
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_back_iv:
			finish();
			break;
		case R.id.un_setup_tv:
			finish();
			break;
		case R.id.setup_tv:
			// Finishing after the start means back from the interest screen skips this one.
			InterestActivity.startActivity(this);
			finish();
			break;

		default:
			break;
		}
	}
	
	public static void startActivity(Context context){
		Intent intent = new Intent(context, UserIsEditActivity.class);
		context.startActivity(intent);
	}
	
	/**
	 * Uses request code 1, and the context must be an Activity because of the cast.
	 */
	public static void startActivityForResult(Context context){
		Intent intent = new Intent(context, UserIsEditActivity.class);
		((Activity)context).startActivityForResult(intent, 1);
	}
	
}
