/*
 * Shows a paged list of articles or videos for one activity id and article type. A result passed
 * in the arguments is shown at once; otherwise page 1 is fetched behind a progress dialog.
 * Pull-to-refresh resets pageIndex to 1 and loadMore raises it, and both call getListInfo. Its
 * listener replaces the list on page 1 and appends later pages, while failures step pageIndex
 * back.
 */
package sm.xue.v3_3_0.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.MyApplication;
import com.tuesda.walker.circlerefresh.CircleRefreshLayout;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import org.json.JSONObject;

import sm.xue.R;
import sm.xue.callback.RefreshCallback;
import sm.xue.request.IArticleServlet;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.adapter.ArticleListItemAdapter;
import sm.xue.v3_3_0.result.ArticleListResult;
import sm.xue.v3_3_0.view.RefreshRecyclerView;
import sm.xue.v3_3_0.widget.RecycleViewDivider;

/**
 * 专题下的文章列表
 */
public class ArticleListFragment extends Fragment {

    private static final String ACTIVITY_ID = "activity_id";
    private static final String ARTICLE_TYPE = "article_type";

    View view;
    private RefreshRecyclerView articleRV;
    ArticleListResult result;
    ArticleListItemAdapter adapter;
    private SmoothProgressBar loadMorePB;
    private CircleRefreshLayout refreshLayout;
    /**
     * Query parameters for getListInfo: articleType and activityId come from the arguments, and
     * pageIndex from the refresh callbacks.
     */
    private int articleType = 0;
    private int activityId = 0;
    private int pageIndex = 1;
    private final int TYPE_ARTICLE = -1;
    private final int TYPE_VIDEO = 1;

    private ProgressDialog pglog;

    /**
     * A non-null result is shown as it is, without a request; passing null makes onCreateView
     * fetch page 1.
     */
    public static ArticleListFragment newInstance(ArticleListResult result, int type,
                                                  int activityId) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putSerializable("result", result);
        args.putInt(ARTICLE_TYPE, type);
        args.putInt(ACTIVITY_ID, activityId);
        fragment.setArguments(args);
        return fragment;
    }

    public ArticleListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            result = (ArticleListResult) getArguments().getSerializable("result");
            articleType = getArguments().getInt(ARTICLE_TYPE, 0);
            // Missing keys give type 0 and id -1; with no arguments at all, both stay 0.
            activityId = getArguments().getInt(ACTIVITY_ID, -1);
        }
        pglog = new ProgressDialog(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_article_list, container, false);
        initView();
        if (result == null) {
            // Nothing was passed in, so the dialog is shown and page 1 is fetched; both listeners
            // dismiss the dialog.
            Utils.showProgressDialog(pglog);
            getListInfo();
        } else {
            // Replaces the empty adapter from initView with one built on the passed list.
            // pageIndex stays 1, so the first loadMore asks for page 2 and appends it.
            adapter = new ArticleListItemAdapter(getActivity(), result.articleList);
            articleRV.setAdapter(adapter);
        }
        return view;
    }

    private void initView() {
        refreshLayout = (CircleRefreshLayout) view.findViewById(R.id.refresh_layout);
        loadMorePB = (SmoothProgressBar) view.findViewById(R.id.load_more_progressbar);
        articleRV = (RefreshRecyclerView) view.findViewById(R.id.article_rv);
        LinearLayoutManager layout = new LinearLayoutManager(getActivity(), LinearLayoutManager
                .VERTICAL, false);
        articleRV.setHasFixedSize(true);
        articleRV.setLayoutManager(layout);
        // The divider is sized from 3% of the screen width, e.g. 32 px at 1080 px wide, and uses
        // the white color.
        articleRV.addItemDecoration(new RecycleViewDivider(getActivity(),
                LinearLayoutManager.VERTICAL, (int) (MyApplication.getScreenWidth()*0.03), getResources()
                .getColor(R.color.white)));
        articleRV.setRefreshLayout(refreshLayout, loadMorePB);
        articleRV.setRefreshCallback(new RefreshCallback() {
            @Override
            public void refresh() {
                pageIndex = 1;
                getListInfo();
            }

            @Override
            public void loadMore() {
                // Raised before the request, so getListInfo sends the next page; the listeners
                // step it back on failure.
                pageIndex ++;
                getListInfo();
            }
        }, true, true);
        adapter = new ArticleListItemAdapter(getActivity());
        articleRV.setAdapter(adapter);
    }

    private void setupRV() {
    }

    Response.Listener<JSONObject> findArticleIdListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            L.e("findArticleVideoByArticleSubjectIdListener : " + response);
            // When success is false, the list is left unchanged, the page steps back and only the
            // refresh state and dialog are cleared.
            result = new ArticleListResult(response);
            if (result.success) {
                // Page 1 passes true, so a refresh reply is given as a new first page, and later
                // pages pass false. The result field keeps only this reply, not the whole list.
                adapter.setDate(result.articleList, pageIndex == 1 ? true : false);
            } else if (pageIndex > 1) {
                pageIndex--;
            }
            articleRV.completeRefresh();
            Utils.dissmissProgressDialog(pglog);
        }
    };

    Response.ErrorListener errorListener = new Response.ErrorListener()  {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Example: loading page 3 fails, pageIndex returns to 2, and the next pull retries
            // page 3; a failure on page 1 stays at 1.
            if (pageIndex > 1) {
                pageIndex--;
            }
            Utils.showToaseNetError();
            Utils.dissmissProgressDialog(pglog);
            articleRV.completeRefresh();
        }
    };

    /**
     * 获取文章或视频列表
     */
    public void getListInfo () {
        // Reads the fields at call time, so callers set pageIndex first. Both listeners end the
        // refresh state and dismiss the dialog.
        IArticleServlet.findArticleByArticleSubjectId(activityId, pageIndex, articleType,
                findArticleIdListener, errorListener);
    }

}
