/*
 * Binds one hot-course row that can show any of three course shapes (Course, CourseModel,
 * TcrModel) in the same widgets. It either inflates item_hot_course or wraps a view the caller
 * already has; both paths then look up the widgets and hide the divider lines. Each setDate
 * overload sets the image, texts, heart icon and price, and installs listeners. Tapping the row
 * opens the activity detail by course id. Tapping the heart sends a favourite request; its reply
 * goes through FavRecommendListener, which toasts the result and repaints the heart, and network
 * errors go to errorListener.
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.uitls.BUtilities;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.CourseModel;
import sm.xue.model.FavFocusModel;
import sm.xue.model.LocalUserInfo;
import sm.xue.model.TcrModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.FavFocusResult;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.bean.Course;

public class HotCourseView {
	private TextView titleTV, dateTV, locationTV, priceTV;
	private ImageView imgIV, favIV, lineTopIV, lineBottomIV;
	private View view;
	private Context context;


    public HotCourseView(Context context) {
    	this.context = context;
    	// view is still null here, so the layout is inflated without a parent and left unattached.
    	view = LayoutInflater.from(context).inflate(R.layout.item_hot_course, (ViewGroup) view, false);
    	initView();
	}
    /**
     * Wraps a row view supplied by the caller; it must contain every id that initView looks up.
     */
    public HotCourseView(Context context, View view) {
    	this.context = context;
    	this.view = view;
    	initView();
	}

    private void initView() {
    	imgIV = (ImageView) view.findViewById(R.id.img_imageview);
    	titleTV = (TextView) view.findViewById(R.id.title_textview);
    	dateTV = (TextView) view.findViewById(R.id.date_textview);
    	locationTV = (TextView) view.findViewById(R.id.location_textview);
    	priceTV = (TextView) view.findViewById(R.id.price_textview);
    	favIV = (ImageView) view.findViewById(R.id.fav_imageview);
    	lineTopIV = (ImageView) view.findViewById(R.id.top_line_iv);
    	lineBottomIV = (ImageView) view.findViewById(R.id.bottom_line_iv);

    	// Divider lines start hidden; callers turn them on per row with the setLine methods.
    	setLineVisible(View.INVISIBLE);
    }
    /**
     * Every call replaces the previous click listeners, so a reused row always opens and
     * favourites the latest course bound to it.
     */
    public void setDate(final Course course) {
    	ImageLoader.getInstance().displayImage("http://img.media.example/"+ course.photo, imgIV,
            AnimateFirstDisplayListener.getOptions(),
            AnimateFirstDisplayListener.getListener());
    	titleTV.setText(course.title);
    	dateTV.setText(course.time);
    	locationTV.setText(course.site);
    	favIV.setImageResource(course.isCollect == 1 ? R.drawable.img_heart_red : R.drawable.img_heart_black);
    	
    	favIV.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				if (!LocalUserInfo.getInstance().isLogin()){
                    LoginOrRegistActivity.startActivityForResult(context);
  				}
  				else {
  					// The clicked view is handed to the listener, so only this row's heart is
  					// repainted when the reply arrives.
  					IUserCenterServlet.sendFavFocus(course.id, 2, 
  							new FavRecommendListener((ImageView) v), errorListener);	    				
  				}
  			}
  		});
    	String priceStr = String.valueOf(course.price);
        // -1 hides priceTV, so a reused row shows no previous price.
        if (priceStr.equals("-1")) {
        	priceTV.setVisibility(View.GONE);
        } else if (priceStr.equals("0")) {
        	priceTV.setVisibility(View.VISIBLE);
        	priceTV.setText("免费");
        } else {
            priceTV.setVisibility(View.VISIBLE);
            // startSuffixStr is empty, so the shown text is just the suffix. The styled range
            // covers as many leading characters as the price has digits (3 for a price of 150),
            // with a 1.5 factor and text_red.
            String startSuffixStr="";
            String suffixStr = startSuffixStr+course.suffix;
            SpannableString sp = BUtilities.getSpanString(suffixStr, 0, startSuffixStr.length()+priceStr.length(), 
            		1.5f, false, context.getResources().getColor(R.color.text_red),0);
            priceTV.setText(sp);
        }
    	view.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				ActDetailActivity.startActivity(context, course.id);
   			}
   		});
	}
    /**
     * For a CourseModel no price is shown; the price view is made invisible but keeps its space.
     */
    public void setDate(final CourseModel course) {
    	ImageLoader.getInstance().displayImage("http://img.media.example/"+course.coursePhoto, imgIV,
                AnimateFirstDisplayListener.getOptions(),
                AnimateFirstDisplayListener.getListener());
    	titleTV.setText(course.courseTitle);
    	dateTV.setText(course.courseDatetimeStr);
    	locationTV.setText(course.courseSite);
    	favIV.setImageResource(course.courseIscollect == 1 ? R.drawable.img_heart_red : R.drawable.img_heart_black);
    	
    	favIV.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				if (!LocalUserInfo.getInstance().isLogin()){
                    LoginOrRegistActivity.startActivityForResult(context);
  				}
  				else {
  					IUserCenterServlet.sendFavFocus(course.courseid, 2, 
  							new FavRecommendListener((ImageView) v), errorListener);	    				
  				}
  			}
  		});
    	priceTV.setVisibility(View.INVISIBLE);
    	view.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				ActDetailActivity.startActivity(context, course.courseid);
   			}
   		});
	}
    
    /**
     * Uses the same price rules as the Course overload except for -1, where priceTV is left in
     * whatever visibility it already had.
     */
    public void setDate(final TcrModel tcr) {
    	ImageLoader.getInstance().displayImage("http://img.media.example/"+tcr.headphoto, imgIV,
                AnimateFirstDisplayListener.getOptions(),
                AnimateFirstDisplayListener.getListener());
    	titleTV.setText(tcr.title);
    	dateTV.setText(tcr.courseTime);
    	locationTV.setText(tcr.coursesite);
    	favIV.setImageResource(tcr.iscollect == 1 ? R.drawable.img_heart_red : R.drawable.img_heart_black);
    	
    	favIV.setOnClickListener(new View.OnClickListener() {
  			@Override
  			public void onClick(View v) {
  				if (!LocalUserInfo.getInstance().isLogin()){
                    LoginOrRegistActivity.startActivityForResult(context);
  				}
  				else {
  					IUserCenterServlet.sendFavFocus(tcr.courseid, 2, 
  							new FavRecommendListener((ImageView) v), errorListener);	    				
  				}
  			}
  		});
    	String priceStr = String.valueOf(tcr.courseprice);
        if (priceStr.equals("-1")) {
        } else if (priceStr.equals("0")) {
        	priceTV.setVisibility(View.VISIBLE);
        	priceTV.setText("免费");
        } else {
            priceTV.setVisibility(View.VISIBLE);
            String startSuffixStr="";
            String suffixStr = startSuffixStr+tcr.coursepriceSuffix;
            SpannableString sp = BUtilities.getSpanString(suffixStr, 0, startSuffixStr.length()+priceStr.length(), 
            		1.5f, false, context.getResources().getColor(R.color.text_red),0);
            priceTV.setText(sp);
        }
    	view.setOnClickListener(new View.OnClickListener() {
   			@Override
   			public void onClick(View v) {
   				
   				ActDetailActivity.startActivity(context, tcr.courseid);
   			}
   		});
	}
	
    
    /**
     * INVISIBLE keeps the heart's space and GONE removes it; either way its click listener stays
     * attached.
     */
    public void setFavVisible(int visible) {
        favIV.setVisibility(visible);
    }
    /**
     * Sets both divider lines at once; the separate top and bottom setters let a single row
     * differ.
     */
    public void setLineVisible(int visible) {
    	setLineTopVisible(visible);
    	setLineBottomVisible(visible);
	}
    public void setLineTopVisible(int visible) {
    	lineTopIV.setVisibility(visible);
	}
    public void setLineBottomVisible(int visible) {
    	lineBottomIV.setVisibility(visible);
	}

    public View getView() {
        return view;
    }
    
    /**
     * On code success it toasts 已关注 when iscollect is 1 and 已取消 otherwise, then shows the red or
     * black heart to match. Any other code toasts the server's description.
     */
    private class FavRecommendListener implements Response.Listener<JSONObject> {
    	ImageView favIV;
    	public FavRecommendListener(ImageView favIV) {
    		this.favIV = favIV;
		}
    	@Override
    	public void onResponse(JSONObject response) {
    		if ("success"
    				.equals(response.optString("code"))) {
    			FavFocusModel model = new FavFocusModel(response);
    			FavFocusResult favResult = model.getResult();
    			Utils.showToast(favResult.iscollect == 1 ? "已关注" : "已取消");
	            favIV.setImageResource(
                        favResult.iscollect == 1 ? R.drawable.img_heart_red : R.drawable.img_heart_black);
    		} else {
    			Utils.showToast(response
    					.optString("description"));
    		}
    	}
    }
    
    /**
     * Shared by the favourite requests of all three setDate overloads; any Volley error shows the
     * generic network-error toast.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
	    @Override
	    public void onErrorResponse(VolleyError error) {
	    	Utils.showToaseNetError();
	    }
	};
}
