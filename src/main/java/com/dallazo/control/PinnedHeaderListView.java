/*
 * Draws one extra header view over a ListView. onMeasure sizes it, onLayout places it and asks the
 * adapter for its state at the first visible row, and dispatchDraw paints it after the rows so it
 * stays on top. The header is never added as a child; the list measures, lays out and draws it by
 * hand.
 */
package com.dallazo.control;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 顶部固定分组头的ListView：分组头由setPinnedHeaderView给出，画在列表最上面，
 * 滚动时由configureHeaderView按适配器的状态显示、隐藏或被下一组推上去。
 */
public class PinnedHeaderListView extends ListView {

    /**
     * 适配器提供分组头的状态和内容。
     */
    public interface PinnedHeaderAdapter {
        /**
         * @return 0: 隐藏, 1: 显示, 2: 被下一组推上去
         */
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }

    private static final int MAX_ALPHA = 255;

    private PinnedHeaderAdapter mAdapter;
    private View mHeaderView;
    private boolean mHeaderViewVisible;
    private int mHeaderViewWidth;
    private int mHeaderViewHeight;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPinnedHeaderView(View view) {
        mHeaderView = view;
        requestLayout();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // The adapter must also implement PinnedHeaderAdapter, or this cast throws
        // ClassCastException.
        mAdapter = (PinnedHeaderAdapter) adapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mHeaderView != null) {
            // Measured with the list's own specs; the cached size is used for layout and for the
            // push-up arithmetic.
            measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
            mHeaderViewWidth = mHeaderView.getMeasuredWidth();
            mHeaderViewHeight = mHeaderView.getMeasuredHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mHeaderView != null) {
            mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            // Checked again after every layout, so the header matches the first visible row even
            // when nothing has scrolled.
            configureHeaderView(getFirstVisiblePosition());
        }
    }

    /**
     * 按第一个可见行更新分组头，滚动时调用。
     */
    public void configureHeaderView(int position) {
        if (mHeaderView == null) {
            return;
        }
        // A state other than 0, 1 or 2 leaves visibility and position as they were.
        switch (mAdapter.getPinnedHeaderState(position)) {
        case 0:
            mHeaderViewVisible = false;
            break;
        case 1:
            mAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
            // A push may have moved it up, so it is laid out again at the top only when its top is
            // no longer 0.
            if (mHeaderView.getTop() != 0) {
                mHeaderView.layout(0, 0, mHeaderViewWidth, mHeaderViewHeight);
            }
            mHeaderViewVisible = true;
            break;
        case 2:
            // 第一行的底边进入分组头范围时，分组头跟着上移并变淡
            int bottom = getChildAt(0).getBottom();
            int y = 0;
            int alpha = MAX_ALPHA;
            // Example: header 40 px high and first row bottom at 30 give y = -10 and alpha = 255 *
            // 30 / 40 = 191, so the header sits 10 px above the top, partly faded; at bottom 0 it
            // is fully off with alpha 0.
            if (bottom < mHeaderViewHeight) {
                y = bottom - mHeaderViewHeight;
                alpha = MAX_ALPHA * (mHeaderViewHeight + y) / mHeaderViewHeight;
            }
            mAdapter.configurePinnedHeader(mHeaderView, position, alpha);
            if (mHeaderView.getTop() != y) {
                mHeaderView.layout(0, y, mHeaderViewWidth, mHeaderViewHeight + y);
            }
            mHeaderViewVisible = true;
            break;
        }
        // Redraw so that dispatchDraw picks up the new visibility and position.
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderViewVisible) {
            // Drawn after the rows at its own layout position, so it covers the top of the list.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }
}
