/*
 * Adds a pull-down refresh header and a pull-up footer around one content view. onFinishInflate
 * inflates both and hides the header with a negative top margin; touch handling takes over a
 * vertical drag once the content cannot scroll further that way, and movePull moves the whole
 * column by changing only the header's top margin. On release the header either snaps back or
 * enters REFRESHING, which blocks new pulls until onHeaderRefreshComplete. Subclasses change only
 * the two layout ids.
 */
package com.dallazo.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallazo.R;

/**
 * 下拉刷新控件：纵向LinearLayout，布局里只放一个内容View（ListView、ScrollView等）。
 * 内容上面加头部、下面加底部，头部用负的topMargin藏起来。内容已到顶时下拉会拉出头部，
 * 拉过头部高度后松开进入刷新状态并回调OnHeaderRefreshListener，调用方用onHeaderRefreshComplete收起头部。
 */
public class PullToRefreshView extends LinearLayout {
    // 头部状态
    private static final int PULL_TO_REFRESH = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;

    private View mContentView;
    private View mHeaderView;
    private View mFooterView;
    private ImageView mHeaderImageView;
    private ProgressBar mHeaderProgressBar;
    private TextView mHeaderTextView;
    private int mHeaderViewHeight;
    private int mFooterViewHeight;
    /**
     * Starts at PULL_TO_REFRESH, so the first setHeaderState(PULL_TO_REFRESH) returns early and
     * the inflated header keeps its own initial look.
     */
    private int mHeaderState = PULL_TO_REFRESH;

    private int mTouchSlop;
    /**
     * Raw screen Y of the last ACTION_DOWN; every drag distance is measured from here, not from
     * the previous move.
     */
    private int mDownY;
    // 正在拉头部或底部，mPullDown区分方向
    private boolean mPulling;
    private boolean mPullDown;

    private boolean mNeedPullHighLoadMore = true;
    protected boolean mNeedPullDownUpdate = true;

    private OnHeaderRefreshListener mOnHeaderRefreshListener;

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Drags shorter than this are left to the content as taps or small jitter.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    protected int getHeaderLayoutResId() {
        return R.layout.refresh_header;
    }

    protected int getFooterLayoutResId() {
        return R.layout.refresh_footer;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Read before the header is inserted at index 0, after which child 0 would be the header.
        mContentView = getChildAt(0);

        mHeaderView = LayoutInflater.from(getContext()).inflate(getHeaderLayoutResId(), this, false);
        mHeaderImageView = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
        mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
        // Measured without constraints before any layout pass, because the hiding margin and the
        // refresh threshold need the height now.
        mHeaderViewHeight = measureHeight(mHeaderView);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
        params.topMargin = -mHeaderViewHeight;
        addView(mHeaderView, 0, params);

        // 内容占满整个控件，底部排在它下面，上拉时才露出来
        mFooterView = LayoutInflater.from(getContext()).inflate(getFooterLayoutResId(), this, false);
        mFooterViewHeight = measureHeight(mFooterView);
        addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
    }

    private int measureHeight(View view) {
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(spec, spec);
        return view.getMeasuredHeight();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mDownY = y;
            mPulling = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Returning true takes the rest of the gesture from the content, so the following
            // moves arrive in onTouchEvent.
            return startPull(y - mDownY);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        switch (e.getAction()) {
        case MotionEvent.ACTION_MOVE:
            // 内容没接收按下事件时，移动事件直接到这里
            if (mPulling || startPull(y - mDownY)) {
                movePull(y - mDownY);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (mPulling) {
                mPulling = false;
                releasePull();
            }
            break;
        }
        // Always consumed, so this view keeps getting the gesture's moves and its up.
        return true;
    }

    /**
     * 内容已到顶部时下拉、已到底部时上拉（setNeedPullHighLoadMore为true时），才开始拉动。
     */
    private boolean startPull(int deltaY) {
        // While refreshing no pull starts, so the header stays fully shown at margin 0.
        if (mHeaderState == REFRESHING || Math.abs(deltaY) < mTouchSlop) {
            return false;
        }
        // canScrollVertically(-1) false means the content is already at its top, so a downward
        // drag can only reveal the header; (1) false likewise means it is at its bottom.
        if (deltaY > 0 && mNeedPullDownUpdate && !mContentView.canScrollVertically(-1)) {
            mPullDown = true;
        } else if (deltaY < 0 && mNeedPullHighLoadMore && !mContentView.canScrollVertically(1)) {
            mPullDown = false;
        } else {
            return false;
        }
        mPulling = true;
        return true;
    }

    private void movePull(int deltaY) {
        // 手指移动两像素，头部移动一像素
        int distance = deltaY / 2;
        // Example with a 60 px header: a 150 px drag gives distance 75, at least 60, so
        // release-to-refresh with top margin 15; a 100 px drag gives 50, pull-to-refresh with
        // margin -10.
        if (mPullDown) {
            distance = Math.max(distance, 0);
            if (distance >= mHeaderViewHeight) {
                setHeaderState(RELEASE_TO_REFRESH);
            } else {
                setHeaderState(PULL_TO_REFRESH);
            }
        } else {
            // Pull-up keeps distance between minus the footer height and 0, so the column shifts
            // up at most far enough to show the footer: footer 50 and a -200 drag give -100,
            // clamped to -50, margin -headerHeight - 50.
            distance = Math.max(Math.min(distance, 0), -mFooterViewHeight);
        }
        setHeaderTopMargin(distance - mHeaderViewHeight);
    }

    private void releasePull() {
        // Only a downward pull past the header height refreshes; a pull-up or a short pull snaps
        // back, which also hides the footer again.
        if (mPullDown && mHeaderState == RELEASE_TO_REFRESH) {
            headerRefreshing();
        } else {
            setHeaderState(PULL_TO_REFRESH);
            setHeaderTopMargin(-mHeaderViewHeight);
        }
    }

    private void headerRefreshing() {
        setHeaderState(REFRESHING);
        setHeaderTopMargin(0);
        if (mOnHeaderRefreshListener != null) {
            // Called synchronously after the header is shown; it stays out until
            // onHeaderRefreshComplete.
            mOnHeaderRefreshListener.onHeaderRefresh(this);
        }
    }

    private void setHeaderState(int state) {
        // Skips a repeated state, so the text and rotation are not reset on every move event.
        if (mHeaderState == state) {
            return;
        }
        mHeaderState = state;
        switch (state) {
        case PULL_TO_REFRESH:
            mHeaderImageView.setVisibility(View.VISIBLE);
            mHeaderImageView.setRotation(0);
            mHeaderProgressBar.setVisibility(View.GONE);
            mHeaderTextView.setText(R.string.pull_to_refresh_pull_label);
            break;
        // Visibility is left alone here, relying on PULL_TO_REFRESH, the only state a pull passes
        // through first, having shown the arrow and hidden the progress bar.
        case RELEASE_TO_REFRESH:
            // 箭头转向上
            mHeaderImageView.setRotation(180);
            mHeaderTextView.setText(R.string.pull_to_refresh_release_label);
            break;
        case REFRESHING:
            mHeaderImageView.setVisibility(View.GONE);
            mHeaderProgressBar.setVisibility(View.VISIBLE);
            mHeaderTextView.setText(R.string.pull_to_refresh_refreshing_label);
            break;
        }
    }

    private void setHeaderTopMargin(int topMargin) {
        // Every position change goes through this margin; the content and footer follow because
        // the vertical LinearLayout stacks them below the header.
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        mHeaderView.setLayoutParams(params);
    }

    /**
     * 不经手势直接进入刷新状态：显示头部并回调监听器。
     */
    public void simulatePullDown() {
        // Bypasses startPull, so neither mNeedPullDownUpdate nor a refresh in progress stops it;
        // called during a refresh, it invokes the listener again.
        headerRefreshing();
    }

    /**
     * 刷新结束，收起头部。
     */
    public void onHeaderRefreshComplete() {
        setHeaderState(PULL_TO_REFRESH);
        setHeaderTopMargin(-mHeaderViewHeight);
    }

    public void hideFooterView() {
        // Only hides the view; a pull-up is still clamped by mFooterViewHeight measured at
        // inflation.
        mFooterView.setVisibility(View.GONE);
    }

    /**
     * @param needPullHighLoadMore false时内容到底后不能再上拉出底部
     */
    public void setNeedPullHighLoadMore(boolean needPullHighLoadMore) {
        mNeedPullHighLoadMore = needPullHighLoadMore;
    }

    /**
     * Replaces any earlier listener; with null, a refresh only shows the header.
     */
    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }
}
