/*
 * Inflates a recommended article item and pairs it with a holder that caches its image and title
 * views and sizes the image from screen width. The holder's click setter attaches the listener to
 * the enclosing instance's root view.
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

public class ArticleRecommendView {

	private View view;
	private Context context;
	private ArticleRecommendViewHolder articleRecommendViewHolder;
	
	public ArticleRecommendView(Context context) {
		this.context = context;
		initView();
	}

	/**
	 * 初始化页面
	 */
	public void initView() {
		view = LayoutInflater.from(context).inflate(
				R.layout.item_article_recommend, (ViewGroup) view, false);
		articleRecommendViewHolder = new ArticleRecommendViewHolder(view);
	}
	
	public View getView(){
		return view;
	}
	
	public ArticleRecommendViewHolder getViewHolder(){
		return articleRecommendViewHolder;
	}
	
	public class ArticleRecommendViewHolder extends RecyclerView.ViewHolder{
		
		public ImageView imgIV;
		public TextView titleTV;

		public ArticleRecommendViewHolder(View itemView) {
			super(itemView);
			imgIV = (ImageView)itemView.findViewById(R.id.img_iv);	
			titleTV = (TextView)itemView.findViewById(R.id.title_tv);
			ViewGroup.LayoutParams params = imgIV.getLayoutParams();
			// Width is 40 percent of the screen and height four fifths of that, both truncated: a
			// 1080 wide screen gives 432 by 345.
			params.width = (int) (MyApplication.getScreenWidth()*0.4);
			params.height = params.width*4/5;
			imgIV.setLayoutParams(params);
		}
		
		public void setOnItemClick(View.OnClickListener listener){
			// Uses the outer view field, which is the view initView built this holder on.
			view.setOnClickListener(listener);
		}
	
	}
	
}
