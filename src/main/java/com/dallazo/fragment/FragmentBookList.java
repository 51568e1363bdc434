/*
 * Shows the books of one channel in a grid and pages through them on demand. The channel arrives
 * as the serialized "channel" argument, and initOver requests page 1. bookByPageListener1 appends
 * each page to mBookList1, which backs mBookListAdapter1. A trailing null in that list marks a
 * full page and is drawn as a loading cell: tapping it requests the next page, while tapping a
 * book opens its detail fragment. pageIndex1 and the adapter's loading flag are the state shared
 * between the click handler and the response listener.
 */
package com.dallazo.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.dallazo.R;
import com.dallazo.activity.ActivityNetworkException;
import com.dallazo.adapter.BookListAdapter;
import com.dallazo.asynctask.GetBookWithChannelLabelTask;
import com.dallazo.asynctask.GetChannelLabelTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.manager.NetworkManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChannel;
import com.dallazo.model.ModelChannelLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * 根据频道ID，获取该频道中的书籍列表
 *
 */
public class FragmentBookList extends FragmentBase {

    /**
     * Read from the arguments in initValues; its id is sent with every page request and its name
     * becomes the title.
     */
    private ModelChannel mChannel;
    private ModelChannel mRecommendChannel;

    private List<ModelChannelLabel> mChannelLabelList;
    private ModelChannelLabel mCurrentLabel;

    /**
     * Holds the books plus, at most, one trailing null, which is present only while the last page
     * came back with at least 20 entries.
     */
    private List<ModelBook> mBookList1;
    private BookListAdapter mBookListAdapter1;
    private GridView gvBook;
    private ProgressBar pbLoadingBookList1;
    private View tvEmpty;
    /**
     * Advanced only after a successful page, so a failed request leaves it pointing at the page to
     * retry.
     */
    private int pageIndex1 = 1;// 列表第一部分的页码

    private GetChannelLabelTask mGetChannelLabelTask;
    private GetBookWithChannelLabelTask mGetBookChannelLabelTask1;

    @Override
    protected int getMainLayoutResId() {
        return R.layout.fragment_book_list_new;
    }

    @Override
    protected void initValues() {

        // Id 0 is the same id that doGetChannelLabel gives the catch-all label it inserts at the
        // front.
        mCurrentLabel = new ModelChannelLabel();
        mCurrentLabel.setId(0L);

        // 接收父类传递过来的数据，本例需要获取频道
        mChannel = (ModelChannel) getArguments().getSerializable("channel");

        // The arguments must carry a ModelChannel under "channel", as
        // FragmentDiscoveryMain.showBookList supplies. The loop keeps the first sub-channel whose
        // name equals the literal, and leaves mRecommendChannel null when none matches or the
        // sub-channel list is null or empty.
        if (mChannel.getChannel() != null && mChannel.getChannel().size() > 0) {
            for (ModelChannel temp : mChannel.getChannel()) {
                if (temp.getName().equals("推荐")) {
                    mRecommendChannel = temp;
                    break;
                }
            }
        }

        // 本例仅创建GridView的适配器进行设置，不设置其它Adapter
        mBookList1 = new ArrayList<ModelBook>();
        mBookListAdapter1 = new BookListAdapter(mBookList1, mActivity);
    }

    @Override
    protected void initViews() {
        gvBook = (GridView) mLayout.findViewById(R.id.gvBook);
        pbLoadingBookList1 = (ProgressBar) mLayout.findViewById(R.id.pbLoadingBookList);
        tvEmpty = mLayout.findViewById(R.id.tvEmpty);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(mChannel.getName());
        btnBack.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        gvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item is the loading cell at the end. The isLoading check stops repeated
                // taps from starting overlapping requests for the same page; either listener
                // callback clears the flag. Example: after a first page of 20, position 20 is
                // null, and a tap requests page 2.
                if (mBookList1.get(position) == null) {
                    if (mBookListAdapter1.isLoading() == false) {
                        mBookListAdapter1.setLoading(true);
                        doGetBookList1(mChannel.getId(), 20, pageIndex1, null);
                        mBookListAdapter1.notifyDataSetChanged();
                    }
                } else {
                    showBookDetailFragment(mBookList1.get(position));
                }
            }

        });
    }

    @Override
    protected void setAdapters() {
        gvBook.setAdapter(mBookListAdapter1);

    }

    @Override
    protected void initOver() {
        // 获取书籍列表
        doGetBookList1(mChannel.getId(), 20, pageIndex1, null);
    }

    @SuppressWarnings("unused")
    private void doGetChannelLabel(long channelId) {

        mGetChannelLabelTask = new GetChannelLabelTask(mActivity);
        // The returned list is modified in place: a label with id 0, tagged true, goes in at index
        // 0 ahead of the fetched labels. On failure mChannelLabelList keeps its previous value.
        mGetChannelLabelTask.setRequestResponse(new OnRequestResponse<List<ModelChannelLabel>>() {

            @Override
            public void responseSuccess(List<ModelChannelLabel> channelLabelList) {
                mChannelLabelList = channelLabelList;
                ModelChannelLabel all = new ModelChannelLabel();
                all.setId(0L);
                all.setName("全部");
                all.setTag(true);
                mChannelLabelList.add(0, all);
            }

            @Override
            public void responseFailure(Exception e) {

            }
        });
        // executeOnExecutor exists only from API 11, where plain execute runs tasks one at a time;
        // older devices fall back to execute.
        if (android.os.Build.VERSION.SDK_INT > 10) {
            mGetChannelLabelTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelId);
        } else {
            mGetChannelLabelTask.execute(channelId);
        }
    }

    /**
     * 获取书籍列表
     */
    private void doGetBookList1(long channelId, int pageSize, int pageIndex, List<Long> labelId) {
        // The progress bar acts as the grid's empty view while a request is out, and both listener
        // callbacks swap it back to tvEmpty. gvBook must already have been assigned by initViews.
        gvBook.setEmptyView(pbLoadingBookList1);
        mGetBookChannelLabelTask1 = new GetBookWithChannelLabelTask(mActivity);
        mGetBookChannelLabelTask1.setRequestResponse(bookByPageListener1);
        // Arguments are positional: channel id, page size, page index, label ids (null at both
        // call sites) and the literal "playCount".
        if (android.os.Build.VERSION.SDK_INT > 10) {
            mGetBookChannelLabelTask1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, channelId, pageSize, pageIndex,
                    labelId, "playCount");
        } else {
            mGetBookChannelLabelTask1.execute(channelId, pageSize, pageIndex, labelId, "playCount");
        }
    }

    /**
     * A single listener instance serves every page request.
     */
    OnRequestResponse<List<ModelBook>> bookByPageListener1 = new OnRequestResponse<List<ModelBook>>() {

        @Override
        public void responseSuccess(List<ModelBook> bookList) {
            mBookListAdapter1.setLoading(false);
            gvBook.setEmptyView(tvEmpty);
            pbLoadingBookList1.setVisibility(View.GONE);

            // Posted to the view's queue so it runs after this callback returns. It focuses and
            // selects the first cell only when nothing (-1) or the first cell is selected, so
            // later pages don't pull the selection back to the top.
            gvBook.post(new Runnable() {

                @Override
                public void run() {
                    if (gvBook.getSelectedItemPosition() <= 0) {
                        gvBook.requestFocus();
                        gvBook.setSelection(0);
                    }
                }
            });

            // 去掉loading的item，并添加请求到的数据
            if (mBookList1.size() > 0 && mBookList1.get(mBookList1.size() - 1) == null) {
                mBookList1.remove(mBookList1.size() - 1);
            }
            mBookList1.addAll(bookList);

            if (bookList.size() >= 20) {
                // 添加一个空对象，用于底部显示Loading View
                mBookList1.add(null);
            }
            mBookListAdapter1.notifyDataSetChanged();
            pageIndex1++;

        }

        @Override
        public void responseFailure(Exception e) {
            // The trailing null stays and pageIndex1 is unchanged, so tapping the loading cell
            // again retries the same page.
            mBookListAdapter1.setLoading(false);
            mBookListAdapter1.notifyDataSetChanged();
            gvBook.setVisibility(View.VISIBLE);
            gvBook.setEmptyView(tvEmpty);
            pbLoadingBookList1.setVisibility(View.GONE);
        }
    };

    private void showBookDetailFragment(ModelBook book) {

        // With no network the error activity opens instead. Otherwise the detail fragment receives
        // the channel and the tapped book under "channel" and "book", and is shown in
        // R.id.fragmentSearch.
        if (NetworkManager.getInstance(mActivity).networkState == NetworkManager.NetworkState.NULL) {
            Intent intent = new Intent(mActivity, ActivityNetworkException.class);
            mActivity.startActivity(intent);
        } else {
            FragmentBookDetail bookDetailFragment = new FragmentBookDetail();

            Bundle bundle = new Bundle();
            bundle.putSerializable("channel", mChannel);
            bundle.putSerializable("book", book);

            bookDetailFragment.setArguments(bundle);

            showFragment(R.id.fragmentSearch, bookDetailFragment);
        }
    }
}
