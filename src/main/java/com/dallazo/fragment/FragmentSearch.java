/*
 * Provides a search screen that shows either a list of hot keywords or the user's search history
 * in the same area, depending on whether the search box has focus. Both lists are loaded from
 * local databases in initValues, and each adapter shares its list object with this fragment.
 * initOver starts a background task whose success replaces the stored hot keywords and refreshes
 * the shared list. The enter key, the search icon and taps on either list all go through
 * showFindBookList. That method records the keyword in history and then opens a result fragment,
 * or a network-error activity when offline.
 */
package com.dallazo.fragment;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.activity.ActivityNetworkException;
import com.dallazo.adapter.SearchHistoryAdapter;
import com.dallazo.adapter.SearchHotAdapter;
import com.dallazo.asynctask.GetHotKeywordTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.database.DatabaseHotKeyword;
import com.dallazo.database.DatabaseSearchHistory;
import com.dallazo.manager.NetworkManager;
import com.dallazo.model.SearchHistory;
import com.dallazo.model.SearchHotKeyword;
import com.dallazo.util.MethodsUtil;

import java.util.List;

public class FragmentSearch extends FragmentBase {
	private TextView tvTitleName;
	private ListView hotListView;
	private ListView historyListView;
	private RelativeLayout rlHistoryFooterView;
	private ImageView ivMore, ivClear, ivSearchIcon;
	private EditText etSearch;

	private DatabaseHotKeyword mDatabaseHotKeyword;
	private DatabaseSearchHistory mDatabaseSearchHistory;

	private List<SearchHotKeyword> mHotList;
	private SearchHotAdapter mSearchHotAdapter;

	private List<SearchHistory> mHistoryList;
	private SearchHistoryAdapter mSearchHistoryAdapter;

	private GetHotKeywordTask mGetHotKeywordTask;

	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_search_layout;
	}

	@Override
	protected void initValues() {
		mDatabaseHotKeyword = new DatabaseHotKeyword(mActivity);
		mDatabaseSearchHistory = new DatabaseSearchHistory(mActivity);

		mHotList = mDatabaseHotKeyword.GetHotKeyword("");
		// The adapter holds the same list instance as mHotList, so the response handler refills
		// that list in place instead of reassigning the field.
		mSearchHotAdapter = new SearchHotAdapter(mActivity, mHotList);

		mHistoryList = mDatabaseSearchHistory.GetSearchHistory("");
		// mHistoryList is shared with this adapter, so insetHistory, deleteHistory and
		// clearHistory change it in place and then notify the adapter.
		mSearchHistoryAdapter = new SearchHistoryAdapter(mActivity, this,
				mHistoryList);
	}

	@Override
	protected void initViews() {
		hotListView = (ListView) mLayout.findViewById(R.id.hotListView);
		historyListView = (ListView) mLayout.findViewById(R.id.historyListView);

		tvTitleName = (TextView) mLayout.findViewById(R.id.tvTitleName);
		etSearch = (EditText) mLayout.findViewById(R.id.etSearch);
		ivMore = (ImageView) mLayout.findViewById(R.id.ivMore);
		ivClear = (ImageView) mLayout.findViewById(R.id.ivClear);
		ivSearchIcon = (ImageView) mLayout.findViewById(R.id.ivSearchIcon);

		// This needs historyListView and etSearch found first and mHistoryList already loaded,
		// because updateHistoryFootview reads all three. The footer is added before setAdapters
		// runs, which older Android versions require for addFooterView.
		initHistoryFoot();

	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("搜索");
		btnPlayer.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.VISIBLE);

		tvTitleName.setText("热搜榜");
		historyListView
				.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
		ivMore.setVisibility(View.GONE);
	}

	@Override
	protected void setListeners() {
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the search IME action is consumed. Input that is empty after trim shows a
				// toast but still returns true.
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					String keyword = etSearch.getText().toString().trim();
					if (keyword.length() > 0) {

						showFindBookList(keyword);
						// Clearing the box triggers afterTextChanged, which hides the clear icon
						// again.
						etSearch.setText("");
						MethodsUtil.hideKeybord(mActivity);
					} else {
						MethodsUtil.showToast("请输入关键字");
					}

					return true;

				}
				return false;
			}
		});

		ivSearchIcon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String keyword = etSearch.getText().toString().trim();
				if (keyword.length() > 0) {

					showFindBookList(keyword);
					etSearch.setText("");
					MethodsUtil.hideKeybord(mActivity);
				} else {
					MethodsUtil.showToast("请输入关键字");
				}
			}
		});

		// Focus alone decides which list fills the shared area and what the title says.
		etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					hotListView.setVisibility(View.GONE);
					historyListView.setVisibility(View.VISIBLE);
					tvTitleName.setText("搜索历史");
				} else {
					hotListView.setVisibility(View.VISIBLE);
					historyListView.setVisibility(View.GONE);
					tvTitleName.setText("热搜榜");
				}
			}
		});

		hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The hot list has no footer, so every position indexes mHotList directly.
				showFindBookList(mHotList.get(position).getKeyword());
			}
		});

		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1,
					int position, long arg3) {

				// The footer counts as a list position, so tapping it gives position equal to the
				// list size and is skipped. With 3 entries, the footer is position 3.
				if (position < mHistoryList.size()) {
					showFindBookList(mHistoryList.get(position).getKeyword());
				}

			}
		});

		ivClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible only while the box holds text.
				if (etSearch.getText().toString().length() == 0) {
					ivClear.setVisibility(View.GONE);
				} else {
					ivClear.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void setAdapters() {
		hotListView.setAdapter(mSearchHotAdapter);
		historyListView.setAdapter(mSearchHistoryAdapter);
	}

	@Override
	protected void initOver() {
		requestGetHotkeyword();
	}

	/**
	 * On success, stored keywords are deleted and reinserted one by one, then the shared list is
	 * refilled. On failure nothing changes, so the list loaded in initValues stays on screen.
	 */
	private OnRequestResponse getHotKeywordResponse = new OnRequestResponse<List<SearchHotKeyword>>() {

		@Override
		public void responseSuccess(List<SearchHotKeyword> hotKeywordList) {
			mDatabaseHotKeyword.DeleteHotKeyword("");
			for (SearchHotKeyword hotKeyword : hotKeywordList) {
				mDatabaseHotKeyword.InsertHotKeyword(hotKeyword);
			}
			mHotList.clear();
			mHotList.addAll(hotKeywordList);
			mSearchHotAdapter.notifyDataSetChanged();
		}

		@Override
		public void responseFailure(Exception exception) {

		}
	};

	private void requestGetHotkeyword() {
		// Any earlier task is cancelled before the field is pointed at a new one.
		if (null != mGetHotKeywordTask) {
			mGetHotKeywordTask.cancel(true);
		}
		mGetHotKeywordTask = new GetHotKeywordTask(mActivity);
		mGetHotKeywordTask.setRequestResponse(getHotKeywordResponse);
		// From API 11, execute() runs tasks one at a time, so the thread-pool executor is named
		// explicitly to run this task in parallel.
		if (Build.VERSION.SDK_INT > 10) {
			mGetHotKeywordTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mGetHotKeywordTask.execute();
		}
	}

	private void initHistoryFoot() {
		rlHistoryFooterView = (RelativeLayout) LayoutInflater.from(mActivity)
				.inflate(R.layout.list_more_button, null);
		Button btnDelte = (Button) rlHistoryFooterView
				.findViewById(R.id.btnLoadingMoreId);
		btnDelte.setText("清空历史");
		btnDelte.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				clearHistory();
			}
		});
		historyListView.addFooterView(rlHistoryFooterView);
		updateHistoryFootview();

	}

	/**
	 * sqlEscapeString quotes the keyword and doubles inner quotes, so it's becomes 'it''s'. The
	 * in-memory entry is removed by equals, not by keyword.
	 */
	public void deleteHistory(SearchHistory searchHistory) {
		mDatabaseSearchHistory.DeleteSearchHistory(" AND keyword="
				+ DatabaseUtils.sqlEscapeString(String.valueOf(searchHistory.getKeyword())));
		mHistoryList.remove(searchHistory);
		mSearchHistoryAdapter.notifyDataSetChanged();

		updateHistoryFootview();
	}

	private void showFindBookList(String keyword) {
		// History is recorded before the network check, so searches made while offline still
		// appear in history.
		insetHistory(keyword);
		if (NetworkManager.getInstance(mActivity).networkState == NetworkManager.NetworkState.NULL) {
			Intent intent = new Intent(mActivity,
					ActivityNetworkException.class);
			mActivity.startActivity(intent);
		} else {
			FragmentSearchResult bookListFragment = new FragmentSearchResult();
			Bundle bundle = new Bundle();
			bundle.putString("keyword", keyword);
			bookListFragment.setArguments(bundle);
			showFragment(mReplaceLayoutId, bookListFragment);
		}
	}

	private void insetHistory(String keyword) {
		SearchHistory history = new SearchHistory();
		history.setKeyword(keyword);

		// The duplicate check is an exact, case-sensitive match. A repeated keyword only gets its
		// time column updated, and its place in the in-memory list does not change.
		boolean tag = false;
		for (SearchHistory temp : mHistoryList) {
			if (temp.getKeyword().equals(keyword)) {
				tag = true;
				break;
			}
		}
		if (!tag) {
			mDatabaseSearchHistory.InsertSearchHistory(history);
			mHistoryList.add(0, history);
			mSearchHistoryAdapter.notifyDataSetChanged();
		} else {
			ContentValues value = new ContentValues();
			value.put("time", System.currentTimeMillis());
			// The same escaping as deleteHistory applies, and the update matches on the whole
			// keyword.
			mDatabaseSearchHistory.UpdateSearchHistory("keyword="
					+ DatabaseUtils.sqlEscapeString(String.valueOf(keyword)), value);
		}

		updateHistoryFootview();
	}

	private void updateHistoryFootview() {
		// An empty history hides the list with INVISIBLE, which keeps its layout space. A
		// non-empty history is shown only while the box has focus, and is otherwise left to the
		// focus listener.
		if (mHistoryList.size() == 0) {
			historyListView.setVisibility(View.INVISIBLE);
		} else if (etSearch.hasFocus()) {
			historyListView.setVisibility(View.VISIBLE);
		}
	}

	private void clearHistory() {
		// The database rows go first, then the shared list is emptied. The footer check hides the
		// now-empty list, and the notify makes the adapter drop its rows.
		mDatabaseSearchHistory.DeleteSearchHistory("");
		mHistoryList.clear();

		updateHistoryFootview();

		mSearchHistoryAdapter.notifyDataSetChanged();
	}
}
