/*
 * Gives the recommendation page its own header and footer layouts for the shared pull-to-refresh
 * view, a switch for the pull-down gesture, and a listener that receives this subclass. The base
 * class looks up the arrow image, progress bar and text by id in these layouts.
 */
package com.belradex.recommendapp;

import android.content.Context;
import android.util.AttributeSet;

import com.dallazo.control.PullToRefreshView;

/**
 * 推荐应用页的下拉刷新控件：com.dallazo.control.PullToRefreshView换用本模块的头部、底部布局，
 * 监听器回调本类，另外可以关掉下拉刷新。
 */
public class PullToRefreshView1 extends PullToRefreshView {

    public PullToRefreshView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getHeaderLayoutResId() {
        return R.layout.recommend_refresh_header;
    }

    @Override
    protected int getFooterLayoutResId() {
        return R.layout.recommend_refresh_footer;
    }

    /**
     * @param needPullDownUpdate false时手势不能再拉出头部，simulatePullDown和正在进行的刷新不受影响
     */
    public void setNeedPullDownUpdate(boolean needPullDownUpdate) {
        // Writes the protected base field that startPull checks, so the change takes effect from
        // the next gesture.
        mNeedPullDownUpdate = needPullDownUpdate;
    }

    public void setOnHeaderRefreshListener(final OnHeaderRefreshListener listener) {
        // Wraps the typed listener so the base callback reaches it with this view already typed as
        // PullToRefreshView1, with no cast in the caller.
        super.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                listener.onHeaderRefresh(PullToRefreshView1.this);
            }
        });
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView1 view);
    }
}
