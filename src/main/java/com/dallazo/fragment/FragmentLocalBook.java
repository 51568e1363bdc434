/*
 * Browses the file system from /mnt, listing the current directory's subdirectories followed by
 * its audio files, and hands those audio files to the player as a local book. refresh() rebuilds
 * both shared lists from parentFile, and runs at start and after every directory change. The click
 * handlers read mLocalFiles by list position and build chapters from mLocalMusicFiles. mPosHash
 * records the first visible row of each directory left by tapping a child, so the up button can
 * scroll back to it.
 */
package com.dallazo.fragment;

import android.os.StatFs;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.adapter.LocalFileListAdapter;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.ConstantsUtil;
import com.dallazo.util.MethodsUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmentLocalBook extends FragmentBase {

	private Button btnUp, btnPlayAll;
	private ListView listView;
	private TextView tv;
	private File parentFile;
	private LocalFileListAdapter mAdapter;
	/**
	 * mLocalFiles backs the adapter and holds directories first, then audio files.
	 * mLocalMusicFiles holds only those audio files, in the same order.
	 */
	private List<File> mLocalFiles, mLocalMusicFiles;
	/**
	 * Keyed by a directory's absolute path. The value is the first visible row at the moment that
	 * directory was left.
	 */
	private HashMap<String, Integer> mPosHash;

	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_local_book;
	}

	@Override
	protected void initValues() {
		mLocalFiles = new ArrayList<File>();
		mLocalMusicFiles = new ArrayList<File>();
		mPosHash = new HashMap<String, Integer>();
		mAdapter = new LocalFileListAdapter(mLocalFiles, mActivity);
		// Browsing starts here, and refresh hides the up button only at this exact path.
		parentFile = new File("/mnt");
	}

	@Override
	protected void initViews() {
		listView = (ListView) mLayout.findViewById(R.id.listView);
		tv = (TextView) mLayout.findViewById(R.id.tv);
		btnUp = (Button) mLayout.findViewById(R.id.btnUp);
		btnPlayAll = (Button) mLayout.findViewById(R.id.btnPlayAll);
	}

	@Override
	protected void setValuesForViews() {
		tvTitle.setText("播放本地文件");
		btnBack.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				File clickFile = mLocalFiles.get(position);
				if (!clickFile.isDirectory()) {
					ModelBook book = new ModelBook();
					book.setName(parentFile.getName());
					// The id comes from the path's hashCode, so reopening the same folder yields
					// the same id.
					book.setId(parentFile.getAbsolutePath().hashCode());
					book.setAuthor("本地文件");
					book.setBookType(4);

					ModelChapter curChapter = null;

					List<ModelChapter> chapters = new ArrayList<ModelChapter>();
					// Every audio file in the folder becomes a chapter, in listing order. The
					// tapped file is matched by absolute path to choose the starting chapter.
					for (File file : mLocalMusicFiles) {
						ModelChapter chapter = new ModelChapter();
						chapter.setAudioURL(file.getAbsolutePath());
						chapter.setTitle(file.getName());
						if (clickFile.getAbsolutePath().equals(
								file.getAbsolutePath())) {
							curChapter = chapter;
						}
						chapters.add(chapter);
					}
					book.setOverview(parentFile.getAbsolutePath() + "目录下的所有音频文件");
					book.setChapters(chapters);
					PlayerManager.getInstance().startPlay(book, curChapter,
							PlayerManager.PlayType.LOCAL_MUSIC_FILE, 0L);
					MethodsUtil.gotoPlayer(mActivity);
				} else {
					// Remember the scroll position of the directory being left
					mPosHash.remove(parentFile.getAbsolutePath());
					int top = listView.getFirstVisiblePosition();
					mPosHash.put(parentFile.getAbsolutePath(), top);
					parentFile = clickFile;
					refresh();
				}
				mAdapter.notifyDataSetChanged();
			}
		});
		btnUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentFile = parentFile.getParentFile();
				refresh();
				// This reads the row saved when this parent was left. Setting the selection 50 ms
				// later lets it apply after the list has been refilled.
				final int pos = mPosHash.get(parentFile.getAbsolutePath());
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						listView.setSelection(pos);
					}
				}, 50L);
			}
		});
		btnPlayAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This check ensures chapters.get(0) below always has an element, since there is
				// one chapter per audio file.
				if (mLocalMusicFiles.size() == 0) {
					MethodsUtil.showToast("未找到音频文件");
				} else {
					ModelBook book = new ModelBook();
					book.setName(parentFile.getName());
					book.setId(parentFile.getAbsolutePath().hashCode());
					book.setAuthor("本地文件");
					book.setBookType(4);

					List<ModelChapter> chapters = new ArrayList<ModelChapter>();
					for (File file : mLocalMusicFiles) {
						ModelChapter chapter = new ModelChapter();
						chapter.setAudioURL(file.getAbsolutePath());
						chapter.setTitle(file.getName());
						chapters.add(chapter);
					}
					book.setOverview(parentFile.getAbsolutePath() + "目录下的所有音频文件");
					book.setChapters(chapters);
					PlayerManager.getInstance().startPlay(book,
							chapters.get(0), PlayerManager.PlayType.LOCAL_MUSIC_FILE, 0L);
					MethodsUtil.gotoPlayer(mActivity);
				}
			}
		});
	}

	@Override
	protected void setAdapters() {
		listView.setAdapter(mAdapter);
	}

	@Override
	protected void initOver() {
		refresh();
	}

	public static long getAvailableStorage(String pPath) {
		long sSpace = 0;
		try {
			StatFs sSF = new StatFs(pPath);
			// Casting to long before multiplying avoids int overflow. For example, 1,000,000
			// blocks of 4096 bytes gives 4,096,000,000, which is above the int range. If StatFs
			// throws, 0 is returned.
			sSpace = ((long) sSF.getAvailableBlocks())
					* sSF.getBlockSize();
		} catch (Exception iEx) {
			/* Intentionally blank */
		}
		return sSpace;
	}

	private void refresh() {
		tv.setText("当前目录:" + parentFile.getPath());
		File[] files = null;
		// listFiles gives null when the path cannot be listed, and the null checks then leave the
		// list empty.
		files = parentFile.listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.isDirectory();
			}
		});

		mLocalFiles.clear();
		if (files != null) {
			for (File file : files) {
				mLocalFiles.add(file);
			}
		}

		// Music files are listed after the directories
		files = parentFile.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
				boolean isMusicFile = false;
				if (!pathname.isDirectory()) {
					String name = pathname.getName();
					// The extension is the text after the last dot, uppercased before the lookup,
					// so "song.mp3" gives "MP3". A name with no dot is never treated as audio.
					int pos = name.lastIndexOf(".");
					if (pos >= 0) {
						String ext = name.substring(pos + 1);
						ext = ext.toUpperCase();
						if (ConstantsUtil.musicExt.contains(ext)) {
							isMusicFile = true;
						}
					}
				}
				return isMusicFile;
			}
		});
		mLocalMusicFiles.clear();
		if (files != null) {
			for (File file : files) {
				// Audio files go into both lists, so the adapter rows after the directories line
				// up with mLocalMusicFiles.
				mLocalFiles.add(file);
				mLocalMusicFiles.add(file);
			}
		}
		mAdapter.notifyDataSetChanged();
		if (parentFile.getAbsolutePath().equals("/mnt")) {
			btnUp.setVisibility(View.INVISIBLE);
		} else {
			btnUp.setVisibility(View.VISIBLE);
		}
	}
}
