/*
 * Lists the comments for the book, and optionally the chapter, given in the intent extras, and
 * lets the user post and upvote comments. mCommentList is one list with top comments (type 0)
 * first and latest comments (type 1) after them. initOver starts one task for each kind. Each
 * response edits only its own kind of entries and then notifies CommentsPinnedAdapter. A new post,
 * made here or in ActivityPublishComment, reloads only the latest comments. Upvoted comment ids
 * are saved in DatabaseTopComment and mirrored in topCommentList.
 */
package com.dallazo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dallazo.R;
import com.dallazo.adapter.CommentsPinnedAdapter;
import com.dallazo.asynctask.AddCommentTask;
import com.dallazo.asynctask.GetNewCommentsTask;
import com.dallazo.asynctask.GetTopCommentsTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.asynctask.TopCommentTask;
import com.dallazo.control.PinnedHeaderListView;
import com.dallazo.database.DatabaseTopComment;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.model.ModelComment;
import com.dallazo.util.MethodsUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * 评论列表界面
 */
public class ActivityComments extends ActivityFrame2 {
	
	private PinnedHeaderListView lvComments;
	private List<ItemEntity> mCommentList;

	private ProgressBar pbLoadingComments;
	private ModelBook mBook;
	private ModelChapter mChapter;
	private View headerView;
	private GetNewCommentsTask mGetNewCommentsTask;
	private GetTopCommentsTask mGetTopCommentsTask;
	private CommentsPinnedAdapter mCommentsPinnedAdapter;
	private LinearLayout llAddComment;
	private EditText etComment;
	private Button btnComment;

	private TopCommentTask mTopCommentTask;
	private AddCommentTask mAddCommentTask;
	/**
	 * Stays -1 when no chapter extra is given; every task is sent this value as the chapter
	 * argument.
	 */
	private int chanpterId = -1;
	public List<Long> topCommentList;
	private DatabaseTopComment mDatabaseTopComment;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_comments);
	}

	@Override
	protected void initValues() {
		mDatabaseTopComment = new DatabaseTopComment(this);
		// Loads the ids already upvoted, so the list can start with the earlier upvotes;
		// topComment appends to it.
		topCommentList = mDatabaseTopComment.GetTopComment("");
		mCommentList = new ArrayList<ItemEntity>();
		mCommentsPinnedAdapter = new CommentsPinnedAdapter(this, mCommentList);
		mBook = (ModelBook) getIntent().getSerializableExtra("book");
		mChapter = (ModelChapter) getIntent().getSerializableExtra("chapter");
		if (mChapter != null) {
			chanpterId = mChapter.getNumber();
		}
	}

	@Override
	protected void initViews() {
		lvComments = (PinnedHeaderListView) findViewById(R.id.lvComments);
		pbLoadingComments = (ProgressBar) findViewById(R.id.pbLoadingComment);
		llAddComment = (LinearLayout) findViewById(R.id.llAddComment);
		llAddComment.setVisibility(View.INVISIBLE);
		etComment = (EditText) findViewById(R.id.etComments);

		btnComment = (Button) findViewById(R.id.btnComments);
		headerView = getLayoutInflater().inflate(R.layout.comment_header_layout,
				lvComments, false);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("评论");
		btnBack.setVisibility(View.VISIBLE);
		btnPlayer.setVisibility(View.VISIBLE);
		lvComments.setEmptyView(findViewById(R.id.ivEmpty));
		lvComments.setPinnedHeaderView(headerView);
	}

	@Override
	protected void setListeners() {

		etComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the input field opens a separate publishing screen; request code 0 ties
				// its result to onActivityResult.
				final Intent intent = new Intent(ActivityComments.this,
						ActivityPublishComment.class);
				intent.putExtra("book", mBook);
				intent.putExtra("chapter", mChapter);
				startActivityForResult(intent, 0);
			}
		});

		btnComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the keyboard before the input is sent; whitespace-only text trims to empty
				// and sendCommentd ignores it.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
				sendCommentd(etComment.getText().toString().trim());
			}
		});

	}

	@Override
	protected void setAdapters() {
		lvComments.setAdapter(mCommentsPinnedAdapter);
		lvComments.setOnScrollListener(mCommentsPinnedAdapter);
	}

	@Override
	protected void initOver() {
		// Requires a "book" extra, because mBook is dereferenced here. The large page size asks
		// for every latest comment in one page.
		requestNewComments(mBook.getId(), 10000, 1);

		requestTopComments(mBook.getId(), 20, 1);
	}

	/**
	 * 获取最新评论
	 * 
	 * @param bookId
	 * @param pageSize
	 * @param pageIndex
	 */
	private void requestNewComments(final long bookId, final int pageSize,
			final int pageIndex) {
		// A running request is cancelled first, so a late response from an older request cannot
		// edit the list.
		if (mGetNewCommentsTask != null) {
			mGetNewCommentsTask.cancel(true);
		}
		mGetNewCommentsTask = new GetNewCommentsTask(ActivityComments.this);
		mGetNewCommentsTask
				.setRequestResponse(new OnRequestResponse<List<ModelComment>>() {

					@Override
					public void responseSuccess(List<ModelComment> response) {
						// Only the type 1 entries are dropped before the new ones are appended, so
						// the top comments stay at the front across reloads.
						for (Iterator<ItemEntity> itor = mCommentList
								.iterator(); itor.hasNext();) {
							ItemEntity entity = itor.next();
							if (entity.getType() == 1) {
								itor.remove();
							}
						}
						// Whichever of the two requests finishes first, success or failure, hides
						// the spinner and shows the comment bar.
						pbLoadingComments.setVisibility(View.INVISIBLE);
						llAddComment.setVisibility(View.VISIBLE);
						for (ModelComment item : response) {
							mCommentList.add(new ItemEntity(1, item));
						}
						mCommentsPinnedAdapter.notifyDataSetChanged();
					}

					@Override
					public void responseFailure(Exception e) {
						pbLoadingComments.setVisibility(View.INVISIBLE);
						llAddComment.setVisibility(View.VISIBLE);
					}
				});
		// From API 11, plain execute runs tasks one after another; the thread-pool executor lets
		// the latest and top requests run in parallel.
		if (Build.VERSION.SDK_INT > 10) {
			mGetNewCommentsTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookId,
							chanpterId, pageSize, pageIndex);
		} else {
			mGetNewCommentsTask.execute(bookId, chanpterId, pageSize, pageIndex);
		}
	}

	/**
	 * 获取顶部评论
	 * 
	 * @param bookId
	 * @param pageSize
	 * @param pageIndex
	 */
	private void requestTopComments(final long bookId, final int pageSize,
			final int pageIndex) {
		if (mGetTopCommentsTask != null) {
			mGetTopCommentsTask.cancel(true);
		}
		mGetTopCommentsTask = new GetTopCommentsTask(ActivityComments.this);
		mGetTopCommentsTask
				.setRequestResponse(new OnRequestResponse<List<ModelComment>>() {

					@Override
					public void responseSuccess(List<ModelComment> response) {
						pbLoadingComments.setVisibility(View.INVISIBLE);
						llAddComment.setVisibility(View.VISIBLE);
						for (int i = 0; i < response.size(); i++) {
							// Inserting at index i keeps the server's order ahead of the existing
							// entries: with response [A, B] and list [N1, N2], the result is [A,
							// B, N1, N2].
							mCommentList.add(i, new ItemEntity(0, response.get(i)));
						}
						mCommentsPinnedAdapter.notifyDataSetChanged();
					}

					@Override
					public void responseFailure(Exception e) {
						pbLoadingComments.setVisibility(View.INVISIBLE);
						llAddComment.setVisibility(View.VISIBLE);
					}
				});
		if (Build.VERSION.SDK_INT > 10) {
			mGetTopCommentsTask
					.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookId,
							chanpterId, pageSize, pageIndex);
		} else {
			mGetTopCommentsTask
					.execute(bookId, chanpterId, pageSize, pageIndex);
		}
	}

	/**
	 * Pairs a comment with its section type, so one list can hold both sections in order.
	 */
	public class ItemEntity {

		/**
		 * 类型：0表示顶部评论类型，1表示最新评论类型
		 */
		private int type;
		private ModelComment comment;

		public ItemEntity(int type, ModelComment comment) {
			this.type = type;
			this.comment = comment;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public ModelComment getComment() {
			return comment;
		}

		public void setComment(ModelComment comment) {
			this.comment = comment;
		}

	}

	/**
	 * 发表评论
	 * 
	 * @param content
	 */
	private void sendCommentd(String content) {
		// Empty content sends nothing. On success, the field is cleared and the latest comments
		// are reloaded so the new one shows up; failure is silent.
		if (!TextUtils.isEmpty(content)) {
			if (mAddCommentTask != null) {
				mAddCommentTask.cancel(true);
			}
			mAddCommentTask = new AddCommentTask(ActivityComments.this);
			mAddCommentTask
					.setRequestResponse(new OnRequestResponse<String>() {

						@Override
						public void responseSuccess(String response) {
							etComment.setText("");
							MethodsUtil.showToast("评论成功");
							requestNewComments(mBook.getId(), 1000000, 1);
						}

						@Override
						public void responseFailure(Exception e) {
						}
					});
			if (Build.VERSION.SDK_INT > 10) {
				mAddCommentTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, mBook.getId(),
						chanpterId, content);
			} else {
				mAddCommentTask.execute(mBook.getId(), chanpterId, content);
			}

		}
	}

	/**
	 * 顶评论
	 * 
	 * @param comment
	 */
	public void topComment(final ModelComment comment) {
		if (mTopCommentTask != null) {
			mTopCommentTask.cancel(true);
		}
		mTopCommentTask = new TopCommentTask(ActivityComments.this);
		mTopCommentTask.setRequestResponse(new OnRequestResponse<String>() {

			@Override
			public void responseSuccess(String response) {
				etComment.setText("");
				MethodsUtil.showToast("顶贴成功");
				// The count is raised locally instead of being reloaded. The id is recorded both
				// on disk and in memory, so the adapter's next refresh sees it.
				comment.setTopCount(comment.getTopCount() + 1);

				mDatabaseTopComment.InsertTopComment(comment.getId());
				topCommentList.add(comment.getId());
				mCommentsPinnedAdapter.notifyDataSetChanged();
			}

			@Override
			public void responseFailure(Exception e) {
			}
		});
		if (Build.VERSION.SDK_INT > 10) {
			mTopCommentTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, comment.getId());
		} else {
			mTopCommentTask.execute(comment.getId());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the publishing screen reloads the latest comments; every
		// other result goes to the base class.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			requestNewComments(mBook.getId(), 1000000, 1);
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

}
