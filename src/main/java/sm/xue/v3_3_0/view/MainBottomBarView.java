/*
 * Finds the three radio buttons in an already inflated bottom bar and forwards a click on each to
 * the matching method of a MainBottomBarClickCallback.
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;

import sm.xue.R;
import sm.xue.v3_3_0.callback.MainBottomBarClickCallback;

public class MainBottomBarView implements OnClickListener{
	
	private View view;
	
	private Context context;
	
	public RadioButton recommendRB;
	public RadioButton findRB;
	public RadioButton mineRB;
	
	private MainBottomBarClickCallback clickCallback;
	
	public MainBottomBarView(Context context,View view) {
		this.context = context;
		this.view = view;
		initView();
	}

	private void initView(){
		recommendRB = (RadioButton) view.findViewById(R.id.recommend_tv);
		findRB = (RadioButton) view.findViewById(R.id.find_tv);
		mineRB = (RadioButton) view.findViewById(R.id.mine_tv);
	}
	
	/**
	 * The listeners are registered only here, after the callback is stored, so onClick never runs
	 * before clickCallback is set.
	 */
	public void setClickCallback(MainBottomBarClickCallback callback){
		clickCallback = callback;
		recommendRB.setOnClickListener(this);
		findRB.setOnClickListener(this);
		mineRB.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.recommend_tv:
			clickCallback.recommendClick(v);
			break;
		case R.id.find_tv:
			clickCallback.findClick(v);
			break;
		case R.id.mine_tv:
			clickCallback.mineClick(v);
			break;

		default:
			break;
		}
	}
}
