/*
 * Inflates the recommend row that has a week area and a map area, and exposes them through a
 * holder. The holder listens on both surrounding layouts and forwards each tap to a
 * WeekAndMapClickCallback supplied later through setClickCallback; taps made before a callback is
 * set are ignored.
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import sm.xue.R;
import sm.xue.v3_3_0.callback.WeekAndMapClickCallback;

public class MainRecommendWeekAndMapView {

    private Context context;
    private View view;

    private WeekAndMapViewHolder weekAndMapViewHolder;

    public MainRecommendWeekAndMapView(Context context){
        this.context=context;
        initView();
    }

    private void initView(){
        view= LayoutInflater.from(context).inflate(R.layout.item_main_recommend_week_and_map,(ViewGroup)view,false);
        weekAndMapViewHolder=new WeekAndMapViewHolder(view);
    }


    public View getView(){
        return view;
    }

    public WeekAndMapViewHolder getViewHolder(){
        return weekAndMapViewHolder;
    }


    /**
     * weekTV and mapTV are public so the host can set their text, while clicks are caught on the
     * surrounding week and map layouts rather than on the texts.
     */
    public class WeekAndMapViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        public TextView weekTV,mapTV;

        private WeekAndMapClickCallback clickCallback;

        public WeekAndMapViewHolder(View itemView) {
            super(itemView);
            weekTV=(TextView)itemView.findViewById(R.id.week_tv);
            mapTV=(TextView)itemView.findViewById(R.id.map_tv);
            itemView.findViewById(R.id.week_layout).setOnClickListener(this);
            itemView.findViewById(R.id.map_layout).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Routes by view id: map_layout goes to mapClick and week_layout to weekClick, each
            // passed the tapped view; the null checks make taps before setClickCallback do
            // nothing.
            switch (v.getId()){
                case R.id.map_layout:
                    if(clickCallback!=null){
                        clickCallback.mapClick(v);
                    }
                    break;
                case R.id.week_layout:
                    if(clickCallback!=null){
                        clickCallback.weekClick(v);
                    }
                    break;
            }
        }

        /**
         * May be called at any time; it replaces any earlier callback, and passing null turns the
         * taps off again.
         */
        public void setClickCallback(WeekAndMapClickCallback clickCallback){
            this.clickCallback=clickCallback;
        }

    }

}
