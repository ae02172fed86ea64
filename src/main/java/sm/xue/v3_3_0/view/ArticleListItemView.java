/*
 * Inflates one article list row and wraps it in a holder that caches its image, play icon and text
 * views. A RecyclerView adapter can take either the root view or the holder from the same
 * instance. The holder also sizes the cover image from the screen width when it is created.
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltetro.MyApplication;

import sm.xue.R;

public class ArticleListItemView {

	private View view;
	private Context context;
	ArticleListItemViewHolder articleListItemViewHolder;
	
	public ArticleListItemView(Context context) {
		this.context = context;
		initView();
	}

	/**
	 * 初始化页面
	 */
	private void initView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.item_article_info, (ViewGroup) view, false);
		articleListItemViewHolder = new ArticleListItemViewHolder(view);
	}
	
	public View getView(){
		return view;
	}
	
	public ArticleListItemViewHolder getViewHolder(){
		return articleListItemViewHolder;
	}
	
	public class ArticleListItemViewHolder extends RecyclerView.ViewHolder{
		
		public View itemView;
		public ImageView imgIV;
		public ImageView playIV;
		public TextView titleTV;
		public TextView timeTV;
		public TextView numTV;
		public TextView collectTV;
		int imgHeight = 0;
		public ArticleListItemViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			imgIV = (ImageView)itemView.findViewById(R.id.img_iv);	
			playIV = (ImageView)itemView.findViewById(R.id.play_iv);
			titleTV = (TextView)itemView.findViewById(R.id.title_tv);	
			timeTV = (TextView)itemView.findViewById(R.id.play_time_tv);	
			numTV = (TextView)itemView.findViewById(R.id.num_tv);		
			collectTV = (TextView)itemView.findViewById(R.id.collect_tv);	
			if(imgHeight<=0)
				imgHeight = MyApplication.getScreenWidth()*4/5;
			// Only the height is changed; the width keeps whatever the layout declares.
			ViewGroup.LayoutParams params = imgIV.getLayoutParams();
			params.height = imgHeight;
			imgIV.setLayoutParams(params);
		}
	
	}
	
}
