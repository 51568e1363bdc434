/*
 * Gives the joke page its own header and footer layouts for the shared pull-to-refresh view, and a
 * listener type that receives this subclass. The base class inflates these layouts in
 * onFinishInflate and looks up the arrow image, progress bar and text by id, so both layouts must
 * contain those ids.
 */
package com.belradex.joke;

import android.content.Context;
import android.util.AttributeSet;

import com.dallazo.control.PullToRefreshView;

/**
 * 段子页的下拉刷新控件：com.dallazo.control.PullToRefreshView换用本模块的头部、底部布局，监听器回调本类。
 */
public class PullToRefreshView2 extends PullToRefreshView {

    public PullToRefreshView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getHeaderLayoutResId() {
        return R.layout.joke_refresh_header;
    }

    @Override
    protected int getFooterLayoutResId() {
        return R.layout.joke_refresh_footer;
    }

    /**
     * Overloads rather than overrides the base setter: the wrapper forwards each refresh with this
     * view, so callers get a PullToRefreshView2 without casting.
     */
    public void setOnHeaderRefreshListener(final OnHeaderRefreshListener listener) {
        super.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                listener.onHeaderRefresh(PullToRefreshView2.this);
            }
        });
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView2 view);
    }
}
