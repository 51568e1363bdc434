/*
 * Shows a paged list of recommended books requested from the interest labels stored on the device.
 * initOver reads the interest ids from DatabaseInterestLabel and asks for the first page.
 * doGetBookList runs a GuessULikeTask whose result comes back to bookByPageListener, which appends
 * the page, advances pageIndex and keeps or removes the "load more" footer. The footer button asks
 * for the next page with the same ids. The reset button swaps in FragmentFollow and, once the
 * activity reports a new label choice, empties the list and starts again from page 1. mBookList is
 * the list the adapter draws, so each change to it is followed by notifyDataSetChanged.
 */
package com.dallazo.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.activity.ActivityNetworkException;
import com.dallazo.activity.FragmentActivityMyLove;
import com.dallazo.adapter.GuessULikeBookListAdapter;
import com.dallazo.asynctask.GuessULikeTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.database.DatabaseInterestLabel;
import com.dallazo.manager.NetworkManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelInterestLabel;

import java.util.ArrayList;
import java.util.List;

public class FragmentGuessULikeBookList  extends FragmentBase {

    private ListView lvBook;
    private TextView tvEmpty;
    private GuessULikeBookListAdapter mBookListAdapter;
    private List<ModelBook> mBookList;
    private Button ivReset;
    private ProgressBar pbLoadingBookList;
    private ProgressBar pbLoadingMoreBook;
    private Button btnLoadingMore;
    /**
     * 1-based number of the next page to request; it goes up only in responseSuccess, so a failed
     * request leaves it pointing at the same page.
     */
    private int pageIndex = 1;
    private GuessULikeTask mGuessULikeTask;

    /**
     * Rebuilt by every initOver call and reused unchanged by the "load more" requests, so all
     * pages of one run use the same ids.
     */
    private List<Integer> mInterestIdList;
    private RelativeLayout rlFooterView;
    private DatabaseInterestLabel mDatabaseInterestLabel;
    @Override
    protected int getMainLayoutResId() {
        return R.layout.fragment_guess_you_like;
    }

    @Override
    protected void initValues() {
        // Kept here because initViews inflates the footer with it and doGetBookList and
        // showBookDetailFragment build objects from it.
        mActivity = getActivity();
        mBookList = new ArrayList<ModelBook>();
        mDatabaseInterestLabel = new DatabaseInterestLabel(mActivity);
    }

    @Override
    protected void initViews() {
        lvBook = (ListView) mLayout.findViewById(R.id.lvBook);
        pbLoadingBookList = (ProgressBar) mLayout.findViewById(R.id.pbLoadingBookList);
        tvEmpty = (TextView) mLayout.findViewById(R.id.tvEmpty);
        // The progress bar stands in as the empty view while the first page loads. It is swapped
        // for tvEmpty when the request fails or no books come back.
        lvBook.setEmptyView(pbLoadingBookList);
        // Footer holding the "load more" button and its spinner; it is removed when a short page
        // or an error arrives, and added back only when a full page comes in.
        rlFooterView = (RelativeLayout)LayoutInflater.from(mActivity).inflate(R.layout.list_more_button, null);
        lvBook.addFooterView(rlFooterView);
        btnLoadingMore =  (Button) rlFooterView.findViewById(R.id.btnLoadingMoreId);
        ivReset = (Button) mLayout.findViewById(R.id.ivReset);
        pbLoadingMoreBook = (ProgressBar) rlFooterView.findViewById(R.id.pbLoadingMoreBookId);

    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("猜你喜欢");
        btnBack.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        btnLoadingMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An INVISIBLE button takes no clicks, so the same page cannot be requested twice
                // while a request is running; responseSuccess shows the button again after a full
                // page.
                btnLoadingMore.setVisibility(View.INVISIBLE);
                pbLoadingMoreBook.setVisibility(View.VISIBLE);
                // The page size of 20 must match the threshold in responseSuccess that decides
                // whether more pages exist.
                doGetBookList(mInterestIdList, 20, pageIndex);
            }
        });

        lvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row sits after the data rows, so its position equals
                // mBookList.size(); with 20 books the footer is position 20 and is skipped here.
                if (position >= mBookList.size()) {
                    return;
                }
                showBookDetailFragment(mBookList.get(position));
            }
        });
        ivReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFragment(mReplaceLayoutId, new FragmentFollow());
                if(mActivity instanceof FragmentActivityMyLove){
                    ((FragmentActivityMyLove)mActivity).setOnSelectedLoveLabelListener(new FragmentActivityMyLove.OnSelectedLoveLabelListener(){
                        @Override
                        public void onSelected() {
                            mHandler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // Resets to the first-load state: the spinner is the empty
                                    // view again, the footer is removed until a full page arrives,
                                    // pageIndex is 1 and tvEmpty is hidden, then initOver reads
                                    // the labels again.
                                    mBookList.clear();
                                    mBookListAdapter.notifyDataSetChanged();
                                    lvBook.setEmptyView(pbLoadingBookList);
                                    lvBook.removeFooterView(rlFooterView);
                                    pageIndex = 1;
                                    tvEmpty.setVisibility(View.GONE);
                                    initOver();
                                }
                            }, 100);
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void setAdapters() {
        // The adapter is built over mBookList, the list that bookByPageListener appends to before
        // it calls notifyDataSetChanged.
        mBookListAdapter = new GuessULikeBookListAdapter(FragmentGuessULikeBookList.this, lvBook, mBookList);
        lvBook.setAdapter(mBookListAdapter);
    }

    @Override
    protected void initOver() {
        mInterestIdList = new ArrayList<Integer>();
        // Each stored label adds its interest id, in the order they are returned; with no labels
        // the id list is empty and the request is still sent.
        List<ModelInterestLabel> interestLabelList = mDatabaseInterestLabel.GetInterestLabel("");

        for (ModelInterestLabel modelInterestLabel : interestLabelList) {
            mInterestIdList.add(modelInterestLabel.getInterestId());
        }

        // pageIndex is 1 here on the first load and after a reset.
        doGetBookList(mInterestIdList, 20, pageIndex);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showBookDetailFragment(ModelBook book) {
        // When NetworkManager reports the NULL network state, the network-error activity opens
        // instead of the book detail.
        if(NetworkManager.getInstance(mActivity).networkState == NetworkManager.NetworkState.NULL){
            Intent intent = new Intent(mActivity,ActivityNetworkException.class);
            mActivity.startActivity(intent);
        }else{
            FragmentBookDetail bookDetailFragment = new FragmentBookDetail();
            Bundle bundle = new Bundle();
            bundle.putSerializable("book", book);
            // The detail fragment gets the same container id so that it can replace that layout in
            // turn.
            bundle.putInt("layoutId", mReplaceLayoutId);
            bookDetailFragment.setArguments(bundle);
            showFragment(mReplaceLayoutId, bookDetailFragment);
        }

    }



    private void doGetBookList( List<Integer> interestIdList, int pageSize, int pageIndex){
        mGuessULikeTask = new GuessULikeTask(mActivity);
        mGuessULikeTask.setRequestResponse(bookByPageListener);
        // From API 11 on, the task runs on the thread pool so it does not wait behind other
        // AsyncTasks; older versions use plain execute. The arguments are always ids, page size
        // and page index, in that order.
        if(Build.VERSION.SDK_INT > 10){
            mGuessULikeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, interestIdList, pageSize, pageIndex);
        }else{
            mGuessULikeTask.execute(interestIdList, pageSize, pageIndex);
        }
    }

    OnRequestResponse<List<ModelBook>> bookByPageListener = new OnRequestResponse<List<ModelBook>>() {

        @Override
        public void responseSuccess(List<ModelBook> bookList) {
            // A page shorter than the page size means there is nothing more to load
            if(bookList.size() < 20){
                lvBook.removeFooterView(rlFooterView);
            }else{
                // 重选后页脚已被移走，整页到来时加回去
                if (lvBook.getFooterViewsCount() == 0) {
                    lvBook.addFooterView(rlFooterView);
                }
                btnLoadingMore.setVisibility(View.VISIBLE);
                pbLoadingMoreBook.setVisibility(View.INVISIBLE);
            }
            // Example: page 1 returns 20 books, so the footer stays, the list holds 20 and
            // pageIndex becomes 2; page 2 returns 7, so the footer is removed, the list holds 27
            // and pageIndex becomes 3.
            mBookList.addAll(bookList);
            mBookListAdapter.notifyDataSetChanged();
            // The list can be empty only when the first page came back empty, so the spinner gives
            // way to tvEmpty.
            if (mBookList.isEmpty()) {
                pbLoadingBookList.setVisibility(View.GONE);
                lvBook.setEmptyView(tvEmpty);
            }
            pageIndex++;
        }

        @Override
        public void responseFailure(Exception e) {
            // On failure any books already loaded stay, but the footer is removed, so no further
            // page can be requested until a reset; tvEmpty appears only if the list is empty.
            pbLoadingBookList.setVisibility(View.GONE);
            lvBook.setEmptyView(tvEmpty);
            lvBook.removeFooterView(rlFooterView);
        }
    };

}
