/*
 * Builds one recommend row: a title, a "more" link and a horizontal RecyclerView whose adapter
 * shows the row's activity list. The constructor wires the views once, and setDate fills the
 * title, the adapter data and the link from a Recommend. setDate must run before the link is
 * tapped, because onClick opens ActListActivity with the stored recommend's activity id. getView
 * and getViewHolder hand the inflated view and its holder to whatever hosts the row.
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltetro.MyApplication;

import sm.xue.R;
import sm.xue.v3_3_0.activity.ActListActivity;
import sm.xue.v3_3_0.adapter.MainRecommendRowActivityAdapter;
import sm.xue.v3_3_0.bean.Recommend;
import sm.xue.v3_3_0.widget.MyLayoutManager;
import sm.xue.v3_3_0.widget.RecycleViewDivider;

public class MainRecommendRowActivityView implements View.OnClickListener{

    private Context context;
    private View view;
    private TextView titleTV,moreTV;

    private Recommend recommend;

    private ActivityRowViewHolder activityRowViewHolder;
    MainRecommendRowActivityAdapter adapter;

    public MainRecommendRowActivityView(Context context){
        this.context=context;
        initView();
    }

    private void initView(){
        // view is still null here, so the layout is inflated with no parent and returned
        // unattached for the host to add.
        view=LayoutInflater.from(context).inflate(R.layout.item_main_recommend_row_activity,(ViewGroup)view,false);
        titleTV=(TextView)view.findViewById(R.id.recommend_title_tv);
        moreTV=(TextView)view.findViewById(R.id.more_tv);
        moreTV.setOnClickListener(this);
        activityRowViewHolder=new ActivityRowViewHolder(view);
        MyLayoutManager layout=new MyLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        activityRowViewHolder.rowRV.setLayoutManager(layout);
        adapter=new MainRecommendRowActivityAdapter(context);
        activityRowViewHolder.rowRV.setAdapter(adapter);
        // Gap between horizontal items is 2% of screen width, cast down to whole pixels, e.g. 1080
        // * 0.02 = 21.6, giving 21 px.
        activityRowViewHolder.rowRV.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL,(int) (MyApplication.getScreenWidth()* 0.02), -1));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.more_tv:
                ActListActivity.startActivity(context,recommend.activityId);
                break;
        }
    }

    public void setDate(Recommend recommend){
        this.recommend=recommend;
        titleTV.setText(recommend.activityTitle);
        // The link is only switched to visible for a positive id; an id of 0 or below leaves its
        // visibility as it already was.
        if(recommend.activityId>0){
            moreTV.setVisibility(View.VISIBLE);
        }
        adapter.setDate(recommend.rowActList);
    }

    public View getView(){
        return view;
    }

    public ActivityRowViewHolder getViewHolder(){
        return activityRowViewHolder;
    }

    /**
     * Wraps the inflated row view so the host can reach the inner RecyclerView as rowRV.
     */
    public class ActivityRowViewHolder extends RecyclerView.ViewHolder{

        public RecyclerView rowRV;


        public ActivityRowViewHolder(View itemView) {
            super(itemView);
            rowRV=(RecyclerView)itemView.findViewById(R.id.row_rv);
        }
    }

}
