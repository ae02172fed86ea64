/*
 * Builds an auto-scrolling advert pager with a row of dot indicators under it. The constructor
 * inflates the layout, attaches the adapter, starts auto-scroll and fixes the pager height, where
 * size only picks the height ratio. setDate later feeds a non-empty advert list to the adapter and
 * rebuilds one dot per advert. The page-change listener and setupPointLayout share points and
 * oldPosition so that the selected page's dot is white and every other dot is gray.
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.teltetro.MyApplication;
import com.teltetro.controls.graphy.CircleImageView;

import java.util.List;

import sm.xue.R;
import sm.xue.v3_3_0.adapter.MainRecommendAdvertVPAdapter;
import sm.xue.v3_3_0.bean.Advert;
import sm.xue.view.AutoScrollViewPager;

public class MainRecommendVPAdvertView {

    private Context context;
    private View view;

    /**
     * Zero selects the tall pager height of three fifths of screen width; any other value selects
     * one third.
     */
    private int size=0;

    private AdvertViewHolder advertViewHolder;
    private MainRecommendAdvertVPAdapter advertAdapter;
    private List<Advert> list;

    private LinearLayout pointLayout;
    private SparseArray<CircleImageView> points;

    /**
     * Read only inside initView, which the constructor runs before any caller can assign this
     * field, so the height computed there is the one applied.
     */
    public int itemHeight=0;

    /**
     * Index of the dot that is currently white, so the next page change can turn it gray again.
     */
    private int oldPosition=0;

    public MainRecommendVPAdvertView(Context context){
        this.context=context;
        initView();
    }

    public MainRecommendVPAdvertView(Context context,int size){
        this.context=context;
        this.size=size;
        initView();
    }

    private void initView(){
        view= LayoutInflater.from(context).inflate(R.layout.item_main_recommend_advert_vp,(ViewGroup)view,false);
        points=new SparseArray<>();
        pointLayout=(LinearLayout)view.findViewById(R.id.point_layout);
        advertViewHolder=new AdvertViewHolder(view);
        advertAdapter=new MainRecommendAdvertVPAdapter(context);
        advertViewHolder.advertVP.setAdapter(advertAdapter);
        advertViewHolder.advertVP.startAutoScroll();
        advertViewHolder.advertVP.setAutoScrollDurationFactor(3);
        advertViewHolder.advertVP.setBorderAnimation(false);

        if(itemHeight<=0){
            // On a 1080 px wide screen this gives 1080*3/5 = 648 px when size is 0 and 1080/3 =
            // 360 px otherwise.
            itemHeight =size==0 ? MyApplication.getScreenWidth()*3/5 : MyApplication.getScreenWidth()/3;
        }
        advertViewHolder.advertVP.getLayoutParams().height= itemHeight;

        advertViewHolder.advertVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // E.g. moving from page 0 to page 1 turns dot 0 gray and dot 1 white, then records
                // 1 so the following change greys dot 1.
                points.get(oldPosition).setImageResource(R.color.gray_999999);
                points.get(position).setImageResource(R.color.white);
                oldPosition=position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    public void setDate(List<Advert> list){
        this.list=list;
        // A null or empty list leaves the adapter and dots as they were, although the list field
        // is still replaced.
        if(list!=null && !list.isEmpty()){
            advertAdapter.setDate(list);
            // Setting the adapter again makes the pager rebuild its pages from the new data and
            // start at the first page, which matches oldPosition being reset to 0 below.
            advertViewHolder.advertVP.setAdapter(advertAdapter);
            setupPointLayout();
        }
    }

    /**
     * Rebuilds one dot per advert from list, which must be non-empty because dot 0 is whitened at
     * the end; setDate only calls it in that case. All dots share one 20x20 px params object with
     * 10 px side margins.
     */
    public void setupPointLayout(){
        CircleImageView circleIV;
        pointLayout.removeAllViews();
        points.clear();
        // Reset to 0 because the pager starts at its first page after the adapter is set again.
        oldPosition=0;
        LinearLayout.LayoutParams circleParams=new LinearLayout.LayoutParams(20,20);
        circleParams.setMargins(10,0,10,0);
        for(int i=0;i<list.size();i++){
            circleIV=new CircleImageView(context);
            circleIV.setImageResource(R.color.gray_999999);
            circleIV.setLayoutParams(circleParams);
            points.put(i,circleIV);
            pointLayout.addView(circleIV);
        }
        points.get(0).setImageResource(R.color.white);
    }

    public View getView(){
        return view;
    }

    public AdvertViewHolder getViewHolder(){
        return advertViewHolder;
    }

    public class AdvertViewHolder extends RecyclerView.ViewHolder{

        public AutoScrollViewPager advertVP;

        public AdvertViewHolder(View itemView) {
            super(itemView);
            advertVP=(AutoScrollViewPager)itemView.findViewById(R.id.advert_vp);
        }
    }

}
