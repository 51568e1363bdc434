/*
 * Lists the front-page entries of one channel, which arrives in the arguments under the key
 * "channel". initValues reads that channel and builds an empty mFrontPages list, which the adapter
 * is created over. initOver then starts a GetFrontPageTask, whose callback appends the results to
 * that list and refreshes the adapter. setValuesForViews and setAdapters use mChannel and the
 * adapter, so they rely on initValues having run first. A tapped row is dispatched by its type
 * string: audiobooks open a detail fragment, radio starts playback, and video, image and web
 * entries are handed to an external viewer.
 */
package com.dallazo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dallazo.R;
import com.dallazo.activity.ActivityNetworkException;
import com.dallazo.adapter.TodayRecommendMoreBookListAdapter;
import com.dallazo.asynctask.GetFrontPageTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.manager.NetworkManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChannel;
import com.dallazo.model.ModelFrontPage;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class FragmentTodayRecommendMore extends FragmentBase {
	private ListView lvBook;
	private ProgressBar pbLoadingBookList;

	private List<ModelFrontPage> mFrontPages;
	private TodayRecommendMoreBookListAdapter mTodayRecommendMoreBookListAdapter;

	private ModelChannel mChannel;

	private GetFrontPageTask mGetFrontPageTask;
	/**
	 * Both outcomes swap the progress bar for the list. Success appends rather than replaces, so a
	 * second successful response would add its entries after the first set.
	 */
	private OnRequestResponse getBookResponse = new OnRequestResponse<List<ModelFrontPage>>() {

		@Override
		public void responseSuccess(List<ModelFrontPage> frontPageList) {
			lvBook.setVisibility(View.VISIBLE);
			pbLoadingBookList.setVisibility(View.GONE);
			mFrontPages.addAll(frontPageList);
			mTodayRecommendMoreBookListAdapter.notifyDataSetChanged();
		}

		// On failure mFrontPages is left unchanged, so the list shows whatever it already held,
		// which is empty on the first load.
		@Override
		public void responseFailure(Exception e) {
			lvBook.setVisibility(View.VISIBLE);
			pbLoadingBookList.setVisibility(View.GONE);
		}
	};

	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_book_list;
	}

	@Override
	protected void initValues() {
		// This assumes arguments were set and carry a ModelChannel under "channel". If
		// getArguments() returns null, this throws a NullPointerException.
		mChannel = (ModelChannel) getArguments().getSerializable("channel");

		mFrontPages = new ArrayList<ModelFrontPage>();

		mTodayRecommendMoreBookListAdapter = new TodayRecommendMoreBookListAdapter(
				mFrontPages, mActivity, this);
	}

	@Override
	protected void initViews() {
		lvBook = (ListView) mLayout.findViewById(R.id.lvBook);
		pbLoadingBookList = (ProgressBar) mLayout.findViewById(R.id.pbLoadingBookList);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText(mChannel.getName());
		btnBack.setVisibility(View.VISIBLE);

		RelativeLayout.LayoutParams par = (RelativeLayout.LayoutParams) lvBook.getLayoutParams();
		lvBook.setLayoutParams(par);
	}

	@Override
	protected void setListeners() {
		lvBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is used directly as an index into mFrontPages, which assumes the
				// ListView has no header rows that shift positions.
				playDefaultChapter(mFrontPages.get(position));
			}
		});
	}

	@Override
	protected void setAdapters() {
		lvBook.setAdapter(mTodayRecommendMoreBookListAdapter);
	}

	@Override
	protected void initOver() {
		doGetBookList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows each time the fragment resumes. The null check covers a resume before
		// initValues has created the adapter.
		if (mTodayRecommendMoreBookListAdapter != null) {
			mTodayRecommendMoreBookListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示详细信息fragment
	 * 
	 * @param book
	 */
	private void showBookDetailFragment(ModelBook book) {
		// A NULL network state sends the user to ActivityNetworkException instead of opening the
		// detail page.
		if (NetworkManager.getInstance(mActivity).networkState == NetworkManager.NetworkState.NULL) {
			Intent intent = new Intent(mActivity, ActivityNetworkException.class);
			mActivity.startActivity(intent);
		} else {
			FragmentBookDetail bookDetailFragment = new FragmentBookDetail();
			Bundle bundle = new Bundle();
			// The detail fragment receives both the current channel and the chosen book, under the
			// keys "channel" and "book".
			bundle.putSerializable("channel", mChannel);
			bundle.putSerializable("book", book);
			bookDetailFragment.setArguments(bundle);
			showFragment(mReplaceLayoutId, bookDetailFragment);
		}
	}

	/**
	 * 请求书籍列表
	 */
	private void doGetBookList() {
		// Cancels any earlier request first, so only the newest task's callback is expected to
		// fill mFrontPages.
		if (mGetFrontPageTask != null) {
			mGetFrontPageTask.cancel(true);
		}
		mGetFrontPageTask = new GetFrontPageTask(mActivity);
		mGetFrontPageTask.setRequestResponse(getBookResponse);
		// executeOnExecutor exists from API 11, hence the check SDK_INT > 10. THREAD_POOL_EXECUTOR
		// lets this task run alongside other AsyncTasks instead of queueing behind them on the
		// serial default.
		if (Build.VERSION.SDK_INT > 10) {
			mGetFrontPageTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, mChannel.getId(), 1000, 1);
		} else {
			mGetFrontPageTask.execute(mChannel.getId(), 1000, 1);
		}
	}
	
	public void playDefaultChapter(ModelFrontPage frontPage) {
		// getType() must not be null, or equals throws. A type outside these five strings falls
		// through every branch and the tap does nothing.
		if (frontPage.getType().equals("AUDIOBOOK")) {
			showBookDetailFragment(frontPage.getBook());
		} else if (frontPage.getType().equals("RADIO")) {
			PlayerManager.getInstance().startPlay(frontPage.getBook(),
					PlayerManager.PlayType.RADIO, -1);
			MethodsUtil.gotoPlayer(mActivity);
		} else if (frontPage.getType().equals("VIDEO")) {
			Intent it = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(frontPage.getWebUrl());
			it.setDataAndType(uri, "video/mp4");
			mActivity.startActivity(it);
			// The in-app player is paused because the external video app takes over playback.
			PlayerManager.getInstance().pause();
		} else if(frontPage.getType().equals("IMAGE")){
			Intent intent = new Intent(Intent.ACTION_VIEW);    
    		intent.setData(Uri.parse(frontPage.getWebUrl()));
    		mActivity.startActivity(intent);
		} else if(frontPage.getType().equals("WEB")){
			Intent intent = new Intent(Intent.ACTION_VIEW);    
    		intent.setData(Uri.parse(frontPage.getWebUrl()));    
    		mActivity.startActivity(intent);
		}
	}
}
