/*
 * Edit screen for the liked list. It copies from GlobalDataManager's liked books only the entries
 * whose book type matches the intent's type, and lists them with LikeBookEditorListAdapter. Row
 * taps and the select-all checkbox change checkFileList, and each change calls
 * notifyDataSetChanged so the adapter redraws. Delete passes the selection to
 * BusinessUtil.removeLikeBooks and closes the screen. The adapter is given this activity, and the
 * list and selection fields are public.
 */
package com.dallazo.activity;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.adapter.LikeBookEditorListAdapter;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.model.ModelBook;
import com.dallazo.util.BusinessUtil;
import com.dallazo.util.MethodsUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityLikeBookEditor extends ActivityFrame {
	private ListView lvDownloadingFile;
	private CheckBox cbAllChooseState;
	public Button btnCancel;
	public Button btnDelete;
	public List<ModelBook> mBookList;
	private View llAllChooseState;
	private LikeBookEditorListAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	// 区分书籍和电台
	private int type = 0;
	/**
	 * 选中的文件列表
	 */
	public List<ModelBook> checkFileList;
	private TextView tvPrompt;

	@Override
	protected void initView() {
		super.initView();

		setContentView(R.layout.activity_downloading_edidtor);
		initTitle();

		lvDownloadingFile = (ListView) findViewById(R.id.lvDownloadingFile);
		cbAllChooseState = (CheckBox) findViewById(R.id.cbAllChooseState);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		llAllChooseState = findViewById(R.id.llAllChooseState);

		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
		tvPrompt.setVisibility(View.GONE);

		// initTitle hides the back button; here it is shown again and given a finish handler, so
		// in the end back works.
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	private void initTitle() {
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("编辑");

		Button btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setVisibility(View.INVISIBLE);

		Button btnPlayer = (Button) findViewById(R.id.btnPlayer);
		btnPlayer.setVisibility(View.INVISIBLE);

	}

	@Override
	protected void initListeners() {
		super.initListeners();

		llAllChooseState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggling the checkbox fires its change listener, which does the actual
				// select-all or clear.
				cbAllChooseState.setChecked(!cbAllChooseState.isChecked());
			}
		});

		cbAllChooseState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking clears the whole selection, including rows picked one by one;
				// single-row taps never update this checkbox.
				allState(isChecked);
			}
		});

		lvDownloadingFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				ModelBook file = mBookList.get(position);

				// Tapping a row toggles it in or out of the selection, matched through ModelBook's
				// equals.
				if (checkFileList.contains(file)) {
					checkFileList.remove(file);
				} else {
					checkFileList.add(file);
				}
				mAdapter.notifyDataSetChanged();
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startDelete();
			}
		});
	}

	@Override
	protected void initVariable() {
		super.initVariable();
		// Any type other than 0 or 1 matches no entries and leaves the list empty.
		type = getIntent().getIntExtra("type", 0);
		mBookList = new ArrayList<ModelBook>();
		List<ModelBook> bookList = GlobalDataManager.getInstance().getLikeBookList();

		for (ModelBook book : bookList) {
			// For example, with type 0, liked entries of book types 1, 2, 1 give a list of the two
			// type-1 entries.
			if (book.getBookType() == 1 &&type ==0) {
				mBookList.add(book);
			} else if(book.getBookType() == 2&&type ==1){
				mBookList.add(book);
			}
		}

		checkFileList = new ArrayList<ModelBook>();
		// The adapter gets the filtered list and this activity; it is attached to the ListView in
		// bindData.
		mAdapter = new LikeBookEditorListAdapter(mBookList, this);
	}

	@Override
	protected void bindData() {
		super.bindData();

		lvDownloadingFile.setAdapter(mAdapter);
	}

	/**
	 * 开始批量删除
	 */
	private void startDelete() {

		// With nothing selected, only a toast is shown (books or stations wording by type), and
		// the screen stays open.
		if (checkFileList.size() == 0) {
			if (type == 0) {
				MethodsUtil.showToast("请选择要删除的书籍");
			} else {
				MethodsUtil.showToast("请选择要删除的电台");
			}
		} else {
			BusinessUtil.getInstance().removeLikeBooks(checkFileList);
			// The selection is cleared once it has been handed to removeLikeBooks, and the screen
			// then closes.
			checkFileList.clear();
			finish();
		}

	}

	/**
	 * 全选或全不选
	 * 
	 * @param isChoose
	 *            ： true为全选，false为全不选
	 */
	private void allState(boolean isChoose) {
		if (isChoose) {
			// Clearing first means select-all does not add a second copy of rows that were already
			// picked.
			checkFileList.clear();
			for (ModelBook file : mBookList) {
				checkFileList.add(file);
			}
		} else {
			checkFileList.clear();
		}

		mAdapter.notifyDataSetChanged();
	}

	private void showProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage("请稍候");
		mProgressDialog.show();
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

}
