/*
 * Lets the user choose between two cities, Beijing and Shanghai, and highlights whichever one
 * matches the "city" extra it was started with. A tap stores the choice in one of two ways. A
 * logged-in user's choice is sent to the server, and the volley listeners finish the work.
 * Otherwise the pinyin name is written straight to shared preferences. A successful save sets the
 * global refresh flags in Common, returns result code 10 with the Chinese city name, and closes
 * the screen. Callers start it through the static helpers, and the for-result variant uses request
 * code 9.
 */
package sm.xue.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.common.Common;
import com.teltetro.uitls.SharedPreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.model.LocalUserInfo;
import sm.xue.request.IUserCenterServlet;
import sm.xue.util.L;
import sm.xue.util.Utils;

public class CityActivity extends BaseActivity implements View.OnClickListener {

    private TextView bjTV,shTV;
    private ProgressDialog pgLog;
    
    /**
     * city holds the display name, which drives the highlight and the returned extra. cityPY holds
     * the pinyin written to preferences and stays null until a city button is tapped.
     */
    private String city;
    private String cityPY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);
        
        pgLog = new ProgressDialog(this);
        // A missing "city" value defaults to empty, which matches neither label, so both buttons
        // start grey.
        city = getIntent().getExtras().getString("city", "");
        initView();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bj_tv:
            city = "北京";
            cityPY = "beijing";
            saveCity();
            break;
        case R.id.sh_tv:
            city = "上海";
            cityPY = "shanghai";
            saveCity();
            break;
        // Back returns the city only when Common.isRefresh is already set, for example by an
        // earlier save. Otherwise it finishes without setting a result.
        case R.id.top_back_iv:
            if(Common.isRefresh){
                Intent intent = new Intent();
                intent.putExtra("city", city);
                setResult(10, intent);
            }
            finish();
            break;
        }
    }
    
    private void saveCity(){
        // The logged-in path is asynchronous and ends in saveCityListener or errorListener. The
        // logged-out path finishes right away.
        if(LocalUserInfo.getInstance().isLogin()){
            Utils.showProgressDialog(pgLog);
            IUserCenterServlet.sendSaveCity(city, saveCityListener, errorListener);
        }else{
            Common.isRefresh = true;
            Common.isRefreshRecommend = true;
            Common.isRefreshFind = true;
            SharedPreferencesUtil.saveStringSharedPreference(this, "city", cityPY);
            setupBjTV();
            setupShTV();
            if(Common.isRefresh){
                Intent intent = new Intent();
                intent.putExtra("city", city);
                setResult(10, intent);
            }
            finish();
        }
    }

    private void initView() {
        ((TextView) findViewById(R.id.top_title_tv)).setText(R.string.info_city_choice);
        bjTV = (TextView) findViewById(R.id.bj_tv);
        shTV = (TextView) findViewById(R.id.sh_tv);
        setupBjTV();
        setupShTV();
    }

    private void setupBjTV() {
        // The highlight compares city with the label's displayed text, so the layout strings must
        // equal the names assigned in onClick. For example, city "北京" gives bj_tv white text on
        // blue and leaves sh_tv grey.
        if(city.equals(bjTV.getText().toString())){
            bjTV.setTextColor(getResources().getColor(R.color.white));
            bjTV.setBackgroundResource(R.drawable.bg_corner_blue);
        }else{
            bjTV.setTextColor(getResources().getColor(R.color.text_gray_light));
            bjTV.setBackgroundResource(R.drawable.bg_frame_corner_gray_bg_gray);
        }
    }
    
    private void setupShTV() {
        if(city.equals(shTV.getText().toString())){
            shTV.setTextColor(getResources().getColor(R.color.white));
            shTV.setBackgroundResource(R.drawable.bg_corner_blue);
        }else{
            shTV.setTextColor(getResources().getColor(R.color.text_gray_light));
            shTV.setBackgroundResource(R.drawable.bg_frame_corner_gray_bg_gray);
        }
    }

    public static void startActivity(Context context, String city) {
        Intent intent = new Intent(context, CityActivity.class);
        intent.putExtra("city", city);
        context.startActivity(intent);
    }
    
    public static void startActivityForResult(Context context, String city) {
        Intent intent = new Intent(context, CityActivity.class);
        intent.putExtra("city", city);
        ((Activity)context).startActivityForResult(intent, 9);
    }
    
    private Response.Listener<JSONObject> saveCityListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            L.e("saveCityListener : " + response);
            // Only a "success" code updates the flags and preferences. The description is shown as
            // a toast either way, and the screen closes even on failure, just without a result.
            if("success".equals(response.optString("code"))){
                Common.isChangeCity  = true;
                Common.isRefresh = true;
                Common.isRefreshRecommend = true;
                Common.isRefreshFind = true;
                SharedPreferencesUtil.saveStringSharedPreference(CityActivity.this, "city", cityPY);
                setupBjTV();
                setupShTV();
            }
            Utils.dissmissProgressDialog(pgLog);
            Utils.showToast(response.optString("description"));
            if("success".equals(response.optString("code"))){
                Intent intent = new Intent();
                intent.putExtra("city", city);
                setResult(10, intent);
            }
            finish();
        }
    };
    
    private Response.ErrorListener errorListener = new Response.ErrorListener(){
        @Override
        public void onErrorResponse(VolleyError error) {
            // Restores the city passed in at launch, so a later back press returns that city
            // instead of the failed choice. cityPY keeps the tapped value, and the screen stays
            // open.
            city = getIntent().getExtras().getString("city", "");
            Utils.dissmissProgressDialog(pgLog);
            Utils.showToaseNetError();
        }
    };
    
    @Override
    public void onResume() {
        super.onResume();
        // Umeng session tracking, which is paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
