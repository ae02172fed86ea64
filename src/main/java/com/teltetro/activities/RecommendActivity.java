/*
 * Hosts a single RecommendFragment by replacing the content of the content_layout container once
 * the layout has been set.
 */
package com.teltetro.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.FrameLayout;

import com.teltetro.activities.fragments.RecommendFragment;

import sm.xue.R;

public class RecommendActivity extends BaseActivity
{

    private FrameLayout contentLayout;
    /**
     * Created together with the activity, so each activity instance puts in its own fragment.
     */
    private RecommendFragment recommendFragment = new RecommendFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);

        initView();
        switchFragment();
    }

    private void initView()
    {
        contentLayout = (FrameLayout) findViewById(R.id.content_layout);
    }

    private void switchFragment()
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Uses replace rather than add, so anything already in the container is removed first.
        ft.replace(contentLayout.getId(), recommendFragment);
        ft.commit();
    }

}
