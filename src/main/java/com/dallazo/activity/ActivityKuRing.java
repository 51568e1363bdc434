/*
 * Shows a static page: the layout is set, only the inherited title text and back button are
 * changed, and every other setup hook is left empty.
 */
package com.dallazo.activity;

import android.view.View;

import com.dallazo.R;

/**
 * 酷铃 页面：标题和返回按钮（返回由 ActivityFrame2 处理）
 */
public class ActivityKuRing extends ActivityFrame2 {

    @Override
    protected void setMyContentView() {
        setContentView(R.layout.fragment_ku_ring);
    }

    @Override
    protected void initValues() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("酷铃");
        btnBack.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {

    }

    @Override
    protected void setAdapters() {

    }

    @Override
    protected void initOver() {

    }
}
