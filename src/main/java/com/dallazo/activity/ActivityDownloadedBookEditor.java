/*
 * Lets the user mark downloaded books and delete their finished download files. initValues copies
 * the manager's downloaded-book list into mBooks, which the editor adapter is built on, so the
 * list is ready before any view exists and initOver has nothing left to do. Row taps and the
 * select-all box edit the adapter's set of checked books. The delete button gathers the finished
 * files of every checked book and removes them in a single DownloadManager call before closing.
 */
package com.dallazo.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.dallazo.R;
import com.dallazo.adapter.DownloadedEditorListAdapter;
import com.dallazo.download.DownloadFile;
import com.dallazo.download.DownloadManager;
import com.dallazo.model.ModelBook;
import com.dallazo.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityDownloadedBookEditor extends ActivityFrame2 {
	private ListView lvDownloadedBook;

	private Button btnDelete;

	private Button btnCancel;

	private CheckBox cbAllChooseState;

	private View llAllChooseState;

	private List<ModelBook> mBooks;

	private DownloadedEditorListAdapter mDownloadedEditorAdapter;

	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_downloaded_edidtor);
	}

	@Override
	protected void initValues() {
		mBooks = new ArrayList<ModelBook>();
		mDownloadedEditorAdapter = new DownloadedEditorListAdapter(mBooks, mActivityFrame);
		refreshDownloadedBooks();
	}

	/**
	 * Fills mBooks in place so the adapter, which was handed this same list, sees the new
	 * contents.
	 */
	private void refreshDownloadedBooks() {
		List<ModelBook> books = DownloadManager.getInstance().getDownloadedBooks();
		mBooks.clear();
		mBooks.addAll(books);
	}

	@Override
	protected void initViews() {
		lvDownloadedBook = (ListView) findViewById(R.id.lvDownloadedBook);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		cbAllChooseState = (CheckBox) findViewById(R.id.cbAllChooseState);
		llAllChooseState = findViewById(R.id.llAllChooseState);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("编辑");
		btnBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners() {
		llAllChooseState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Flipping the box triggers its change listener, which does the actual select-all
				// or clear.
				cbAllChooseState.setChecked(!cbAllChooseState.isChecked());
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting with no book checked only shows a hint and keeps the screen open.
				if (mDownloadedEditorAdapter.getCheckedBooks().size() == 0) {
					MethodsUtil.showToast("请选择你要删除的书籍");
				} else {
					List<DownloadFile> files = new ArrayList<DownloadFile>();
					for (ModelBook book : mDownloadedEditorAdapter.getCheckedBooks()) {
						// Books whose finished-file lookup returns null contribute no files and
						// are skipped.
						List<DownloadFile> temp = DownloadManager.getInstance().getBookFinishFiles(book);
						if (temp != null) {
							files.addAll(temp);
						}
					}
					DownloadManager.getInstance().deleteDownloadFiles(files);
					MethodsUtil.showToast("删除成功");
					finish();
				}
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
				// Checking adds every listed book; unchecking clears all checks, including ones
				// made by tapping rows.
				if (isChecked) {
					mDownloadedEditorAdapter.getCheckedBooks().addAll(mBooks);
				} else {
					mDownloadedEditorAdapter.getCheckedBooks().clear();
				}
				mDownloadedEditorAdapter.notifyDataSetChanged();
			}
		});

		lvDownloadedBook.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Each tap toggles that book's membership in the checked set.
				if (mDownloadedEditorAdapter.getCheckedBooks().contains(mBooks.get(position))) {
					mDownloadedEditorAdapter.getCheckedBooks().remove(mBooks.get(position));
				} else {
					mDownloadedEditorAdapter.getCheckedBooks().add(mBooks.get(position));
				}
				mDownloadedEditorAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	protected void setAdapters() {
		lvDownloadedBook.setAdapter(mDownloadedEditorAdapter);
	}

	@Override
	protected void initOver() {
	}

}
