/*
 * Lists a fixed set of five string resources as rows, resolving each to text on demand both in
 * getItem and when binding the row's single text view.
 */
package sm.xue.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import sm.xue.R;

public class DefChatAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * This array sets the row count and order, so adding a resource id here adds a row with no
	 * other change.
	 */
	private final int[] DEF_CHAT = new int[]{
			R.string.def_chat_1,
			R.string.def_chat_2,
			R.string.def_chat_3,
			R.string.def_chat_4,
			R.string.def_chat_5,
	};
	public DefChatAdapter(Context context)
	{
		this.context = context;
	}
	@Override
	public int getCount()
	{
		return DEF_CHAT.length;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the resolved String, so callers can use the row text directly.
		return context.getResources().getString(DEF_CHAT[position]);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		ViewHolder holder;
		if(view == null){
			view = View.inflate(context, R.layout.item_def_chat, null);
			holder = new ViewHolder();
			holder.defChatTV = (TextView) view.findViewById(R.id.chat_textview);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		holder.defChatTV.setText(context.getResources().getString(DEF_CHAT[position]));
		return view;
	}
	class ViewHolder{
		TextView defChatTV;
	}
}
