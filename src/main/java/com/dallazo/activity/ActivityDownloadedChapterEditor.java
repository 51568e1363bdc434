/*
 * Lists the chapters of one book whose downloads have finished and lets the user pick some and
 * delete their files. The book comes from the BOOK intent extra, and the chapter of each of its
 * finished DownloadFile entries fills mChapters, the list shared with
 * DownloadedChapterEditorListAdapter. In single-choice mode a tap toggles a chapter in the
 * adapter's checked collection. A long press switches to range mode, where a tap fills the
 * adapter's selected positions between the anchor and the tapped row, and the select-all box adds
 * or clears every chapter. Delete hands the checked chapters to DownloadManager and closes the
 * screen.
 */
package com.dallazo.activity;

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
import com.dallazo.adapter.DownloadedChapterEditorListAdapter;
import com.dallazo.download.DownloadFile;
import com.dallazo.download.DownloadManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.util.MethodsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**下载章节编辑器**/
public class ActivityDownloadedChapterEditor extends ActivityFrame2{
	//定义Intent传入的参数
	public static final String BOOK = "book";
	
	/**
	 * Book whose finished downloads are listed; set from the BOOK extra in initValues and used for
	 * the title and for deletion.
	 */
	private ModelBook mBook;
	private LinearLayout llAllChooseState;//全选状态
	private CheckBox cbAllChooseState;//全选checkbox
	
	//章节列表
	private DownloadedChapterEditorListAdapter mChapterListAdapter;//章节列表适配器
	/**
	 * Same list instance the adapter is built with; refreshChapterList refills it in place.
	 */
	private List<ModelChapter> mChapters;//章节存储对象
	private ListView lvChapter;//章节列表控件
	/**
	 * Set as the list's empty view, so it shows while there are no chapters to list.
	 */
	private ProgressBar pbLoadingChapterList;//章节列表为空时的提示view
	private RelativeLayout rlFooterView;
	
	//主要功能按钮
	private Button btnDownload;//删除
	private Button btnCancel;// 取消
	
	private TextView tvPrompt;
	private Button btnChangeMode;
	
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_download_chapter_list_layout);//编辑状态
	}
	@Override
	protected void initValues(){
		mBook = (ModelBook) getIntent().getSerializableExtra(BOOK);//设置下载书籍
		
		//章节列表
		mChapters = new ArrayList<ModelChapter>();
		// The adapter is created here and only attached in setAdapters, so setAdapters depends on
		// initValues having run first.
		mChapterListAdapter = new DownloadedChapterEditorListAdapter(mChapters, mActivityFrame,mBook);
		
		refreshChapterList();
		
	}
	/**
	 * Collects the chapter of every finished DownloadFile of mBook, and a null result from
	 * DownloadManager leaves the list empty. New items are gathered first and then swapped into
	 * mChapters with clear and addAll, so the list reference given to the adapter stays the same.
	 */
	private void refreshChapterList() {
		//刷新章节列表
		//获得章节列表
		List<ModelChapter> temp = new ArrayList<>();
		List<DownloadFile> files = DownloadManager.getInstance().getBookFinishFiles(mBook);
		if(files!=null){
			for(DownloadFile newDownloadFile : files){
				temp.add(newDownloadFile.getChapter());
			}
		}
		mChapters.clear();
		mChapters.addAll(temp);
	}
	@Override
	protected void initViews() {
		lvChapter = (ListView) findViewById(R.id.lvChapter);
		
		pbLoadingChapterList = (ProgressBar) findViewById(R.id.pbLoadingChapterList);
		lvChapter.setEmptyView(pbLoadingChapterList);
		
		//为底部添加添加一个view
		rlFooterView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.list_more_button, null);
		// The footer becomes the row after the last chapter, so it reports position
		// mChapters.size() to the click listeners. With 5 chapters, for example, the footer is
		// position 5, which both listeners ignore.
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
		//设置标题为小说的名字
		tvTitle.setText(mBook.getName());
		btnBack.setVisibility(View.VISIBLE);//返回按钮显示
		//设置下载按钮
		btnDownload.setText("删除");
	}
	
	@Override
	protected void setListeners() {
		btnDownload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				//删除下载的文件
				startDelete();
			}


		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Fires both for direct taps and for the setChecked call made by llAllChooseState, so the
		// select-all logic lives only in allState.
		cbAllChooseState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				allState(isChecked);
			}
		});
		// Tapping anywhere on the row flips the checkbox, which in turn triggers the change
		// listener above.
		llAllChooseState.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cbAllChooseState.isChecked()){
					cbAllChooseState.setChecked(false);
				}else{
					cbAllChooseState.setChecked(true);
				}
			}
		});
		
		lvChapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
				//单机为选定,当前位置
				if(position<mChapters.size()){
					// Single-choice mode toggles the tapped chapter in the checked collection.
					// Range mode instead rebuilds the selected positions from enterMoreSelectIndex
					// to the tap, inclusive in either direction: with the anchor at 3, tapping 1
					// selects 1, 2, 3, and tapping 6 selects 3 through 6.
					if(mChapterListAdapter.getSelectedMode()==DownloadedChapterEditorListAdapter.MODE_SINGLE_CHOICE){
						if(mChapterListAdapter.getCheckedChapters().contains(mChapters.get(position))){
							mChapterListAdapter.getCheckedChapters().remove(mChapters.get(position));
						}else{
							mChapterListAdapter.getCheckedChapters().add(mChapters.get(position));
						}
					}else{
						mChapterListAdapter.getSelectedItem().clear();
						if(enterMoreSelectIndex > position){
							for (int i = position; i <= enterMoreSelectIndex; i++) {
								mChapterListAdapter.getSelectedItem().add(i);
							}
						}else if(enterMoreSelectIndex <= position){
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
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The footer row cannot start range mode; returning false leaves that long press
				// unconsumed.
				if (arg2 >= mChapters.size())
					return false;
				//长消息为强制进入连选模式,并且选中当前
				mChapterListAdapter.getSelectedItem().clear();
				// The long-pressed row becomes the only selected position and the anchor for later
				// range taps.
				mChapterListAdapter.getSelectedItem().add(arg2);
				// The toast, prompt swap and analytics event happen only when entering range mode,
				// not on a repeated long press while already in it.
				if(mChapterListAdapter.getSelectedMode()!= DownloadedChapterEditorListAdapter.MODE_MORE_CHOICE){
					MethodsUtil.showToast("你已经进入连选模式");
					tvPrompt.setVisibility(View.GONE);
					btnChangeMode.setVisibility(View.VISIBLE);
					MobclickAgent.onEvent(mActivityFrame, "moreSelect");
				}
				mChapterListAdapter.setSelectedMode(DownloadedChapterEditorListAdapter.MODE_MORE_CHOICE);
				enterMoreSelectIndex = arg2;
				mChapterListAdapter.notifyDataSetChanged();
				
				// Returning true consumes the long press, so the item click listener does not also
				// fire for it.
				return true;
			}
		});
		//改变编辑模式
		btnChangeMode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns to single-choice mode and clears only the range positions; chapters
				// already checked stay checked.
				mChapterListAdapter.setSelectedMode(DownloadedChapterEditorListAdapter.MODE_SINGLE_CHOICE);
				MethodsUtil.showToast("你已经退出连选模式");
				tvPrompt.setVisibility(View.VISIBLE);
				btnChangeMode.setVisibility(View.GONE);
				//并且清空所的章节
				mChapterListAdapter.getSelectedItem().clear();
				mChapterListAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Anchor row for range selection, reset by each long press; -1 until the first one.
	 */
	private int enterMoreSelectIndex = -1;
	
	@Override
	protected void setAdapters() {
		lvChapter.setAdapter(mChapterListAdapter);
	}

	@Override
	protected void initOver() {
	}
	
	/**
	 * Deletes only the chapters in the checked collection, not range positions, and with none
	 * checked it just prompts and stays open. After deleting it finishes at once, so the list is
	 * never refreshed afterwards.
	 */
	private void startDelete(){
		if(mChapterListAdapter.getCheckedChapters().size()==0){
			MethodsUtil.showToast("请选择要删除的文件");
		}else{
			DownloadManager.getInstance().deleteDownloadingFiles(mBook, mChapterListAdapter.getCheckedChapters());
			MethodsUtil.showToast("删除成功");
			//删除成功后,删除activity
			finish();
		}
	}

	/**
	 * Checking adds every listed chapter to the checked collection; unchecking empties it,
	 * including chapters that were checked one by one.
	 */
	private void allState(boolean isChoose){
		//全选或取消全选
		if (isChoose) {
			mChapterListAdapter.getCheckedChapters().addAll(mChapters);
		}else{
			mChapterListAdapter.getCheckedChapters().clear();
		}
		mChapterListAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
