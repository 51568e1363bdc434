/*
 * Shows the user's favourites split by bookType into two ListViews on a two-page ViewPager. Type 1
 * books open a detail fragment, and type 2 items start radio playback and open the player.
 * initValues and likeBookUpdated split GlobalDataManager's like list in the same way, and
 * likeBookUpdated also refreshes the counts, adapters and edit buttons. The two tab labels switch
 * pages, while an indicator image slides between the tab positions with a TranslateAnimation whose
 * distances initImageView derives from the screen width. currIndex tracks the page shown and is
 * read by the tab clicks and the page listener.
 */
package com.dallazo.fragment;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.activity.ActivityLikeBookEditor;
import com.dallazo.adapter.LikeBookListAdapter;
import com.dallazo.asynctask.RemoveFavoriteBookTask;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.model.ModelBook;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.MethodsUtil;
import com.belradex.joke.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentLikeBookList extends FragmentBase {

    private ListView lvBook1;
    private ListView lvBook2;
    private TextView tvBookCount;
    private TextView tvRadioCount;
    private LikeBookListAdapter mBookListAdapter1;
    private LikeBookListAdapter mBookListAdapter2;
    private List<ModelBook> mBookList1;
    private List<ModelBook> mBookList2;
    private RemoveFavoriteBookTask mRemoveFavoriteBookTask;

    private ViewPager vpPager;
    private TextView tvBook, tvRadio;
    private Button btnEditor1, btnEditor2;
    private ImageView ivIndicator;
    private List<View> views;
    /**
     * Left margin in pixels that centres the indicator under the first tab, which spans half the
     * screen width.
     */
    private int indicatorOffset;
    private int indicatorWidth;
    /**
     * Index of the page currently shown, 0 for books or 1 for radio; it starts at 0 and is updated
     * in onPageSelected.
     */
    private int currIndex;

    private ViewPagerUtil pagerUtil;

    @Override
    protected int getMainLayoutResId() {
        return R.layout.fragment_like_book_list;
    }

    @Override
    protected void initValues() {
        mBookList1 = new ArrayList<ModelBook>();
        mBookList2 = new ArrayList<ModelBook>();
        // Type 1 goes to mBookList1 and type 2 goes to mBookList2; any other type is left out. For
        // example, types [1, 2, 1, 3] give 2 books and 1 radio.
        for (ModelBook book : GlobalDataManager.getInstance().getLikeBookList()) {
            if (book.getBookType() == 1) {
                mBookList1.add(book);
            } else if (book.getBookType() == 2) {
                mBookList2.add(book);
            }
        }
        views = new ArrayList<View>();
    }


    @Override
    protected void initViews() {

        vpPager = (ViewPager) mLayout.findViewById(R.id.vpPager);

        initImageView();

        // The same layout is inflated once per page; views index 0 holds the book list and index 1
        // the radio list, matching currIndex and the tabs.
        View view = LayoutInflater.from(mActivity).inflate(R.layout.view_like_book_list, null);
        views.add(view);
        btnEditor1 = (Button) view.findViewById(R.id.btnEditor);
        lvBook1 = (ListView) view.findViewById(R.id.lvBook);
        lvBook1.setEmptyView(view.findViewById(R.id.ivEmpty));

        view = LayoutInflater.from(mActivity).inflate(R.layout.view_like_book_list, null);
        views.add(view);
        btnEditor2 = (Button) view.findViewById(R.id.btnEditor);
        lvBook2 = (ListView) view.findViewById(R.id.lvBook);
        lvBook2.setEmptyView(view.findViewById(R.id.ivEmpty));

        tvBook = (TextView) mLayout.findViewById(R.id.tvBook);
        tvBookCount = (TextView) mLayout.findViewById(R.id.tvBookCount);
        tvRadio = (TextView) mLayout.findViewById(R.id.tvRadio);
        tvRadioCount = (TextView) mLayout.findViewById(R.id.tvRadioCount);

    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText("我的收藏");
        btnBack.setVisibility(View.VISIBLE);
        tvRadioCount.setText("" + mBookList2.size());
        tvBookCount.setText("" + mBookList1.size());

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lvBook1.getLayoutParams();

        lvBook1.setLayoutParams(params);
        lvBook2.setLayoutParams(params);

        // The edit button appears only when that page has items to edit.
        if (mBookList1.size() > 0) {
            btnEditor1.setVisibility(View.VISIBLE);
        } else {
            btnEditor1.setVisibility(View.GONE);
        }

        if (mBookList2.size() > 0) {
            btnEditor2.setVisibility(View.VISIBLE);
        } else {
            btnEditor2.setVisibility(View.GONE);
        }

    }

    @Override
    protected void setListeners() {
        lvBook1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                showBookDetail(mBookList1.get(position));
                // Opening a book also clears its new-item count, saves that through
                // GlobalDataManager and redraws the list so the count disappears.
                mBookList1.get(position).setNewCount(0);
                GlobalDataManager.getInstance().updateBookNewCount(mBookList1.get(position));
                mBookListAdapter1.notifyDataSetChanged();
            }
        });

        lvBook2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Starts the tapped item in RADIO mode, clears and saves its new count the same
                // way as the book list, then opens the player screen.
                PlayerManager.getInstance().startPlay(mBookList2.get(position), PlayerManager.PlayType.RADIO, -1);
                mBookList2.get(position).setNewCount(0);
                GlobalDataManager.getInstance().updateBookNewCount(mBookList2.get(position));
                mBookListAdapter2.notifyDataSetChanged();

                MethodsUtil.gotoPlayer(mActivity);
            }
        });


        // The two page views and this listener are handed to ViewPagerUtil together with vpPager.
        pagerUtil = new ViewPagerUtil(vpPager, views, new ViewPager.OnPageChangeListener() {
            // Distance between the indicator's positions under the two tabs. With a 720 px screen
            // and a 120 px image, indicatorOffset = (360 - 120) / 2 = 120, so one = 120 * 2 + 120
            // = 360, which is half the screen.
            int one = indicatorOffset * 2 + indicatorWidth;// 页卡1 -> 页卡2 偏移量
            int two = one * 2;// 页卡1 -> 页卡3 偏移量

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                Animation animation = null;
                // Going to page 1 slides from indicatorOffset to one, and going back to page 0
                // slides from one to 0; setFillAfter keeps the image at the end position.
                switch (arg0) {
                    case 0:
                        if (currIndex == 1) {
                            animation = new TranslateAnimation(one, 0, 0, 0);
                        }
                        break;
                    case 1:
                        if (currIndex == 0) {
                            animation = new TranslateAnimation(indicatorOffset, one, 0, 0);
                        }
                        break;
                }

                // currIndex is updated before the animation starts, so the tab clicks already see
                // the new page.
                currIndex = arg0;
                animation.setFillAfter(true);
                animation.setDuration(100);
                ivIndicator.startAnimation(animation);
            }
        });

        tvBook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tab taps change the page only when it is not already shown, which leaves
                // onPageSelected to run the slide.
                if (currIndex != 0) {
                    vpPager.setCurrentItem(0);
                }
            }
        });

        tvRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currIndex != 1) {
                    vpPager.setCurrentItem(1);
                }
            }
        });

        btnEditor1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ActivityLikeBookEditor.class);
                // The editor receives 0 for the book page and 1 for the radio page, not the
                // bookType values 1 and 2.
                intent.putExtra("type", 0);
                startActivity(intent);
            }
        });

        btnEditor2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, ActivityLikeBookEditor.class);
                intent.putExtra("type", 1);
                startActivity(intent);

            }
        });

    }


    @Override
    protected void setAdapters() {

        mBookListAdapter1 = new LikeBookListAdapter(mBookList1, mActivity, FragmentLikeBookList.this);
        lvBook1.setAdapter(mBookListAdapter1);

        mBookListAdapter2 = new LikeBookListAdapter(mBookList2, mActivity, FragmentLikeBookList.this);
        lvBook2.setAdapter(mBookListAdapter2);
    }

    @Override
    protected void initOver() {
        // Both adapters are redrawn once, 2000 ms after initOver runs.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBookListAdapter1.notifyDataSetChanged();
                mBookListAdapter2.notifyDataSetChanged();
            }
        }, 2000);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void showBookDetail(ModelBook book) {
        FragmentBookDetail bookDetail = new FragmentBookDetail();
        Bundle bundle = new Bundle();
        bundle.putSerializable("book", book);
        bookDetail.setArguments(bundle);
        showFragment(mReplaceLayoutId, bookDetail);
    }


    private void initImageView() {
        ivIndicator = (ImageView) mLayout.findViewById(R.id.ivIndicator);
        // The indicator width is the pixel width of the decoded icon_pager_line bitmap.
        indicatorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.icon_pager_line).getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // The indicator is centred in half the screen width: (360 - 120) / 2 = 120 for a 720 px
        // screen and a 120 px image; the matrix moves it there before any animation runs.
        indicatorOffset = (screenW / 2 - indicatorWidth) / 2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(indicatorOffset, 0);
        ivIndicator.setImageMatrix(matrix);// 设置动画初始位置
    }

    @Override
    public void likeBookUpdated() {


        mBookList1.clear();
        mBookList2.clear();
        for (ModelBook book : GlobalDataManager.getInstance().getLikeBookList()) {
            if (book.getBookType() == 1) {
                mBookList1.add(book);
            } else if (book.getBookType() == 2) {
                mBookList2.add(book);
            }
        }
        tvRadioCount.setText("" + mBookList2.size());
        tvBookCount.setText("" + mBookList1.size());
        mBookListAdapter1.notifyDataSetChanged();
        mBookListAdapter2.notifyDataSetChanged();
        if (mBookList1.size() > 0) {
            btnEditor1.setVisibility(View.VISIBLE);
        } else {
            btnEditor1.setVisibility(View.GONE);
        }

        if (mBookList2.size() > 0) {
            btnEditor2.setVisibility(View.VISIBLE);
        } else {
            btnEditor2.setVisibility(View.GONE);
        }


    }
}
