/*
 * Shows the discovery grid of channels, routes taps on it and can offer to resume the last
 * playback. initOver loads channels with useLocalData true. The first success rebuilds
 * mChannalList as two local entries (history, player) followed by the fetched channels, then
 * requests once more without local data, which rebuilds it again. Taps are dispatched on the
 * channel id, and an id not checked in the handler opens FragmentBookList for that channel.
 * checkLastPlay finds the last played book in the history list and, for one of four play types,
 * fills the llPlayRecord banner and wires its play button to resume.
 */
package com.dallazo.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.activity.ActivityKuRing;
import com.dallazo.activity.ActivityNetworkException;
import com.dallazo.adapter.ChannelListAdapter;
import com.dallazo.app.MyApp;
import com.dallazo.asynctask.HttpRequestBaseTask;
import com.dallazo.asynctask.NewGetChannelTask;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChannel;
import com.dallazo.model.ModelChapter;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.ConstantsUtil;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.PreferencesUtil;
import com.dallazo.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 发现界面 显示各种频道
 *
 */
public class FragmentDiscoveryMain extends FragmentBase {

    /**
     * Fixed ids compared with channel.getId() in the click handler. Only HISTORY_ID and PLAYER_ID
     * are given to entries built here; the others take effect only when a fetched channel carries
     * them.
     */
    public static final long SEARCH_ID = -4369;
    public static final long BROADCAST_ID = -4370; // 频率电台
    public static final long KURING_ID = -4371; // 酷铃
    public static final long APP_ID = -4372;// 应用商城
    public static final long LOTTERY_ID = -4376; // 抽奖
    public static final long HISTORY_ID = -4377; // 播放记录
    public static final long PLAYER_ID = -4384; // 播放界面

    public static final long TXT_ID = -4375;  // 文本列表
    public static final long GAME_ID = -4374; //游戏
    public static final long DUANZI_ID = -4373; //段子

    private GridView gvChannel;
    private ProgressBar pbLoadingChannel;

    private TextView tvText;
    private Button btnPlay;
    private Button btnClose;
    private View llPlayRecord;

    /**
     * Shared with mChannelListAdapter. It starts as a single null loading cell and is cleared and
     * refilled on each successful channel request.
     */
    private List<ModelChannel> mChannalList;
    private ChannelListAdapter mChannelListAdapter;

    private NewGetChannelTask mGetChannelTask;

    @Override
    protected int getMainLayoutResId() {
        return R.layout.fragment_main_research;
    }

    @Override
    protected void initValues() {
        // 本例仅创建GridView的适配器进行设置，不设置其它Adapter
        mChannalList = new ArrayList<ModelChannel>();
        mChannalList.add(null); // 添加一个空，用于显示loading 加载动画效果
        mChannelListAdapter = new ChannelListAdapter(mChannalList, mActivity);
    }

    @Override
    protected void initViews() {
        gvChannel = (GridView) mLayout.findViewById(R.id.gvChannel);
        pbLoadingChannel = (ProgressBar) mLayout.findViewById(R.id.pbLoadingChannel);
        tvText = (TextView) mLayout.findViewById(R.id.tvText);
        btnPlay = (Button) mLayout.findViewById(R.id.btnPlay);
        btnClose = (Button) mLayout.findViewById(R.id.btnClose);
        this.llPlayRecord = mLayout.findViewById(R.id.llPlayRecord);
    }

    @Override
    protected void setValuesForViews() {
        tvTitle.setText(R.string.str_research);
        btnSearch.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        gvChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The null loading cell is ignored, so taps do nothing until a channel request
                // succeeds; after a failure the null stays in place.
                ModelChannel channel = mChannalList.get(position);
                if (channel != null) {

                    if (channel.getId() == SEARCH_ID) { // 搜索
                        showSearch();
                    } else if (channel.getId() == BROADCAST_ID) { // 频率电台
                        showRadioFragment();
                    } else if (channel.getId() == HISTORY_ID) { // 播放记录
                        showFragment(mReplaceLayoutId, new FragmentHistoryBookList());
                    } else if (channel.getId() == PLAYER_ID) { // 播放界面
                        MethodsUtil.gotoPlayer(mActivity);
                    } else if (channel.getId() == TXT_ID || channel.getId() == DUANZI_ID || channel.getId() == GAME_ID) {
                    } else if (channel.getId() == KURING_ID) { // 酷铃
                        MobclickAgent.onEvent(mActivity, "kuring");

                        Intent intent = new Intent(mActivity, ActivityKuRing.class);
                        startActivity(intent);
                    } else if (channel.getId() == APP_ID) {
                        // 应用商城
                    } else if (channel.getId() == LOTTERY_ID) {
                    } else {
                        // Any id not matched above is taken as a fetched channel whose books are
                        // listed.
                        showBookList(channel);
                    }

                }
            }

        });
    }

    @Override
    protected void setAdapters() {
        gvChannel.setAdapter(mChannelListAdapter);
    }

    @Override
    protected void initOver() {
        // 获取频道数据
        requestGetChannel(true, true);
        // 打开时停在发现页（getLastPlayViewPosition() 为 2）才提示上次收听
        if (GlobalDataManager.getInstance().getLastPlayViewPosition() == 2) {
            checkLastPlay();
        }
    }

    /**
     * 获取频道
     */
    private void requestGetChannel(boolean useLocalData, boolean backgroundRequest) {
        // Each call builds a fresh task and replaces the reference in mGetChannelTask.
        mGetChannelTask = new NewGetChannelTask();
        mGetChannelTask.setUseLocalData(useLocalData);
        mGetChannelTask.setNeedSaveData(true);
        mGetChannelTask.setBackgroundRequest(backgroundRequest);

        mGetChannelTask.setListener(new HttpRequestBaseTask.OnHttpRequestListener<ModelChannel>() {

            @Override
            public void responseSuccess(ModelChannel result) {

                // The two local entries are rebuilt on every success and always go first, so
                // positions 0 and 1 are history and player. Example: 6 fetched channels give a
                // list of 8.
                ModelChannel history = new ModelChannel();
                history.setId(HISTORY_ID);
                history.setName("播放\n记录");

                ModelChannel player = new ModelChannel();
                player.setId(PLAYER_ID);
                player.setName("播放\n页面");

                // clear() also removes the initial null placeholder.
                mChannalList.clear();
                mChannalList.add(history);
                mChannalList.add(player);
                mChannalList.addAll(result.getChannel());

                mChannelListAdapter.notifyDataSetChanged();

                pbLoadingChannel.setVisibility(View.GONE);
                // The first call (useLocalData true) triggers one refresh with useLocalData false.
                // That refresh sees false on success and stops, so initOver leads to at most two
                // requests. If the first call fails, no refresh is made.
                if (useLocalData) {
                    requestGetChannel(false, true);
                }

                // Runs after this callback returns and focuses the first cell only when nothing or
                // the first cell is selected, so the refresh doesn't move an existing selection.
                gvChannel.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gvChannel.getSelectedItemPosition() <= 0) {
                            gvChannel.requestFocus();
                            gvChannel.setSelection(0);
                        }
                    }
                });
            }

            @Override
            public void responseFailure(Exception e) {
                // The grid keeps its contents: the null placeholder on a first failure, or the
                // earlier channels if only the refresh fails.
                pbLoadingChannel.setVisibility(View.GONE);
            }
        });

        mGetChannelTask.execute(32L, "CH_COMMON");
    }

    private void showBookList(ModelChannel channel) {
        // The event value joins name and id with '^'; for example, a channel named News with id 12
        // logs "News^12".
        MobclickAgent.onEvent(mActivity, "channel", channel.getName() + "^" + channel.getId());

        // Same offline check as FragmentBookList.showBookDetailFragment. The channel goes under
        // "channel", the key FragmentBookList.initValues reads back.
        if (NetworkManager.getInstance(mActivity).networkState == NetworkManager.NetworkState.NULL) {
            Intent intent = new Intent(mActivity, ActivityNetworkException.class);
            mActivity.startActivity(intent);
        } else {
            FragmentBookList bookListFragment = new FragmentBookList();

            Bundle bundle = new Bundle();
            bundle.putSerializable("channel", channel);

            bookListFragment.setArguments(bundle);

            showFragment(mReplaceLayoutId, bookListFragment);
        }
    }

    private void showSearch() {
        FragmentSearch searchFragment = new FragmentSearch();
        showFragment(mReplaceLayoutId, searchFragment);
    }

    private void showRadioFragment() {
        FragmentRadioMain radioFragment = new FragmentRadioMain();
        showFragment(mReplaceLayoutId, radioFragment);
    }

    private void checkLastPlay() {
        // Nothing happens without a history list. The saved id defaults to 0 and the scan takes
        // the first history book with that id. The banner appears only if that book has a chapter
        // number of 0 or more and a saved position above 0.
        if (GlobalDataManager.getInstance().getHistoryBookList() != null) {
            final long lastPlayBookId = PreferencesUtil.getInstance(MyApp.mInstance).getLong("lastPlayBookId", 0);
            String lastPlayType = PreferencesUtil.getInstance(MyApp.mInstance).getString("lastPlayType");

            ModelBook lastPlayBookTemp = null;
            for (ModelBook book : GlobalDataManager.getInstance().getHistoryBookList()) {
                if (book.getId() == lastPlayBookId) {
                    lastPlayBookTemp = book;
                    break;
                }
            }

            final ModelBook lastPlayBook = lastPlayBookTemp;

            if (lastPlayBook != null && lastPlayBook.getLastPlayChapterNum() >= 0 && lastPlayBook.getLastPlayPos() > 0) {
                llPlayRecord.setVisibility(View.VISIBLE);

                // Closing only hides the banner; the saved preferences are left unchanged.
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llPlayRecord.setVisibility(View.GONE);
                    }
                });

                // The stored type string is compared with the string form of each PlayType value,
                // so it must have been saved in that same form.
                if (lastPlayType.equals(PlayerManager.PlayType.BOOK + "")) {
                    String title = lastPlayBook.getLastPlayChapterTitle();
                    // A missing chapter title is replaced by one built from the chapter number;
                    // for example, chapter 3 gives "第3章".
                    if (title == null) {
                        title = "第" + lastPlayBook.getLastPlayChapterNum() + "章";
                    }
                    tvText.setText("您上次收听到:" + lastPlayBook.getName() + title + StringUtil.formatSongTime(lastPlayBook.getLastPlayPos()));

                    btnPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A chapter is rebuilt from the fields saved on the history book, and
                            // playback resumes at the saved position before the player screen
                            // opens.
                            ModelChapter chapter = new ModelChapter();
                            chapter.setNumber(lastPlayBook.getLastPlayChapterNum());
                            chapter.setAudioURL(lastPlayBook.getLastPlayChapterUrl());
                            chapter.setTitle(lastPlayBook.getLastPlayChapterTitle());

                            PlayerManager.getInstance().startPlay(lastPlayBook, chapter, PlayerManager.PlayType.BOOK,
                                    lastPlayBook.getLastPlayPos());

                            llPlayRecord.setVisibility(View.GONE);

                            MethodsUtil.gotoPlayer(mActivity);
                        }
                    });
                } else if (lastPlayType.equals(PlayerManager.PlayType.RADIO + "")) {
                    tvText.setText("您上次收听到:" + lastPlayBook.getName());

                    btnPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Radio resumes without a chapter, with -1 as the position argument
                            // instead of the saved position.
                            PlayerManager.getInstance().startPlay(lastPlayBook, PlayerManager.PlayType.RADIO, -1);

                            llPlayRecord.setVisibility(View.GONE);

                            MethodsUtil.gotoPlayer(mActivity);
                        }
                    });
                } else if (lastPlayType.equals(PlayerManager.PlayType.DOWNLOAD_BOOK + "")) {
                    // Same text and chapter rebuilding as the BOOK case; only the PlayType passed
                    // to startPlay differs.
                    String title = lastPlayBook.getLastPlayChapterTitle();
                    if (title == null) {
                        title = "第" + lastPlayBook.getLastPlayChapterNum() + "章";
                    }
                    tvText.setText("您上次收听到:" + lastPlayBook.getName() + title
                            + StringUtil.formatSongTime(lastPlayBook.getLastPlayPos()));

                    btnPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ModelChapter chapter = new ModelChapter();
                            chapter.setNumber(lastPlayBook.getLastPlayChapterNum());
                            chapter.setAudioURL(lastPlayBook.getLastPlayChapterUrl());
                            chapter.setTitle(lastPlayBook.getLastPlayChapterTitle());

                            PlayerManager.getInstance().startPlay(lastPlayBook, chapter, PlayerManager.PlayType.DOWNLOAD_BOOK,
                                    lastPlayBook.getLastPlayPos());

                            llPlayRecord.setVisibility(View.GONE);

                            MethodsUtil.gotoPlayer(mActivity);
                        }
                    });
                } else if (lastPlayType.equals(PlayerManager.PlayType.LOCAL_MUSIC_FILE + "")) {
                    String title = lastPlayBook.getLastPlayChapterTitle();
                    if (title == null) {
                        title = "第" + lastPlayBook.getLastPlayChapterNum() + "章";
                    }
                    // For local files the text shows the chapter title and time without a book
                    // name.
                    tvText.setText("您上次收听到:" + title + StringUtil.formatSongTime(lastPlayBook.getLastPlayPos()));

                    btnPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 依次获取播放文件所在目录下的所有音频文件，创建虚拟book
                            String url = lastPlayBook.getLastPlayChapterUrl();
                            // The saved chapter URL is used as a file path. If that file no longer
                            // exists, the banner hides and a toast appears instead of playback.
                            File file = new File(url);
                            if (!file.exists()) {
                                llPlayRecord.setVisibility(View.GONE);
                                MethodsUtil.showToast("文件不存在，或许已经被删除");
                                return;
                            }
                            File parentFile = file.getParentFile();
                            // A book is made from the file's folder: its name comes from the
                            // folder, and its id from the hash of the folder's absolute path, so
                            // the same folder always yields the same id.
                            ModelBook book = new ModelBook();
                            book.setName(parentFile.getName());
                            book.setId(parentFile.getAbsolutePath().hashCode());
                            book.setAuthor("本地文件");
                            book.setBookType(4);

                            File[] files = parentFile.listFiles(new FileFilter() {
                                @Override
                                public boolean accept(File pathname) {
                                    // A regular file is accepted when the text after its last dot,
                                    // upper-cased, is in ConstantsUtil.musicExt. Example:
                                    // "song.mp3" gives "MP3", while a name with no dot gives -1
                                    // and is rejected. Directories are rejected outright.
                                    boolean isAudio = false;
                                    if (!pathname.isDirectory()) {
                                        String fileName = pathname.getName();
                                        int pos = fileName.lastIndexOf(".");
                                        if (pos >= 0) {
                                            String ext = fileName.substring(pos + 1);
                                            ext = ext.toUpperCase();
                                            if (ConstantsUtil.musicExt.contains(ext)) {
                                                isAudio = true;
                                            }
                                        }
                                    }
                                    return isAudio;
                                }
                            });

                            // Each audio file becomes a chapter titled by its file name, in the
                            // order listFiles returns, which is not guaranteed to be sorted.
                            // curChapter is the file whose absolute path equals the saved URL, so
                            // playback starts there at the saved position.
                            ModelChapter curChapter = null;
                            List<ModelChapter> chapters = new ArrayList<ModelChapter>();
                            for (File file2 : files) {
                                ModelChapter chapter = new ModelChapter();
                                chapter.setAudioURL(file2.getAbsolutePath());
                                chapter.setTitle(file2.getName());
                                if (chapter.getAudioURL().equals(url)) {
                                    curChapter = chapter;
                                }
                                chapters.add(chapter);
                            }
                            book.setOverview(parentFile.getAbsolutePath() + "目录下的所有音频文件");
                            book.setChapters(chapters);

                            PlayerManager.getInstance().startPlay(book, curChapter, PlayerManager.PlayType.LOCAL_MUSIC_FILE,
                                    lastPlayBook.getLastPlayPos());

                            MethodsUtil.gotoPlayer(mActivity);
                        }
                    });
                }
            }
        }
    }
}
