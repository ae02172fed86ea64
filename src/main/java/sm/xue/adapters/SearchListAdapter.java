/*
 * Shows search results as one flat list built from a HotSubjectResult with up to three sections in
 * fixed order: teachers, courses matched by title, and courses matched by place. Each non-empty
 * section becomes a title row, one info row per model, and an optional trailing "more" row when
 * the section's total count passes its threshold. getCount, getItemViewType and getIndex each walk
 * this same layout on their own, so a change to one must be made in all three. getView uses the
 * row type to inflate or reuse a view holder, then binds it through the setup helpers. Follow and
 * favourite clicks go through a shared IUserCenterServlet, and FavFocusListener writes the
 * server's answer back into the matching model and refreshes the list.
 */
package sm.xue.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.controls.graphy.CircleImageView;
import com.teltetro.uitls.BLog;
import com.teltetro.uitls.BUtilities;

import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.FavFocusModel;
import sm.xue.model.TcrModel;
import sm.xue.model.TeacherModel;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.FavFocusResult;
import sm.xue.result.HotSubjectResult;

/**
 * The nine TYPE_ITEM constants are the values 0 to 8 and are used directly as ListView view types,
 * so they must stay within the range reported by getViewTypeCount.
 */
public class SearchListAdapter extends BaseAdapter {
    
    /**
     * Used to inflate rows, read colours and show toasts from the response listeners.
     */
    private Context context;
    public static final int TYPE_ITEM_TEACHER_TITLE = 0;
    public static final int TYPE_ITEM_TEACHER_INFO = 1;
    public static final int TYPE_ITEM_COURSE_TITLE_TITLE = 2;
    public static final int TYPE_ITEM_COURSE_TITLE_INFO = 3;
    public static final int TYPE_ITEM_COURSE_PLACE_TITLE = 4;
    public static final int TYPE_ITEM_COURSE_PLACE_INFO = 5;
    public static final int TYPE_ITEM_TEACHER_MORE = 6;
    public static final int TYPE_ITEM_COURSE_TITLE_MORE = 7;
    public static final int TYPE_ITEM_COURSE_PLACE_MORE = 8;
    /**
     * Kept next to the lists because its teacherCount, courseTitleCount and coursePlaceCount
     * totals can be larger than the list sizes, and they alone decide whether a "more" row exists.
     */
    private HotSubjectResult result;
    private List<TeacherModel> teacherList;
    private List<TcrModel> courseTitleList;
    private List<TcrModel> coursePlaceList;
    /**
     * A single request object shared by every follow and favourite click handler the adapter
     * creates.
     */
    IUserCenterServlet iUserCenterV2ServletRequest = new IUserCenterServlet();

    /**
     * result and all three of its lists must be non-null, because getCount and getItemViewType
     * call isEmpty on each list without checking.
     */
    public SearchListAdapter(Context context, HotSubjectResult result) {
        super();
        this.context = context;
        this.result = result;
        teacherList = result.teacherList;
        courseTitleList = result.courseTitleList;
        coursePlaceList = result.coursePlaceList;
    }

    /**
     * Adds up the rows of each non-empty section: one title row, the models, and one "more" row.
     * For example, 2 teachers with teacherCount 5 give 2 + 1 + 1 = 4, and 3 title courses with
     * courseTitleCount 2 give 3 + 1 = 4, so the total is 8.
     */
    @Override
    public int getCount() {
        int count = 0;
        if(!teacherList.isEmpty()){
            count += teacherList.size() + 1;
            // The teacher section gets its "more" row once the total is above 1, but the two
            // course sections below need a total above 2. getItemViewType and getIndex use these
            // same thresholds, so the counts stay in line with them.
            if(result.teacherCount>1){
                count += 1;
            }
        }
        if(!courseTitleList.isEmpty()){
            count += courseTitleList.size() + 1;
            if(result.courseTitleCount>2){
                count += 1;
            }
        }
        if(!coursePlaceList.isEmpty()){
            count += coursePlaceList.size() + 1;
            if(result.coursePlaceCount>2){
                count += 1;
            }
        }
        return count;
    }
    
    /**
     * Returns the position boxed as an Integer, not a model. Callers look up the data through
     * getItemViewType, getIndex and getCourseModel or getItemId(type, index).
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * This is the plain ListView id and equals the position. The two-argument getItemId below
     * returns course ids instead.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    //获取类型的总数
    @Override
    public int getViewTypeCount() {
        // Must equal the number of TYPE_ITEM constants. ListView only hands back a recycled
        // convertView of the same type, and getView's casts of getTag rely on that.
        return 9;
    }

    /**
     * Follows the view-holder pattern: a new row is inflated and tagged with its holder, while a
     * recycled row's holder comes from getTag. The row is then bound by type, so every field that
     * can differ between rows is reset on each call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        ViewHolderTeacherInfo holderTeacherInfo = null;
        ViewHolderTitle holderTitle = null;
        ViewHolderCourseInfo holderCourseInfo = null;
        ViewHolderMore holderMore = null;
        // type decides the layout and the binding, and index is the row's position inside that
        // section's own list, worked out by getIndex from the flat position.
        final int type = getItemViewType(position);
        final int index = getIndex(type, position);
        View view = convertView;
        // All three title types share one layout, the two course info types share another, and all
        // three "more" types share a third. Only the image or text set later tells them apart.
        if (view == null) {
            switch(type){
            case TYPE_ITEM_TEACHER_TITLE:
            case TYPE_ITEM_COURSE_TITLE_TITLE:
            case TYPE_ITEM_COURSE_PLACE_TITLE:
                holderTitle = new ViewHolderTitle();
                view = View.inflate(context, R.layout.item_search_title, null);
                initViewTitle(view, holderTitle);
                view.setTag(holderTitle);
                break;
            case TYPE_ITEM_TEACHER_INFO:
                holderTeacherInfo = new ViewHolderTeacherInfo();
                view = View.inflate(context, R.layout.item_search_teacher_info, null);
                initViewTeacherInfo(view, holderTeacherInfo);
                view.setTag(holderTeacherInfo);
                break;
            case TYPE_ITEM_COURSE_TITLE_INFO:
            case TYPE_ITEM_COURSE_PLACE_INFO:
                holderCourseInfo = new ViewHolderCourseInfo();
                view = View.inflate(context, R.layout.item_hot_course, null);
                initViewCourseInfo(view,holderCourseInfo);
                view.setTag(holderCourseInfo);
                break;
            case TYPE_ITEM_TEACHER_MORE:
            case TYPE_ITEM_COURSE_TITLE_MORE:
            case TYPE_ITEM_COURSE_PLACE_MORE:
                holderMore = new ViewHolderMore();
                view = View.inflate(context, R.layout.item_more_textview, null);
                holderMore.titleTV = (TextView) view.findViewById(R.id.textview);
                view.setTag(holderMore);
                break;
            default:
                break;
            }
            
        } else {
            // The cast is safe only because ListView recycles views within a single view type, so
            // the tag always holds the holder created for that type above.
            switch (type){
            case TYPE_ITEM_TEACHER_TITLE:
            case TYPE_ITEM_COURSE_TITLE_TITLE:
            case TYPE_ITEM_COURSE_PLACE_TITLE:
                holderTitle = (ViewHolderTitle) view.getTag();
                break;
            case TYPE_ITEM_TEACHER_INFO:
                holderTeacherInfo = (ViewHolderTeacherInfo) view.getTag();
                break;
            case TYPE_ITEM_COURSE_TITLE_INFO:
            case TYPE_ITEM_COURSE_PLACE_INFO:
                holderCourseInfo = (ViewHolderCourseInfo) view.getTag();
                break;
            case TYPE_ITEM_TEACHER_MORE:
            case TYPE_ITEM_COURSE_TITLE_MORE:
            case TYPE_ITEM_COURSE_PLACE_MORE:
                holderMore = (ViewHolderMore) view.getTag();
                break;
            default:
                break;
            }
            
        }
        // Title rows pick their image from type and ignore index. Info rows read from the list
        // that matches their section.
        switch (type){
        case TYPE_ITEM_TEACHER_TITLE:
        case TYPE_ITEM_COURSE_TITLE_TITLE:
        case TYPE_ITEM_COURSE_PLACE_TITLE:
            setupTitleTV(holderTitle, type);
            break;
        case TYPE_ITEM_TEACHER_INFO:
            setupHeadIV(holderTeacherInfo, index);
            setupNameTV(holderTeacherInfo, index);
            setupTypeTV(holderTeacherInfo, index);
            setupInfoTV(holderTeacherInfo, index);
            setupTeacherLikeTV(holderTeacherInfo, index, teacherList, type);
            // The background is set to white on every bind rather than only once at inflation.
            view.setBackgroundColor(context.getResources().getColor(R.color.white));
            break;
        case TYPE_ITEM_COURSE_TITLE_INFO:
            setupTitleTV(holderCourseInfo, index, courseTitleList);
            setupDateTV(holderCourseInfo, index, courseTitleList);
            setupLocationTV(holderCourseInfo, index, courseTitleList);
            setupLikeTV(holderCourseInfo, index, courseTitleList, type);
            setupCoursePriceTV(holderCourseInfo, index, courseTitleList);
            setupImgIV(holderCourseInfo, index, courseTitleList);
            setupBottomLineIV(holderCourseInfo, index, courseTitleList);
            view.setBackgroundColor(context.getResources().getColor(R.color.white));
            break;
        case TYPE_ITEM_COURSE_PLACE_INFO:
            setupTitleTV(holderCourseInfo, index, coursePlaceList);
            setupDateTV(holderCourseInfo, index, coursePlaceList);
            setupLocationTV(holderCourseInfo, index, coursePlaceList);
            setupLikeTV(holderCourseInfo, index, coursePlaceList, type);
            setupCoursePriceTV(holderCourseInfo, index, coursePlaceList);
            setupImgIV(holderCourseInfo, index, coursePlaceList);
            setupBottomLineIV(holderCourseInfo, index, coursePlaceList);
            view.setBackgroundColor(context.getResources().getColor(R.color.white));
            break;
        // The text shows the section's total from the result, not the number of rows loaded, so
        // the count can be larger than the items listed above it.
        case TYPE_ITEM_TEACHER_MORE:
            holderMore.titleTV.setText("点击查看" + result.teacherCount + "条名称符合的人>");
            break;
        case TYPE_ITEM_COURSE_TITLE_MORE:
            holderMore.titleTV.setText("点击查看" + result.courseTitleCount + "条名称符合的活动>");
            break;
        case TYPE_ITEM_COURSE_PLACE_MORE:
            holderMore.titleTV.setText("点击查看" + result.coursePlaceCount + "条地点符合的活动>");
            break;
        default:
            break;
        }
        return view;
    }
    
    /**
     * Overloaded by parameter type: this one serves section title rows, and the
     * ViewHolderCourseInfo version sets a course's title text.
     */
    private void setupTitleTV(ViewHolderTitle holder, int type) {
        switch(type){
        case TYPE_ITEM_TEACHER_TITLE:
            holder.titleIV.setImageResource(R.drawable.img_title_course_teacher);
            break;
        case TYPE_ITEM_COURSE_TITLE_TITLE:
            holder.titleIV.setImageResource(R.drawable.img_title_course_activity);
            break;
        case TYPE_ITEM_COURSE_PLACE_TITLE:
            holder.titleIV.setImageResource(R.drawable.img_title_course_place);
            break;
        default:
            break;
        }
    }
    
    /**
     * Builds the image URL from a fixed host prefix plus the teacher's userphoto, and lets
     * ImageLoader load it asynchronously into the circular head view with the head display
     * options.
     */
    private void setupHeadIV(ViewHolderTeacherInfo holderTeacherInfo, int position) {
        String img_url = "http://img.example/" + teacherList.get(position).userphoto;
        ImageLoader.getInstance().displayImage(img_url, holderTeacherInfo.headIV, AnimateFirstDisplayListener.getHeadOptions(),
                AnimateFirstDisplayListener.getListener());
    }

    private void setupNameTV(ViewHolderTeacherInfo holderTeacherInfo, int index) {
        holderTeacherInfo.nameTV.setText(teacherList.get(index).nickname);
    }

    /**
     * When usertype passes BUtilities.stringIsNotNull, the tag is shown and styled for that type.
     * Otherwise it is set to GONE, so a recycled row does not keep the previous teacher's tag.
     */
    private void setupTypeTV(ViewHolderTeacherInfo holderTeacherInfo, int index) {
        if(BUtilities.stringIsNotNull(teacherList.get(index).usertype)){
            holderTeacherInfo.typeTV.setVisibility(View.VISIBLE);
            BUtilities.setTextViewBg(holderTeacherInfo.typeTV, teacherList.get(index).usertype);
            holderTeacherInfo.typeTV.setText(teacherList.get(index).usertype);
        } else {
            holderTeacherInfo.typeTV.setVisibility(View.GONE);
        }
    }
    
    private void setupInfoTV(ViewHolderTeacherInfo holderTeacherInfo, int index) {
        holderTeacherInfo.infoTV.setText(teacherList.get(index).oneabtract);
    }
    
    private void setupTitleTV(ViewHolderCourseInfo holder, int position, List<TcrModel> list) {
        holder.titleTV.setText(list.get(position).title);
    }

    private void setupDateTV(ViewHolderCourseInfo holder, int position, List<TcrModel> list) {
        holder.dateTV.setText(list.get(position).courseTime);
    }

    /**
     * Site and distance are joined with one space in a single line of text.
     */
    private void setupLocationTV(ViewHolderCourseInfo holder, int position, List<TcrModel> list) {
        holder.locationTV.setText(list.get(position).coursesite + " " + list.get(position).coursedistance);
    }

    /**
     * The heart is red only when iscollect is 1, and black for any other value. A new click
     * listener is set on every bind and replaces the one left from a recycled row, so the click
     * always acts on the model now shown.
     */
    private void setupLikeTV(ViewHolderCourseInfo holder, final int position, final List<TcrModel> list, final int type) {
        holder.favIV.setImageResource(list.get(position).iscollect ==1 ? R.drawable.img_heart_red : R.drawable.img_heart_black);
        holder.favIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the course id with kind 2, where teachers send 1. The row type is passed
                // so the response updates the right list: course ids are only unique within a
                // list, and the two course sections share a layout.
                iUserCenterV2ServletRequest.sendFavFocus(list.get(position).courseid, 2, 
                        new FavFocusListener(list.get(position).courseid, type), favFocusErrorListener);
            }
        });
    }
    
    /**
     * The follow text reads "已关注" when iscollect is 1 and "+关注" otherwise. The view is made
     * VISIBLE on every bind.
     */
    private void setupTeacherLikeTV(ViewHolderTeacherInfo holder, final int position, final List<TeacherModel> list, final int item) {
        holder.favTV.setVisibility(View.VISIBLE);
        holder.favTV.setText(list.get(position).iscollect ==1 ? "已关注" : "+关注");
        holder.favTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener gets the teacher's userid under its courseid field and the teacher
                // info type, so onResponse searches teacherList by userid.
                iUserCenterV2ServletRequest.sendFavFocus(list.get(position).userid, 1,
                        new FavFocusListener(list.get(position).userid, item), favFocusErrorListener);
            }
        });
    }

    /**
     * courseprice must not be null, because equals is called on it. "0" shows a free label and any
     * other value except "-1" shows suffix. "-1" hides the price view.
     */
    private void setupCoursePriceTV(ViewHolderCourseInfo holder, int position, List<TcrModel> list) {
        String priceStr = list.get(position).courseprice;
        if(!priceStr.equals("-1")){
            if(priceStr.equals("0")){
                // Both visible branches set VISIBLE again, because a recycled row may still be
                // GONE from an earlier course priced "-1".
                holder.coursePriceTV.setVisibility(View.VISIBLE);
                holder.coursePriceTV.setText("免费");
            } else {
                holder.coursePriceTV.setVisibility(View.VISIBLE);
                holder.coursePriceTV.setText(list.get(position).suffix);
            }
        } else {
            holder.coursePriceTV.setVisibility(View.GONE);
        }
    }

    
    /**
     * Loads the course headphoto from the same fixed host prefix as the teacher heads, but with
     * the standard display options.
     */
    private void setupImgIV(ViewHolderCourseInfo holder, int position, List<TcrModel> list) {
        String img_url = "http://img.example/" + list.get(position).headphoto;
        ImageLoader.getInstance().displayImage(img_url, holder.imgIV, AnimateFirstDisplayListener.getOptions(),
                AnimateFirstDisplayListener.getListener());
    }
    
    private void setupBottomLineIV(ViewHolderCourseInfo holder, int index, List<TcrModel> list) {
        // Hides the divider under the last item of this section's list. INVISIBLE rather than GONE
        // keeps the row height the same.
        holder.bottomLineIV.setVisibility(index == list.size() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Replaces all three lists and the totals, then calls notifyDataSetChanged so the ListView
     * asks for counts, types and views again. The same non-null rules as the constructor apply.
     */
    public void setResult(HotSubjectResult result) {
        this.result = result;
        teacherList = result.teacherList;
        courseTitleList = result.courseTitleList;
        coursePlaceList = result.coursePlaceList;
        notifyDataSetChanged();
    }
    
    /**
     * Returns the adapter's own list reference, so changes made through it reach the adapter.
     */
    public List<TeacherModel> getTeacherList(){
        return teacherList;
    }

    /**
     * The init methods look up every child view once at inflation, so later binds skip
     * findViewById.
     */
    private void initViewTitle(View view, ViewHolderTitle holder) {
        holder.titleIV = (ImageView) view.findViewById(R.id.title_iv);
    }
    
    private void initViewTeacherInfo(View view, ViewHolderTeacherInfo holder) {
        holder.headIV = (CircleImageView) view.findViewById(R.id.head_imageview);
        holder.nameTV = (TextView) view.findViewById(R.id.name_textview);
        holder.typeTV = (TextView) view.findViewById(R.id.type_textview);
        holder.infoTV = (TextView) view.findViewById(R.id.info_textview);
        holder.favTV = (TextView) view.findViewById(R.id.fav_tv);
    }
    
    private void initViewCourseInfo(View view,ViewHolderCourseInfo holder) {
        holder.imgIV = (ImageView) view.findViewById(R.id.img_imageview);
        holder.titleTV = (TextView) view.findViewById(R.id.title_textview);
        holder.dateTV = (TextView) view.findViewById(R.id.date_textview);
        holder.locationTV = (TextView) view.findViewById(R.id.location_textview);
        holder.favIV = (ImageView) view.findViewById(R.id.fav_imageview);
        holder.coursePriceTV = (TextView) view.findViewById(R.id.price_textview);
        holder.bottomLineIV = (ImageView) view.findViewById(R.id.bottom_line_iv);
    }

    /**
     * Turns a flat position into an index within the section list for the given type, removing the
     * title and "more" rows of earlier sections. Only the info types give a list index. Title
     * types give an offset that getView does not use, and "more" types give the position
     * unchanged.
     */
    public int getIndex(int type, int position) {
        int index = 0;
        int teacherSize = teacherList.size();
        int courseTitleSize = courseTitleList.size();
        BLog.e("", "itemType = " +type + " | position "+ position + " | teacherSize = " + teacherSize + " | courseTitleSize = " + courseTitleSize);
        switch(type){
        case TYPE_ITEM_TEACHER_TITLE:
            index = 0;
            break;
        // The teacher section always comes first when it is present, so only its own title row is
        // removed.
        case TYPE_ITEM_TEACHER_INFO:
            index = position - 1;
            break;
        case TYPE_ITEM_COURSE_TITLE_TITLE:
            if(!teacherList.isEmpty()){
                index = position - 1 - teacherList.size() + (result.teacherCount > 1 ? -1 : 0);
            }
            break;
        case TYPE_ITEM_COURSE_TITLE_INFO:
            if(teacherList.isEmpty()){
                index = position - 1;
            } else {
                // Removes the teacher title, the teachers, this section's title, and the teacher
                // "more" row if there is one. With 2 teachers, teacherCount 5 and position 5: 5 -
                // 1 - 2 - 1 - 1 = 0, the first title course.
                index = position - 1 - teacherList.size() - 1 + (result.teacherCount > 1 ? -1 : 0);
            }
            break;
        case TYPE_ITEM_COURSE_PLACE_TITLE:
            if(teacherSize == 0){
                if(courseTitleSize != 0){
                    index = position - 1 - courseTitleSize + (result.courseTitleCount > 2 ? -1 : 0);
                }
            } else {
                if(courseTitleSize == 0){
                    index = position - 1 - teacherSize + (result.teacherCount > 1 ? -1 : 0);
                } else {
                    // Title-row offsets are computed here but never used for binding, because
                    // title rows are bound by type alone.
                    index = position - 2 - teacherSize - courseTitleSize +  (result.teacherCount > 1 ? -1 : 0)  + (result.courseTitleCount > 2 ? -1 : 0);
                }
            }
            break;
        // Removes every earlier title row, every earlier model and any earlier "more" rows, and
        // the number of title rows depends on which sections exist. With 2 teachers (teacherCount
        // 5), 3 title courses (count 2) and position 9: 9 - 3 - 2 - 3 - 1 + 0 = 0.
        case TYPE_ITEM_COURSE_PLACE_INFO:
            if(teacherSize == 0){
                if(courseTitleSize == 0){
                    BLog.e("", "itemType return  TYPE_ITEM_COURSE_PLACE_INFO 4 = " + (position - 1));
                    index = position - 1;
                } else {
                    BLog.e("", "itemType return  TYPE_ITEM_COURSE_PLACE_INFO 5 = " + (position - 2 - courseTitleSize + (result.courseTitleCount > 2 ? -1 : 0)));
                    index = position - 2 - courseTitleSize + (result.courseTitleCount > 2 ? -1 : 0);
                }
            } else {
                if(courseTitleSize == 0){
                    BLog.e("", "itemType return  TYPE_ITEM_COURSE_PLACE_INFO 6 = " + (position - 2 - teacherSize + (result.teacherCount > 1 ? -1 : 0)));
                    index = position - 2 - teacherSize + (result.teacherCount > 1 ? -1 : 0);
                } else {
                    BLog.e("", "itemType return  TYPE_ITEM_COURSE_PLACE_INFO 7 = " + ((position - 3 - teacherSize - courseTitleSize   + (result.teacherCount > 1 ? -1 : 0)) +  (result.courseTitleCount > 2 ? -1 : 0)));
                    index = (position - 3 - teacherSize - courseTitleSize   + (result.teacherCount > 1 ? -1 : 0)) +  (result.courseTitleCount > 2 ? -1 : 0) ;
                }
            }
            break;
        default:
            index = position;
            break;
        }
        return index;
    }
    

    
    /**
     * Returns the course id for the two course info types and -1 for any other type. index is
     * expected to come from getIndex for the same row.
     */
    public int getItemId(int type, int index) {
        int id = -1;
        switch(type){
        case TYPE_ITEM_COURSE_TITLE_INFO:
            id = courseTitleList.get(index).courseid;
            break;
        case TYPE_ITEM_COURSE_PLACE_INFO:
            id = coursePlaceList.get(index).courseid;
            break;
        default:
            break;
        }
        return id;
    }
    
    /**
     * Returns the course model for a course info row, or null for any other type, teacher rows
     * included.
     */
    public TcrModel getCourseModel(int type, int index) {
        TcrModel tcrModel = null;
        switch(type){
        case TYPE_ITEM_COURSE_TITLE_INFO:
            tcrModel = courseTitleList.get(index);
            break;
        case TYPE_ITEM_COURSE_PLACE_INFO:
            tcrModel = coursePlaceList.get(index);
            break;
        default:
            break;
        }
        return tcrModel;
    }

    /**
     * Walks the sections in order, keeping each section's first and last position as start and
     * end. start is the title row, and end is either the "more" row or the last model. A section
     * that is empty is skipped, and the next section's start is the previous end plus 1.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        BLog.e("", "itemtype----->" + teacherList.size() + " | " + courseTitleList.size() + " | " + coursePlaceList.size());
        if(!teacherList.isEmpty()){
            int start = 0;
            // With 2 teachers and teacherCount 5, end = 0 + 2 + 1 = 3, so position 0 is the title,
            // 1 and 2 are info rows and 3 is "more". The course-title section then starts at 4.
            int end = start + teacherList.size() + (result.teacherCount > 1 ? 1 : 0);
            if(position == start){
                type = TYPE_ITEM_TEACHER_TITLE;
            } else if(position > start && position <= end){
                if(result.teacherCount > 1 && position == end){
                    type = TYPE_ITEM_TEACHER_MORE;
                } else {
                    type = TYPE_ITEM_TEACHER_INFO;
                }
            } else {
                // Positions after the teacher section go to the next non-empty section. If no
                // section follows, the position is typed as the last section's info row.
                if(!courseTitleList.isEmpty()){
                    start = end + 1;
                    end = start + courseTitleList.size() + (result.courseTitleCount > 2 ? 1 : 0);
                    if(position == start){
                        type = TYPE_ITEM_COURSE_TITLE_TITLE;
                    } else if(position > start && position <= end){
                        if(result.courseTitleCount > 2 && position == end){
                            type = TYPE_ITEM_COURSE_TITLE_MORE;
                        } else {
                            type = TYPE_ITEM_COURSE_TITLE_INFO;
                        }
                    } else {
                        if(!coursePlaceList.isEmpty()){
                            start = end + 1;
                            end = start + coursePlaceList.size() + (result.coursePlaceCount > 2 ? 1 : 0);
                            if(position == start){
                                type = TYPE_ITEM_COURSE_PLACE_TITLE;
                            } else if(position > start && position <= end){
                                if(result.coursePlaceCount > 2 && position == end){
                                    type = TYPE_ITEM_COURSE_PLACE_MORE;
                                } else {
                                    type = TYPE_ITEM_COURSE_PLACE_INFO;
                                }
                            } else {
                                // A position past the last section is typed as that section's info
                                // row instead of returning -1, which ListView would not accept.
                                type = TYPE_ITEM_COURSE_PLACE_INFO;
                            }
                        } else {
                            if(result.courseTitleCount > 2 && position == end){
                                type = TYPE_ITEM_COURSE_TITLE_MORE;
                            } else {
                                type = TYPE_ITEM_COURSE_TITLE_INFO;
                            }
                        }
                    }
                } else {
                    // When the course-title list is empty, the place section starts straight after
                    // the teacher section.
                    if(!coursePlaceList.isEmpty()){
                        start = end + 1;
                        end = start + coursePlaceList.size() + (result.coursePlaceCount > 2 ? 1 : 0);
                        if(position == start){
                            type = TYPE_ITEM_COURSE_PLACE_TITLE;
                        } else if(position > start && position <= end){
                            if(result.coursePlaceCount > 2 && position == end){
                                type = TYPE_ITEM_COURSE_PLACE_MORE;
                            } else {
                                type = TYPE_ITEM_COURSE_PLACE_INFO;
                            }
                        } else {
                            type = TYPE_ITEM_COURSE_PLACE_INFO;
                        }
                    } else {
                        if(result.teacherCount > 1 && position == end){
                            type = TYPE_ITEM_TEACHER_MORE;
                        } else {
                            type = TYPE_ITEM_TEACHER_INFO;
                        }
                    }
                }
            }
        } else {
            // With no teachers, the course-title section starts at position 0 and follows the same
            // start and end rules.
            if(!courseTitleList.isEmpty()){
                int start = 0;
                int end = start + courseTitleList.size() + (result.courseTitleCount > 2 ? 1 : 0);
                if(position == start){
                    type = TYPE_ITEM_COURSE_TITLE_TITLE;
                } else if(position > start && position <= end){
                    if(result.courseTitleCount > 2 && position == end){
                        type = TYPE_ITEM_COURSE_TITLE_MORE;
                    } else {
                        type = TYPE_ITEM_COURSE_TITLE_INFO;
                    }
                } else {
                    if(!coursePlaceList.isEmpty()){
                        start = end + 1;
                        end = start + coursePlaceList.size() + (result.coursePlaceCount > 2 ? 1 : 0);
                        if(position == start){
                            type = TYPE_ITEM_COURSE_PLACE_TITLE;
                        } else if(position > start && position <= end){
                            if(result.coursePlaceCount > 2 && position == end){
                                type = TYPE_ITEM_COURSE_PLACE_MORE;
                            } else {
                                type = TYPE_ITEM_COURSE_PLACE_INFO;
                            }
                        } else {
                            type = TYPE_ITEM_COURSE_PLACE_INFO;
                        }
                    } else {
                        if(result.courseTitleCount > 2 && position == end){
                            type = TYPE_ITEM_COURSE_TITLE_MORE;
                        } else {
                            type = TYPE_ITEM_COURSE_TITLE_INFO;
                        }
                    }
                }
            } else {
                if(!coursePlaceList.isEmpty()){
                    int start = 0;
                    int end = start + coursePlaceList.size() + (result.coursePlaceCount > 2 ? 1 : 0);
                    if(position == start){
                        type = TYPE_ITEM_COURSE_PLACE_TITLE;
                    } else if(position > start && position <= end){
                        if(result.coursePlaceCount > 2 && position == end){
                            type = TYPE_ITEM_COURSE_PLACE_MORE;
                        } else {
                            type = TYPE_ITEM_COURSE_PLACE_INFO;
                        }
                    } else {
                        type = TYPE_ITEM_COURSE_PLACE_INFO;
                    }
                } else {
                    // Reached only when all three lists are empty. getCount is then 0, so ListView
                    // asks for no position.
                    type = TYPE_ITEM_TEACHER_INFO;
                }
            }
        }
        return type;
    }
    
    /**
     * Holds the single image that tells the three section title rows apart.
     */
    class ViewHolderTitle{
        ImageView titleIV;
    }
    
    class ViewHolderTeacherInfo{
        CircleImageView headIV;
        TextView nameTV;
        TextView typeTV;
        TextView infoTV;
        TextView favTV;
    }
    
    /**
     * likeTV is not looked up by initViewCourseInfo, so only the other fields are bound.
     */
    class ViewHolderCourseInfo{
        ImageView imgIV;
        TextView titleTV;//标题
        TextView dateTV;//时间
        TextView likeTV;//浏览
        TextView locationTV;//地点
        ImageView favIV;//收藏
        TextView coursePriceTV;
        ImageView bottomLineIV;
    }
    
    /**
     * Holds the one text view used by all three "more" rows.
     */
    class ViewHolderMore{
        TextView titleTV;
    }
    
    /**
     * Any Volley failure only shows a toast. No model changes, so the heart or follow text stays
     * as it was.
     */
    private Response.ErrorListener favFocusErrorListener = new Response.ErrorListener(){

        @Override
        public void onErrorResponse(VolleyError error) {
            BUtilities.showToast(context, "服务器异常，请稍后再试");
        }
        
    };
    
    /**
     * Handles the server's answer to one follow or favourite click. It carries the id that was
     * sent and the row type so it can find the model to update, since positions may have shifted
     * while the request was running.
     */
    private class FavFocusListener implements Response.Listener<JSONObject>{
        
        /**
         * Holds a course id for course rows and a user id for teacher rows, as set by the click
         * handlers.
         */
        private int courseid;
        private int itemType;
        
        public FavFocusListener(int position, int type){
            this.courseid = position;
            this.itemType = type;
        }

        @Override
        public void onResponse(JSONObject response) {
            // The model is only updated when code is exactly "success". Any other reply leaves the
            // data alone but still shows its description in a toast below.
            if("success".equals(response.optString("code"))){
                FavFocusModel model = new FavFocusModel(response);
                FavFocusResult result = model.getResult();
                // Each branch updates only the first model in its list whose id matches. iscollect
                // is copied from the server result, collectcount goes up by 1 when it is 1 and
                // down by 1 when it is 0, and other values leave the count as it is.
                if(itemType == TYPE_ITEM_COURSE_TITLE_INFO){
                    for(int i=0; i < courseTitleList.size(); i++){
                        if(courseTitleList.get(i).courseid == courseid){
                            courseTitleList.get(i).iscollect = result.iscollect;
                            if(result.iscollect == 1){
                                courseTitleList.get(i).collectcount =  courseTitleList.get(i).collectcount + 1;
                            } else if(result.iscollect == 0) {
                                courseTitleList.get(i).collectcount =  courseTitleList.get(i).collectcount - 1;
                            }
                            // Refreshes once for the matched model and then stops searching. If
                            // the list was replaced by setResult and no id matches, nothing is
                            // refreshed.
                            SearchListAdapter.this.notifyDataSetChanged();
                            break;
                        }
                    }
                } else if(itemType == TYPE_ITEM_COURSE_PLACE_INFO){
                    for(int i=0; i < coursePlaceList.size(); i++){
                        if(coursePlaceList.get(i).courseid == courseid){
                            coursePlaceList.get(i).iscollect = result.iscollect;
                            if(result.iscollect == 1){
                                coursePlaceList.get(i).collectcount =  coursePlaceList.get(i).collectcount + 1;
                            } else if(result.iscollect == 0) {
                                coursePlaceList.get(i).collectcount =  coursePlaceList.get(i).collectcount - 1;
                            }
                            SearchListAdapter.this.notifyDataSetChanged();
                            break;
                        }
                    }
                } else if(itemType == TYPE_ITEM_TEACHER_INFO){
                    for(int i=0; i < teacherList.size(); i++){
                        // For teacher rows the stored id is compared with userid, not with a
                        // course id.
                        if(teacherList.get(i).userid == courseid){
                            teacherList.get(i).iscollect = result.iscollect;
                            if(result.iscollect == 1){
                                teacherList.get(i).collectcount =  teacherList.get(i).collectcount + 1;
                            } else if(result.iscollect == 0) {
                                teacherList.get(i).collectcount =  teacherList.get(i).collectcount - 1;
                            }
                            SearchListAdapter.this.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                
            }
            // The server's description is shown whether or not the update succeeded.
            BUtilities.showToast(context, response.optString("description"));
        }
        
    }
    
    
}
