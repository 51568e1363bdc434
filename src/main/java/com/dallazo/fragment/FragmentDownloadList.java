/*
 * Builds the My Downloads screen: initValues fills two lists from DownloadManager, initViews
 * inflates one page per list into views, setAdapters binds them, and setListeners links the tab
 * labels to the ViewPager and installs the download listener that keeps both pages current. The
 * lists are created once and only refilled in place, because the adapters keep references to them.
 * Page 0 lists finished books above a footer totalling all finished files; page 1 lists every file
 * not yet finished, with editor, start-all and stop-all buttons.
 */
package com.dallazo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.belradex.joke.ViewPagerUtil;
import com.dallazo.R;
import com.dallazo.activity.ActivityDownloadedBookEditor;
import com.dallazo.activity.ActivityDownloadingChapterEditor;
import com.dallazo.adapter.DownloadedListAdapter;
import com.dallazo.adapter.DownloadingListAdapter;
import com.dallazo.download.DownloadFile;
import com.dallazo.download.DownloadManager;
import com.dallazo.model.ModelBook;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的下载: two ViewPager pages, downloaded books (page 0) and unfinished downloads (page 1).
 * Both lists follow DownloadManager through onDownloadListener.
 */
public class FragmentDownloadList extends FragmentBase {

    private ViewPager vpDownloadPager;
    private TextView tvDownloaded, tvDownloading;
    /**
     * The two page roots, page 0 first; their order is the page index that currIndex and the tab
     * labels use.
     */
    private List<View> views;
    /**
     * Index of the selected page, set in onPageSelected; it starts at 0, matching the label
     * selected in setValuesForViews.
     */
    private int currIndex;
    private ViewPagerUtil pagerUtil;

    // 已下载
    private ListView lvDownloadedBook;
    private Button btnEditor1;
    private TextView tvDownloadFoot;
    private List<ModelBook> mDownloadedBooks;
    private DownloadedListAdapter mDownloadedAdapter;

    // 正在下载
    private ListView lvDownloadingChapter;
    private Button btnEditor2;
    private Button btnStartAll, btnStopAll;
    private List<DownloadFile> mDownloadingFiles;
    private DownloadingListAdapter mDownloadingAdapter;

    @Override
    protected int getMainLayoutResId() {
        return R.layout.fragment_download_main_layout;
    }

    @Override
    protected void initValues() {
        mDownloadedBooks = new ArrayList<ModelBook>();
        mDownloadingFiles = new ArrayList<DownloadFile>();
        views = new ArrayList<View>();
        // Filled before any view exists; setAdapters later builds the adapters on these same list
        // objects.
        refreshDownloadedBooks();
        refreshDownloadingFiles();
    }

    /**
     * Refilled in place, because the adapters hold these same list objects.
     */
    private void refreshDownloadedBooks() {
        // Fetched before clearing and then copied, so later changes to DownloadManager's list do
        // not reach the adapter until the next refresh.
        List<ModelBook> books = DownloadManager.getInstance().getDownloadedBooks();
        mDownloadedBooks.clear();
        mDownloadedBooks.addAll(books);
    }

    /**
     * 列表为未完成的文件(状态不为3)
     */
    private void refreshDownloadingFiles() {
        // Collected into a separate list first, so mDownloadingFiles changes in one clear-and-add
        // step.
        List<DownloadFile> temps = new ArrayList<DownloadFile>();
        for (DownloadFile file : DownloadManager.getInstance().getDownloadFiles()) {
            // Every state other than DOWN_STATE_FINISH counts as not yet finished, whatever it is.
            if (file.getDownloadState() != DownloadFile.DOWN_STATE_FINISH) {
                temps.add(file);
            }
        }
        mDownloadingFiles.clear();
        mDownloadingFiles.addAll(temps);
    }

    @Override
    protected void initViews() {
        vpDownloadPager = (ViewPager) mLayout.findViewById(R.id.vpDownloadPager);
        tvDownloaded = (TextView) mLayout.findViewById(R.id.tvDownloaded);
        tvDownloading = (TextView) mLayout.findViewById(R.id.tvDownloading);

        View view = LayoutInflater.from(mActivity).inflate(R.layout.pager_downloaded_layout, null);
        views.add(view);
        btnEditor1 = (Button) view.findViewById(R.id.btnEditor);
        lvDownloadedBook = (ListView) view.findViewById(R.id.lvDownloadedBook);
        // Shown in place of the list when there are no books.
        lvDownloadedBook.setEmptyView(view.findViewById(R.id.ivEmpty));
        // The footer is added before setAdapter, and shows the space the finished files take.
        View footView = LayoutInflater.from(mActivity).inflate(R.layout.downloaded_footview, null);
        tvDownloadFoot = (TextView) footView.findViewById(R.id.tvDownloadFoot);
        lvDownloadedBook.addFooterView(footView);

        // The same variable is reused for the second page; both pages look up btnEditor and
        // ivEmpty under the same ids, each inside its own page root.
        view = LayoutInflater.from(mActivity).inflate(R.layout.pager_downloading_layout, null);
        views.add(view);
        btnEditor2 = (Button) view.findViewById(R.id.btnEditor);
        btnStartAll = (Button) view.findViewById(R.id.btnStartAll);
        btnStopAll = (Button) view.findViewById(R.id.btnStopAll);
        lvDownloadingChapter = (ListView) view.findViewById(R.id.lvDownloadingChapter);
        lvDownloadingChapter.setEmptyView(view.findViewById(R.id.ivEmpty));
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("我的下载");
        btnBack.setVisibility(View.VISIBLE);
        // Page 0 starts selected, so only the downloaded label is marked.
        tvDownloaded.setSelected(true);
        tvDownloading.setSelected(false);
        updateDownloadedViews();
        updateDownloadingViews();
    }

    /**
     * Editor button only with something to edit; the footer counts every finished file.
     */
    private void updateDownloadedViews() {
        if (mDownloadedBooks.size() > 0) {
            btnEditor1.setVisibility(View.VISIBLE);
        } else {
            btnEditor1.setVisibility(View.GONE);
        }
        StringBuilder spaceSizes = new StringBuilder();
        // Returns the number of finished files and appends their total size in bytes to spaceSizes
        // as text.
        int count = DownloadManager.getInstance().getAllFinishedFileCount(spaceSizes);
        // Example: 1572864 bytes is 1.5 MB and prints as 1.5; 5242880 bytes is 5.0 MB and prints
        // as 5, because the # pattern drops a zero fraction.
        double size = Long.parseLong(spaceSizes.toString()) / 1024.0 / 1024.0;
        tvDownloadFoot.setText("共" + count + "个文件，占用" + new DecimalFormat("#.#").format(size) + "MB");
    }

    private void updateDownloadingViews() {
        if (mDownloadingFiles.size() > 0) {
            btnEditor2.setVisibility(View.VISIBLE);
        } else {
            btnEditor2.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListeners() {
        // The listener keeps currIndex and the two labels in step with the pager, whether the page
        // changed by a swipe or a label click.
        pagerUtil = new ViewPagerUtil(vpDownloadPager, views, new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                currIndex = arg0;
                tvDownloaded.setSelected(arg0 == 0);
                tvDownloading.setSelected(arg0 == 1);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

        tvDownloaded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setCurrentItem fires onPageSelected, which updates currIndex and both labels;
                // clicking the label of the page already shown does nothing.
                if (currIndex != 0) {
                    vpDownloadPager.setCurrentItem(0);
                }
            }
        });

        tvDownloading.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currIndex != 1) {
                    vpDownloadPager.setCurrentItem(1);
                }
            }
        });

        lvDownloadedBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer's position equals the list size.
                if (position < mDownloadedBooks.size()) {
                    showDownloadBookDetail(mDownloadedBooks.get(position));
                }
            }
        });

        btnEditor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, ActivityDownloadedBookEditor.class));
            }
        });

        btnEditor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, ActivityDownloadingChapterEditor.class));
            }
        });

        // startAll/stopAll change the states without telling the listeners, so the list is
        // redrawn here.
        btnStartAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance().startAll();
                mDownloadingAdapter.notifyDataSetChanged();
            }
        });

        btnStopAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadManager.getInstance().stopAll();
                mDownloadingAdapter.notifyDataSetChanged();
            }
        });

        // Assigned to the inherited onDownloadListener field; its callbacks use both adapters and
        // the footer views, so setAdapters and initViews must have run before it fires.
        onDownloadListener = new DownloadManager.OnDownloadListener() {

            // Progress and state of one file. A finished file (3) moves to the downloaded page.
            @Override
            public void onStateChanged(DownloadFile theDownloadFile) {
                // A finish changes both pages: the file leaves the downloading list, its book may
                // join the downloaded list, and the footer total and both editor buttons may
                // change.
                if (theDownloadFile.getDownloadState() == DownloadFile.DOWN_STATE_FINISH) {
                    refreshDownloadingFiles();
                    refreshDownloadedBooks();
                    mDownloadedAdapter.notifyDataSetChanged();
                    updateDownloadedViews();
                    updateDownloadingViews();
                }
                // Redrawn on every callback: the rows hold the DownloadFile objects taken from
                // DownloadManager, so a redraw shows their current progress without refilling the
                // list.
                mDownloadingAdapter.notifyDataSetChanged();
            }

            // Files were added or deleted (the editors, the rows' delete).
            @Override
            public void onFileChanged() {
                // Unlike a state change, every file-set change rebuilds both lists and updates
                // both pages, since an added or deleted file can belong to either one.
                refreshDownloadedBooks();
                refreshDownloadingFiles();
                mDownloadedAdapter.notifyDataSetChanged();
                mDownloadingAdapter.notifyDataSetChanged();
                updateDownloadedViews();
                updateDownloadingViews();
            }
        };
    }

    @Override
    protected void setAdapters() {
        // The adapters get the field lists themselves, which is why refreshes refill these lists
        // rather than replace them.
        mDownloadedAdapter = new DownloadedListAdapter(mDownloadedBooks, mActivity);
        lvDownloadedBook.setAdapter(mDownloadedAdapter);

        mDownloadingAdapter = new DownloadingListAdapter(mDownloadingFiles, mActivity);
        lvDownloadingChapter.setAdapter(mDownloadingAdapter);
    }

    @Override
    protected void initOver() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the playing-book tag when coming back from the player.
        if (mDownloadedAdapter != null) {
            mDownloadedAdapter.notifyDataSetChanged();
        }
    }

    private void showDownloadBookDetail(ModelBook book) {
        FragmentDownloadBookDetail bookDetail = new FragmentDownloadBookDetail();
        Bundle bundle = new Bundle();
        // The book is passed as a Serializable under the key "book".
        bundle.putSerializable("book", book);
        bookDetail.setArguments(bundle);
        // Shown in the container mReplaceLayoutId inherited from FragmentBase.
        showFragment(mReplaceLayoutId, bookDetail);
    }
}
