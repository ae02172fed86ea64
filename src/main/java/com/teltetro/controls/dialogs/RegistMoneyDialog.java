/*
 * Shows a red-packet invite whose close and register buttons are regions of one background image
 * rather than separate views. The first touch-down computes both regions as fractions of the
 * image's size and keeps them in fields, and later touches reuse them. A touch in the top-right
 * region closes the dialog. A touch in the bottom band closes it and opens the registration
 * screen.
 */
package com.teltetro.controls.dialogs;

import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import sm.xue.R;
import sm.xue.activities.RegistAndSetupPwdAndBoundActivity;
import sm.xue.result.WenanResult;

/**
 * 注册领取现金红包
 */
public class RegistMoneyDialog extends DialogFragment{
	
	private View view;
    private ImageView bgIV;    
    float bgWidth =0;
    float bgHeight=0;
	
	float cancelLeft =0;
	float cancelTop=0;
	float cancelRight=0;
	float cancelBottom=0;
    
    float confirmLeft =0;
	float confirmTop=0;
	float confirmRight=0;
	float confirmBottom=0;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setCancelable(false);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = View.inflate(getActivity(), R.layout.dialog_regist_money, null);
		initView();
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
	    return view;
	}

	private void initView() {
		findViewById();
		TextView infoTV = (TextView) view.findViewById(R.id.info_textview);
		// The amount comes from the static WenanResult.recommendMoney and is read once, when the
		// view is created.
		infoTV.setText("发现周末给你" + WenanResult.recommendMoney  + "元红包\n现在注册即可领取");
	}

	private void findViewById() {
		bgIV = (ImageView) view.findViewById(R.id.city_bg_imageview);
		bgIV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View bgView, MotionEvent motionEvent) {
				final float tempX = motionEvent.getX();
                final float tempY = motionEvent.getY();
                // Only touch-down is tested. Returning false leaves the event unconsumed.
                if (motionEvent.getAction () == MotionEvent.ACTION_DOWN) {
                	// The close region is tested first. The two regions sit at opposite ends of
                	// the image, so a touch matches at most one of them.
                	if(isCancel(bgView , tempX ,tempY)){
                		dismiss();
                	}else if(isConfirm(bgView , tempX ,tempY)){
                		dismiss();
                		RegistAndSetupPwdAndBoundActivity.startActivityForResult(getActivity() , 1);
                	}
                }
				return false;
			}
		});
	}

	private boolean isCancel(View view , float x, float y){
		// 关闭区域按背景图尺寸的比例计算
		if(cancelLeft ==0 || cancelTop==0|| cancelRight==0|| cancelBottom==0) {
			 bgWidth = view.getWidth();
             bgHeight = view.getHeight();
             
             cancelLeft = bgWidth * 0.84F;
             cancelTop = bgHeight * 0.05F;
             cancelRight =bgWidth;
             cancelBottom = bgHeight * 0.16F;
		}
         
         if (x >= cancelLeft && cancelLeft <=cancelRight 
        		 && y >= cancelTop && y <= cancelBottom ) {
        	 return true;
         }
		return false;
    }
    
    private boolean isConfirm(View view , float x, float y){
		// 注册按钮区域按背景图尺寸的比例计算
		if(confirmLeft ==0 || confirmTop==0|| confirmRight==0|| confirmBottom==0) {
			 bgWidth = view.getWidth();
             bgHeight = view.getHeight();
             
             confirmLeft = bgWidth * 0.1F;
             confirmTop = bgHeight * 0.83F;
             confirmRight = bgWidth * 0.9F;
             confirmBottom = bgHeight * 0.93F;
		}
         
         if (x >= confirmLeft && x <=confirmRight 
        		 && y >= confirmTop && y <= confirmBottom ) {
        	 return true;
         }
		return false;
    }
}
