/*
 * Shows liked books (type 1), liked items of type 2 and downloaded books as three pages of a
 * ViewPager, and stores whichever row is tapped as the wake-up book. initValues splits the global
 * liked list by book type and loads the downloaded books. initViews inflates one page per list
 * into views. setListeners hands those pages to ViewPagerUtil together with a listener that slides
 * an indicator image between three tab positions. A row tap writes the book's fields to
 * preferences under WAKE_UP_BOOK_* keys, updates the optional caller-supplied TextView and pops
 * the back stack. The hooks depend on their order: views and mBookList3 are created in initValues
 * before initViews fills them, and initImageView must set the indicator sizes before setListeners
 * builds the page listener.
 */
package com.dallazo.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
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
import com.dallazo.adapter.DownloadedListAdapter;
import com.dallazo.adapter.LikeBookListAdapter;
import com.dallazo.app.MyApp;
import com.dallazo.download.DownloadManager;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.model.ModelBook;
import com.dallazo.util.PreferencesUtil;
import com.belradex.joke.ViewPagerUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentSelectWakeupBookList extends FragmentBase {

	private ViewPager vpPager;
	private List<View> views;

	private Button btnEditor1, btnEditor2, btnEditor3;
	private ListView lvBook1, lvBook2, lvBook3;

	private View rlDownload;

	private TextView tvBook, tvBookCount, tvRadio, tvRadioCount, tvDownload,
			tvDownloadCount;
	private ImageView ivIndicator;

	private int indicatorWidth;
	private int indicatorOffset;
	private int currIndex = 0;
	private TextView tvSelectedBookName;

	private ViewPagerUtil pagerUtil;

	private List<ModelBook> mBookList1, mBookList2, mBookList3;
	private LikeBookListAdapter mBookListAdapter1, mBookListAdapter2;
	private DownloadedListAdapter mBookListAdapter3;

	public FragmentSelectWakeupBookList() {
	}

	/**
	 * The TextView is optional: the no-argument constructor leaves it null, and both save methods
	 * check for null before writing the chosen name into it.
	 */
	public FragmentSelectWakeupBookList(TextView tvSelectedBookName) {
		this.tvSelectedBookName = tvSelectedBookName;
	}

	@Override
	protected int getMainLayoutResId() {

		return R.layout.fragment_like_book_list;
	}

	@Override
	protected void initValues() {

		mBookList1 = new ArrayList<ModelBook>();
		mBookList2 = new ArrayList<ModelBook>();
		mBookList3 = new ArrayList<ModelBook>();
		// Books whose type is neither 1 nor 2 go into neither list.
		for (ModelBook book : GlobalDataManager.getInstance()
				.getLikeBookList()) {
			if (book.getBookType() == 1) {
				mBookList1.add(book);
			} else if (book.getBookType() == 2) {
				mBookList2.add(book);
			}
		}

		views = new ArrayList<View>();
		// Needs mBookList3 already created, because refreshDownloadedBooks clears it rather than
		// assigning it.
		refreshDownloadedBooks();

	}

	/**
	 * Replaces the contents of the existing list in place, so an adapter built on mBookList3 keeps
	 * seeing the same list object.
	 */
	private void refreshDownloadedBooks() {

		List<ModelBook> books = DownloadManager.getInstance()
				.getDownloadedBooks();
		mBookList3.clear();
		mBookList3.addAll(books);

	}

	@Override
	protected void initViews() {
		vpPager = (ViewPager) mLayout.findViewById(R.id.vpPager);
		rlDownload = mLayout.findViewById(R.id.rlDownload);

		initImageView();

		View view;

		// Inflation order fixes the page indices: 0 is liked books, 1 is type-2 items and 2 is
		// downloads, matching tvBook, tvRadio, tvDownload and the indicator cases.
		view = LayoutInflater.from(mActivity).inflate(
				R.layout.view_like_book_list, null);
		views.add(view);
		btnEditor1 = (Button) view.findViewById(R.id.btnEditor);
		lvBook1 = (ListView) view.findViewById(R.id.lvBook);
		lvBook1.setEmptyView(view.findViewById(R.id.ivEmpty));

		view = LayoutInflater.from(mActivity).inflate(
				R.layout.view_like_book_list, null);
		views.add(view);
		btnEditor2 = (Button) view.findViewById(R.id.btnEditor);
		lvBook2 = (ListView) view.findViewById(R.id.lvBook);
		lvBook2.setEmptyView(view.findViewById(R.id.ivEmpty));

		view = LayoutInflater.from(mActivity).inflate(
				R.layout.pager_downloaded_layout, null);
		views.add(view);
		view.setBackgroundResource(android.R.color.transparent);
		btnEditor3 = (Button) view.findViewById(R.id.btnEditor);
		lvBook3 = (ListView) view.findViewById(R.id.lvDownloadedBook);
		lvBook3.setEmptyView(view.findViewById(R.id.ivEmpty));

		tvBook = (TextView) mLayout.findViewById(R.id.tvBook);
		tvBookCount = (TextView) mLayout.findViewById(R.id.tvBookCount);
		tvRadio = (TextView) mLayout.findViewById(R.id.tvRadio);
		tvRadioCount = (TextView) mLayout.findViewById(R.id.tvRadioCount);
		tvDownload = (TextView) mLayout.findViewById(R.id.tvDownload);
		tvDownloadCount = (TextView) mLayout.findViewById(R.id.tvDownloadCount);

	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("选择书籍或电台");
		btnBack.setVisibility(View.VISIBLE);

		tvRadioCount.setText(mBookList2.size() + "");
		tvBookCount.setText(mBookList1.size() + "");
		tvDownloadCount.setText(mBookList3.size() + "");

		// All three edit buttons are hidden, so the shared layouts only offer selection on this
		// screen.
		btnEditor2.setVisibility(View.GONE);
		btnEditor1.setVisibility(View.GONE);
		btnEditor3.setVisibility(View.GONE);

		rlDownload.setVisibility(View.VISIBLE);
		// The first list's LayoutParams object is reapplied to itself and set on the other two
		// lists, so all three share one instance.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) lvBook1
				.getLayoutParams();
		lvBook1.setLayoutParams(params);

		lvBook2.setLayoutParams(params);

		lvBook3.setLayoutParams(params);
	}

	@Override
	protected void setListeners() {

		lvBook1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tap position is used directly as an index into the list that backs this list
				// view's adapter.
				saveSelectedBook(mBookList1.get(position));
				getFragmentManager().popBackStack();
			}
		});

		lvBook2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				saveSelectedBook(mBookList2.get(position));
				getFragmentManager().popBackStack();
			}
		});

		lvBook3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Downloaded books go through a separate save method that records type 3 instead
				// of the book's own type.
				saveSelectedDownloadedBook(mBookList3.get(position));
				getFragmentManager().popBackStack();
			}
		});

		pagerUtil = new ViewPagerUtil(vpPager, views,
				new ViewPager.OnPageChangeListener() {
					// The offsets are computed when this listener is constructed, so
					// indicatorOffset and indicatorWidth must already be set. For example, on a
					// 1080 px screen with a 120 px indicator, the offset is 120, one = 360 and two
					// = 720.
					int one = indicatorOffset * 2 + indicatorWidth;// 页卡1 -> 页卡2
																	// 偏移量
					int two = one * 2;// 页卡1 -> 页卡3 偏移量

					@Override
					public void onPageSelected(int arg0) {
						Animation animation = null;
						// Each case animates the indicator's X position from the previously
						// selected page's position to the newly selected one, using the offset of
						// the page it is leaving.
						switch (arg0) {
						case 0:
							if (currIndex == 1) {
								animation = new TranslateAnimation(one, 0, 0, 0);
							} else if (currIndex == 2) {
								animation = new TranslateAnimation(two, 0, 0, 0);
							}
							break;
						case 1:
							if (currIndex == 0) {
								animation = new TranslateAnimation(
										indicatorOffset, one, 0, 0);
							} else if (currIndex == 2) {
								animation = new TranslateAnimation(two, one, 0,
										0);
							}
							break;
						case 2:
							if (currIndex == 0) {
								animation = new TranslateAnimation(
										indicatorOffset, two, 0, 0);
							} else if (currIndex == 1) {
								animation = new TranslateAnimation(one, two, 0,
										0);
							}
							break;

						}

						// currIndex is updated here so that the tab click handlers compare against
						// the page now shown.
						currIndex = arg0;
						// Fill-after is needed because a TranslateAnimation moves only the
						// drawing; without it, the indicator would jump back when the animation
						// ends.
						animation.setFillAfter(true);// True:图片停在动画结束位置
						animation.setDuration(100);
						ivIndicator.startAnimation(animation);

					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}

				});

		tvBook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each tab only asks the pager to change page when that page is not already
				// current.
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
		tvDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currIndex != 2) {
					vpPager.setCurrentItem(2);
				}

			}
		});

	}

	@Override
	protected void setAdapters() {

		mBookListAdapter1 = new LikeBookListAdapter(mBookList1, mActivity,
				this, true);
		lvBook1.setAdapter(mBookListAdapter1);
		mBookListAdapter2 = new LikeBookListAdapter(mBookList2, mActivity,
				this, true);
		lvBook2.setAdapter(mBookListAdapter2);
		mBookListAdapter3 = new DownloadedListAdapter(mBookList3, mActivity);
		lvBook3.setAdapter(mBookListAdapter3);

	}

	@Override
	protected void initOver() {
		// The Handler posts to the looper of the thread running initOver. After 2000 ms it
		// refreshes only the two liked-list adapters.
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

	/**
	 * 初始化页卡指示器
	 */
	private void initImageView() {

		ivIndicator = (ImageView) mLayout.findViewById(R.id.ivIndicator);
		// The bitmap is decoded only to read the drawable's pixel width.
		indicatorWidth = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_pager_line).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// Centres the indicator within the first third of the screen. With a width of 1080 and an
		// indicator of 120, the offset is (360 - 120) / 2 = 120.
		indicatorOffset = (screenW / 3 - indicatorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(indicatorOffset, 0);// 将图片移动至初始位置
		ivIndicator.setImageMatrix(matrix);// 设置动画初始位置
	}

	@Override
	public void likeBookUpdated() {
		mBookList1.clear();
		mBookList2.clear();
		for (ModelBook book : GlobalDataManager.getInstance()
				.getLikeBookList()) {
			if (book.getBookType() == 1) {
				mBookList1.add(book);
			} else if (book.getBookType() == 2) {
				mBookList2.add(book);
			}
		}
		tvRadioCount.setText(mBookList2.size() + "");
		tvBookCount.setText(mBookList1.size() + "");
		mBookListAdapter1.notifyDataSetChanged();
		mBookListAdapter2.notifyDataSetChanged();
	}

	/**
	 * Writes six wake-up preferences. The type stored is the book's own getBookType value, so it
	 * is 1 or 2 for rows from the liked lists.
	 */
	private void saveSelectedBook(ModelBook book) {

		PreferencesUtil.getInstance(MyApp.mInstance).putLong(
				"WAKE_UP_BOOK_ID", book.getId());
		PreferencesUtil.getInstance(MyApp.mInstance).putString(
				"WAKE_UP_BOOK_COVER_IMAGE",
				book.getCoverImage());
		PreferencesUtil.getInstance(MyApp.mInstance).putString(
				"WAKE_UP_BOOK_NAME", book.getName());
		PreferencesUtil.getInstance(MyApp.mInstance).putInt(
				"WAKE_UP_BOOK_TYPE", book.getBookType());
		PreferencesUtil.getInstance(MyApp.mInstance).putString(
				"WAKE_UP_BOOK_OVER_VIEW", book.getOverview());
		PreferencesUtil.getInstance(MyApp.mInstance).putString(
				"WAKE_UP_BOOK_AHTUOR", book.getAuthor());

		if (tvSelectedBookName != null) {
			tvSelectedBookName.setText(book.getName());
		}

	}

	/**
	 * Uses the same keys as saveSelectedBook, but always stores type 3 so downloaded choices are
	 * recorded with a separate type value.
	 */
	private void saveSelectedDownloadedBook(ModelBook book) {
		PreferencesUtil.getInstance(MyApp.mInstance).putLong(
				"WAKE_UP_BOOK_ID", book.getId());
		PreferencesUtil.getInstance(MyApp.mInstance).putString(
				"WAKE_UP_BOOK_COVER_IMAGE",
				book.getCoverImage());
		PreferencesUtil.getInstance(MyApp.mInstance).putString(
				"WAKE_UP_BOOK_NAME", book.getName());
		PreferencesUtil.getInstance(MyApp.mInstance).putInt(
				"WAKE_UP_BOOK_TYPE", 3);
		PreferencesUtil.getInstance(MyApp.mInstance).putString(
				"WAKE_UP_BOOK_OVER_VIEW", book.getOverview());
		PreferencesUtil.getInstance(MyApp.mInstance).putString(
				"WAKE_UP_BOOK_AHTUOR", book.getAuthor());

		if (tvSelectedBookName != null) {
			tvSelectedBookName.setText(book.getName());
		}
	}

}
