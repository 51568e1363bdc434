/*
 * Shows keyword search results in a four-tab pager for books, chapters, radio and text, with a
 * sliding indicator under the tab titles. The first three tabs each pair a ListView with a backing
 * list, an adapter and a footer "load more" button. They are filled 20 items at a time by a
 * SearchBookByPageTask whose callback appends results and decides whether more pages remain. A tab
 * loads lazily the first time it is selected, and a new search clears all three lists before
 * reloading only the current tab; the text tab instead opens a separate search activity. The hooks
 * depend on order: views must exist before setListeners and setAdapters use them, and adapters
 * must exist before any response or new search notifies them.
 */
package com.dallazo.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.activity.ActivityNetworkException;
import com.dallazo.activity.ActivityTextSearchResult;
import com.dallazo.adapter.SearchResultListAdapter;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.asynctask.SearchBookByPageTask;
import com.dallazo.database.DatabaseLikeBook;
import com.dallazo.manager.FavoriteBooksManager;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelSearchResult;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.MethodsUtil;
import com.belradex.joke.ViewPagerUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FragmentSearchResult extends FragmentBase {

    private TextView tvBook, tvChapter, tvRadio, tvText, tvBookCount, tvChapterCount, tvRadioCount;
    /**
     * Selected page, 0 to 3; it decides which tab a new search reloads and whether a tab click
     * needs to move the pager.
     */
    private int currIndex = 0;// 当前页卡编号
    private ImageView ivIndicator;// 指示器
    /**
     * Computed once in initImageView and used only for the indicator's initial image matrix.
     */
    private int indicatorOffset;// 动画图片偏移量
    private ImageView ivClear, ivSearchIcon;
    private EditText etSearch;
    private ViewPager vpPager;
    private ListView lvBook1, lvBook2, lvBook3;
    private LinearLayout llNoSearchBook1, llNoSearchBook2, llNoSearchBook3;
    private ProgressBar pbLoadingBookList1, pbLoadingMoreBook1, pbLoadingBookList2, pbLoadingMoreBook2,
            pbLoadingBookList3, pbLoadingMoreBook3;
    private int indicatorWidth; // 指示器图片宽度
    /**
     * The four pager pages in tab order; the fourth is a bare inflated page because the text tab
     * never shows its own list.
     */
    private List<View> views;

    private SearchBookByPageTask mGetBookByPageTask1, mGetBookByPageTask2, mGetBookByPageTask3;// 获取某一页的图书列表异步任务

    /**
     * These are the same list instances handed to the adapters in setAdapters, so clear or addAll
     * followed by notifyDataSetChanged is all it takes to update a tab.
     */
    private List<ModelBook> mBookList1, mBookList2, mBookList3;// 搜索结果List
    private SearchResultListAdapter mBookListAdapter1, mBookListAdapter2, mBookListAdapter3;// 搜索结果List适配器
    private RelativeLayout rlFooterView1, rlFooterView2, rlFooterView3;// ListViewFooter容器
    private Button btnLoadingMore1, btnLoadingMore2, btnLoadingMore3;// 加载更多按钮
    private TextView tvNoSearchBook1, tvNoSearchBook2, tvNoSearchBook3;

    private String keyword;// 搜索关键字
    private ViewPagerUtil pageUtil;

    @Override
    protected int getMainLayoutResId() {
        return R.layout.fragment_search_book_list;
    }

    @Override
    protected void initValues() {
        // The fragment needs a "keyword" argument; it seeds the search box and the first book
        // search in initOver.
        keyword = getArguments().getString("keyword");
        mBookList1 = new ArrayList<ModelBook>();
        mBookList2 = new ArrayList<ModelBook>();
        mBookList3 = new ArrayList<ModelBook>();
        views = new ArrayList<View>();
    }

    @Override
    protected void initViews() {
        etSearch = (EditText) mLayout.findViewById(R.id.etSearch);
        vpPager = (ViewPager) mLayout.findViewById(R.id.vpPager);
        tvBook = (TextView) mLayout.findViewById(R.id.tvBook);
        tvChapter = (TextView) mLayout.findViewById(R.id.tvChapter);
        tvRadio = (TextView) mLayout.findViewById(R.id.tvRadio);
        tvText = (TextView) mLayout.findViewById(R.id.tvText);
        tvBookCount = (TextView) mLayout.findViewById(R.id.tvBookCount);
        tvChapterCount = (TextView) mLayout.findViewById(R.id.tvChapterCount);
        tvRadioCount = (TextView) mLayout.findViewById(R.id.tvRadioCount);
        ivClear = (ImageView) mLayout.findViewById(R.id.ivClear);
        ivSearchIcon = (ImageView) mLayout.findViewById(R.id.ivSearchIcon);
        initImageView();

        // The three result pages share one layout, and each gets its own list, loading spinner,
        // no-result view and footer.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_find_book_list,
                null);
        views.add(view);
        lvBook1 = (ListView) view.findViewById(R.id.lvBook);
        pbLoadingBookList1 = (ProgressBar) view.findViewById(R.id.pbLoadingBookList);
        tvNoSearchBook1 = (TextView) view.findViewById(R.id.tvNosearchBook);
        llNoSearchBook1 = (LinearLayout) view.findViewById(R.id.llNoSearchBook);
        // While the list is empty the loading spinner stands in as its empty view; the response
        // callbacks later swap in the no-result layout.
        lvBook1.setEmptyView(pbLoadingBookList1);
        rlFooterView1 = (RelativeLayout) LayoutInflater.from(mActivity).inflate(
                R.layout.list_more_button, null);
        // The footer is added here, before setAdapters runs, because older ListView versions
        // accept footer views only before an adapter is set.
        lvBook1.addFooterView(rlFooterView1);
        btnLoadingMore1 = (Button) rlFooterView1.findViewById(R.id.btnLoadingMoreId);
        pbLoadingMoreBook1 = (ProgressBar) rlFooterView1
                .findViewById(R.id.pbLoadingMoreBookId);

        view = LayoutInflater.from(mActivity).inflate(R.layout.view_find_book_list,
                null);
        views.add(view);
        lvBook2 = (ListView) view.findViewById(R.id.lvBook);
        pbLoadingBookList2 = (ProgressBar) view.findViewById(R.id.pbLoadingBookList);
        tvNoSearchBook2 = (TextView) view.findViewById(R.id.tvNosearchBook);
        llNoSearchBook2 = (LinearLayout) view.findViewById(R.id.llNoSearchBook);
        lvBook2.setEmptyView(pbLoadingBookList2);
        rlFooterView2 = (RelativeLayout) LayoutInflater.from(mActivity).inflate(
                R.layout.list_more_button, null);
        lvBook2.addFooterView(rlFooterView2);
        btnLoadingMore2 = (Button) rlFooterView2.findViewById(R.id.btnLoadingMoreId);
        pbLoadingMoreBook2 = (ProgressBar) rlFooterView2
                .findViewById(R.id.pbLoadingMoreBookId);

        view = LayoutInflater.from(mActivity).inflate(R.layout.view_find_book_list,
                null);
        views.add(view);
        lvBook3 = (ListView) view.findViewById(R.id.lvBook);
        pbLoadingBookList3 = (ProgressBar) view.findViewById(R.id.pbLoadingBookList);
        tvNoSearchBook3 = (TextView) view.findViewById(R.id.tvNosearchBook);
        llNoSearchBook3 = (LinearLayout) view.findViewById(R.id.llNoSearchBook);
        lvBook3.setEmptyView(pbLoadingBookList3);
        rlFooterView3 = (RelativeLayout) LayoutInflater.from(mActivity).inflate(
                R.layout.list_more_button, null);
        lvBook3.addFooterView(rlFooterView3);
        btnLoadingMore3 = (Button) rlFooterView3.findViewById(R.id.btnLoadingMoreId);
        pbLoadingMoreBook3 = (ProgressBar) rlFooterView3
                .findViewById(R.id.pbLoadingMoreBookId);

        // A fourth page gives the pager four positions so the text tab can be selected, but none
        // of its widgets are wired.
        view = LayoutInflater.from(mActivity).inflate(R.layout.view_find_book_list,
                null);
        views.add(view);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("搜索");
        btnBack.setVisibility(View.VISIBLE);
        setNoResultTexts();
        // The indicator is one quarter of the screen wide, matching the four equal tab titles.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                MethodsUtil.getScreenWidth(mActivity) / 4, LinearLayout.LayoutParams.WRAP_CONTENT);
        ivIndicator.setLayoutParams(params);
    }

    /**
     * 三个结果页没有结果时的提示，跟着当前的关键字
     */
    private void setNoResultTexts() {
        tvNoSearchBook1.setText("很抱歉，没有找到与\"" + keyword + "\"相关的书籍");
        tvNoSearchBook2.setText("很抱歉，没有找到与\"" + keyword + "\"相关的章节");
        tvNoSearchBook3.setText("很抱歉，没有找到与\"" + keyword + "\"相关的电台");
    }

    @Override
    protected void setListeners() {
        // The page-change listener is passed to ViewPagerUtil together with the pager and the four
        // pages.
        pageUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                currIndex = arg0;
                // Lazy loading: a list tab fetches only when it is empty, meaning on first view or
                // after a new search cleared it. Revisiting a filled tab keeps its results, and
                // page 3 fetches nothing here.
                if (arg0 == 0 && mBookList1.size() == 0) {
                    doGetBookList1();
                } else if (arg0 == 1 && mBookList2.size() == 0) {
                    doGetBookList2();
                } else if (arg0 == 2 && mBookList3.size() == 0) {
                    doGetBookList3();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                // arg2 is the pager's pixel offset into page arg0, and each of the four tabs takes a
                // quarter of the screen, so the indicator moves a quarter as far as the content. For
                // example, a 1080 px screen on page 1 with a 540 px offset gives 135 + 270 = 405.
                int left = arg2 / 4 + MethodsUtil.getScreenWidth(mActivity) * arg0 / 4;
                if (Build.VERSION.SDK_INT < 11) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ivIndicator
                            .getLayoutParams();
                    params.setMargins(left, 0, 0, 0);
                    ivIndicator.setLayoutParams(params);
                } else {
                    ivIndicator.setX(left);
                }
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
        btnLoadingMore1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button is hidden and the footer spinner shown until the callback restores
                // the button or removes the footer.
                btnLoadingMore1.setVisibility(View.INVISIBLE);
                pbLoadingMoreBook1.setVisibility(View.VISIBLE);
                doGetBookList1();
            }
        });
        lvBook1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                // The footer row sits at index size(), so a tap on it is ignored here; with 20
                // results, the footer is position 20 and fails 20 > 20.
                if (mBookList1.size() > position) {
                    showBookDetailFragment(mBookList1.get(position));
                }
            }
        });
        btnLoadingMore2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnLoadingMore2.setVisibility(View.INVISIBLE);
                pbLoadingMoreBook2.setVisibility(View.VISIBLE);
                doGetBookList2();
            }
        });
        lvBook2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                if (mBookList2.size() > position) {
                    // A chapter hit starts playback straight away as a BOOK at the result's
                    // default chapter, then opens the player screen.
                    PlayerManager.getInstance().startPlay(mBookList2.get(position),
                            PlayerManager.PlayType.BOOK, mBookList2.get(position).getDefaultChapterNum());
                    MethodsUtil.gotoPlayer(mActivity);
                }
            }
        });

        btnLoadingMore3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnLoadingMore3.setVisibility(View.INVISIBLE);
                pbLoadingMoreBook3.setVisibility(View.VISIBLE);
                doGetBookList3();
            }
        });

        lvBook3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position,
                                    long arg3) {

                if (mBookList3.size() > position) {
                    // The same as the chapter tab, but the item is played as RADIO.
                    PlayerManager.getInstance().startPlay(mBookList3.get(position),
                            PlayerManager.PlayType.RADIO, mBookList3.get(position).getDefaultChapterNum());
                    MethodsUtil.gotoPlayer(mActivity);
                }
            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled and consumed; returning false for any
                // other action leaves it to the default handling.
                if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    String temp = etSearch.getText().toString().trim();
                    if (temp.length() > 0) {
                        keyword = temp;
                        keyword = keyword;
                        setNoResultTexts();
                        // All three lists are cleared and redrawn, so stale results vanish and
                        // each doGetBookList computes page 1 again from an empty list. Tabs other
                        // than the current one reload lazily when next selected.
                        mBookList1.clear();
                        mBookListAdapter1.notifyDataSetChanged();
                        mBookList2.clear();
                        mBookListAdapter2.notifyDataSetChanged();
                        mBookList3.clear();
                        mBookListAdapter3.notifyDataSetChanged();
                        if (currIndex == 0) {
                            doGetBookList1();
                        } else if (currIndex == 1) {
                            doGetBookList2();
                        } else if (currIndex == 2) {
                            doGetBookList3();
                        } else if (currIndex == 3) {
                            // The text tab has no list here, so the keyword is handed to the text
                            // search activity.
                            startTextSearch(keyword);
                        }
                    } else {
                        // An empty or whitespace-only entry does not search and leaves the
                        // existing results in place.
                        MethodsUtil.showToast("请输入关键字");
                    }
                    return true;
                }
                return false;
            }
        });
        etSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the box holds text, including text set
                // programmatically by initOver or cleared by ivClear.
                if (etSearch.getText().toString().length() == 0) {
                    ivClear.setVisibility(View.GONE);
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                }
            }
        });
        tvBook.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currIndex != 0) {
                    // Selecting the page moves the pager; loading is left to the page-change
                    // listener.
                    vpPager.setCurrentItem(0);
                }
            }
        });
        tvChapter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currIndex != 1) {
                    vpPager.setCurrentItem(1);
                }
            }
        });
        tvRadio.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currIndex != 2) {
                    vpPager.setCurrentItem(2);
                }
            }
        });
        tvText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currIndex != 3) {
                    vpPager.setCurrentItem(3);
                }
            }
        });
        ivSearchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same flow as the keyboard search action above, for taps on the search icon.
                String temp = etSearch.getText().toString().trim();
                if (temp.length() > 0) {
                    keyword = temp;
                    keyword = keyword;
                    setNoResultTexts();
                    mBookList1.clear();
                    mBookListAdapter1.notifyDataSetChanged();
                    mBookList2.clear();
                    mBookListAdapter2.notifyDataSetChanged();
                    mBookList3.clear();
                    mBookListAdapter3.notifyDataSetChanged();
                    if (currIndex == 0) {
                        doGetBookList1();
                    } else if (currIndex == 1) {
                        doGetBookList2();
                    } else if (currIndex == 2) {
                        doGetBookList3();
                    } else if (currIndex == 3) {
                        startTextSearch(keyword);
                    }
                } else {
                    MethodsUtil.showToast("请输入关键字");
                }
            }
        });
        ivClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Emptying the text also hides the clear icon through the text watcher.
                etSearch.setText("");
            }
        });
    }

    @Override
    protected void setAdapters() {
        // The trailing boolean flags choose how SearchResultListAdapter renders each tab; the
        // fragment itself is passed in as well, and isLike, likeBook and undoLike are public.
        mBookListAdapter1 = new SearchResultListAdapter(mBookList1, mActivity, this, false);
        lvBook1.setAdapter(mBookListAdapter1);

        mBookListAdapter2 = new SearchResultListAdapter(mBookList2, mActivity, this, true);
        lvBook2.setAdapter(mBookListAdapter2);

        mBookListAdapter3 = new SearchResultListAdapter(mBookList3, mActivity, this, false, true);
        lvBook3.setAdapter(mBookListAdapter3);

    }

    @Override
    protected void initOver() {
        // The box is filled with the incoming keyword before the book tab, page 0, runs its first
        // search.
        etSearch.setText(keyword);
        doGetBookList1();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showBookDetailFragment(ModelBook book) {
        // With no network the user is sent to the network error screen instead of the detail page.
        if (NetworkManager.getInstance(mActivity).networkState == NetworkManager.NetworkState.NULL) {
            Intent intent = new Intent(mActivity, ActivityNetworkException.class);
            mActivity.startActivity(intent);
        } else {
            FragmentBookDetail bookDetailFragment = new FragmentBookDetail();
            Bundle bundle = new Bundle();
            // The detail fragment receives the book serialized under "book" and replaces the
            // content in mReplaceLayoutId.
            bundle.putSerializable("book", book);
            bookDetailFragment.setArguments(bundle);
            showFragment(mReplaceLayoutId, bookDetailFragment);
        }
    }

    /**
     * Book tab callback. It updates the three tab counts from any response. It then switches the
     * empty view to the no-result layout, so a search with zero hits shows the message instead of
     * a spinner.
     */
    OnRequestResponse<ModelSearchResult> bookByPageListener1 = new OnRequestResponse<ModelSearchResult>() {

        @Override
        public void responseSuccess(ModelSearchResult result) {
            if (result == null) {
                lvBook1.setEmptyView(llNoSearchBook1);
                lvBook1.removeFooterView(rlFooterView1);
                pbLoadingBookList1.setVisibility(View.GONE);
            } else {
                tvBookCount.setText(result.getSearchBookCount() + "");
                tvChapterCount.setText(result.getSearchChapterCount() + "");
                tvRadioCount.setText(result.getSearchRadioCount() + "");
                lvBook1.setEmptyView(llNoSearchBook1);
                pbLoadingBookList1.setVisibility(View.GONE);
                List<ModelBook> bookList = result.getBook();
                mBookList1.addAll(bookList);
                // Footer rule: keep "load more" only while fewer items are held than the server
                // total. For example, with a total of 45 the footer stays after 20 and 40 items
                // and is removed once 45 are held.
                if (mBookList1.size() >= result.getSearchBookCount()) {
                    if (lvBook1.getFooterViewsCount() > 0) {
                        lvBook1.removeFooterView(rlFooterView1);
                    }
                } else {
                    // The footer may have been removed by an earlier final page or failure, so it
                    // is added back before the button is re-shown.
                    if (lvBook1.getFooterViewsCount() == 0) {
                        lvBook1.addFooterView(rlFooterView1);
                    }
                    btnLoadingMore1.setVisibility(View.VISIBLE);
                    pbLoadingMoreBook1.setVisibility(View.INVISIBLE);
                }
                mBookListAdapter1.notifyDataSetChanged();
            }
        }

        @Override
        public void responseFailure(Exception e) {
            // On failure the footer is dropped and the no-result layout shown; items already
            // loaded stay listed.
            lvBook1.setEmptyView(llNoSearchBook1);
            lvBook1.removeFooterView(rlFooterView1);
            pbLoadingBookList1.setVisibility(View.GONE);
        }
    };

    /**
     * Chapter tab callback; it compares against the chapter total and applies the empty view and
     * spinner state after either branch.
     */
    OnRequestResponse<ModelSearchResult> bookByPageListener2 = new OnRequestResponse<ModelSearchResult>() {

        @Override
        public void responseSuccess(ModelSearchResult result) {

            if (result != null) {
                tvBookCount.setText(result.getSearchBookCount() + "");
                tvChapterCount.setText(result.getSearchChapterCount() + "");
                tvRadioCount.setText(result.getSearchRadioCount() + "");
                List<ModelBook> bookList = result.getBook();
                mBookList2.addAll(bookList);
                if (mBookList2.size() >= result.getSearchChapterCount()) {
                    if (lvBook2.getFooterViewsCount() > 0) {
                        lvBook2.removeFooterView(rlFooterView2);
                    }
                } else {
                    if (lvBook2.getFooterViewsCount() == 0) {
                        lvBook2.addFooterView(rlFooterView2);
                    }
                    btnLoadingMore2.setVisibility(View.VISIBLE);
                    pbLoadingMoreBook2.setVisibility(View.INVISIBLE);
                }
            } else {
                // A null result only drops the footer; the shared steps below still switch to the
                // no-result view.
                if (lvBook2.getFooterViewsCount() > 0) {
                    lvBook2.removeFooterView(rlFooterView2);
                }
            }
            lvBook2.setEmptyView(llNoSearchBook2);
            pbLoadingBookList2.setVisibility(View.GONE);
            mBookListAdapter2.notifyDataSetChanged();
        }

        @Override
        public void responseFailure(Exception e) {
            lvBook2.setEmptyView(llNoSearchBook2);
            lvBook2.removeFooterView(rlFooterView2);
            pbLoadingBookList2.setVisibility(View.GONE);
        }
    };

    /**
     * Radio tab callback; it compares against the radio total.
     */
    OnRequestResponse<ModelSearchResult> bookByPageListener3 = new OnRequestResponse<ModelSearchResult>() {

        @Override
        public void responseSuccess(ModelSearchResult result) {
            if (result == null) {
                lvBook3.setEmptyView(llNoSearchBook3);
                lvBook3.removeFooterView(rlFooterView3);
                pbLoadingBookList3.setVisibility(View.GONE);
                return;
            }
            tvBookCount.setText(result.getSearchBookCount() + "");
            tvChapterCount.setText(result.getSearchChapterCount() + "");
            tvRadioCount.setText(result.getSearchRadioCount() + "");
            lvBook3.setEmptyView(llNoSearchBook3);
            pbLoadingBookList3.setVisibility(View.GONE);
            List<ModelBook> bookList = result.getBook();
            // Each radio result is marked with book type 2 before it reaches the shared list and
            // adapter.
            for (ModelBook book : bookList) {
                book.setBookType(2);
            }
            mBookList3.addAll(bookList);
            if (mBookList3.size() >= result.getSearchRadioCount()) {
                if (lvBook3.getFooterViewsCount() > 0) {
                    lvBook3.removeFooterView(rlFooterView3);
                }
            } else {
                if (lvBook3.getFooterViewsCount() == 0) {
                    lvBook3.addFooterView(rlFooterView3);
                }
                btnLoadingMore3.setVisibility(View.VISIBLE);
                pbLoadingMoreBook3.setVisibility(View.INVISIBLE);
            }
            mBookListAdapter3.notifyDataSetChanged();
        }

        @Override
        public void responseFailure(Exception e) {
            lvBook3.setEmptyView(llNoSearchBook3);
            lvBook3.removeFooterView(rlFooterView3);
            pbLoadingBookList3.setVisibility(View.GONE);
        }
    };

    /**
     * Fetches the next book page. It hides the keyboard, shows the loading spinner as the empty
     * view, hides the no-result layout and starts a fresh task.
     */
    private void doGetBookList1() {
        MethodsUtil.hideKeybord(mActivity);
        lvBook1.setEmptyView(pbLoadingBookList1);
        llNoSearchBook1.setVisibility(View.GONE);
        // The page number comes from items already held at 20 per page; for example, an empty list
        // requests page 1 and 40 items request page 3.
        int pageIndex = mBookList1.size() / 20 + 1;
        // Any earlier task for this tab is cancelled before a new one replaces it.
        if (mGetBookByPageTask1 != null) {
            mGetBookByPageTask1.cancel(true);
        }
        mGetBookByPageTask1 = new SearchBookByPageTask(mActivity);
        mGetBookByPageTask1.setRequestResponse(bookByPageListener1);
        // executeOnExecutor with the thread pool lets the three tabs' tasks run in parallel rather
        // than on AsyncTask's default serial executor. The arguments are keyword, page size, page
        // number and the result type string.
        if (Build.VERSION.SDK_INT > 10) {
            mGetBookByPageTask1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword,
                    20, pageIndex, "book");
        } else {
            mGetBookByPageTask1.execute(keyword, 20, pageIndex,
                    "book");
        }
    }

    /**
     * The same flow as doGetBookList1 for the chapter tab, with type "chapter" and a different SDK
     * threshold for the executor choice.
     */
    private void doGetBookList2() {
        MethodsUtil.hideKeybord(mActivity);
        lvBook2.setEmptyView(pbLoadingBookList2);
        llNoSearchBook2.setVisibility(View.GONE);
        int pageIndex = mBookList2.size() / 20 + 1;
        if (mGetBookByPageTask2 != null) {
            mGetBookByPageTask2.cancel(true);
        }
        mGetBookByPageTask2 = new SearchBookByPageTask(mActivity);
        mGetBookByPageTask2.setRequestResponse(bookByPageListener2);
        if (Build.VERSION.SDK_INT > 20) {
            mGetBookByPageTask2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword,
                    20, pageIndex, "chapter");
        } else {
            mGetBookByPageTask2.execute(keyword, 20, pageIndex,
                    "chapter");
        }
    }

    /**
     * The same flow for the radio tab, with type "radio".
     */
    private void doGetBookList3() {
        MethodsUtil.hideKeybord(mActivity);
        lvBook3.setEmptyView(pbLoadingBookList3);
        llNoSearchBook3.setVisibility(View.GONE);
        int pageIndex = mBookList3.size() / 20 + 1;
        if (mGetBookByPageTask3 != null) {
            mGetBookByPageTask3.cancel(true);
        }
        mGetBookByPageTask3 = new SearchBookByPageTask(mActivity);
        mGetBookByPageTask3.setRequestResponse(bookByPageListener3);
        if (Build.VERSION.SDK_INT > 30) {
            mGetBookByPageTask3.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, keyword,
                    20, pageIndex, "radio");
        } else {
            mGetBookByPageTask3.execute(keyword, 20, pageIndex,
                    "radio");
        }
    }

    /**
     * A linear scan of the global liked list by id; an empty list gives false.
     */
    public boolean isLike(ModelBook book) {
        List<ModelBook> likeBookList = GlobalDataManager.getInstance().getLikeBookList();
        boolean likeTag = false;
        for (ModelBook temp : likeBookList) {
            if (temp.getId() == book.getId()) {
                likeTag = true;
                break;
            }
        }
        return likeTag;
    }

    /**
     * Removes the first entry with the same id from the global list. It then deletes the row from
     * the local like table using a condition fragment built from the id, and asks
     * FavoriteBooksManager to remove it on the server.
     */
    public void undoLike(ModelBook book) {
        List<ModelBook> likeBookList = GlobalDataManager.getInstance().getLikeBookList();
        Iterator<ModelBook> iterator = likeBookList.iterator();
        while (iterator.hasNext()) {
            ModelBook temp = iterator.next();
            if (temp.getId() == book.getId()) {
                iterator.remove();
                break;
            }
        }
        DatabaseLikeBook databaseLikeBook = new DatabaseLikeBook(mActivity);
        databaseLikeBook.DeleteLikeBook(" And bookId=" + book.getId());
        FavoriteBooksManager.getInstance().removeFavoriteBookFromServer(book);
    }

    public void likeBook(ModelBook book) {
        // The book is inserted at index 0, so the newest like comes first; no check for an
        // existing entry is made here before it is also stored locally and sent to the server.
        GlobalDataManager.getInstance().getLikeBookList().add(0, book);
        DatabaseLikeBook databaseLikeBook = new DatabaseLikeBook(mActivity);
        databaseLikeBook.InsertLikeBook(book);
        FavoriteBooksManager.getInstance().addFavoriteBookToServer(book);
    }

    private void startTextSearch(String name) {
        // 文本书搜索界面按书名搜索，这里把关键字当书名传过去
        ModelBook book = new ModelBook();
        book.setName(name);
        Intent intent = new Intent(mActivity, ActivityTextSearchResult.class);
        intent.putExtra(ActivityTextSearchResult.BOOK, book);
        startActivity(intent);
    }

    /**
     * The offset centres the indicator line inside a quarter of the screen. For example, a 1080 px
     * screen and a 120 px line give (270 - 120) / 2 = 75.
     */
    private void initImageView() {
        ivIndicator = (ImageView) mLayout.findViewById(R.id.ivIndicator);
        // The indicator width is taken from the decoded line bitmap, so the centring offset
        // follows the drawable's pixel size.
        indicatorWidth = BitmapFactory.decodeResource(getResources(),
                R.drawable.icon_pager_line).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;
        indicatorOffset = (screenW / 4 - indicatorWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(indicatorOffset, 0);
        ivIndicator.setImageMatrix(matrix);
    }
}
