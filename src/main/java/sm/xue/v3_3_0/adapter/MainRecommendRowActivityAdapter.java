/*
 * Shows RowAct entries as fixed-width cards in a RecyclerView, each with a header image, a title
 * and a suffix text. The view holder constructor sets the card width to 38% of the screen width
 * and the image height to one third of it. setDate swaps the list and rebinds all items, and
 * getItemCount reports zero until then. A click opens the activity detail screen for the row's
 * courseId using the adapter's context.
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
import sm.xue.activities.ActDetailActivity;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.v3_3_0.bean.RowAct;

public class MainRecommendRowActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<RowAct> list;

    public MainRecommendRowActivityAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_recommend_row_activity_item, parent, false);

        return new MainRecommendRowActivityAdapter.MainRecommendRowActivityViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row is read from the list without a range check; position always comes from the
        // RecyclerView within getItemCount.
        RowAct row = list.get(position);
        MainRecommendRowActivityViewHolder viewHolder = (MainRecommendRowActivityViewHolder) holder;

        ImageLoader.getInstance().displayImage("http://img.example/" + row.headPhoto, viewHolder.imgIV,
                AnimateFirstDisplayListener.getOptions(),
                AnimateFirstDisplayListener.getListener());

        // Two trailing newlines add two empty lines below the title text.
        viewHolder.titleTV.setText(row.title + "\n\n");
        // priceTV shows the suffix string from the row, not a numeric price.
        viewHolder.priceTV.setText(row.suffix);
    }

    /**
     * Keeps the caller's list reference and triggers a full rebind.
     */
    public void setDate(List<RowAct> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public class MainRecommendRowActivityViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both fields start at 0 for each new holder, so the sizing branch below runs in every
         * holder.
         */
        int itemWidth = 0, imgHeight = 0;
        public ImageView imgIV;
        public TextView titleTV;
        public TextView priceTV;

        public MainRecommendRowActivityViewHolder(View itemView) {
            super(itemView);
            if (itemWidth <= 0 || itemWidth <= 0) {
                // On a 1080-pixel screen: width (int)(1080 * 0.38) = (int)410.4 = 410, image
                // height 1080 / 3 = 360.
                itemWidth = (int) (MyApplication.getScreenWidth() * 0.38);
                imgHeight = MyApplication.getScreenWidth() / 3;
            }
            // Params exist because the view was inflated with its parent; only the width is
            // changed, the height stays as set by the layout.
            ViewGroup.LayoutParams itemParams = itemView.getLayoutParams();
            itemParams.width = itemWidth;
            itemView.setLayoutParams(itemParams);

            imgIV = (ImageView) itemView.findViewById(R.id.img_iv);
            ViewGroup.LayoutParams imgParams = imgIV.getLayoutParams();
            imgParams.height = imgHeight;
            imgIV.setLayoutParams(imgParams);
            titleTV = (TextView) itemView.findViewById(R.id.title_tv);
            priceTV = (TextView) itemView.findViewById(R.id.price_tv);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the clicked item's current index into the adapter's
                    // list.
                    ActDetailActivity.startActivity(context, list.get(getAdapterPosition()).courseId);
                }
            });
        }
    }
}
