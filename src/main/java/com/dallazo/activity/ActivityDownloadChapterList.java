/*
 * Lets the user pick chapters of one book, passed in the intent under "book", and queue them for
 * download. Once the views and adapter are set up, initOver loads the chapter list through an
 * asynchronous task whose callback refills the shared mChapters list and hides the loading bar.
 * Taps, long presses and the select-all box all edit state held in the adapter: the checked
 * chapters in single-choice mode, or a range of row indices in continuous mode. The download
 * button hands the checked chapters to DownloadManager and closes the screen. initValues must run
 * before setAdapters and initOver, since both use objects it creates.
 */
package com.dallazo.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.adapter.DownloadChapterListAdapter;
import com.dallazo.asynctask.GetChapterByPageTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.download.DownloadManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.MethodsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍下载向我选在章节列表界面
 * 
 */
public class ActivityDownloadChapterList extends ActivityFrame2 {
	/**
	 * Intent extra key; when true, the chapter the player currently holds is pre-checked once the
	 * list arrives.
	 */
	public static final String FROM_PLAYER = "fromPlayer";

	private boolean fromPlayer;

	private ModelBook mBook;

	private RelativeLayout rlFooterView;

	private ListView lvChapter;

	private ProgressBar pbLoadingChapterList;

	/* ui-control */
	private Button btnDownload;

	private Button btnCancel;

	private CheckBox cbAllChooseState;

	private LinearLayout llAllChooseState;
	
	private TextView tvPrompt;

	// 连选模式按钮
	private Button btnChangeMode;

	// 进入更多选择模式是选中项目的下标
	private int enterMoreSelectIndex = -1;

	/* data */
	private List<ModelChapter> mChapters;

	/**
	 * Built on mChapters itself, so refilling that list in place and calling notifyDataSetChanged
	 * is enough to refresh the rows.
	 */
	private DownloadChapterListAdapter mChapterListAdapter;

	/* task */
	private GetChapterByPageTask mGetChapterTask;

	/* callback */
	private OnRequestResponse<List<ModelChapter>> chapterListResponse = new OnRequestResponse<List<ModelChapter>>() {
		@Override
		public void responseSuccess(List<ModelChapter> chapterList) {
			// The list is cleared and refilled rather than replaced, because the adapter keeps a
			// reference to this same list object.
			mChapters.clear();
			mChapters.addAll(chapterList);
			ModelChapter playChapter = PlayerManager.getInstance().getChapter();
			// 如果是通过播放器界面跳转过来的，则在跳转过来的同时应该将打开的章节和正在读的章节全部选中带下次下载
			if (fromPlayer && playChapter != null) {
				// Finds the playing chapter by comparing getNumber() values, then scrolls to that
				// row and checks it; if no chapter matches, nothing is preselected.
				int currentPlayIndex = -1;
				for(int i = 0; i < chapterList.size();i++){
					if(playChapter.getNumber() == chapterList.get(i).getNumber()){
						currentPlayIndex = i;
						break;
					}
				}
				
				if(currentPlayIndex != -1){
					lvChapter.setSelection(currentPlayIndex);
					mChapterListAdapter.getCheckedChapters().add(mChapters.get(currentPlayIndex));
				}
			}

			mChapterListAdapter.notifyDataSetChanged();
			pbLoadingChapterList.setVisibility(View.GONE);
		}

		@Override
		public void responseFailure(Exception e) {
			// Drops the progress bar as the empty view so that a failed load leaves an empty list
			// instead of a loading indicator.
			lvChapter.setEmptyView(null);
			pbLoadingChapterList.setVisibility(View.GONE);
			MethodsUtil.showToast("章节列表加载失败");
		}
	};

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_download_chapter_list_layout);
	}

	@Override
	protected void initValues() {
		mBook = (ModelBook) getIntent().getSerializableExtra("book");
		mChapters = new ArrayList<ModelChapter>();
		mChapterListAdapter = new DownloadChapterListAdapter(mChapters, mActivityFrame, mBook);
		fromPlayer = getIntent().getBooleanExtra(FROM_PLAYER, false);
	}

	@Override
	protected void initViews() {
		lvChapter = (ListView) findViewById(R.id.lvChapter);
		pbLoadingChapterList = (ProgressBar) findViewById(R.id.pbLoadingChapterList);
		// The progress bar shows only while the list has no rows, which covers the wait for the
		// first response.
		lvChapter.setEmptyView(pbLoadingChapterList);

		rlFooterView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_more_button, null);

		// The footer row sits at position mChapters.size(), so the click handlers below ignore
		// positions at or past that index.
		lvChapter.addFooterView(rlFooterView);

		btnDownload = (Button) findViewById(R.id.btnDownload);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		cbAllChooseState = (CheckBox) findViewById(R.id.cbAllChooseState);
		llAllChooseState = (LinearLayout) findViewById(R.id.llAllChooseState);
		btnChangeMode = (Button) findViewById(R.id.btnChangeMode);
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(mBook.getName());
		btnBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners() {
		btnDownload.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				startDownload();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		cbAllChooseState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				allState(isChecked);
			}
		});

		llAllChooseState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling the box fires its change listener, which performs the select-all or
				// clear through allState.
				if (cbAllChooseState.isChecked()) {
					cbAllChooseState.setChecked(false);
				} else {
					cbAllChooseState.setChecked(true);
				}
			}
		});

		lvChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
				if (position < mChapters.size()) {
					if (mChapterListAdapter.getSelectedMode() == DownloadChapterListAdapter.MODE_SINGLE_CHOICE) {
						if (mChapterListAdapter.getCheckedChapters().contains(mChapters.get(position))) {
							mChapterListAdapter.getCheckedChapters().remove(mChapters.get(position));
						} else {
							mChapterListAdapter.getCheckedChapters().add(mChapters.get(position));
						}
					} else {
						// In continuous mode the selection is rebuilt from scratch as the
						// inclusive range between the anchor and the tapped row, whichever way it
						// runs; with anchor 5, tapping row 2 selects 2 to 5 and tapping row 8
						// selects 5 to 8.
						mChapterListAdapter.getSelectedItem().clear();
						// 向上选择连选
						if (enterMoreSelectIndex > position) {
							for (int i = position; i <= enterMoreSelectIndex; i++) {
								mChapterListAdapter.getSelectedItem().add(i);
							}
						}
						// 向下选择连选 和冲口选择连选
						else if (enterMoreSelectIndex <= position) {
							for (int i = enterMoreSelectIndex; i <= position; i++) {
								mChapterListAdapter.getSelectedItem().add(i);
							}
						}
					}

					mChapterListAdapter.notifyDataSetChanged();
				}
			}
		});

		lvChapter.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A long press on the footer returns false so the event is not consumed.
				if (arg2 < mChapters.size()) {
					mChapterListAdapter.getSelectedItem().clear();
					mChapterListAdapter.getSelectedItem().add(arg2);
					// The toast, prompt switch and analytics event happen only when continuous
					// mode is first entered; a further long press just moves the anchor and resets
					// the range to that one row.
					if (mChapterListAdapter.getSelectedMode() != DownloadChapterListAdapter.MODE_MORE_CHOICE) {
						MethodsUtil.showToast("你已经进入连选模式");
						tvPrompt.setVisibility(View.GONE);
						btnChangeMode.setVisibility(View.VISIBLE);
						MobclickAgent.onEvent(mActivityFrame, "moreSelect");
					}
					mChapterListAdapter.setSelectedMode(DownloadChapterListAdapter.MODE_MORE_CHOICE);
					enterMoreSelectIndex = arg2;
					mChapterListAdapter.notifyDataSetChanged();
					return true;
				} else {
					return false;
				}
			}
		});

		btnChangeMode.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mChapterListAdapter.setSelectedMode(DownloadChapterListAdapter.MODE_SINGLE_CHOICE);
				MethodsUtil.showToast("你已经退出连选模式");
				tvPrompt.setVisibility(View.VISIBLE);
				btnChangeMode.setVisibility(View.GONE);
				// Leaving continuous mode clears the range but keeps the checked chapters.
				mChapterListAdapter.getSelectedItem().clear();
				mChapterListAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void setAdapters() {
		lvChapter.setAdapter(mChapterListAdapter);
	}

	@Override
	protected void initOver() {
		// Requests a single page as large as the book's chapter count, so a book with 120 chapters
		// comes back as page 1 holding all 120.
		doGetChapterList(mBook.getId(), (int) mBook.getChapterCount(), 1);
	}

	/**
	 * 开始下载选择的章节
	 */
	private void startDownload() {
		List<ModelChapter> chapters = mChapterListAdapter.getCheckedChapters();

		// With nothing checked the screen stays open and only a hint is shown.
		if (mChapterListAdapter.getCheckedChapters().size() == 0) {
			MethodsUtil.showToast("请选择要下载的章节");
		} else {
			// The adapter's own checked list is passed on as is.
			DownloadManager.getInstance().addDownloadFile(mBook, chapters);
			MethodsUtil.showToast("已加入下载队列");
			finish();
		}
	}

	/**
	 * 点击全选图标或者改变全选check时被调用，false为取消所有，true为选中所有
	 * 
	 */
	private void allState(boolean isChoose) {
		if (isChoose) {
			mChapterListAdapter.getCheckedChapters().addAll(mChapters);
		} else {
			mChapterListAdapter.getCheckedChapters().clear();
		}
		mChapterListAdapter.notifyDataSetChanged();
	}

	private void doGetChapterList(long bookId, int pageSize, int pageIndex) {
		// Any earlier request is cancelled first so only the newest task feeds the shared
		// callback.
		if (mGetChapterTask != null) {
			mGetChapterTask.cancel(true);
		}
		mGetChapterTask = new GetChapterByPageTask(this,false);
		mGetChapterTask.setRequestResponse(chapterListResponse);
		// executeOnExecutor exists from API level 11 on, where plain execute() runs tasks one
		// after another; the thread pool lets this request run alongside other tasks.
		if (Build.VERSION.SDK_INT > 10) {
			mGetChapterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookId, pageSize, pageIndex);
		} else {
			mGetChapterTask.execute(bookId, pageSize, pageIndex);
		}
	}

	private void cancel() {
		if (mGetChapterTask != null) {
			mGetChapterTask.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels any pending chapter request before the activity is torn down.
		cancel();
		super.onDestroy();
	}
}
