/*
 * Shows the play-history books held by GlobalDataManager in a grid, with a null entry at position
 * 0 that acts as the clear-history cell. onResume rebuilds the list each time the fragment
 * resumes. Clearing deletes the history from the database on a background thread and then sends a
 * message to mHandler, which closes the progress dialog and empties the grid on the thread that
 * created the handler.
 */
package com.dallazo.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dallazo.R;
import com.dallazo.adapter.HistoryBookListAdapter;
import com.dallazo.database.DatabaseHistoryBook;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.model.ModelBook;

import java.util.ArrayList;
import java.util.List;

public class FragmentHistoryBookList  extends FragmentBase {

    private GridView gvBook;
    private List<ModelBook> mBookList;
    private HistoryBookListAdapter mBookListAdapter;
    private ProgressDialog mProgressDialog;

    @Override
    protected int getMainLayoutResId() {
        return R.layout.fragment_history_book_list;
    }

    @Override
    protected void initValues() {
        mBookList = new ArrayList<ModelBook>();

    }


    @Override
    protected void initViews() {
        gvBook = (GridView) mLayout.findViewById(R.id.gvBook);
        // ivEmpty shows only when the list has no entries at all, because the null clear cell is
        // added only when there is history.
        gvBook.setEmptyView(mLayout.findViewById(R.id.ivEmpty));
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("播放记录");
        btnBack.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        gvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position 0 is always the null clear-history cell whenever the grid has items.
                if(position == 0){
                    clearHistory();
                }else{

                    // Only entries with bookType 1 open the detail screen; taps on other types do
                    // nothing.
                    if(mBookList.get(position).getBookType() == 1){
                        showBookDetail(mBookList.get(position));
                    }

                }

            }
        });
    }


    @Override
    protected void setAdapters() {
        mBookListAdapter = new HistoryBookListAdapter(this, gvBook, mBookList);
        gvBook.setAdapter(mBookListAdapter);
    }

    @Override
    protected void initOver() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt from the shared history on each resume; for example, 3 history books
        // give a list of 4 with null first.
        mBookList.clear();

        mBookList.addAll(GlobalDataManager.getInstance().getHistoryBookList());

        // The null entry at position 0 is the clear-history item
        if (mBookList.size() > 0) mBookList.add(0, null);

        // Skipped while mBookListAdapter is still null; setAdapters builds it over this same list.
        if (mBookListAdapter != null) notifyListAdapter();

    }

    private void showBookDetail(ModelBook book) {
        FragmentBookDetail bookDetail = new FragmentBookDetail();
        Bundle bundle = new Bundle();
        bundle.putSerializable("book", book);
        // The fromHistory flag is stored as a Serializable Boolean, so the reader must fetch it
        // with getSerializable.
        bundle.putSerializable("fromHistory", true);
        bookDetail.setArguments(bundle);
        showFragment(mReplaceLayoutId, bookDetail);
    }

    private void clearHistory(){
        showProgressDialog();
        new Thread(){
            public void run(){
                // The database delete and the clearing of the shared history list both run off the
                // main thread; the empty message returns control to mHandler for the UI work.
                DatabaseHistoryBook db = new DatabaseHistoryBook(mActivity);
                db.DeleteHistoryBook("");
                GlobalDataManager.getInstance().getHistoryBookList().clear();
                mHandler.sendEmptyMessage(0);
            }
        }.start();
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            dismissProgressDialog();
            // Clearing the local list also drops the null clear cell, so the grid shows ivEmpty.
            mBookList.clear();
            notifyListAdapter();

        }

    };

    private void notifyListAdapter() {
        mBookListAdapter.notifyDataSetChanged();
    }

    private void showProgressDialog() {
        // No dialog is shown while the activity is finishing; dismissProgressDialog does nothing
        // when mProgressDialog is null.
        if (!mActivity.isFinishing()) {
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage("请稍候");
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
