/*
 * Lists storage volumes and lets the user pick the root folder for book downloads. initOver reads
 * dev_mount lines from the system vold.fstab, keeps mount points that report free space and marks
 * the current root as selected. If primary external storage is mounted and not yet listed, it is
 * then appended. Tapping a row updates the adapter's selection, the path label, the
 * DOWNLOAD_BOOK_ROOT_PATH preference and the static ConstantsUtil path, then calls
 * resetDownloadBookPath.
 */
package com.dallazo.fragment;

import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.adapter.SetDownloadLocationListAdapter;
import com.dallazo.app.MyApp;
import com.dallazo.model.ModelSdcard;
import com.dallazo.util.ConstantsUtil;
import com.dallazo.util.PreferencesUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FragmentSetDownloadLocation extends FragmentBase {

	private ListView listView;
	private TextView tv;

	private SetDownloadLocationListAdapter mAdapter;
	private List<ModelSdcard> mSdcards;

	@Override
	protected int getMainLayoutResId() {

		return R.layout.fragment_set_download_location;
	}

	@Override
	protected void initValues() {
		mSdcards = new ArrayList<ModelSdcard>();
		// The adapter is bound to the list while it is still empty; initOver fills mSdcards in
		// place and then calls notifyDataSetChanged.
		mAdapter = new SetDownloadLocationListAdapter(mSdcards, mActivity, null);

	}

	@Override
	protected void initViews() {
		tv = (TextView) mLayout.findViewById(R.id.tv);
		listView = (ListView) mLayout.findViewById(R.id.listView);

	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("书籍下载位置");
		btnBack.setVisibility(View.VISIBLE);

		setCurPathTextView(ConstantsUtil.downloadBookRootPath);

	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mAdapter.setSelectedSdcard(mSdcards.get(position));
				mAdapter.notifyDataSetChanged();
				setCurPathTextView(mSdcards.get(position).getPath());
				PreferencesUtil.getInstance(mActivity).putString(
						"DOWNLOAD_BOOK_ROOT_PATH",
						mSdcards.get(position).getPath());
				// The static root path is assigned before resetDownloadBookPath is called.
				ConstantsUtil.downloadBookRootPath = mSdcards.get(position)
						.getPath();
				ConstantsUtil.resetDownloadBookPath();
			}
		});

	}

	/**
	 * Zero free space, which is also what getAvailableStorage returns when StatFs fails, adds an
	 * invalid-path notice to the label.
	 */
	private void setCurPathTextView(String path) {
		String text = "当前下载路径：" + path + "/"
				+ MyApp.mInstance.getApplicationInfo().packageName
				+ "/DownloadBook/";
		if (getAvailableStorage(path) == 0) {
			text += "，此路径为无效路径，请重新设置";
		}
		tv.setText(text);
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mAdapter);

	}

	@Override
	protected void initOver() {

		File vold_fastb = new File(Environment.getRootDirectory()
				.getAbsoluteFile()
				+ File.separator
				+ "etc"
				+ File.separator
				+ "vold.fstab");
		try {
			// If the fstab file is missing, the exception is printed and the list relies only on
			// the external-storage step below.
			BufferedReader br = new BufferedReader(new FileReader(vold_fastb));
			String tmp;
			while ((tmp = br.readLine()) != null) {
				tmp = tmp.trim();
				if (tmp.startsWith("dev_mount")) {
					// Tabs become spaces before splitting, so for a line such as "dev_mount sdcard
					// /mnt/sdcard auto ..." the label is strs[1] ("sdcard") and the mount point is
					// strs[2] ("/mnt/sdcard").
					String strs[] = tmp.replaceAll("\t", " ").split(" ");
					if (strs.length >= 3) {
						if (getAvailableStorage(strs[2]) > 0) {
							ModelSdcard sdcard = new ModelSdcard();
							sdcard.setName(strs[1]);
							sdcard.setPath(strs[2]);
							if (strs[2]
									.equals(ConstantsUtil.downloadBookRootPath)) {
								mAdapter.setSelectedSdcard(sdcard);
							}
							mSdcards.add(sdcard);
						}
					}
				}
			}

			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// 若外部存储已挂载且未在列表中，则将其加入
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath();

			boolean exist = false;
			for (ModelSdcard sdcard : mSdcards) {
				// Only entries with a non-null path that equals the external storage path count as
				// a duplicate.
				if (sdcard.getPath() != null && sdcard.getPath().equals(path)) {
					exist = true;
					break;
				}
			}
			// The external storage entry is added without the free-space check and without being
			// marked as selected.
			if (!exist) {
				ModelSdcard sdcard = new ModelSdcard();
				sdcard.setName("扩展储存卡");
				sdcard.setPath(path);
				mSdcards.add(sdcard);
			}
		}

		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns free bytes for the path, or 0 if StatFs throws, for example for a path that does not
	 * exist.
	 */
	public static long getAvailableStorage(String pPath) {
		long availableStorage = 0;
		try {
			StatFs stat = new StatFs(pPath);
			// Casting to long before multiplying avoids int overflow: 1,000,000 blocks × 4096
			// bytes = 4,096,000,000, which exceeds Integer.MAX_VALUE.
			availableStorage = (long) stat.getAvailableBlocks()
					* stat.getBlockSize();
		} catch (Exception e) {
		}
		return availableStorage;
	}

}
