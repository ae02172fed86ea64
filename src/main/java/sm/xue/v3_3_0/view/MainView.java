/*
 * Inflates the main screen and wires its parts: a MainViewPager fed by a MainAdapter for the
 * content pages, plus top and bottom bar controllers bound to views inside the same layout. The
 * getters hand these parts to the host.
 */
package sm.xue.v3_3_0.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import sm.xue.R;
import sm.xue.v3_3_0.adapter.MainAdapter;

/**
 * 主页面的View
 */

public class MainView{

    private Context context;
    private View view;
    private MainTopBarView topView;//main顶部栏
    private MainBottomBarView bottomView;//底部栏
    private MainAdapter contentAdapter;//主内容的adapter

    private MainViewPager contentVP;

    public MainView(Context context){
        this.context=context;
        initView();
    }

    private void initView(){
        view= View.inflate(context, R.layout.activity_main_v4,null);
        contentVP=(MainViewPager)view.findViewById(R.id.content_vp);
        topView=new MainTopBarView(context,view.findViewById(R.id.top_bar_layout));
        bottomView=new MainBottomBarView(context,view.findViewById(R.id.bottom_bar_layout));
        // The context must be an Activity, because its fragment manager feeds the adapter; any
        // other Context fails this cast.
        contentAdapter=new MainAdapter(((Activity) context).getFragmentManager());
        contentVP.setAdapter(contentAdapter);
        // Keeps up to three pages on each side of the current one alive, so switching between them
        // does not recreate them.
        contentVP.setOffscreenPageLimit(3);
    }

    public MainTopBarView getTopBarView(){
        return topView;
    }

    public MainBottomBarView getBottomView(){
        return bottomView;
    }

    public MainAdapter getContentAdapter(){
        return contentAdapter;
    }

    public MainViewPager getViewPager(){
        return contentVP;
    }

    public View getView(){
        return view;
    }

    /**
     * Forwards the index to the pager; it does nothing if the layout gave no content_vp.
     */
    public void setCurrentItem(int index){
        if(contentVP!=null){
            contentVP.setCurrentItem(index);
        }
    }

}
