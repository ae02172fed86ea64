/*
 * Builds the article detail screen and keeps it in step with the user's actions. It fills the
 * header, content blocks, recommend list and like counter from an ArticleDetail. It also handles
 * clicks, playback, liking and sharing. The usual order is: construct it, call setDate (and
 * optionally setRecommendLayout), then host getView in the activity. The activity forwards
 * onConfigurationChanged, which toggles isFullScreen; the scroll touch listener reads that flag.
 * State shared across methods includes videoUrlStr, which gates playback, and the like count,
 * which lives only in collectTV's text.
 */
package sm.xue.v3_3_0.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.tedcoder.wkvideoplayer.model.Video;
import com.android.tedcoder.wkvideoplayer.model.VideoUrl;
import com.android.tedcoder.wkvideoplayer.view.MediaController;
import com.android.tedcoder.wkvideoplayer.view.SuperVideoPlayer;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teltetro.MyApplication;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.listener.AnimateFirstDisplayListener;
import sm.xue.request.IUserCenterServlet;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.adapter.ArticleRecommendAdapter;
import sm.xue.v3_3_0.bean.ArticleContent;
import sm.xue.v3_3_0.bean.ArticleDetail;
import sm.xue.v3_3_0.bean.ArticleInfo;
import sm.xue.v3_3_0.result.FavFocusResult;
import sm.xue.v3_3_0.widget.MyLayoutManager;
import sm.xue.v3_3_0.widget.RecycleViewDivider;
import sm.xue.view.SharePopupWindow;

/**
 * Wraps an inflated layout rather than being a View itself, and acts as the click listener for the
 * share, like, back, cover and play views.
 */
public class ArticleView implements View.OnClickListener {

    //PPT 版图文
    private View view;
    /**
     * Cast to Activity for finish, orientation and window calls, so it must be an Activity
     * instance.
     */
    private Context context;
    private View mainLayout;
    private ScrollView svLayout;
    //头部
    private ImageView imgIV;
    private ImageView playIV;
    private SuperVideoPlayer videoPlayer;
    private TextView videoTitleTV;
    private TextView videoTimeTV;

    //内容
    private LinearLayout contentLayout;

    //参数
    private int id;
    private ArticleDetail articleDetail;
    /**
     * Stays null until setupVideo finds a video; the cover and play clicks do nothing while it is
     * empty.
     */
    private String videoUrlStr;

    private TextView collectTV;
    private ImageView collectIV;

    /**
     * Set only by onConfigurationChanged: true in landscape, false in portrait.
     */
    private boolean isFullScreen = false;
    private View topLayout;


    /**
     * pgLog is created before initView so the like request listeners always have a dialog to show
     * and dismiss.
     */
    public ArticleView(Context context) {
        this.context = context;
        pgLog = new ProgressDialog(context);
        initView();
    }

    private void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.activity_article, (ViewGroup) view, false);

        videoTitleTV = (TextView) view.findViewById(R.id.video_title_tv);
        videoTimeTV = (TextView) view.findViewById(R.id.video_time_tv);
        playIV = (ImageView) view.findViewById(R.id.play_iv);
        contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        videoPlayer = (SuperVideoPlayer) view.findViewById(R.id.video_player);
        imgIV = (ImageView) view.findViewById(R.id.img_iv);

        topLayout = view.findViewById(R.id.top_bar_layout);


        mainLayout = view.findViewById(R.id.main_layout);
        svLayout = (ScrollView) view.findViewById(R.id.content_sv);

        // 全屏时屏蔽滚动
        svLayout.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (isFullScreen) {
                    return true;
                } else {
                    return false;
                }
            }
        });

        view.findViewById(R.id.share_iv).setOnClickListener(this);
        //点赞
        view.findViewById(R.id.collect_layout).setOnClickListener(this);
        collectIV = (ImageView)
                view.findViewById(R.id.collect_icon_iv);
        collectTV = (TextView) view.findViewById(R.id.collect_num_tv);

        //视频
        ViewGroup.LayoutParams lp = videoPlayer.getLayoutParams();
        // Gives the player a 5:3 box from the screen width, e.g. a width of 1080 gives a height of
        // 648.
        lp.height = 3 * MyApplication.getScreenWidth() / 5;
        videoPlayer.setLayoutParams(lp);

        // Default callback that only restores the play overlay when playback ends; setupVideo
        // replaces it with videoPlayCallback for video articles.
        videoPlayer.setVideoPlayCallback(new SuperVideoPlayer.VideoPlayCallbackImpl() {
            @Override
            public void onCloseVideo() {

            }

            @Override
            public void onPlayFinish() {
                playIV.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSwitchPageType() {

            }

        });
        // Routes the back button to this object's onClick, which finishes the activity.
        setBackClick(this);
    }

    /**
     * 设置数据
     */
    public void setDate(ArticleDetail data, int id) {
        // id is kept for the like request and the share link, and articleDetail for the share
        // texts.
        this.id = id;
        this.articleDetail = data;
        //头部图
        setupVideo(data);

        // The photo path is appended to a fixed image host prefix; the cover shows even for video
        // articles until playback starts.
        ImageLoader.getInstance().displayImage("http://img.app-media.example/" + data.photo,
                imgIV, AnimateFirstDisplayListener.getOptions(),
                AnimateFirstDisplayListener.getListener());

        //头部标题
        TextView titleTV = (TextView) view.findViewById(R.id.title_tv);
        titleTV.setText(data.title);
        TextView dateTV = (TextView) view.findViewById(R.id.date_name_tv);
        // Shows the display time and author joined by two spaces.
        dateTV.setText(data.showTime + "  " + data.author);


        //PPT
        if (data.contentList != null && !data.contentList.isEmpty()) {
            setContentLayout(data.contentList);
        }

        //点赞
        view.findViewById(R.id.collect_layout).setVisibility(View.VISIBLE);
        // A negative count is shown as 0, e.g. -3 displays "0"; later like responses parse this
        // text back.
        collectTV.setText(((data.collectCount < 0) ? 0 : data.collectCount) + "");
        // isCollect equal to 1 selects the filled heart; any other value selects the outline.
        collectIV.setImageResource((data.isCollect == 1) ?
                R.drawable.img_heart_green_new : R.drawable.img_heart_green);

        view.findViewById(R.id.share_iv).setVisibility(View.VISIBLE);
    }

    private void setupVideo(ArticleDetail data) {
        // Only type 1 articles with a non-empty address get playback; data.video is dereferenced
        // whenever type is 1. For other articles the cover has no click listener and videoUrlStr
        // stays null.
        if (data.type == 1 && !TextUtils.isEmpty(data.video.address)) {
            imgIV.setClickable(true);
            imgIV.setOnClickListener(this);
            playIV.setVisibility(View.VISIBLE);
            playIV.setOnClickListener(this);
            videoUrlStr = "http://img.app-media.example/" + data.video.address;
            videoPlayer.setVisibility(View.VISIBLE);
            videoPlayer.setVideoPlayCallback(videoPlayCallback);
            // INVISIBLE rather than GONE keeps the overlay's space even when the text is empty.
            videoTitleTV.setVisibility(TextUtils.isEmpty(data.easyDesc) ? View.INVISIBLE : View.VISIBLE);
            videoTimeTV.setVisibility(TextUtils.isEmpty(data.video.videoTime) ? View.INVISIBLE : View.VISIBLE);

            videoTitleTV.setText(data.easyDesc);
            videoTimeTV.setText(data.video.videoTime);
        }
    }

    /**
     * Clears old blocks first so repeated setDate calls do not stack content; blocks whose
     * ImageTextView yields no view are skipped.
     */
    private void setContentLayout(List<ArticleContent> content) {
        if (content == null || content.isEmpty()) {
            return;
        }
        contentLayout.removeAllViews();
        for (int i = 0; i < content.size(); i++) {
            ImageTextView itv = new ImageTextView(context, content.get(i));
            if (itv.getView() != null) {
                contentLayout.addView(itv.getView());
            }
        }
    }

    /**
     * Shows the horizontal recommend strip only for a non-empty list; otherwise its views keep
     * their layout visibility.
     */
    public void setRecommendLayout(List<ArticleInfo> articleInfoList) {
        if (articleInfoList == null || articleInfoList.isEmpty()) {
            return;
        }

        view.findViewById(R.id.recommend_tv).setVisibility(View.VISIBLE);
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.recommend_rv);
        rv.setVisibility(View.VISIBLE);
        rv.setLayoutManager(new MyLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Item spacing is 3% of the screen width, e.g. 1080 gives 32 px of white divider.
        rv.addItemDecoration(new RecycleViewDivider(context, LinearLayoutManager.HORIZONTAL, (int) (MyApplication.getScreenWidth() * 0.03),
                context.getResources().getColor(R.color.white)));
        rv.setHasFixedSize(true);
        ArticleRecommendAdapter adapter = new ArticleRecommendAdapter(context, articleInfoList);
        rv.setAdapter(adapter);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_iv:
            case R.id.play_iv:
                //开始播放
                if (!TextUtils.isEmpty(videoUrlStr)) {
                    VideoUrl videoUrl = new VideoUrl();
                    videoUrl.setFormatUrl(videoUrlStr);
                    ArrayList<VideoUrl> urlList = new ArrayList<>();
                    urlList.add(videoUrl);

                    Video video = new Video();
                    video.setVideoUrl(urlList);
                    ArrayList<Video> videoList = new ArrayList<Video>();
                    videoList.add(video);

                    videoPlayer.loadMultipleVideo(videoList);
                    imgIV.setVisibility(View.INVISIBLE);
                    videoTitleTV.setVisibility(View.INVISIBLE);
                    videoTimeTV.setVisibility(View.INVISIBLE);
                    playIV.setVisibility(View.INVISIBLE);
                }
                break;
            case R.id.back_iv:
                ((Activity) context).finish();
                break;
            case R.id.collect_layout:
                // The dialog stays up until favListener or errorListener dismisses it; 3 is passed
                // unchanged with the article id.
                Utils.showProgressDialog(pgLog);
                IUserCenterServlet.sendFavFocus(id, 3,
                        favListener, errorListener);
                break;
            case R.id.share_iv:
                // Sharing needs setDate to have run, since the titles and description come from
                // articleDetail; the share link embeds the article id.
                if (articleDetail != null) {
                    SharePopupWindow mSharePopupWindow = new SharePopupWindow(context);
                    String url = "http://www.app-site.example/article/articleshare.html?article_id=" + id;
                    mSharePopupWindow.setShareUrl(url);
                    mSharePopupWindow.setShareWxFriendTitle(articleDetail.title);
                    mSharePopupWindow.setShareWxFriendContent(articleDetail.easyDesc);
                    mSharePopupWindow.setShareWxFriendZoneTitle(articleDetail.title);
                    mSharePopupWindow.setShareSinaBlogContent(articleDetail.title + " - " + articleDetail.easyDesc
                            + "@发现周末" + url);
                    mSharePopupWindow.show(view.findViewById(R.id.main_layout));
                }
                break;
        }
    }

    /**
     * Shared by the like click and both response listeners.
     */
    private ProgressDialog pgLog;

    /**
     * 点赞 收藏
     */
    Response.Listener<JSONObject> favListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            L.e("favListener : " + response);
            FavFocusResult result = new FavFocusResult(response);
            if (result.success) {
                // Assumes the text is a plain integer, as set by setDate or by a previous
                // response.
                int collectNum = Integer.parseInt(collectTV.getText().toString());
                L.e("favListener : collectNum = " + collectNum);

                collectNum = (collectNum < 0) ? 0 : collectNum;
                collectTV.setText(((result.isCollect == 1) ? (collectNum + 1) : (collectNum - 1)) + "");
                collectIV.setImageResource((result.isCollect == 1) ?
                        R.drawable.img_heart_green_new : R.drawable.img_heart_green);
            }

            Utils.dissmissProgressDialog(pgLog);
        }
    };
    /**
     * Any network failure shows the error toast and leaves the count and icon unchanged.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Utils.showToaseNetError();
            Utils.dissmissProgressDialog(pgLog);
        }
    };


    /**
     * 回到标准模式
     */
    private void resetPageToPortrait() {
        if (((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoPlayer.setPageType(MediaController.PageType.SHRINK);
        }
    }

    /**
     * Installed by setupVideo for video articles; it only requests an orientation. The actual
     * resizing and flags happen in onConfigurationChanged once the activity reports the change.
     */
    private SuperVideoPlayer.VideoPlayCallbackImpl videoPlayCallback = new SuperVideoPlayer.VideoPlayCallbackImpl() {
        @Override
        public void onCloseVideo() {
            resetPageToPortrait();
        }

        @Override
        public void onSwitchPageType() {
            // Toggles on the requested orientation, not the current one: landscape goes to
            // portrait with SHRINK, and anything else goes to landscape with EXPAND.
            if (((Activity) context).getRequestedOrientation() ==
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                //小屏
                ((Activity) context).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                videoPlayer.setPageType(MediaController.PageType.SHRINK);

            } else {
                //全屏
                ((Activity) context).setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                videoPlayer.setPageType(MediaController.PageType.EXPAND);
            }
        }

        @Override
        public void onPlayFinish() {

        }
    };

    /**
     * A null listener leaves the back button's current listener in place.
     */
    public void setBackClick(View.OnClickListener listener) {
        if (listener != null) {
            view.findViewById(R.id.back_iv).setOnClickListener(listener);
        }
    }


    /**
     * Closes the player if it exists; intended for when the hosting screen is torn down.
     */
    public void cleanVideo() {
        if (videoPlayer != null) {
            videoPlayer.close();
            videoPlayer.cancelLongPress();
        }
    }

    public View getView() {
        return view;
    }


    /**
     * 手机横竖屏切换
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (videoPlayer != null) {

            if (context.getResources().getConfiguration().orientation == Configuration
                    .ORIENTATION_LANDSCAPE) {
                //全屏
                WindowManager.LayoutParams attrs = ((Activity) context).getWindow().getAttributes();
                // Adds full screen on top of the existing window flags instead of replacing them.
                attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                ((Activity) context).getWindow().setAttributes(attrs);
                ((Activity) context).getWindow().addFlags(WindowManager.LayoutParams
                        .FLAG_LAYOUT_NO_LIMITS);


                // Tints the status bar with a translucent black while full screen.
                SystemBarTintManager tintManager = new SystemBarTintManager((Activity) context);
                tintManager.setStatusBarTintColor(context.getResources().getColor(R.color.t_black50));
                tintManager.setStatusBarTintEnabled(true);

                // Height takes getScreenWidth and width takes getScreenHeight, so the player fills
                // the rotated screen.
                videoPlayer.getLayoutParams().height = MyApplication.getScreenWidth();
                videoPlayer.getLayoutParams().width = MyApplication.getScreenHeight();
                videoPlayer.setPadding(0, 0, 0, 0);

                topLayout.setVisibility(View.GONE);

                // Blocks scrolling through the touch listener set in initView.
                isFullScreen = true;

            } else if (context.getResources().getConfiguration().orientation == Configuration
                    .ORIENTATION_PORTRAIT) {
                //竖屏
                WindowManager.LayoutParams attrs = ((Activity) context).getWindow().getAttributes();
                // Clears only the full screen bit and keeps the other window flags.
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                ((Activity) context).getWindow().setAttributes(attrs);
                ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams
                        .FLAG_LAYOUT_NO_LIMITS);

                SystemBarTintManager tintManager = new SystemBarTintManager((Activity) context);
                tintManager.setStatusBarTintColor(context.getResources().getColor(R.color.normal_bg));
                tintManager.setStatusBarTintEnabled(true);

                // Same 5:3 box as initView, e.g. a width of 1080 gives 648.
                videoPlayer.getLayoutParams().height = 3 * MyApplication.getScreenWidth() / 5;
                videoPlayer.getLayoutParams().width = MyApplication.getScreenWidth();

                // 16 dp in pixels, e.g. 48 px at density 3, giving side padding of 48 and top
                // padding of 24.
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                        context.getResources().getDisplayMetrics());
                videoPlayer.setPadding(padding, padding / 2, padding, 0);

                topLayout.setVisibility(View.VISIBLE);


                isFullScreen = false;
            }
        }

    }

}
