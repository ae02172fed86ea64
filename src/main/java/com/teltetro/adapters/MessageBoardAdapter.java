/*
 * Shows a chat thread in which each row uses one of two bubble layouts, chosen by the item's
 * isleft value, with a portrait, the message text and the time. The type given at construction
 * picks the portrait source: userphoto for 0 and teacherphoto for 1. Because getViewTypeCount
 * reports two types, the list only hands back convertViews inflated for the same isleft value, so
 * the cached holder always matches its layout. Portraits load through the shared Volley loader,
 * with an address tag that rejects stale responses.
 */
package com.teltetro.adapters;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.teltetro.bean.ChatBean;
import com.teltetro.common.BStringUtils;
import com.teltetro.uitls.BUtilities;
import com.teltetro.volley.TelteTroRequestManager;

import java.util.ArrayList;

import sm.xue.R;

public class MessageBoardAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ChatBean> list;
    // 0 为学员，1为老师
    private int type;

    public MessageBoardAdapter(Context context, ArrayList<ChatBean> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // An isleft value of 0 inflates the right-hand layout and 1 inflates the left-hand layout.
        int isLeft = getItemViewType(position);
        if (convertView == null) {
            holder = new ViewHolder();
            switch (isLeft) {
                case 0:
                    convertView = View.inflate(context,
                            R.layout.item_message_right, null);
                    break;
                case 1:
                    convertView = View.inflate(context,
                            R.layout.item_message_left, null);
                    break;
            }
            convertView.setTag(holder);
            holder.headIV = (ImageView) convertView
                    .findViewById(R.id.item_message_portrait_img);
            holder.contentTV = (TextView) convertView
                    .findViewById(R.id.item_message_body_txt);
            holder.dateTV = (TextView) convertView
                    .findViewById(R.id.item_message_time_txt);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setupHeadIV(holder, position);
        setupContentTV(holder, position);
        setupDateTV(holder, position);
        return convertView;
    }

    private void setupHeadIV(final ViewHolder holder, final int position) {

        // Clearing first ensures a recycled row does not show the previous photo while loading, or
        // when the new item has no photo.
        holder.headIV.setImageBitmap(null);
        String url = null;
        if (type == 0) {
            url = list.get(position).userphoto;
        } else if (type == 1) {
            url = list.get(position).teacherphoto;
        }
        // The address is built and tagged even when url is null or empty, so a response still
        // pending for the row's old address fails the equality check.
        final String requestUrl = "http://img.media-host.example/" + url;
        holder.headIV.setTag(requestUrl);
        // The request is made only when BUtilities.stringIsNotNull accepts the photo name.
        // Otherwise the row stays blank.
        if (BUtilities.stringIsNotNull(url)) {
            ImageLoader imageLoader = TelteTroRequestManager.getInstance()
                    .getImageLoader();
            imageLoader.get(requestUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null && requestUrl.equals(holder.headIV.getTag())) {
                        holder.headIV.setImageBitmap(response.getBitmap());
                    }
                }

            });
        }
    }

    private void setupContentTV(final ViewHolder holder, final int position) {
        holder.contentTV.setText(list.get(position).chatcotent);
    }

    private void setupDateTV(final ViewHolder holder, final int position) {
        holder.dateTV.setText(BStringUtils.formatMessageTime(list.get(position)
                .chatdate));
    }

    /**
     * The list uses this value to pick a recycle pool, so it must stay within 0 to 1, below the
     * count of two that getViewTypeCount reports.
     */
    @Override
    public int getItemViewType(int position) {
        int type = list.get(position).isleft;
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Replaces the data and redraws. getCount tolerates a null list.
     */
    public void setList(ArrayList<ChatBean> list) {
        this.list = list;
        if (type == 1) {
            Log.e("", "list---->" + list.size());
        }
        notifyDataSetChanged();
    }

    class ViewHolder {
        ImageView headIV;
        TextView contentTV;
        TextView dateTV;
    }


}
