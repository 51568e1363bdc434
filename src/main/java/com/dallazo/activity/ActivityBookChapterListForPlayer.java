/*
 * Lists the chapters of the book that PlayerManager is currently holding, scrolls to the chapter
 * being played, and plays a chapter when it is tapped. The list comes from the book's own chapters
 * for BOOK and LOCAL_MUSIC_FILE play types. For DOWNLOAD_BOOK it is built from the finished
 * download files and rebuilt whenever the download manager reports a file change. A play-state
 * listener is added to PlayerManager in setListeners and removed in onDestroy; each state change
 * refreshes the rows and the header.
 */
package com.dallazo.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.adapter.BookChapterForPlayerListAdapter;
import com.dallazo.download.DownloadFile;
import com.dallazo.download.DownloadManager;
import com.dallazo.model.ModelChapter;
import com.dallazo.player.PlayerManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器的章节列表
 */
public class ActivityBookChapterListForPlayer extends ActivityFrame2 {
    private ListView mListView;
    private List<ModelChapter> mItems;
    private BookChapterForPlayerListAdapter mAdapter;
    private ImageView ivMenu;
    /**
     * Declared here, so it shadows the title field that ActivityFrame2 subclasses use and refers
     * to this layout's own tvTitle.
     */
    private TextView tvTitle;
    private ImageView ivBack;
    private TextView tvAuthor;

    @Override protected void setMyContentView() {
        setContentView(R.layout.activity_radio_play_bill);
    }

    @Override protected void initValues() {
        if (PlayerManager.getInstance().getPlayType() == PlayerManager.PlayType.BOOK || PlayerManager.getInstance().getPlayType() == PlayerManager.PlayType.LOCAL_MUSIC_FILE) {
            // This is the book's own list object, so the adapter shows exactly what the book
            // holds.
            mItems = PlayerManager.getInstance().getBook().getChapters();
        } else if (PlayerManager.getInstance().getPlayType() == PlayerManager.PlayType.DOWNLOAD_BOOK) {
            mItems = new ArrayList<ModelChapter>();
            refreshChapterList();
        }
        mAdapter = new BookChapterForPlayerListAdapter(mItems, mActivityFrame);
    }

    /**
     * Refills mItems in place rather than replacing it. The adapter holds this same list object,
     * so notifyDataSetChanged then shows the new contents. A null result from the download manager
     * leaves the list empty.
     */
    private void refreshChapterList() {
        List<ModelChapter> temp = new ArrayList<ModelChapter>();
        List<DownloadFile> list = DownloadManager.getInstance().getBookFinishFiles(PlayerManager.getInstance().getBook());
        if (list != null) {
            for (DownloadFile newDownloadFile : list) {
                temp.add(newDownloadFile.getChapter());
            }
        }
        mItems.clear();
        mItems.addAll(temp);
    }

    @Override protected void initViews() {
        mListView = (ListView) findViewById(R.id.listView);
        ivMenu = (ImageView) findViewById(R.id.ivMenu);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        tvAuthor = (TextView) findViewById(R.id.tvAuthor);
    }

    @Override protected void setValuesForViews() {
        if (PlayerManager.getInstance().getBook() != null) {
            tvTitle.setText(PlayerManager.getInstance().getBook().getName());
            tvAuthor.setText(PlayerManager.getInstance().getBook().getAuthor());
            tvAuthor.setVisibility(View.VISIBLE);
        }
    }

    @Override protected void setListeners() {
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                ActivityBookChapterListForPlayer.this.finish();
            }
        });
        ivMenu.setOnClickListener(new View.OnClickListener() {

            @Override public void onClick(View v) {
                ActivityBookChapterListForPlayer.this.finish();
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the row position and indexes mItems directly; this holds while the list
                // view has no header rows.
                PlayerManager.getInstance().startPlay(mItems.get(arg2));
            }
        });
        // Per-file state changes are ignored; the list changes only when the set of files changes.
        onDownloadListener = new DownloadManager.OnDownloadListener() {

            @Override public void onStateChanged(DownloadFile file) {
            }

            // Activities are told only onFileChanged (DownloadFileTask), so a downloaded book's
            // finished files are read again here.
            @Override public void onFileChanged() {
                if (PlayerManager.getInstance().getPlayType() == PlayerManager.PlayType.DOWNLOAD_BOOK) {
                    refreshChapterList();
                    mAdapter.notifyDataSetChanged();
                }
            }
        };
        // The listener field is set at construction, so it is non-null here. It must be removed in
        // onDestroy, or the PlayerManager singleton keeps a reference to this finished activity.
        PlayerManager.getInstance().getListeners().add(listener);
    }

    @Override protected void setAdapters() {
        mListView.setAdapter(mAdapter);
    }

    /**
     * Selects the first row whose chapter number matches the current chapter's number. For numbers
     * [1, 2, 5] with chapter 5 playing, i ends at 2; with no match, nothing is selected.
     */
    @Override protected void initOver() {
        int i = 0;
        for (ModelChapter item : mItems) {
            if (item.getNumber() == PlayerManager.getInstance().getChapter().getNumber()) {
                mListView.setSelection(i);
                break;
            }
            i++;
        }
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        PlayerManager.getInstance().getListeners().remove(listener);
    }

    private PlayerManager.OnPlayStateListener listener = new PlayerManager.OnPlayStateListener() {
        // Besides redrawing the rows, this re-runs setValuesForViews so the title and author
        // follow whatever book is now playing.
        @Override public void playStateChanged(PlayerManager.PlayState state) {
            mAdapter.notifyDataSetChanged();
            setValuesForViews();
        }

        @Override public void onInfo(int what, int extra) {

        }

        @Override public void onBufferingUpdate(int per) {

        }

        @Override public void playProgressChanged(long curPos, long duration) {

        }

        @Override public void bookCoverChanged() {

        }
    };

}
