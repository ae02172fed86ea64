/*
 * Binds a list of RecommendArticle items into square cells of a RecyclerView, each showing an
 * image loaded through the universal image loader and a title. The side of each cell is one third
 * of the screen width. The constructor computes it once, and it is applied to each inflated item
 * view and again to its image. setDate replaces the backing list and triggers a full rebind; until
 * it is called the adapter reports zero items. A click on a cell first notifies the optional
 * RecyclerClickCallback, then opens the article screen for that item's id.
 */
package sm.xue.v3_3_0.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.MyApplication;

import java.util.List;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.v3_3_0.activity.ArticleInfoActivity;
import sm.xue.v3_3_0.bean.RecommendArticle;
import sm.xue.v3_3_0.callback.RecyclerClickCallback;

public class MainRecommendArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<RecommendArticle> list;
    /**
     * Cell side in pixels, shared by every cell; a 1080-pixel-wide screen gives 1080 / 3 = 360.
     */
    private int itemSize = 0;

    private RecyclerClickCallback itemClickCallback;

    public MainRecommendArticleAdapter(Context context) {
        this.context = context;
        // The field starts at 0, so this branch runs on every construction and the screen width is
        // read once per adapter.
        if (itemSize <= 0) {
            itemSize = MyApplication.getScreenWidth() / 3;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_recommend_article_item, parent, false);
        // Layout params exist here because inflate was given the parent with attachToRoot false;
        // width and height are then forced to the same square side.
        ViewGroup.LayoutParams param = itemView.getLayoutParams();
        param.width = itemSize;
        param.height = itemSize;
        // The callback is captured when the holder is created, so setOnItemClickListener must be
        // called before cells are created for them to receive it.
        return new MainRecommendArticleAdapter.MainRecommendArticleViewHolder(itemView, itemClickCallback);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MainRecommendArticleViewHolder articleViewHolder = (MainRecommendArticleViewHolder) holder;
        // The photo field is appended to a fixed host prefix to form the image address; the shared
        // options and listener from AnimateFirstDisplayListener drive how the image is displayed.
        ImageLoader.getInstance().displayImage("http://img.example/" + list.get(position).photo, articleViewHolder.imgIV,
                AnimateFirstDisplayListener.getOptions(), AnimateFirstDisplayListener.getListener());
        articleViewHolder.titleTV.setText(list.get(position).title);
    }

    /**
     * Stores the caller's list reference without copying it, then rebinds every visible cell.
     */
    public void setDate(List<RecommendArticle> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Returning 0 for a null list lets the RecyclerView lay out before setDate has been
        // called.
        return list == null ? 0 : list.size();
    }


    public void setOnItemClickListener(RecyclerClickCallback callback) {
        itemClickCallback = callback;
    }

    public class MainRecommendArticleViewHolder extends RecyclerView.ViewHolder {
        public ImageView imgIV;
        public TextView titleTV;

        private RecyclerClickCallback callback;

        public MainRecommendArticleViewHolder(View itemView, RecyclerClickCallback callback) {
            super(itemView);
            this.callback = callback;
            // itemClickListener is a field initializer, which Java runs right after
            // super(itemView), so it is already assigned when this line attaches it.
            itemView.setOnClickListener(itemClickListener);

            imgIV = (ImageView) itemView.findViewById(R.id.img_iv);
            ViewGroup.LayoutParams params = imgIV.getLayoutParams();
            // The image is sized to the same one-third-width square as the cell, e.g. 360 by 360
            // on a 1080-pixel screen.
            params.width = MyApplication.getScreenWidth() / 3;
            params.height = params.width;
            imgIV.setLayoutParams(params);
            titleTV = (TextView) itemView.findViewById(R.id.title_tv);
        }

        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onItemClick(v, getLayoutPosition());
                }
                // Navigation runs whether or not a callback is set; the inner class reads the
                // adapter's context and list directly.
                ArticleInfoActivity.startActivity(context, list.get(getAdapterPosition()).id);
            }
        };
    }
}
