package sm.xue.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.bean.ChatInfoBean;
import com.teltetro.common.BStringUtils;
import com.teltetro.controls.graphy.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;

/**
 * The message centre's list: fixed rows, then the chats.
 * <ul>
 * <li>0 and 1: title rows (type 0), 动态 and 通知, see getTitleId;</li>
 * <li>2: the 发现周末小秘书 secretary chat (type 1), showing systemInfo's last message if given;</li>
 * <li>3: the 私信 section title (type 2), not clickable;</li>
 * <li>4 on: one row per ChatInfoBean (type 3), chat n at position n + 4.</li>
 * </ul>
 * Taps are handled by the caller's item click listener.
 */
public class MessageNewAdapter extends BaseAdapter {

	private static final int TYPE_TITLE = 0;
	private static final int TYPE_SYSTEM = 1;
	private static final int TYPE_SECTION = 2;
	private static final int TYPE_CHAT = 3;

	private static final String SYSTEM_NAME = "发现周末小秘书";
	private static final int[] titles = { R.string.dynamic, R.string.notice };
	/** Rows before the first chat: the titles, the secretary row and the section title. */
	private static final int FIXED_COUNT = titles.length + 2;

	private Context context;
	private List<ChatInfoBean> list;
	private ChatInfoBean systemInfo;

	public MessageNewAdapter(Context context, List<ChatInfoBean> list, ChatInfoBean systemInfo) {
		this.context = context;
		this.list = list == null ? new ArrayList<ChatInfoBean>() : list;
		this.systemInfo = systemInfo;
	}

	@Override
	public int getCount() {
		return FIXED_COUNT + list.size();
	}

	/**
	 * The conversation shown at position: the chat's for a chat row, systemInfo's for the
	 * secretary row (null when there is none), and null for the other fixed rows.
	 */
	@Override
	public EMConversation getItem(int position) {
		int type = getItemViewType(position);
		if (type == TYPE_CHAT) {
			return list.get(position - FIXED_COUNT).conversation;
		} else if (type == TYPE_SYSTEM && systemInfo != null) {
			return systemInfo.conversation;
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		if (position < titles.length) {
			return TYPE_TITLE;
		} else if (position == titles.length) {
			return TYPE_SYSTEM;
		} else if (position == titles.length + 1) {
			return TYPE_SECTION;
		}
		return TYPE_CHAT;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/** The section title is neither clickable nor long-clickable. */
	@Override
	public boolean isEnabled(int position) {
		return getItemViewType(position) != TYPE_SECTION;
	}

	/**
	 * The title string id of a title row (R.string.dynamic or R.string.notice), or 0 for any other
	 * row.
	 */
	public int getTitleId(int position) {
		if (position >= 0 && position < titles.length) {
			return titles[position];
		}
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		switch (type) {
		case TYPE_TITLE: {
			TitleHolder holder;
			if (convertView == null) {
				holder = new TitleHolder();
				convertView = View.inflate(context, R.layout.item_message_new_title, null);
				holder.titleTV = (TextView) convertView.findViewById(R.id.title_textview);
				convertView.setTag(holder);
			} else {
				holder = (TitleHolder) convertView.getTag();
			}
			holder.titleTV.setText(titles[position]);
			break;
		}
		case TYPE_SECTION: {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_message_new_section, null);
			}
			break;
		}
		case TYPE_SYSTEM:
		case TYPE_CHAT:
		default: {
			ChatHolder holder;
			if (convertView == null) {
				holder = new ChatHolder();
				convertView = View.inflate(context, R.layout.item_message_new_chat, null);
				holder.headIV = (CircleImageView) convertView.findViewById(R.id.head_imageview);
				holder.nameTV = (TextView) convertView.findViewById(R.id.name_textview);
				holder.timeTV = (TextView) convertView.findViewById(R.id.time_textview);
				holder.contentTV = (TextView) convertView.findViewById(R.id.content_textview);
				convertView.setTag(holder);
			} else {
				holder = (ChatHolder) convertView.getTag();
			}
			if (type == TYPE_SYSTEM) {
				setupSystemRow(holder);
			} else {
				setupChatRow(holder, list.get(position - FIXED_COUNT));
			}
			break;
		}
		}
		return convertView;
	}

	private void setupSystemRow(ChatHolder holder) {
		holder.headIV.setImageResource(R.drawable.icon);
		holder.nameTV.setText(SYSTEM_NAME);
		setupLastMessage(holder, systemInfo == null ? null : systemInfo.conversation);
	}

	private void setupChatRow(ChatHolder holder, ChatInfoBean chat) {
		String photo = null;
		String name = null;
		if (chat.user != null) {
			photo = TextUtils.isEmpty(chat.user.photoSmall) ? chat.user.photo : chat.user.photoSmall;
			name = chat.user.nickname;
		}
		ImageLoader.getInstance().displayImage("http://img.media-host.example/" + photo,
				holder.headIV, AnimateFirstDisplayListener.getHeadOptions(),
				AnimateFirstDisplayListener.getListener());
		if (TextUtils.isEmpty(name) && chat.conversation != null) {
			name = chat.conversation.getUserName();
		}
		holder.nameTV.setText(name);
		setupLastMessage(holder, chat.conversation);
	}

	/** The last message's text and time, or nothing when the conversation has no message. */
	private void setupLastMessage(ChatHolder holder, EMConversation conversation) {
		EMMessage last = conversation == null ? null : conversation.getLastMessage();
		if (last == null) {
			holder.contentTV.setText("");
			holder.timeTV.setText("");
		} else {
			holder.contentTV.setText(getMessageText(last));
			holder.timeTV.setText(BStringUtils.formatMessageTime(last.getMsgTime()));
		}
	}

	/**
	 * A text body prints as txt:"..."; the quotes' content is the message.
	 */
	private String getMessageText(EMMessage message) {
		if (message.getBody() == null) {
			return "";
		}
		String text = message.getBody().toString();
		if (text.startsWith("txt:\"") && text.endsWith("\"") && text.length() >= 6) {
			text = text.substring(5, text.length() - 1);
		}
		return text;
	}

	/**
	 * Shows the given chats. The caller passes the list it keeps itself, so it is taken as it is.
	 */
	public void onRefresh(List<ChatInfoBean> list) {
		this.list = list == null ? new ArrayList<ChatInfoBean>() : list;
		notifyDataSetChanged();
	}

	class TitleHolder {
		TextView titleTV;
	}

	class ChatHolder {
		CircleImageView headIV;
		TextView nameTV;
		TextView timeTV;
		TextView contentTV;
	}
}
