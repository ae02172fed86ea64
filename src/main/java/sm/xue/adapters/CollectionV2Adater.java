/*
 * Feeds a list view with the user's collected items by merging the ongoing entries (collectList)
 * and then the finished ones (collectIsoverList) into one flat list. Each row is either a teacher
 * row (collectType 1) or a course row (any other type). getView inflates a new layout or reuses a
 * recycled one through a per-type view holder, then fills it with a chain of setup methods that
 * read the item at that position. Tapping a like label sends a favourite request. FavListener then
 * writes the server's collect state back into the matching item and refreshes the list, while
 * errorListener only shows a toast.
 */
package sm.xue.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.controls.graphy.CircleImageView;
import com.teltetro.controls.graphy.RoundedImageView;
import com.teltetro.uitls.BUtilities;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.CollectModel;
import sm.xue.model.FavFocusModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.FavFocusResult;
import sm.xue.result.MyCollectionV2Result;

public class CollectionV2Adater extends BaseAdapter {
    private Context context;
    MyCollectionV2Result result;
    /**
     * Flat backing list for every row, and position indexes straight into it. Ongoing items come
     * before finished ones because the constructor appends them in that order.
     */
    private List<CollectModel> list = new ArrayList<CollectModel>();
    /**
     * View type ids returned by getItemViewType. They must stay within 0 to getViewTypeCount()-1,
     * which is 0 and 1 here.
     */
    private final int TYPE_TEACHER = 0;
    private final int TYPE_ACT = 1;
    /**
     * Request helper shared by every like-label click handler of this adapter.
     */
    IUserCenterServlet iUserCenterV2ServletRequest = new IUserCenterServlet();

    /**
     * Copies the elements of both result lists into the adapter's own list rather than keeping
     * those lists, so later additions to the result's lists do not reach the adapter. A null list
     * in the result makes addAll throw.
     */
    public CollectionV2Adater(Context context, MyCollectionV2Result result) {
        this.context = context;
        this.result = result;
        list.addAll(result.collectList);
        list.addAll(result.collectIsoverList);
    }

    /**
     * Cached child views of a teacher row. The holder is stored as the row's tag, so reusing the
     * row skips findViewById.
     */
    class ViewHolderTeacherInfo {
        CircleImageView headIV;
        TextView nameTV;
        TextView typeTV;
        TextView infoTV;
        TextView likeTV;
        FrameLayout isOverLayout;
    }

    /**
     * Cached child views of a course row, kept as the row's tag like the teacher holder. It also
     * holds the line image that switches colour with the finished state.
     */
    class ViewHolderCourseInfo {
        RoundedImageView imgIV;
        TextView titleTV;
        TextView dateTV;
        TextView locationTV;
        TextView coursePriceTV;
        TextView likeTV;
        FrameLayout isOverLayout;
        ImageView lineIV;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two layouts, so the list view keeps separate recycle pools and a non-null convertView always
     * has the layout of the row being drawn.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only collectType 1 is treated as a teacher, and every other value uses the course
        // layout. Example: an item with collectType 3 renders as a course row.
        if (list.get(position).collectType == 1) {
            return TYPE_TEACHER;
        } else {
            return TYPE_ACT;
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // When convertView is not null, it is a recycled row of the same view type, so its tag can
        // be cast to that type's holder.
        View view = convertView;
        int type = getItemViewType(position);

        ViewHolderTeacherInfo holderTeacherInfo = null;
        ViewHolderCourseInfo holderCourseInfo = null;
        switch (type) {
            case TYPE_TEACHER:
                if (view == null) {
                    holderTeacherInfo = new ViewHolderTeacherInfo();
                    view = View.inflate(context, R.layout.item_search_teacher_info, null);
                    initViewTeacherInfo(view, holderTeacherInfo);
                    view.setTag(holderTeacherInfo);
                } else {
                    holderTeacherInfo = (ViewHolderTeacherInfo) view.getTag();
                }
                break;
            case TYPE_ACT:
                if (view == null) {
                    holderCourseInfo = new ViewHolderCourseInfo();
                    view = View.inflate(context, R.layout.item_search_course_title_and_place_info, null);
                    initViewCourseInfo(view, holderCourseInfo);
                    view.setTag(holderCourseInfo);
                } else {
                    holderCourseInfo = (ViewHolderCourseInfo) view.getTag();
                }
                break;

            default:
                break;
        }

        // Every setup call runs on each bind because a reused row still shows the previous item's
        // text, colours and listeners until they are overwritten.
        switch (type) {
            case TYPE_TEACHER:
                setupHeadIV(holderTeacherInfo, position);
                setupIsOverLayout(holderTeacherInfo, position);
                setupNameTV(holderTeacherInfo, position);
                setupTypeTV(holderTeacherInfo, position);
                setupInfoTV(holderTeacherInfo, position);
                setupTeacherLikeTV(holderTeacherInfo, position);
                break;
            case TYPE_ACT:
                // isOver is read once and passed down, so every course field uses the same
                // finished or ongoing state.
                int isOver = list.get(position).isOver;
                setupTitleTV(holderCourseInfo, position, isOver);
                setupIsOverLayout(holderCourseInfo, position, isOver);
                setupDateTV(holderCourseInfo, position, isOver);
                setupLocationTV(holderCourseInfo, position, isOver);
                setupLikeTV(holderCourseInfo, position, isOver);
                setupCoursePriceTV(holderCourseInfo, position, isOver);
                setupImgIV(holderCourseInfo, position);
                setupLineIV(holderCourseInfo, position, isOver);
                break;

            default:
                break;
        }

        return view;
    }

    private void setupTitleTV(ViewHolderCourseInfo holderCourseInfo, int position, int isOver) {

        // Only 0 (black) and 1 (gray) set a colour. Any other value leaves the colour a recycled
        // row already had, and the date, location and like setups follow the same rule.
        if (isOver == 0) {
            holderCourseInfo.titleTV.setTextColor(context.getResources().getColor(R.color.text_black));
        } else if (isOver == 1) {
            holderCourseInfo.titleTV.setTextColor(context.getResources().getColor(R.color.text_gray));
        }

        holderCourseInfo.titleTV.setText(list.get(position).courseTitle);

    }

    private void setupDateTV(ViewHolderCourseInfo holderCourseInfo, int position, int isOver) {

        if (isOver == 0) {
            holderCourseInfo.dateTV.setTextColor(context.getResources().getColor(R.color.text_black));
        } else if (isOver == 1) {
            holderCourseInfo.dateTV.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
        holderCourseInfo.dateTV.setText(list.get(position).courseStartdate);

    }

    private void setupLocationTV(ViewHolderCourseInfo holderCourseInfo, int position, int isOver) {

        if (isOver == 0) {
            holderCourseInfo.locationTV.setTextColor(context.getResources().getColor(R.color.text_black));
        } else if (isOver == 1) {
            holderCourseInfo.locationTV.setTextColor(context.getResources().getColor(R.color.text_gray));
        }

        // Site and distance are joined by one space. A null field prints as the text null through
        // string concatenation.
        holderCourseInfo.locationTV.setText(list.get(position).courseSite + " " + list.get(position).courseDistance);

    }

    private void setupLikeTV(ViewHolderCourseInfo holderCourseInfo, final int position, int isOver) {
        holderCourseInfo.likeTV.setVisibility(View.VISIBLE);
        holderCourseInfo.likeTV.setText(BUtilities.getLikeStr(list.get(position).courseCollectcount));
        if (isOver == 0) {
            holderCourseInfo.likeTV.setTextColor(context.getResources().getColor(R.color.text_black));
        } else if (isOver == 1) {
            holderCourseInfo.likeTV.setTextColor(context.getResources().getColor(R.color.text_gray));
        }
        // The icon reflects the collect state: black for 0, red for 1. Any other value keeps the
        // recycled row's icon.
        if (list.get(position).isCollect == 0) {
            holderCourseInfo.likeTV.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.img_like_black, 0, 0, 0);
        } else if (list.get(position).isCollect == 1) {
            holderCourseInfo.likeTV.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.img_like_red, 0, 0, 0);
        }
        // A fresh listener is set on each bind, so the captured position matches the row now
        // shown. The item is looked up again at click time, so the list must still hold that
        // index.
        holderCourseInfo.likeTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Course rows pass 2 as the second argument and teacher rows pass 1. The
                // FavListener is keyed by the item's own collectType and collectTagid, which it
                // uses to find the item again when the response arrives.
                iUserCenterV2ServletRequest.sendFavFocus(list.get(position).collectTagid, 2,
                        new FavListener(list.get(position).collectType, list.get(position).collectTagid),
                        errorListener);
            }
        });
    }

    private void setupCoursePriceTV(ViewHolderCourseInfo holderCourseInfo, int position, int isOver) {
        // The price is shown with the 元 unit appended. isOver is passed in but does not change the
        // price colour.
        holderCourseInfo.coursePriceTV.setText(list.get(position).coursePrice + "元");

    }

    private void setupImgIV(ViewHolderCourseInfo holderCourseInfo, int position) {
        // The photo field is a path appended to a fixed image base address. ImageLoader loads it
        // asynchronously into the reused view with the shared display options and first-display
        // listener.
        ImageLoader.getInstance().displayImage("http://img.photohost.example/" + list.get(position).coursePhoto,
                holderCourseInfo.imgIV, AnimateFirstDisplayListener.getOptions(), AnimateFirstDisplayListener.getListener());
    }

    /**
     * The line image is blue for ongoing (0) and gray for finished (1). Other values keep the
     * recycled row's image.
     */
    private void setupLineIV(ViewHolderCourseInfo holderCourseInfo, int position, int isOver) {
        if (isOver == 0) {
            holderCourseInfo.lineIV.setImageResource(R.drawable.bg_corner_blue);
        } else if (isOver == 1) {
            holderCourseInfo.lineIV.setImageResource(R.drawable.bg_corner_gray);
        }

    }

    private void setupHeadIV(ViewHolderTeacherInfo holderTeacherInfo, int position) {
        // Teacher avatars use the head-specific display options instead of the options used for
        // course images.
        ImageLoader.getInstance().displayImage("http://img.photohost.example/" + list.get(position).teacherPhoto,
                holderTeacherInfo.headIV, AnimateFirstDisplayListener.getHeadOptions(), AnimateFirstDisplayListener.getListener());
    }

    /**
     * This teacher variant reads isOver itself. Unlike the text colours, visibility is set for
     * every value: 0 hides the overlay and anything else shows it.
     */
    private void setupIsOverLayout(ViewHolderTeacherInfo holderTeacherInfo, int position) {
        int isOver = list.get(position).isOver;
        if (isOver == 0) {
            holderTeacherInfo.isOverLayout.setVisibility(View.GONE);
        } else {
            holderTeacherInfo.isOverLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupIsOverLayout(ViewHolderCourseInfo holderCourseInfo, int position, int isOver) {
        if (isOver == 0) {
            holderCourseInfo.isOverLayout.setVisibility(View.GONE);
        } else {
            holderCourseInfo.isOverLayout.setVisibility(View.VISIBLE);
        }
    }

    private void setupNameTV(ViewHolderTeacherInfo holderTeacherInfo, int position) {
        holderTeacherInfo.nameTV.setText(list.get(position).teacherNickname);
    }

    private void setupTypeTV(ViewHolderTeacherInfo holderTeacherInfo, int position) {
        String strSerialType = list.get(position).teacherType;
        // An empty or missing type hides the badge. GONE also removes its space, so a recycled row
        // that showed a badge collapses properly.
        if (BUtilities.stringIsNull(strSerialType)) {
            holderTeacherInfo.typeTV.setVisibility(View.GONE);
        } else {
            holderTeacherInfo.typeTV.setVisibility(View.VISIBLE);
            BUtilities.setTextViewBg(holderTeacherInfo.typeTV, strSerialType);// 设置文字边框和边框颜色
            holderTeacherInfo.typeTV.setText(list.get(position).teacherType);
        }
    }

    private void setupInfoTV(ViewHolderTeacherInfo holderTeacherInfo, int position) {
        holderTeacherInfo.infoTV.setText(list.get(position).teacherOneabstract);
    }

    private void setupTeacherLikeTV(ViewHolderTeacherInfo holderTeacherInfo,
                                    final int position) {
        holderTeacherInfo.likeTV.setVisibility(View.VISIBLE);
        if (list.get(position).isCollect == 0) {
            holderTeacherInfo.likeTV.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.img_like_black, 0, 0, 0);

        } else if (list.get(position).isCollect == 1) {
            holderTeacherInfo.likeTV.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.img_like_red, 0, 0, 0);

        }
        // Zero or negative counts show no number, leaving only the icon. Example: 0 gives an empty
        // label and 12 gives 12.
        if (list.get(position).collectTeacherCollectcount <= 0) {
            holderTeacherInfo.likeTV.setText("");
        } else {
            holderTeacherInfo.likeTV.setText(list.get(position).collectTeacherCollectcount + "");
        }
        holderTeacherInfo.likeTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iUserCenterV2ServletRequest.sendFavFocus(list.get(position).collectTagid, 1,
                        new FavListener(list.get(position).collectType, list.get(position).collectTagid),
                        errorListener);
            }
        });
    }

    /**
     * Looks up each child once, when the row is inflated. Any id missing from the course layout
     * leaves that holder field null.
     */
    private void initViewCourseInfo(View view, ViewHolderCourseInfo holderCourseInfo) {
        holderCourseInfo.imgIV = (RoundedImageView) view.findViewById(R.id.img_imageview);
        holderCourseInfo.titleTV = (TextView) view.findViewById(R.id.title_textview);
        holderCourseInfo.dateTV = (TextView) view.findViewById(R.id.date_textview);
        holderCourseInfo.locationTV = (TextView) view.findViewById(R.id.location_textview);
        holderCourseInfo.likeTV = (TextView) view.findViewById(R.id.like_texview);
        holderCourseInfo.coursePriceTV = (TextView) view.findViewById(R.id.course_price_textview);
        holderCourseInfo.isOverLayout = (FrameLayout) view.findViewById(R.id.is_over_layout);
        holderCourseInfo.lineIV = (ImageView) view.findViewById(R.id.line_1_view);
    }

    private void initViewTeacherInfo(View view, ViewHolderTeacherInfo holderTeacherInfo) {
        holderTeacherInfo.headIV = (CircleImageView) view.findViewById(R.id.head_imageview);
        holderTeacherInfo.nameTV = (TextView) view.findViewById(R.id.name_textview);
        holderTeacherInfo.typeTV = (TextView) view.findViewById(R.id.type_textview);
        holderTeacherInfo.infoTV = (TextView) view.findViewById(R.id.info_textview);
        holderTeacherInfo.likeTV = (TextView) view.findViewById(R.id.like_textview);
        holderTeacherInfo.isOverLayout = (FrameLayout) view.findViewById(R.id.is_over_layout);
    }

    /**
     * Appends the new result's two lists after the items already held and never clears, so each
     * call grows the list. After a second call, its ongoing items follow the first call's finished
     * ones. It then asks the list view to redraw.
     */
    public void setResult(MyCollectionV2Result result) {
        this.result = result;
        list.addAll(result.collectList);
        list.addAll(result.collectIsoverList);
        notifyDataSetChanged();
    }

    /**
     * Returns the live backing list, not a copy. Callers that change it need notifyDataSetChanged
     * for the list view to show the change.
     */
    public List<CollectModel> getList() {
        return list;
    }

    /**
     * Handles the favourite response for one item, identified by type plus tag id, so a teacher
     * and a course sharing an id are kept apart.
     */
    private class FavListener implements Response.Listener<JSONObject> {
        int collectType;
        int collectTagid;

        public FavListener(int collectType, int collectTagid) {
            super();
            this.collectType = collectType;
            this.collectTagid = collectTagid;
        }

        @Override
        public void onResponse(JSONObject response) {
            // Only a code of success updates the list. The description toast below is shown for
            // every response, successful or not.
            if ("success".equals(response.optString("code"))) {
                FavFocusModel favFocusModel = new FavFocusModel(response);
                FavFocusResult result = favFocusModel.getResult();
                // Stops at the first item matching both keys, so later duplicates keep their old
                // state.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).collectType == this.collectType && list.get(i).collectTagid == this.collectTagid) {
                        list.get(i).isCollect = result.iscollect;
                        // Only course items (collectType 2) adjust their count, by one toward the
                        // new state. Example: with a count of 4, a server iscollect of 1 gives
                        // 4+1=5. Teacher items change only their icon, and their displayed count
                        // stays the same.
                        if (list.get(i).collectType == 2) {
                            if (list.get(i).isCollect == 0) {
                                list.get(i).courseCollectcount--;
                            } else if (list.get(i).isCollect == 1) {
                                list.get(i).courseCollectcount++;
                            }
                        }
                        notifyDataSetChanged();
                        break;
                    }
                }
            }
            BUtilities.showToast(context, response.optString("description"));
        }
    }

    /**
     * Any failed favourite request only shows a fixed toast, and the item's state is left
     * unchanged.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            BUtilities.showToast(context, "服务器异常，请稍后再试");
        }
    };

}
