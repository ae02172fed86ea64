/*
 * Loads the tag data for the discover screen from the server and shows it in a MainFindView.
 * onCreateView builds the view and onViewCreated fires the first tags request. Both Volley
 * callbacks then switch the view between the content area, the loading bar and a clickable retry
 * message. A static flag in Common lets other screens ask for a reload: onResume reloads while it
 * is set, and only a successful reply clears it.
 */
package sm.xue.v3_3_0.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.teltetro.common.Common;

import org.json.JSONObject;

import sm.xue.request.IRecommendServlet;
import sm.xue.result.TagsResult;
import sm.xue.util.L;
import sm.xue.util.Utils;
import sm.xue.v3_3_0.view.MainFindView;

/**
 * fileName MainFindFragment.java
 * <p/>
 * 发现主页面
 */
public class MainFindFragment extends Fragment {

    /**
     * Created in onCreateView; both callbacks write straight into its public widgets, so it must
     * exist before any request is sent.
     */
    MainFindView mainFindView;

    /**
     * Holds the last parsed reply and is replaced by every response, whether it succeeded or not.
     */
    TagsResult tagsResult;

    Response.Listener<JSONObject> tagsListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            tagsResult = new TagsResult(response);
            if (tagsResult.success) {
                // Only a successful reply is persisted as raw JSON, before the view is filled from
                // it.
                Utils.saveTags(response.toString());
                mainFindView.findContentLayout.setVisibility(View.VISIBLE);
                mainFindView.setDataAndRefresh(tagsResult);
                // The flag is cleared only here, so after a failed reply or network error it stays
                // set and the next onResume fetches again.
                Common.isRefreshFind = false;
                mainFindView.infoTV.setVisibility(View.INVISIBLE);
                mainFindView.infoTV.setClickable(false);
            } else {
                Utils.showToast(tagsResult.description);
                mainFindView.infoTV.setVisibility(View.VISIBLE);
                mainFindView.infoTV.setText("服务器异常，请点击重试");
                mainFindView.infoTV.setClickable(true);
                // A View keeps one click listener, so each failure replaces the earlier one
                // instead of stacking them.
                mainFindView.infoTV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRefresh();
                    }
                });
            }
            // This runs on success and on failure, so the spinner is always hidden once a reply
            // arrives.
            mainFindView.loadingPB.setVisibility(View.INVISIBLE);
        }
    };


    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // A network failure shows the same retry message as a server-side failure; the content
            // area stays hidden, as the request start left it.
            Utils.showToaseNetError();
            mainFindView.loadingPB.setVisibility(View.INVISIBLE);
            mainFindView.infoTV.setVisibility(View.VISIBLE);
            mainFindView.infoTV.setText("服务器异常，请点击重试");
            mainFindView.infoTV.setClickable(true);
            mainFindView.infoTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh();
                }
            });
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainFindView = new MainFindView(getActivity());
        return mainFindView.getView();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mainFindView.findContentLayout.setVisibility(View.INVISIBLE);
        mainFindView.loadingPB.setVisibility(View.VISIBLE);
        IRecommendServlet.tags(tagsListener, errorListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        L.e("MainFindFragment : onResume : " + Common.isRefreshFind);
        if (Common.isRefreshFind) {
            onRefresh();
        }

    }


    private void onRefresh() {
        // Hiding the content first keeps stale tags from showing under the spinner; these steps
        // match onViewCreated.
        mainFindView.findContentLayout.setVisibility(View.INVISIBLE);
        mainFindView.loadingPB.setVisibility(View.VISIBLE);
        IRecommendServlet.tags(tagsListener, errorListener);
    }
}
