/*
 * Lists every download whose state is not DOWN_STATE_FINISH and lets the user select some and
 * delete them. mDownloadingFileList feeds DownloadingEditorListAdapter. The adapter's
 * checked-files collection drives deletion, and its selected positions hold range choices. A
 * single tap toggles a file, a long press enters range mode with that row as anchor, and a mode
 * button returns to single choice. The select-all row toggles every file, and delete passes the
 * checked files to DownloadManager and finishes.
 */
package com.dallazo.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.adapter.DownloadingEditorListAdapter;
import com.dallazo.download.DownloadFile;
import com.dallazo.download.DownloadManager;
import com.dallazo.util.MethodsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

//下载编辑
public class ActivityDownloadingChapterEditor extends ActivityFrame2 {
	
	public Button btnCancel;//取消
	public Button btnDelete;//删除
	public List<DownloadFile> mDownloadingFileList;//下载的文件
	private DownloadingEditorListAdapter mFileListAdapter;//下载列表适配器
	
	//全选按钮
	private View llAllChooseState;
	private CheckBox cbAllChooseState;
	private ListView lvDownloadingFile;
	
	private TextView tvPrompt;
	private Button btnChangeMode;
	
	/**
	 * Anchor row for range selection; -1 until a long press sets it.
	 */
	private int enterMoreSelectIndex = -1;
	@Override
	protected void setMyContentView() {
		setContentView(R.layout.activity_downloading_edidtor);
	}
	@Override
	protected void initValues() {
		mDownloadingFileList = new ArrayList<DownloadFile>();
		// The adapter is built over the list that refreshDownloadingFile refills, and setAdapters
		// attaches it, so initValues must have run first.
		mFileListAdapter = new DownloadingEditorListAdapter(mDownloadingFileList,
				ActivityDownloadingChapterEditor.this.mActivityFrame);
		refreshDownloadingFile();
	}
	/**
	 * Keeps only DownloadManager's files whose state is not DOWN_STATE_FINISH, then replaces the
	 * list contents in place so the adapter's reference stays valid.
	 */
	private void refreshDownloadingFile() {
		//列表为当前正在下载和暂停的文件
		List<DownloadFile> temps = new ArrayList<DownloadFile>();
		for(DownloadFile file:DownloadManager.getInstance().getDownloadFiles()){
			if(file.getDownloadState() != DownloadFile.DOWN_STATE_FINISH){
				temps.add(file);
			}
		}
		mDownloadingFileList.clear();
		mDownloadingFileList.addAll(temps);
	}
	@Override
	protected void initViews() {
		lvDownloadingFile = (ListView) findViewById(R.id.lvDownloadingFile);
		cbAllChooseState = (CheckBox) findViewById(R.id.cbAllChooseState);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		llAllChooseState = findViewById(R.id.llAllChooseState);
		
		btnChangeMode = (Button) findViewById(R.id.btnChangeMode);
		tvPrompt = (TextView) findViewById(R.id.tvPrompt);
		
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("编辑");
		btnBack.setVisibility(View.VISIBLE);// 返回按钮
	}

	@Override
	protected void setListeners() {
		llAllChooseState.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Flipping the checkbox triggers its change listener, which does the actual
				// select-all or clear.
				cbAllChooseState.setChecked(!cbAllChooseState.isChecked());
			}
		});
		
		cbAllChooseState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checking adds all listed files to the checked collection; unchecking empties it,
				// including files checked one at a time.
				if(isChecked){
					mFileListAdapter.getCheckedFiles().addAll(mDownloadingFileList);
					mFileListAdapter.notifyDataSetChanged();
				}else{
					mFileListAdapter.getCheckedFiles().clear();
					mFileListAdapter.notifyDataSetChanged();
				}
			}
		});
		
		lvDownloadingFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
				//单击,如果在单选模式那么将加入集合,多选模式下,加入选择的最小至最大的项目id
				if (mFileListAdapter.getSelectedMode() ==DownloadingEditorListAdapter.MODE_SINGLE_CHOICE) {
					if(mFileListAdapter.getCheckedFiles().contains(mDownloadingFileList.get(position))){
						mFileListAdapter.getCheckedFiles().remove(mDownloadingFileList.get(position));
					}else{
						mFileListAdapter.getCheckedFiles().add(mDownloadingFileList.get(position));
					}
				}else{
					//先清空
					mFileListAdapter.getSelectedItem().clear();
					if(enterMoreSelectIndex > position){
						for (int i = position; i <= enterMoreSelectIndex; i++) {
							mFileListAdapter.getSelectedItem().add(i);
						}
					}else if(enterMoreSelectIndex <= position){
						for (int i = enterMoreSelectIndex; i <= position; i++) {
							mFileListAdapter.getSelectedItem().add(i);
						}
					}
				}
				mFileListAdapter.notifyDataSetChanged();
			}
		});
		
		lvDownloadingFile.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				//长按进入连选模式,清空原来的,加入新的
				mFileListAdapter.getSelectedItem().clear();
				// The long-pressed row becomes the only selected position and the new anchor, and
				// returning true below keeps the click listener from also firing.
				mFileListAdapter.getSelectedItem().add(arg2);
				// The toast, prompt swap and analytics event fire only on entering range mode, not
				// on later long presses.
				if(mFileListAdapter.getSelectedMode()!= DownloadingEditorListAdapter.MODE_MORE_CHOICE){
					MethodsUtil.showToast("你已经进入连选模式");
					tvPrompt.setVisibility(View.GONE);
					btnChangeMode.setVisibility(View.VISIBLE);
					MobclickAgent.onEvent(mActivityFrame, "moreSelect");
				}
				mFileListAdapter.setSelectedMode(DownloadingEditorListAdapter.MODE_MORE_CHOICE);
				enterMoreSelectIndex = arg2;
				mFileListAdapter.notifyDataSetChanged();
				
				return true;
			}
		});
		//改变编辑模式
		btnChangeMode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Leaving range mode clears the selected positions but keeps the checked files.
				mFileListAdapter.setSelectedMode(DownloadingEditorListAdapter.MODE_SINGLE_CHOICE);
				MethodsUtil.showToast("你已经退出连选模式");
				tvPrompt.setVisibility(View.VISIBLE);
				btnChangeMode.setVisibility(View.GONE);
				//并且清空所的章节
				mFileListAdapter.getSelectedItem().clear();
				mFileListAdapter.notifyDataSetChanged();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//退出
				mActivityFrame.finish();
			}
		});
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only checked files are deleted; range positions are not included.
				if(mFileListAdapter.getCheckedFiles().size()==0){
					MethodsUtil.showToast("请选择要删除的文件");
				}else{
					//选择所有的删除
					List<DownloadFile> files = new ArrayList<DownloadFile>();
					// DownloadManager receives a new list holding the checked files rather than
					// the adapter's own collection.
					files.addAll(mFileListAdapter.getCheckedFiles());
					DownloadManager.getInstance().deleteDownloadFiles(files);
					MethodsUtil.showToast("删除成功");
					finish();
				}
			}
		});
	}

	@Override
	protected void setAdapters() {
		lvDownloadingFile.setAdapter(mFileListAdapter);
	}

	@Override
	protected void initOver() {
		
	}

}
