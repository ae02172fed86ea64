/*
 * Builds one card of a recommendation column and binds data into it, choosing between two layouts
 * by a cell type fixed at construction. Type 1 gets the activity layout with tag, price, stock and
 * favourite views, while types 2 to 5 get the advert layout with an image and a caption. Callers
 * create it, take getView(), then call setDate, setupCourseLayout or setupGuangGaoLayout to fill
 * it. Those methods install click listeners that open a detail, special, web or article screen
 * depending on the cellType field. The favourite button sends a request whose FavListener reply
 * updates the bound Course and its text in place, and network failures go to the shared
 * errorListener.
 */
package sm.xue.v3_3_0.view;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.MyApplication;
import com.teltetro.activities.BWebActivity;
import com.teltetro.uitls.BUtilities;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.activities.ActDetailActivity;
import sm.xue.activities.LoginOrRegistActivity;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.model.FavFocusModel;
import sm.xue.model.GuanggaoModel;
import sm.xue.model.LocalUserInfo;
import sm.xue.request.IUserCenterServlet;
import sm.xue.result.FavFocusResult;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.activity.ArticleInfoActivity;
import sm.xue.v3_3_0.activity.SpecialActivity;
import sm.xue.v3_3_0.bean.ColAct;
import sm.xue.v3_3_0.bean.ColAdvert;
import sm.xue.v3_3_0.bean.Course;

public class CourseInfoView {
    public static final int CELL_TYPE_ACTIVITY = 1;

    private ImageView imgIV, whiteIV, fullIV;
    private TextView tagTV, titleTV, siteTV, dateTV, priceTV, oldPriceTV, countTV,
            collectTV, infoTV;
    private TextView recommendTitle;
    private View view;
    private Context context;
    /**
     * A type outside 1 to 5 matches neither branch of initView, which leaves view and every widget
     * null.
     */
    private int cellType = 0;

    ColAct colAct;


    public CourseInfoView(Context context, int cellType) {
        this.context = context;
        this.cellType = cellType;
        // The field initializer of imgHeight has already set it to 0 when the constructor body
        // starts, so this always computes 66% of the screen width; for example, 1080 px gives 712
        // px after the int cast truncates 712.8.
        if(imgHeight<=0){
            imgHeight = (int)(MyApplication.getScreenWidth() * 0.66);
        }
        initView();
    }

    private final int CELL_TYPE_SPECIAL = 3;
    private final int CELL_TYPE_WEB = 2;
    private final int CELL_TYPE_ARTICLE = 4;
    private final int CELL_TYPE_VIDEO = 5;
    private int imgHeight = 0;

    /**
     * Inflates the layout for the cell type and caches its widgets. view is still null at this
     * point, so the cast passes no parent and the layout is inflated unattached.
     */
    private void initView() {
        if (cellType == CELL_TYPE_ACTIVITY) {
            view = LayoutInflater.from(context).inflate(R.layout.item_main_recommend_column_activity, (ViewGroup) view, false);
            imgIV = (ImageView) view.findViewById(R.id.img_iv);
            tagTV = (TextView) view.findViewById(R.id.tag_tv);
            titleTV = (TextView) view.findViewById(R.id.title_tv);
            siteTV = (TextView) view.findViewById(R.id.site_tv);
            dateTV = (TextView) view.findViewById(R.id.date_tv);
            priceTV = (TextView) view.findViewById(R.id.price_tv);
            oldPriceTV = (TextView) view.findViewById(R.id.old_price_tv);
            countTV = (TextView) view.findViewById(R.id.count_tv);
            collectTV = (TextView) view.findViewById(R.id.collect_tv);
            fullIV = (ImageView) view.findViewById(R.id.full_iv);
            imgIV.getLayoutParams().height = imgHeight;
            recommendTitle = (TextView) view.findViewById(R.id.recommend_title_tv);
            // Hidden by default; only setRecommendTitle with a non-empty title shows it.
            recommendTitle.setVisibility(View.GONE);
            whiteIV = (ImageView) view.findViewById(R.id.white_iv);
        } else if (cellType == CELL_TYPE_SPECIAL
                || cellType == CELL_TYPE_WEB
                || cellType == CELL_TYPE_ARTICLE
                || cellType == CELL_TYPE_VIDEO) {
            view = LayoutInflater.from(context).inflate(R.layout.item_main_recommend_column_advert, (ViewGroup) view, false);
            imgIV = (ImageView) view.findViewById(R.id.img_imageview);
            infoTV = (TextView) view.findViewById(R.id.info_textview);
            imgIV.getLayoutParams().height = imgHeight;


            recommendTitle = (TextView) view.findViewById(R.id.recommend_title_tv);
            recommendTitle.setVisibility(View.GONE);
            whiteIV = (ImageView) view.findViewById(R.id.white_iv);
        }
    }

    public void setWhiteVisible(int visible) {
        whiteIV.setVisibility(visible);
    }

    /**
     * Dispatches on the data's own cell type and stores it in cellType, which the click listeners
     * read later. The layout is not re-inflated, so the data's type must fall in the same group
     * (1, or 2 to 5) as the type given to the constructor, since each group looks up different
     * widgets.
     */
    public void setDate(ColAct colAct) {
        this.colAct = colAct;
        this.cellType = colAct.cellType;
        if (colAct.cellType == CELL_TYPE_ACTIVITY) {
            setupCourseLayout(colAct.course);
        } else if (colAct.cellType == CELL_TYPE_SPECIAL
                || colAct.cellType == CELL_TYPE_WEB
                || cellType == CELL_TYPE_ARTICLE
                || cellType == CELL_TYPE_VIDEO) {
            setupAdvertLayout(colAct.advert);
        }
    }

    /**
     * Fills the activity layout from a Course; a null course leaves the previous content and
     * listeners in place. It uses widgets that exist only when the constructor got type 1.
     */
    public void setupCourseLayout(final Course course) {
        if (course != null) {
            ImageLoader.getInstance().displayImage("http://img.media.example/" + course.photo, imgIV,
                    AnimateFirstDisplayListener.getOptions(),
                    AnimateFirstDisplayListener.getListener());

            setupCourseTagTV(course.subjectType, course.subjectName);
            titleTV.setText(course.title);
            siteTV.setText(course.site);
            dateTV.setText(course.time);
            setupPriceTV(course.price, course.suffix);
            String oldPrice = String.valueOf(course.oldPrice);
            // A zero or negative old price clears the text; a positive one is shown followed by 元.
            oldPriceTV.setText(TextUtils.isEmpty(oldPrice)||course.oldPrice<=0?"":oldPrice+"元");
            setupCountTV(course.count);
            collectTV.setText(course.collectCount + "人收藏");
            collectTV.setCompoundDrawablesWithIntrinsicBounds(
                    course.isCollect == 1 ? R.drawable.img_heart_red : R.drawable.img_heart_black, //left
                    0, //top
                    0,  // right
                    0);// bottom
            // A count of exactly 0 shows the full badge. INVISIBLE rather than GONE keeps the
            // badge's space, so cards keep the same layout.
            fullIV.setVisibility(course.count == 0 ? View.VISIBLE : View.INVISIBLE);
            /**   收藏  */
            collectTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!LocalUserInfo.getInstance().isLogin()) {
                        LoginOrRegistActivity.startActivityForResult(context);
                    } else {
                        // The FavListener receives this course and the clicked view, so the reply
                        // updates the same object and text view this card shows.
                        IUserCenterServlet.sendFavFocus(course.id, 2,
                                new FavListener(course, (TextView) v), errorListener);
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (cellType) {
                        case CELL_TYPE_ACTIVITY: {
                            ActDetailActivity.startActivity(context, course.id);
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Fills the advert layout. For types 1, 4 and 5 the click reads address as a numeric id, so a
     * non-numeric address makes Integer.parseInt throw NumberFormatException when the card is
     * tapped.
     */
    private void setupAdvertLayout(final ColAdvert advert) {
        if (advert != null) {
            ImageLoader.getInstance().displayImage("http://img.media.example/" + advert.photo, imgIV,
                    AnimateFirstDisplayListener.getOptions(),
                    AnimateFirstDisplayListener.getListener());
            infoTV.setText(advert.desc);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (cellType) {
                        case CELL_TYPE_ACTIVITY: {
                            ActDetailActivity.startActivity(context, Integer.parseInt(advert.address));
                            break;
                        }
                        case CELL_TYPE_SPECIAL: {
                            //专题活动
                            SpecialActivity.startActivity(context, advert.address, advert.title);
                            break;
                        }
                        case CELL_TYPE_WEB: {
                            // 广告H5网页跳转
                            BWebActivity.startActivity(context, 0, advert.address, advert.title);
                            break;
                        }
                        case CELL_TYPE_ARTICLE:
                        case CELL_TYPE_VIDEO: {
                            // 文章或视频
                            ArticleInfoActivity.startActivity(context, Integer.parseInt(advert.address));
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Same binding as setupAdvertLayout, but for a GuanggaoModel, whose caption field is des.
     * Nothing on the model picks the target; the click uses the cellType from the constructor or
     * the latest setDate.
     */
    public void setupGuangGaoLayout(final GuanggaoModel guangGao) {
        if (guangGao != null) {
            ImageLoader.getInstance().displayImage("http://img.media.example/" + guangGao.photo, imgIV,
                    AnimateFirstDisplayListener.getOptions(),
                    AnimateFirstDisplayListener.getListener());
            infoTV.setText(guangGao.des);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (cellType) {
                        case CELL_TYPE_ACTIVITY: {
                            ActDetailActivity.startActivity(context, Integer.parseInt(guangGao.address));
                            break;
                        }
                        case CELL_TYPE_SPECIAL: {
                            //专题活动
                            SpecialActivity.startActivity(context, guangGao.address, guangGao.title);
                            break;
                        }
                        case CELL_TYPE_WEB: {
                            // 广告H5网页跳转
                            BWebActivity.startActivity(context, 0, guangGao.address, guangGao.title);
                            break;
                        }
                        case CELL_TYPE_ARTICLE:
                        case CELL_TYPE_VIDEO: {
                            // 文章或视频
                            ArticleInfoActivity.startActivity(context, Integer.parseInt(guangGao.address));
                            break;
                        }
                        default:
                            break;
                    }
                }
            });
        }
    }

    /**
     * Type 0 shows the subject name on img_tag_0, and 1 to 10 show only their own badge with empty
     * text. A type above 10 falls back to img_tag_0 with no text. A negative type clears the text
     * but leaves visibility and background as they were.
     */
    private void setupCourseTagTV(int type, String name) {
        // Cleared first, so a reused card never keeps a previous name when the new type is not 0.
        tagTV.setText("");

        if (type < 0) {
        } else {
            int backgroundId = R.drawable.img_tag_0;
            switch (type) {
                case 0:
                    backgroundId = R.drawable.img_tag_0;
                    tagTV.setText(name);
                    break;
                case 1:
                    backgroundId = R.drawable.img_tag_1;
                    break;
                case 2:
                    backgroundId = R.drawable.img_tag_2;
                    break;
                case 3:
                    backgroundId = R.drawable.img_tag_3;
                    break;
                case 4:
                    backgroundId = R.drawable.img_tag_4;
                    break;
                case 5:
                    backgroundId = R.drawable.img_tag_5;
                    break;
                case 6:
                    backgroundId = R.drawable.img_tag_6;
                    break;
                case 7:
                    backgroundId = R.drawable.img_tag_7;
                    break;
                case 8:
                    backgroundId = R.drawable.img_tag_8;
                    break;
                case 9:
                    backgroundId = R.drawable.img_tag_9;
                    break;
                case 10:
                    backgroundId = R.drawable.img_tag_10;
                    break;
            }
            tagTV.setVisibility(View.VISIBLE);
            tagTV.setBackgroundResource(backgroundId);
        }
    }

    /**
     * -1 hides the view and 0 shows 免费. Any other value displays only the suffix string, passed
     * through BUtilities.getSpanString over its first n characters, where n is the price's digit
     * count (3 for a price of 120), with a 1.3 factor and the text_price colour.
     */
    private void setupPriceTV(final int price, final String suffix) {
        String priceStr = String.valueOf(price);
        if (priceStr.equals("-1")) {
            priceTV.setVisibility(View.GONE);
        } else if (priceStr.equals("0")) {
            priceTV.setVisibility(View.VISIBLE);
            priceTV.setText("免费");
        } else {
            priceTV.setVisibility(View.VISIBLE);
            SpannableString sp = BUtilities.getSpanString(suffix, 0, priceStr.length(),
                    1.3f, false, context.getResources().getColor(R.color.text_price), 0);
            priceTV.setText(sp);
        }
    }

    /**
     * Shows the remaining stock as ·剩余 + count + 份. For example, 3 gives ·剩余3份 with the 3 styled
     * in the price colour, because counts of 5 or fewer go through getSpanString, while 12 gives
     * plain ·剩余12份. A negative count hides the view but keeps its space.
     */
    private void setupCountTV(int count) {
        if (count >= 0) {
            countTV.setVisibility(View.VISIBLE);
            // Reset before appending; otherwise a reused card would accumulate text from earlier
            // binds.
            countTV.setText("");
            countTV.append("·剩余");
            String countStr = String.valueOf(count);
            if (count <= 5) {
                SpannableString sp = BUtilities.getSpanString(countStr, 0, countStr.length(),
                        1f, false, context.getResources().getColor(R.color.text_price), 0);
                countTV.append(sp);
            } else{
                countTV.append(countStr);
            }
            countTV.append("份");
        } else {
            countTV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * An empty or null title changes nothing, so the title stays hidden unless an earlier call
     * showed it.
     */
    public void setRecommendTitle(String title) {
        if (!TextUtils.isEmpty(title)) {
            recommendTitle.setVisibility(View.VISIBLE);
            recommendTitle.setText(title);
        }
    }

    public View getView() {
        return view;
    }

    /**
     * On code success it copies iscollect into the course and adjusts collectCount by one: 1 adds,
     * 0 subtracts, and any other value leaves the count as it is. For example, 12 becomes 13 after
     * collecting. Because the Course object itself changes, rebinding it later shows the new
     * state. Any other code shows the server's description as a toast.
     */
    class FavListener implements Response.Listener<JSONObject> {
        Course course;
        TextView collectTV;

        public FavListener(Course course, TextView collectTV) {
            this.course = course;
            this.collectTV = collectTV;
        }

        @Override
        public void onResponse(JSONObject response) {
            if ("success"
                    .equals(response.optString("code"))) {
                FavFocusModel model = new FavFocusModel(response);
                FavFocusResult result = model.getResult();
                course.isCollect = result.iscollect;
                if (course.isCollect == 1) {
                    course.collectCount += 1;
                } else if (course.isCollect == 0) {
                    course.collectCount -= 1;
                }
                collectTV.setCompoundDrawablesWithIntrinsicBounds(
                        course.isCollect == 1 ? R.drawable.img_heart_red : R.drawable.img_heart_black, //left
                        0, //top
                        0,  // right
                        0);// bottom
                collectTV.setText(course.collectCount + "人收藏");
            } else {
                Utils.showToast(response
                                .optString("description"));
            }
        }
    }

    /**
     * Shared by every favourite request from this card; any Volley error shows the generic network
     * toast.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Utils.showToaseNetError();
        }
    };
}
