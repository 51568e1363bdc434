/*
 * Shows one book's details and a paged chapter grid, and starts playback of a chosen chapter.
 * initValues reads the book and the fromHistory flag from the arguments, and initOver requests the
 * first page. chapterListResponse appends each page of 20 to mChapterList and ends the list with a
 * null entry while more chapters may follow. Tapping that null cell loads the next page; tapping a
 * chapter hands it to PlayerManager and opens the player. When the screen is opened from history,
 * the stored chapter and position are looked up in the global history list and played from there.
 */
package com.dallazo.fragment;

import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.adapter.BookDetailChapterListAdapter;
import com.dallazo.asynctask.GetChapterByPageTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentBookDetail extends FragmentBase {
	public static final String FROM_HISTORY = "fromHistory";

	private ModelBook mBook;
	private List<ModelChapter> mChapterList;

	private TextView tvOverView;
	private GridView gvChapter;
	private TextView tvChapterCount;
	private BookDetailChapterListAdapter mChapterAdapter;
	private ProgressBar pbLoadingChapterList;

	private GetChapterByPageTask mGetChapterTask;
	
	private boolean fromHistory;
	private ModelChapter mHistoryChapter;
	private long mHistoryPlayPos;

	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_book_detail;
	}

	@Override
	protected void initValues() {
		// getArguments must be non-null here and must hold a ModelBook under book; the flag
		// defaults to false when absent.
		mBook = (ModelBook) getArguments().getSerializable("book");
		fromHistory = getArguments().getBoolean(FROM_HISTORY);

		mChapterList = new ArrayList<ModelChapter>();
	}

	@Override
	protected void initViews() {
		tvOverView = (TextView) mLayout.findViewById(R.id.tvBookOverview);
		gvChapter = (GridView) mLayout.findViewById(R.id.gvChapter);
		tvChapterCount = (TextView) mLayout.findViewById(R.id.tvChapterCount);
		pbLoadingChapterList = (ProgressBar) mLayout.findViewById(R.id.pbLoadingChapterList);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(mBook.getName());
		btnBack.setVisibility(View.VISIBLE);
		tvChapterCount.setText(Html.fromHtml("共<font color=\"#ff0000\">" + mBook.getChapterCount() + "</font>章"));
		if (mBook.getOverview().length() != 0) {
			tvOverView.setText(mBook.getOverview());
		} else {
			tvOverView.setText("暂无简介");
		}
	}

	@Override
	protected void setListeners() {
		gvChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
				if (mChapterList.get(position) == null) {
					// The loading flag stops a second tap on the null cell from starting another
					// request before the first one answers.
					if (!mChapterAdapter.isLoading()) {
						mChapterAdapter.setLoading(true);
						doGetChapterList(mBook.getId());
						mChapterAdapter.notifyDataSetChanged();
					}
				} else {
					startPlay(position);
				}

			}
		});

		tvOverView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String tag = (String) tvOverView.getTag();
				if (tag.equals("close")) {
					// The tag tracks the state: close means collapsed to 4 lines, and open means
					// expanded with a line limit large enough to show the whole text.
					tvOverView.setMaxLines(10000);
					tvOverView.setTag("open");
				} else if (tag.equals("open")) {
					tvOverView.setMaxLines(4);
					tvOverView.setTag("close");
				}
			}
		});
	}

	@Override
	protected void setAdapters() {
		mChapterAdapter = new BookDetailChapterListAdapter(mChapterList, mActivity, mBook);
		gvChapter.setAdapter(mChapterAdapter);
	}

	@Override
	protected void initOver() {
		doGetChapterList(mBook.getId());
		if (fromHistory) {
			getHistory();
			startPlay(mHistoryChapter, mHistoryPlayPos);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mChapterAdapter != null) {
			mChapterAdapter.notifyDataSetChanged();
		}
	}

	private void doGetChapterList(long bookId) {
		gvChapter.setEmptyView(pbLoadingChapterList);
		// Integer division absorbs the trailing null marker: an empty list asks for page 1, and 20
		// chapters plus the marker give 21 / 20 + 1 = page 2.
		int pageIndex = mChapterList.size() / 20 + 1;
		if (mGetChapterTask != null) {
			mGetChapterTask.cancel(true);
		}
		mGetChapterTask = new GetChapterByPageTask(mActivity, false);
		mGetChapterTask.setBook(mBook);
		mGetChapterTask.setRequestResponse(chapterListResponse);
		// From API 11 on, the thread-pool executor lets this request run alongside other tasks
		// instead of queuing behind them; older versions only have execute.
		if (Build.VERSION.SDK_INT > 10) {
			mGetChapterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookId, 20, pageIndex);
		} else {
			mGetChapterTask.execute(bookId, 20, pageIndex);
		}
	}

	private OnRequestResponse<List<ModelChapter>> chapterListResponse = new OnRequestResponse<List<ModelChapter>>() {
		@Override
		public void responseSuccess(List<ModelChapter> chapterList) {
			if (chapterList == null) {
				chapterList = new ArrayList<ModelChapter>();
			}
			mChapterAdapter.setLoading(false);
			pbLoadingChapterList.setVisibility(View.GONE);
			// A trailing null entry stands for the "load more" item
			if (mChapterList.size() > 0 && mChapterList.get(mChapterList.size() - 1) == null) {
				mChapterList.remove(mChapterList.size() - 1);
			}
			mChapterList.addAll(chapterList);
			// For example, a page of 20 gets the marker back, while a page of 7 does not, so the
			// grid then ends without a load-more cell.
			if (chapterList.size() >= 20) {
				mChapterList.add(null);
			}
			mChapterAdapter.notifyDataSetChanged();
			setValuesForViews();
			// Posting waits until the grid has the new items; the first cell is selected only when
			// nothing past it is selected, so loading a later page keeps the user's place.
			gvChapter.post(new Runnable() {
				@Override
				public void run() {
					if (gvChapter.getSelectedItemPosition() <= 0) {
						gvChapter.requestFocus();
						gvChapter.setSelection(0);
					}
				}
			});
		}

		@Override
		public void responseFailure(Exception e) {
			// The marker stays in the list, so after a failure the user can tap it again to retry.
			mChapterAdapter.setLoading(false);
			mChapterAdapter.notifyDataSetChanged();
			pbLoadingChapterList.setVisibility(View.GONE);
		}
	};

	private void startPlay(int position) {
		// Positions past the end of the list are ignored; a chapter picked from the grid always
		// starts from position 0.
		if (position < mChapterList.size()) {
			PlayerManager.getInstance().startPlay(mBook, mChapterList.get(position), PlayerManager.PlayType.BOOK, 0);
			mChapterAdapter.notifyDataSetChanged();
			MethodsUtil.gotoPlayer(mActivity);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mGetChapterTask != null) {
			mGetChapterTask.cancel(true);
		}
	}
	
	private void getHistory() {
		int lastChapterId = -1;
		long dur = -1;
		String lastPlayChapterTitle = "";
		String lastPlayUrl = "";
		for (ModelBook temp : GlobalDataManager.getInstance().getHistoryBookList()) {
			if (temp.getId() == mBook.getId()) {
				lastChapterId = temp.getLastPlayChapterNum();
				dur = temp.getLastPlayPos();
				lastPlayChapterTitle = temp.getLastPlayChapterTitle();
				lastPlayUrl = temp.getLastPlayChapterUrl();
				break;
			}
		}
		// Playback state is set only when the book is in the history with a chapter number and a
		// non-negative position; otherwise both fields keep their previous values.
		if (lastChapterId != -1 && dur >= 0) {
			mHistoryChapter = new ModelChapter();
			mHistoryChapter.setAudioURL(lastPlayUrl);
			mHistoryChapter.setTitle(lastPlayChapterTitle);
			mHistoryChapter.setNumber(lastChapterId);
			mHistoryPlayPos = dur;
		}
	}
	
	private void startPlay(ModelChapter chapter, long seekTo) {
		PlayerManager.getInstance().startPlay(mBook, chapter, PlayerManager.PlayType.BOOK, seekTo);
		mChapterAdapter.notifyDataSetChanged();
		MethodsUtil.gotoPlayer(mActivity);
	}
}
