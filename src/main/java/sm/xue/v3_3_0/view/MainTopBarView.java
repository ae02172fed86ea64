/*
 * Binds to a top bar view that was already inflated elsewhere and finds the city text, title,
 * search and message icons and a red dot inside it. setClickCallback stores the callback and only
 * then registers this object on the four controls, and onClick routes each tap by id to the
 * matching callback method. The other setters toggle the red dot and make the title and search
 * icon take turns being shown.
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltetro.controls.graphy.CircleImageView;

import sm.xue.R;
import sm.xue.v3_3_0.callback.MainTopBarClickCallback;

/**
 * 主页面顶部bar控件
 */
public class MainTopBarView implements View.OnClickListener{

    private Context context;
    private View view;//顶部控件
    private TextView cityTV,titleTV;
    private ImageView searchIV,messageIV;
    private CircleImageView redIV;

    private MainTopBarClickCallback clickCallback;

    /**
     * Shown whenever a null or empty city is given, and set during initView.
     */
    private String defaultCity="北京";

    public MainTopBarView(Context context,View view){
        this.context=context;
        this.view=view;
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_tv:
                clickCallback.iconClick(v);
                break;
            case R.id.city_tv:
                clickCallback.cityClick(v);
                break;
            case R.id.search_iv:
                clickCallback.searchClick(v);
                break;
            case R.id.message_iv:
                clickCallback.messageClick(v);
                break;
        }
    }

    public void setCityTV(String city){
        // TextUtils.isEmpty treats both null and "" as empty, so setCityTV(null) shows the default
        // city.
        cityTV.setText(TextUtils.isEmpty(city) ? defaultCity :city);
    }

    /**
     * Returns the displayed text, so after an empty input this yields the default city rather than
     * what was passed in.
     */
    public String getCityStr(){
        return cityTV.getText().toString();
    }

    public void setClickCallback(MainTopBarClickCallback callback){
        this.clickCallback=callback;
        // Listeners are attached here rather than in initView, so onClick only runs after a
        // callback has been stored.
        cityTV.setOnClickListener(this);
        titleTV.setOnClickListener(this);
        searchIV.setOnClickListener(this);
        messageIV.setOnClickListener(this);
    }

    public void setRedVisible(int visibility){
        redIV.setVisibility(visibility);
    }

    public void setSearchVisible(int visibility){
        searchIV.setVisibility(visibility);
        // Search VISIBLE makes the title INVISIBLE while keeping its space; a GONE or INVISIBLE
        // search icon shows the title instead.
        titleTV.setVisibility(searchIV.getVisibility()==View.VISIBLE?View.INVISIBLE:View.VISIBLE);
    }

    private void initView(){
        cityTV=(TextView)view.findViewById(R.id.city_tv);
        titleTV=(TextView)view.findViewById(R.id.title_tv);
        searchIV=(ImageView)view.findViewById(R.id.search_iv);
        messageIV=(ImageView)view.findViewById(R.id.message_iv);
        redIV=(CircleImageView)view.findViewById(R.id.red_iv);
        setCityTV(defaultCity);
    }
}
