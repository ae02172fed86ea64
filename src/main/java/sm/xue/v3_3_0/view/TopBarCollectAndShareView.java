/*
 * Binds to an already inflated top bar with a back text and collect and share icons, and forwards
 * taps on them to a TopBarCollectAndShareClickCallback. Listeners are only attached in
 * setClickCallback, so nothing responds before it is called, and onClick routes each tap by view
 * id.
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import sm.xue.R;
import sm.xue.v3_3_0.callback.TopBarCollectAndShareClickCallback;

public class TopBarCollectAndShareView implements View.OnClickListener{

    private Context context;
    private View view;
    private TextView backTV;
    private ImageView collectIV,shareIV;

    private TopBarCollectAndShareClickCallback clickCallback;

    public TopBarCollectAndShareView(Context context,View view){
        this.context=context;
        this.view=view;
        initView();
    }

    /**
     * The callback is stored before the listeners are attached, so any tap after registration
     * finds it.
     */
    public void setClickCallback(TopBarCollectAndShareClickCallback callback){
        this.clickCallback=callback;
        backTV.setOnClickListener(this);
        collectIV.setOnClickListener(this);
        shareIV.setOnClickListener(this);
    }

    private void initView(){
        backTV=(TextView)view.findViewById(R.id.back_tv);
        collectIV=(ImageView)view.findViewById(R.id.collect_iv);
        shareIV=(ImageView)view.findViewById(R.id.share_iv);
    }

    @Override
    public void onClick(View v) {
        // share_iv goes to shareClick, back_tv to backClick and collect_iv to collectClick; any
        // other id is ignored.
        switch (v.getId()){
            case R.id.share_iv:
                clickCallback.shareClick(v);
                break;
            case R.id.back_tv:
                clickCallback.backClick(v);
                break;
            case R.id.collect_iv:
                clickCallback.collectClick(v);
                break;
        }
    }

}
