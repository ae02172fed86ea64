/*
 * Builds the recommend page from a layout that holds a CircleRefreshLayout, a vertical
 * RefreshRecyclerView backed by MainRecommendAdapter, a progress bar and an info text. Everything
 * is wired once in the constructor. Callers reach the adapter through getAdapter and the widgets
 * through the public fields, for example to register refresh callbacks or show loading and
 * messages.
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.teltetro.MyApplication;
import com.tuesda.walker.circlerefresh.CircleRefreshLayout;

import sm.xue.R;
import sm.xue.v3_3_0.adapter.MainRecommendAdapter;
import sm.xue.v3_3_0.widget.RecycleViewDivider;

public class MainRecommendView {

    private Context context;
    private View view;

    private RecyclerView.LayoutManager layoutManager;
    private MainRecommendAdapter adapter;

    public CircleRefreshLayout refreshLayout;
    public RefreshRecyclerView recyclerView;
    public ProgressBar loadingPB;
    public TextView infoTV;

    public MainRecommendView(Context context){
        this.context=context;
        initView();
    }

    private void initView(){
        view= LayoutInflater.from(context).inflate(R.layout.fragment_main_recommend,(ViewGroup)view,false);
        refreshLayout=(CircleRefreshLayout)view.findViewById(R.id.refresh_layout);
        recyclerView=(RefreshRecyclerView)view.findViewById(R.id.recommend_rv);
        loadingPB=(ProgressBar)view.findViewById(R.id.loading_pb);
        infoTV=(TextView)view.findViewById(R.id.info_tv);
        layoutManager=new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        adapter=new MainRecommendAdapter();
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // White divider between rows, 3% of screen width, cast down to whole pixels, e.g. 1080 *
        // 0.03 = 32.4, giving 32 px.
        recyclerView.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.VERTICAL,(int) (MyApplication.getScreenWidth()* 0.03), context.getResources().getColor(R.color.white)));
        // Passing null for the progress bar means load-more shows no spinner, since
        // RefreshRecyclerView checks loadMorePB for null before touching it.
        recyclerView.setRefreshLayout(refreshLayout,null);
    }

    public MainRecommendAdapter getAdapter(){
        return adapter;
    }

    public View getView(){
        return view;
    }

}
