/*
 * A horizontally scrolling strip of channel names that centres the selected entry and draws it
 * largest, with titles shrinking toward the sides. init builds the row and sets the first
 * selection. layout must then be called once the views have sizes; it computes the geometry and
 * jumps to that selection. While dragging, titles are resized from the scroll position, and on
 * release the strip snaps to a channel. Every selection passes through setTextView, which stores
 * index, scrolls and resizes titles; through scrollToIndex it also notifies the
 * IChannelIndexChange listener.
 */
package com.dallazo.control;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallazo.model.ModelChannel;

import java.util.List;

/**
 *
 * 可横向滚动的频道选择控件。此类方法：
 *
 * @see ChannelView#init 初始化频道列表数据 setChannel 选择一个确定的频道后调用此方法，TextView会做滚动动画
 *
 */
public class ChannelView extends HorizontalScrollView {

    /**
     * Text colour given to every title, both on selection and while dragging.
     */
    private static final int UNIQUE = Color.parseColor("#ffffff");

    private final int MAX_SIZE = 32;
    private final int MIN_SIZE = 20;

    private TextView[] mTitleViews;
    /**
     * Slots in row order: wingNum blank slots, then one slot per channel tagged with its channel
     * position, then wingNum more blank slots, so the first and last channels can reach the
     * middle.
     */
    private LinearLayout[] mItemsLayout;
    private List<ModelChannel> mChannelList;

    private IChannelIndexChange mChannelIndexChange;

    private Context mContext;

    // 可见item的宽度
    private int mItemWidth;
    private int padding_channel_num;

    // 屏幕宽度减去父容器左右margin
    private int mDisplayWidth;

    /**
     * Set by the first layout call; until then selections do not scroll and the geometry fields
     * are still zero.
     */
    private boolean layouted;

    // 显示区域的中线
    private int centerX;

    private int centerL;

    /**
     * centerLL and centerRR lie wingNum item widths left and right of centerX; zoomTextView
     * resizes only titles whose centre falls between them.
     */
    private int centerLL;

    private int centerR;

    private int centerRR;

    /**
     * Half an item width: how far past centerX an item centre may sit and still be chosen by
     * fitToSlot.
     */
    private int threshold;

    private int wingNum;

    private int channelNum;

    // index依赖滚动控件的scrollX仅在初始化以及滚动停止时做修正
    private int index;

    private int mItemHeight;

    /**
     * Scroll limits at or beyond which a release selects the first or last channel outright.
     */
    private int leftEdge;

    private int rightEdge;

    private int edgePadding;

    public ChannelView(Context context) {
        this(context, null);
    }

    public ChannelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChannelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.mContext = context;
    }

    /**
     * data 频道列表，indexNum 初始选中的频道，parentNum 同时显示的item个数，两侧各填充 parentNum / 2 个空item
     */
    public void init(List<ModelChannel> data, int indexNum, int parentNum) {

        mChannelList = data;
        channelNum = data.size();

        // For example, parentNum 5 gives wingNum 2 and padding_channel_num 1; the index set here
        // is replaced when setChannel runs below.
        wingNum = parentNum / 2;
        index = wingNum + 1;

        if (parentNum > 3) {
            padding_channel_num = (parentNum - 3) / 2;
        } else {
            padding_channel_num = 0;
        }

        this.setLongClickable(true);

        // The view must already be attached, and its parent must carry LinearLayout.LayoutParams,
        // or the cast fails.
        ViewGroup _group = (ViewGroup) getParent();
        LinearLayout.LayoutParams _lp = (LinearLayout.LayoutParams) _group.getLayoutParams();
        mDisplayWidth = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth()
                - _lp.leftMargin - _lp.rightMargin;

        // 初始化子view的宽度
        mItemWidth = Math.round(mDisplayWidth * 1.0f / (parentNum - 0.8f));
        // With a 1000 px width and parentNum 5, each item is round(1000 / 4.2) = 238 px and
        // edgePadding is 95 px.
        edgePadding = Math.round(0.4f * mItemWidth);

        LinearLayout _parent = new LinearLayout(mContext);
        LinearLayout.LayoutParams _parentLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams _itemLayoutParams = new LinearLayout.LayoutParams(mItemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout.LayoutParams _item2LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        mItemsLayout = new LinearLayout[channelNum + 2 * wingNum];
        int i = 0;

        for (; i < wingNum; i++) {
            LinearLayout _item = new LinearLayout(mContext);
            mItemsLayout[i] = _item;
            _parent.addView(mItemsLayout[i], _itemLayoutParams);
        }

        mTitleViews = new TextView[channelNum];
        for (i = 0; i < channelNum; i++) {
            mItemsLayout[i + wingNum] = new LinearLayout(mContext);
            mItemsLayout[i + wingNum].setTag(i);

            mItemsLayout[i + wingNum].setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            mTitleViews[i] = new TextView(mContext);
            mTitleViews[i].setText(mChannelList.get(i).getName());
            mTitleViews[i].setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

            mItemsLayout[i + wingNum].addView(mTitleViews[i], _item2LayoutParams);

            _parent.addView(mItemsLayout[i + wingNum], _itemLayoutParams);
        }

        for (i += wingNum; i < mItemsLayout.length; i++) {
            LinearLayout _item = new LinearLayout(mContext);
            mItemsLayout[i] = _item;
            _parent.addView(mItemsLayout[i], _itemLayoutParams);
        }

        _parent.setBaselineAligned(false);
        addView(_parent, _parentLayoutParams);
        // indexNum must be a valid position in data; the selection goes by name, so with duplicate
        // names the first match wins.
        setChannel(mChannelList.get(indexNum).getName());
    }

    /**
     * Reads child bounds and title heights, so it must run after a layout pass; later calls do
     * nothing.
     */
    public void layout() {

        if (!layouted) {

            // In the 1000 px example, leftEdge is 1 * 238 + 95 = 333, centerX 500, centerLL 24,
            // centerRR 976 and threshold 119.
            leftEdge = padding_channel_num * mItemWidth + edgePadding;
            rightEdge = mItemsLayout[channelNum + 1].getRight() - edgePadding;

            centerX = mDisplayWidth / 2;

            centerL = centerX - mItemWidth;
            centerLL = centerX - wingNum * mItemWidth;

            centerR = centerX + mItemWidth;
            centerRR = centerX + wingNum * mItemWidth;

            threshold = (centerR - centerX) / 2;

            mItemHeight = mTitleViews[Math.min(wingNum + 1, channelNum - 1)].getHeight();
            for (int i = 0; i < mItemsLayout.length; i++) {
                mItemsLayout[i].setMinimumHeight(mItemHeight);
            }

            scrollToIndex(index, false);
            layouted = true;
        }

    }


    /**
     * Notifies the listener before scrolling; for index 3 with wingNum 2, the target is (3 - 2 +
     * 1) * 238 + 333 = 809.
     */
    private void scrollToIndex(int index, boolean smooth) {

        if (mChannelIndexChange != null) {
            mChannelIndexChange.channelChange(mTitleViews[index], index);
        }

        int _index = index - wingNum + 1;
        int destX = _index * mItemWidth;

        destX += leftEdge;

        if (smooth) {
            smoothScrollTo(destX, 0);
        } else {
            scrollTo(destX, 0);
        }
    }

    private void setTextView(int _index, boolean needAnim, boolean onTouch) {

        // Out-of-range positions are ignored, which absorbs the -1 that fitToSlot can pass.
        if (_index < 0 || _index > channelNum - 1) {
            return;
        }

        index = _index;

        // 滚动控件此时已经layout完成并具备动画条件
        if (layouted) {
            scrollToIndex(index, true);
        }

        for (int i = 0; i < channelNum; i++) {
            mTitleViews[i].setTextColor(UNIQUE);
            int y = Math.abs(index - i);

            int size;
            // With wingNum 2, sizes are 32 at the selection, 26 one slot away and 20 from two
            // slots on.
            if (y < wingNum) {
                int maxIncrement = MAX_SIZE - MIN_SIZE;
                size = (int) ((maxIncrement * (wingNum - y) * 1.0f / wingNum)) + MIN_SIZE;
            } else {
                size = MIN_SIZE;
            }

            mTitleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
            mTitleViews[i].setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the first channel with an equal name, or -1 when none matches, which setChannel
     * ignores.
     */
    private int getChannelIndex(String name) {
        for (int i = 0; i < channelNum; i++) {
            if (mChannelList.get(i).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public void setChannel(String name) {
        int index = getChannelIndex(name);
        if (index < channelNum && index > -1) {
            setTextView(index, false, true);
        }
    }

    /**
     * Walks the channels left to right and stops at the first whose centre, in window coordinates,
     * lies right of centerX.
     */
    private void fitToSlot() {

        int scrollX = getScrollX();

        int lastIndex = channelNum - 1;
        for (int i = 0; i < channelNum; i++) {

            int _left = mItemsLayout[i + wingNum].getLeft();
            int _left2Right = _left + mItemWidth / 2;

            Integer _melIndex = (Integer) mItemsLayout[i + wingNum].getTag();
            _melIndex = _melIndex == null ? 0 : _melIndex;

            // item中点减去scrollX，大于中线则表明已经开始超过中线
            int _distance = _left2Right - scrollX;
            // With centerX 500 and threshold 119, a centre at 560 is 60 past the line and is
            // chosen; one at 650 is 150 past, so the channel before it wins.
            if (_distance > centerX) {
                // 如果超出中线的距离小于阈值，则该选择当前_index对应的业务元素
                if (_distance - centerX < threshold) {
                    setTextView(_melIndex.intValue(), true, true);
                } else {
                    // 超出中线的距离大于阈值，选择上一个业务元素
                    setTextView(_melIndex.intValue() - 1, true, true);
                }
                return;
            }
        }

        // 如果扫描完全部item都从未超过中线，表明处于最后一个
        setTextView(channelNum - 1, true, true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        boolean ret = super.onTouchEvent(ev);

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:

                // While dragging, only text sizes change; index and the listener are untouched
                // until release.
                zoomTextView(getScrollX());
                ret = true;
                break;

            case MotionEvent.ACTION_UP:

                int _scrollX = getScrollX();

                int _scrollX_with_screen = _scrollX + mDisplayWidth;
                if (_scrollX_with_screen >= rightEdge) {
                    setTextView(channelNum - 1, true, true);
                } else if (_scrollX <= leftEdge) {
                    setTextView(0, true, true);
                } else {
                    fitToSlot();
                }

                ret = false;
                break;

            default:
                ret = false;
                break;

        }
        return ret;
    }

    public void zoomTextView(int currentX) {

        for (int i = 0; i < channelNum; i++) {

            int _left = mItemsLayout[i + wingNum].getLeft();
            int _left2Right = _left + mItemWidth / 2;

            int currCenter2Rear = _left2Right - currentX;

            if (currCenter2Rear >= centerLL && currCenter2Rear <= centerRR) {
                // Size falls linearly from MAX_SIZE at centerX to MIN_SIZE at centerRR; a centre
                // 238 px off gives 32 - 12 * 238 / 476 = 26, matching setTextView. Titles outside
                // the band keep their last size.
                float size =
                        (MAX_SIZE - (MAX_SIZE - MIN_SIZE) * (Math.abs(centerX - currCenter2Rear) * 1.0f / (centerRR - centerX)));
                mTitleViews[i].setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
                mTitleViews[i].setTextColor(UNIQUE);
            }

        }
    }

    public void setChannelIndexChangeListener(IChannelIndexChange listener) {
        mChannelIndexChange = listener;
    }

    /**
     * Receives the title view and channel position whenever scrollToIndex runs, including the
     * first jump in layout.
     */
    public interface IChannelIndexChange {
        void channelChange(View target, int index);
    }
}
