/*
 * Plays audio for books, radio stations, downloaded chapters and local music files, keeping one
 * current Player together with the book, chapter, play type and PlayState it belongs to. The
 * three-argument startPlay fetches a chapter list through NetworkHelper, and the callback hands
 * the chosen chapter to the four-argument startPlay. That method records history and click counts,
 * then calls doPlay directly for local sources or through checkNetwork for online ones. doPlay
 * prepares the player asynchronously, and its completion and error listeners move on to the next
 * chapter or retry the radio stream. Every state change passes through notifyPlayStateChanged,
 * which updates the list buttons, the foreground notification and the registered listeners. A
 * handler runnable reports progress and saves history once a second while playing.
 */
package com.dallazo.player;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RemoteViews;

import com.dallazo.R;
import com.dallazo.activity.ActivityBookPlayer;
import com.dallazo.activity.ActivityMainTab;
import com.dallazo.activity.ActivityRadioPlayer;
import com.dallazo.app.MyApp;
import com.dallazo.asynctask.GetBookByBookIdTask;
import com.dallazo.asynctask.GetChapterByPageTask;
import com.dallazo.asynctask.GetRadioPlayBillTask;
import com.dallazo.asynctask.ImageDownloadTask;
import com.dallazo.asynctask.OnRequestResponse;
import com.dallazo.database.DatabaseChapterPlayCount;
import com.dallazo.database.DatabaseHistoryBook;
import com.dallazo.download.DownloadFile;
import com.dallazo.download.DownloadManager;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.manager.TimerCloseManger;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;
import com.dallazo.model.ModelChapterPlayCount;
import com.dallazo.model.ModelRadiolPlayBill;
import com.dallazo.util.LogUtil;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.PreferencesUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Each startPlay overload calls releasePlayer before assigning a new mPlayer, so the old player is
 * stopped, its history saved and its notification removed first.
 */
public class PlayerManager {
	
	/**
	 * Passed to startForeground on every refresh, so each call replaces the same notification
	 * instead of adding a new one.
	 */
	private static final int START_PLAY_NOTIFICATION_ID = 1;
	
	/**
	 * IDLE after release, error or completion; GETTING_DATA while the chapter list is fetched;
	 * PREPARING after prepareAsync; PLAYING after onPrepared or goOnPlay; PAUSED after pause.
	 */
	public static enum PlayState {
		IDLE, GETTING_DATA, PREPARING, PLAYING, PAUSED;
	};

	/**
	 * Decides which Player PlayerFactory builds, where the four-argument startPlay takes its data
	 * source, and whether radio-only handling applies.
	 */
	public static enum PlayType {
		BOOK, RADIO, VIDEO, DOWNLOAD_BOOK, LOCAL_MUSIC_FILE;
	}

	/**
	 * Fallback singleton, used only when PlayService has no instance to supply its own manager.
	 */
	private static PlayerManager mInstance;

	private PlayType mPlayType;
	private Player mPlayer;
	private PlayState mPlayState;
	private Handler mHandler;
	private NetworkHelper mHelper;
	private AudioFocusHelper mAudioFocusHelper;
	private ModelBook mBook;
	private ModelChapter mChapter;
	private ModelRadiolPlayBill mPlayingBill;
	private String mSystemTime;
	/**
	 * Cleared on each radio start and filled by playBillListResponse; analyzePlayingItem picks the
	 * current program from it.
	 */
	private List<ModelRadiolPlayBill> mPlayBills;
	/**
	 * Holds a Bitmap despite the name; null until the cover download callback fills it, and reset
	 * to null on each new start.
	 */
	private Bitmap mBookCoverDrawable;
	/**
	 * Chapter number requested by the three-argument startPlay; chapterListResponse treats -1, or
	 * a number absent from the list, as "start at the first chapter".
	 */
	private int mChapterNum;
	/**
	 * Used once in onPrepared and then set back to 0; releasePlayer also sets it to 0.
	 */
	private long mSeekTo = 0;// 跳转到哪个时间点
	/**
	 * When true, startPlayNextChapter and startPlayPreChapter swap directions, so completion walks
	 * backwards through the list.
	 */
	private boolean isReversePlayback;
	private DatabaseHistoryBook mDadabaseHistory;
	private DatabaseChapterPlayCount mDatabaseChapterPlayCount;// 数据库保存章节点击率

	/**
	 * Walked on every state, progress, cover and buffering event; null entries are skipped, and
	 * getListeners hands out this same list for registering.
	 */
	private List<OnPlayStateListener> mListeners;

	/**
	 * Built once, on the first showNotification, then updated in place; the two RemoteViews below
	 * are cached the same way.
	 */
	private Notification notification;
	private RemoteViews contentView;
	private RemoteViews bigContentView;

	/**
	 * 移动网络下是否不再提示
	 */
	private boolean notPromptMobileNetwork = false;

	/**
	 * Receives callbacks from the manager: progress once a second, each state change, cover
	 * changes, and buffering for radio.
	 */
	public static interface OnPlayStateListener {
		public void playProgressChanged(long pos, long dur);

		public void playStateChanged(PlayState state);

		public void bookCoverChanged();

		public void onBufferingUpdate(int percent);

		public void onInfo(int what, int extra);

	}

	/**
	 * The focus helper is only created above SDK 7, so mAudioFocusHelper can be null. The Handler
	 * binds to the constructing thread's looper, so the progress ticks and delayed deletions run
	 * on that thread.
	 */
	PlayerManager() {
		mPlayState = PlayState.IDLE;
		if (Build.VERSION.SDK_INT > 7)
			mAudioFocusHelper = new AudioFocusHelper(MyApp.mInstance);
		mHelper = new NetworkHelper();
		mListeners = new ArrayList<PlayerManager.OnPlayStateListener>();
		mPlayBills = new ArrayList<ModelRadiolPlayBill>();
		mDadabaseHistory = new DatabaseHistoryBook(MyApp.mInstance);
		mDatabaseChapterPlayCount = new DatabaseChapterPlayCount(MyApp.mInstance);
		mHandler = new Handler();
	}

	/**
	 * Prefers the manager owned by the running PlayService; otherwise it lazily creates one under
	 * a class lock, checking null again inside the lock so two callers cannot both construct it.
	 */
	public static PlayerManager getInstance() {
		if (PlayService.mInstance != null) {
			return PlayService.mInstance.getPlayerManager();
		}
		if (mInstance == null) {
			synchronized (PlayerManager.class) {
				if (mInstance == null)
					mInstance = new PlayerManager();
			}
		}
		return mInstance;
	}

	/**
	 * Starts from a book alone: it releases the old player, shows GETTING_DATA and requests up to
	 * 1000 chapters. chapterListResponse then picks the chapter and calls the four-argument
	 * startPlay. For radio, the bill list and the playing bill are cleared before the play-bill
	 * request, because analyzePlayingItem appends to the list and only falls back to the last bill
	 * when mPlayingBill is null.
	 */
	public void startPlay(ModelBook book, PlayType playType, int chapterNum) {
		mChapterNum = chapterNum;
		releasePlayer();
		mBook = book;
		mBookCoverDrawable = null;
		mPlayType = playType;
		mPlayState = PlayState.GETTING_DATA;
		notifyPlayStateChanged();
		mHelper.requestGetChapterByPage(mBook.getId(), 1000, 1);// 请求章节
		if (mPlayType == PlayType.RADIO) {// 如果是电台,请求节目单
			mPlayBills.clear();
			setPlayingBill(null);
			mHelper.requestGetRadioPlayBill(mBook.getId());
		}
	}

	/**
	 * 从章节列表播放
	 * 
	 * @param chapter
	 */
	public void startPlay(ModelChapter chapter) {
		// releasePlayer sets mSeekTo to 0 before it is passed on, so a chapter picked from the
		// list always starts at the beginning, with the current book and play type.
		releasePlayer();
		startPlay(mBook, chapter, mPlayType, mSeekTo);
	}

	/**
	 * 播放下载文件列表
	 * 
	 * @param book
	 * @param chapter
	 */
	public void startPlayDownloadFile(ModelBook book, ModelChapter chapter, long seekTo) {
		// Same as the four-argument startPlay with the type fixed to DOWNLOAD_BOOK, so the path
		// comes from the download database and no network check happens.
		startPlay(book, chapter, PlayType.DOWNLOAD_BOOK, seekTo);
	}

	/**
	 * 开始播放
	 * 
	 * @param book
	 * @param chapter
	 * @param playType
	 */
	public void startPlay(ModelBook book, ModelChapter chapter, PlayType playType, long seekTo) {
		// Since releasePlayer has just set mPlayer to null, the savePlayHistory call below finds
		// no playing player and writes nothing. The previous chapter's history was already saved
		// inside releasePlayer, before its player was released.
		releasePlayer();
		mBook = book;
		mChapter = chapter;
		mPlayType = playType;
		mSeekTo = seekTo;
		mBookCoverDrawable = null;
		mHelper.downloadImage(mBook);
		savePlayHistory(mBook);
		// Runs on every start of a chapter, including automatic moves to the next or previous
		// chapter.
		savePlayChpterCount();// 保存点击率
		// For example, chapterCount 1200 with 1000 chapters loaded triggers one refetch of up to
		// 5000 without auto-play. justChapterListResponse then sets chapterCount to the size
		// returned, so the condition becomes false on later starts.
		if (mBook.getChapters().size() == 0 || mBook.getChapters().size() < mBook.getChapterCount()) {// 如果没有获取到章节列表或则是分页了，重新获取一次
			mHelper.requestGetChapterByPageNotAutoPlay(mBook.getId(), 5000, 1);// 请求章节
		}
		// A book with no name gets its details fetched; getBookSimpleInfo fills them in and
		// retries the cover download, which returns early here when the cover URL is empty.
		if (mBook.getName() == null || mBook.getName().length() == 0) {
			mHelper.requestBookSimpleInfo(mBook.getId());
		}
		if (playType == PlayType.DOWNLOAD_BOOK) {// 如果是播放本地下载音频
			String localPath = DownloadManager.getInstance().getDownloadChapterLocalPathInDb(mBook, chapter);
			doPlay(localPath);
		} else if (playType == PlayType.LOCAL_MUSIC_FILE) {// 本地音乐文件
			doPlay(chapter.getAudioURL());
		} else {// 在线
			checkNetwork();
		}

	}

	/**
	 * 检查当前音频播放时对应的网络情况<br>
	 * 没有wifi，没有2G&3G，则提示 <br>
	 * 有网络就直接播放
	 */
	private void checkNetwork() {
		LogUtil.writeLog("test ", "32");
		// 没有网络不在缓冲
		if (NetworkManager.getInstance(MyApp.mInstance).networkState == NetworkManager.NetworkState.WIFI) {
			LogUtil.writeLog("test ", "33");
			doPlay(mChapter.getAudioURL());
		} else if (NetworkManager.getInstance(MyApp.mInstance).networkState == NetworkManager.NetworkState.NULL) {
			LogUtil.writeLog("test ", "34");
			mHelper.showNetworkNullDialog();
		} else {
			doPlay(mChapter.getAudioURL());
		}
	}

	/**
	 * Logs an analytics event before playing, with a payload of the form name^id|title^number|1.
	 * For example, book "A" with id 7 and chapter "C1" numbered 3 gives "A^7|C1^3|1". For radio,
	 * an empty title gives "A^7|^3|1".
	 */
	private void doPlay(String path) {
		/************* 统计每次听书收听情况   书名^书id|章节名称^章节id|1  **************/
		StringBuffer sb = new StringBuffer();
		sb.append(mBook.getName());
		sb.append("^");
		sb.append(mBook.getId());
		sb.append("|");
		sb.append(TextUtils.isEmpty(mChapter.getTitle()) ? "" : mChapter.getTitle());// 如果是电台，名称为空字符串
		sb.append("^");
		sb.append(mChapter.getNumber());//电台代表电台id
		sb.append("|");
		sb.append(1);
		if (mPlayType == PlayType.DOWNLOAD_BOOK) {// 离线下载
			MobclickAgent.onEvent(MyApp.mInstance, "playOffline", sb.toString());
		} else {// 在线
			MobclickAgent.onEvent(MyApp.mInstance, "playOnline", sb.toString());
		}
		try {
			// If the radio engine flag is not set, only a toast is shown: no player is created and
			// mPlayState keeps whatever releasePlayer left.
			if (mPlayType == PlayType.RADIO && !GlobalDataManager.getInstance().isInitVitamioRet()) {
				MethodsUtil.showToast("\u7535\u53f0\u64ad\u653e\u5f15\u64ce\u6ca1\u6709\u52a0\u8f7d\u6210\u529f\uff0c\u8bf7\u7a0d\u540e\u518d\u8bd5");
			} else {
				// A fresh Player comes from the factory on each call; callers must have released
				// the old one, as startPlay and the radio error and completion paths do.
				mPlayer = PlayerFactory.getPlayer(this.mPlayType);
				if (mAudioFocusHelper != null) {
					// 请求焦点
					mAudioFocusHelper.requestFocus();
				}

				mPlayer.setDataSource(path);
				mPlayer.prepareAsync();
				mPlayState = PlayState.PREPARING;
				notifyPlayStateChanged();
				mPlayer.setOnPreparedListener(new Player.OnPreparedListener() {
					@Override
					public void onPrepared() {
						// The seek has to happen after start, once the player is prepared. mSeekTo
						// is then cleared so later prepares do not seek again.
						mPlayer.start();
						if (mSeekTo > 0) {
							seekTime(mSeekTo);
							mSeekTo = 0;
						}
						startTimeRunnable();
						mPlayState = PlayState.PLAYING;
						notifyPlayStateChanged();
						// Stores the book id and type in preferences each time playback actually
						// begins.
						saveLastPlayRecordBeforeExitApp();// 退出应用时播放的书
					}
				});
				mPlayer.setOnErrorListener(new Player.OnErrorListener() {
					@Override
					public boolean onError(int arg1, int arg2) {
						cancelNotification();
						mPlayState = PlayState.IDLE;
						notifyPlayStateChanged();
						mPlayer.release();
						mPlayer = null;
						stopTimeRunnable();// 电台播放出错时，自动重新播放下一首
						if (mPlayType == PlayType.RADIO) {
							List<ModelChapter> chapters = mBook.getChapters();
							for (int i = 0; i < chapters.size(); i++) {
								if (chapters.get(i).getNumber() == mChapter.getNumber()) {
									if (i == chapters.size() - 1) {
										mChapter = null;
										MethodsUtil.showToast("\u64ad\u653e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
									} else {
										mChapter = chapters.get(i + 1);
									}
									break;
								}
							}
							if (mChapter != null) {
								doPlay(mChapter.getAudioURL());
							}
							return true;
						}
						// Non-radio errors move on like a completed chapter, following the reverse
						// setting.
						startPlayNextChapter();
						return true;
					}
				});
				mPlayer.setOnCompletionListener(new Player.OnCompletionListener() {
					@Override
					public void onCompletion() {
						// Radio replays the same stream URL after releasing the finished player.
						// Other types move on to the next chapter after the optional auto-delete.
						cancelNotification();
						mPlayState = PlayState.IDLE;
						notifyPlayStateChanged();
						// Runs before startPlayNextChapter reassigns mChapter, so it receives the
						// chapter that just finished.
						autoDelAfterPlayOver(mBook, mChapter);// 自动删除功能
						stopTimeRunnable();// 播放完成时
						if (mPlayType == PlayType.RADIO) {
							if (mPlayer != null) {
								mPlayer.release();
								mPlayer = null;
							}
							doPlay(mChapter.getAudioURL());
						} else {
							startPlayNextChapter();
						}
					}
				});
				// Buffering percentages are forwarded to listeners only for radio.
				if (mPlayType == PlayType.RADIO) {// 电台状态监听
					mPlayer.setOnBufferingUpdateListener(new Player.OnBufferingUpdateListener() {
						@Override
						public void onBufferingUpdate(int per) {
							for (OnPlayStateListener listener : mListeners) {
								if (listener != null)
									listener.onBufferingUpdate(per);
							}
						}
					});
					mPlayer.setOnInfoListener(new Player.OnInfoListener() {
						@Override
						public void onInfo(int what, int extra) {
						}
					});
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 播放完成后自动删除离线音频
	 */
	private void autoDelAfterPlayOver(final ModelBook book, final ModelChapter chapter) {
		if (mPlayType == PlayType.DOWNLOAD_BOOK) {
			boolean autoDelAfterListenOver = PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("autoDelAfterListenOver", false);
			if (autoDelAfterListenOver) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						DownloadManager.getInstance().deleteDownloadFile(book,chapter);
					}
				}, 1000);
			}
		}
	}

	private void notifyPlayStateChanged() {
		// Updated first, so list buttons follow the new state even when no notification is shown.
		changeGoPlayerButtonState();
		// 有书在播（取数据、准备、播放、暂停）时通知栏跟着刷新；回到 IDLE 时由 cancelNotification 去掉
		if (mPlayState != PlayState.IDLE)
			showNotification();
		// Listeners get the state after the notification has been rebuilt for it.
		for (OnPlayStateListener listener : mListeners) {
			if (listener != null)
				listener.playStateChanged(mPlayState);
		}
	}

	/**
	 * Fired by the cover download callback on success and on failure, so listeners can clear a
	 * stale cover.
	 */
	private void notifyBookCoverChanged() {
		for (OnPlayStateListener listener : mListeners) {
			if (listener != null)
				listener.bookCoverChanged();
		}
	}

	/**
	 * History is saved first, while the old player still exists, because savePlayHistory needs a
	 * playing player. Then the state goes to IDLE, progress ticks stop and the foreground
	 * notification is removed. Calling it with no player only resets state.
	 */
	public void releasePlayer() {
		savePlayHistory(mBook);
		mPlayState = PlayState.IDLE;
		mSeekTo = 0;
		notifyPlayStateChanged();
		stopTimeRunnable();
		cancelNotification();
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}

	/**
	 * Progress ticks stop even without a player; the state changes to PAUSED only when a player
	 * exists.
	 */
	public void pause() {
		stopTimeRunnable();
		if(mPlayer != null){
			mPlayer.pause();
			mPlayState = PlayState.PAUSED;
			notifyPlayStateChanged();
		}
	}

	/**
	 * Radio is restarted through startPlay(mChapter) instead of resumed, so the live stream is
	 * fetched again. Other types resume the existing player and restart the ticks.
	 */
	public void goOnPlay() {
		if (mPlayer != null) {
			// 请求焦点
			mAudioFocusHelper.requestFocus();
			if (mPlayType == PlayType.RADIO) {// 电台继续播放刷新一次
				startPlay(mChapter);
			} else {
				mPlayer.start();
				startTimeRunnable();
				mPlayState = PlayState.PLAYING;
				notifyPlayStateChanged();
			}
		}
	}

	/**
	 * 播放下一章
	 */
	public void startPlayNextChapter() {
		// With reverse playback on, "next" walks toward earlier chapters.
		if (isReversePlayback) {
			doStartPlayPreChapter();
		}else {
			doStartPlayNextChapter();
		}
	}

	/**
	 * When a timer-close book and chapter are set and match the current ones by book id and
	 * chapter number, both are cleared and the OnTimerChange listeners are told. The app exits if
	 * "TIMER_CLOSE_EXIT_APP" is set, and nothing further is played.
	 */
	public void doStartPlayNextChapter() {
		
		if(TimerCloseManger.getInstance(MyApp.mInstance).getCloseBook()!=null&&TimerCloseManger.getInstance(MyApp.mInstance).getCloseChapter()!=null){//如果有定时关闭的章节或书会关闭
			if(mChapter!=null&&mChapter.getNumber() == TimerCloseManger.getInstance(MyApp.mInstance).getCloseChapter().getNumber() && TimerCloseManger.getInstance(MyApp.mInstance).getCloseBook().getId() == mBook.getId()){//如果当前正在播的书和章节是需要关闭的，则直接跳出
				TimerCloseManger.getInstance(MyApp.mInstance).setCloseBook(null);
				TimerCloseManger.getInstance(MyApp.mInstance).setCloseChapter(null);
				Set<TimerCloseManger.OnTimerChange> OnTimerChanges = TimerCloseManger.getInstance(MyApp.mInstance).getOnTimerChanges();
				for(TimerCloseManger.OnTimerChange onTimerChange : OnTimerChanges){
					if(onTimerChange!=null){
						onTimerChange.onCloseChapterPlayOver();
					}
				}
				boolean ret=PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("TIMER_CLOSE_EXIT_APP", false);
				if(ret && ActivityMainTab.mInstance!=null){
					ActivityMainTab.mInstance.finish();
					MethodsUtil.exitApp();
				}
				return;
			}
		}
		List<ModelChapter> chapters;
		// Downloaded books advance only through finished downloads, in the order
		// getBookFinishFiles returns them.
		if (mPlayType == PlayType.DOWNLOAD_BOOK) {// 离线下载
			chapters = new ArrayList<ModelChapter>();
			List<DownloadFile> files = DownloadManager.getInstance().getBookFinishFiles(mBook);
			if (files != null && files.size() > 0) {
				for (DownloadFile downloadFile : files) {
					chapters.add(downloadFile.getChapter());
				}
			}
		} else {
			chapters = mBook.getChapters();
		}
		boolean find = false;
		int count;
		if (mPlayType == PlayType.LOCAL_MUSIC_FILE) {// 本地音乐文件
			count = chapters.size();
			// The loop stops at count - 1, so the last entry never matches, which leads to the
			// "last one" toast. With numbers [1,2,3], current 2 moves to 3 and current 3 is not
			// found. Local music files match by audio URL, other types by chapter number.
			for (int i = 0; i < count - 1; i++) {
				if (TextUtils.equals(mChapter.getAudioURL(), chapters.get(i).getAudioURL())) {
					find = true;
					mChapter = chapters.get(i + 1);
					break;
				}
			}
		} else {// 章节
			count = chapters.size();
			for (int i = 0; i < count - 1; i++) {
				if (mChapter.getNumber() == chapters.get(i).getNumber()) {
					find = true;
					mChapter = chapters.get(i + 1);
					break;
				}
			}
		}
		if (find) {// 找到了
			// Goes through the four-argument startPlay, which releases the current player and
			// starts the new chapter.
			startPlay(mBook, mChapter, mPlayType, mSeekTo);// 播下一章
		} else {
			MethodsUtil.showToast("\u5df2\u7ecf\u662f\u6700\u540e\u4e00\u7ae0\u4e86");
		}
	}

	/**
	 * 播放上一章
	 */
	public void startPlayPreChapter() {
		if (isReversePlayback) {
			doStartPlayNextChapter();
		}else {
			doStartPlayPreChapter();
		}
	}

	/**
	 * Same timer-close check and list choice as doStartPlayNextChapter, but searching from index
	 * 1. A match at i moves to i - 1, and the first entry never matches.
	 */
	public void doStartPlayPreChapter() {
		if(TimerCloseManger.getInstance(MyApp.mInstance).getCloseBook()!=null&&TimerCloseManger.getInstance(MyApp.mInstance).getCloseChapter()!=null){//如果有定时关闭的章节或书会关闭
			if(mChapter!=null&&mChapter.getNumber() == TimerCloseManger.getInstance(MyApp.mInstance).getCloseChapter().getNumber() && TimerCloseManger.getInstance(MyApp.mInstance).getCloseBook().getId() == mBook.getId()){//如果当前正在播的书和章节是需要关闭的，则直接跳出
				TimerCloseManger.getInstance(MyApp.mInstance).setCloseBook(null);
				TimerCloseManger.getInstance(MyApp.mInstance).setCloseChapter(null);
				Set<TimerCloseManger.OnTimerChange> OnTimerChanges = TimerCloseManger.getInstance(MyApp.mInstance).getOnTimerChanges();
				for(TimerCloseManger.OnTimerChange onTimerChange : OnTimerChanges){
					if(onTimerChange!=null){
						onTimerChange.onCloseChapterPlayOver();
					}
				}
				boolean ret=PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("TIMER_CLOSE_EXIT_APP", false);
				if(ret && ActivityMainTab.mInstance!=null){
					ActivityMainTab.mInstance.finish();
					MethodsUtil.exitApp();
				}
				return;
			}
		}
		List<ModelChapter> chapters;
		if (mPlayType == PlayType.DOWNLOAD_BOOK) {// 离线下载
			chapters = new ArrayList<ModelChapter>();
			List<DownloadFile> files = DownloadManager.getInstance().getBookFinishFiles(mBook);
			if (files != null) {
				for (DownloadFile downloadFile : files) {
					chapters.add(downloadFile.getChapter());
				}
			}
		} else {
			chapters = mBook.getChapters();
		}
		boolean find = false;
		int count;
		count = chapters.size();
		if (mPlayType == PlayType.LOCAL_MUSIC_FILE) {// 上一首
			for (int i = 1; i < count; i++) {
				if (TextUtils.equals(mChapter.getAudioURL(), chapters.get(i).getAudioURL())) {
					find = true;
					mChapter = chapters.get(i - 1);// 上一章
					break;
				}
			}
		} else {
			for (int i = 1; i < count; i++) {
				if (mChapter.getNumber() == chapters.get(i).getNumber()) {
					find = true;
					mChapter = chapters.get(i - 1);
					break;
				}
			}
		}
		if (find) {// 找到了
			startPlay(mBook, mChapter, mPlayType, mSeekTo);// 播放其一章
		} else {
			MethodsUtil.showToast("\u5df2\u7ecf\u662f\u7b2c\u4e00\u8282\u4e86");
		}
	}

	public long getDuration() {
		// Returns 0 when there is no player, for example while data is being fetched or after
		// release.
		return mPlayer != null ? mPlayer.getDuration() : 0;
	}

	/**
	 * arg is a percentage of the duration. For example, a duration of 200000 ms and arg 25 seek to
	 * 200000 * 25 / 100 = 50000 ms; multiplying first keeps the long division exact enough.
	 */
	public void seekProgress(long arg) {
		if (mPlayer != null)
			mPlayer.seekTo(mPlayer.getDuration() * arg / 100);
	}

	public void seekTime(long arg) {
		if (mPlayer != null)
			mPlayer.seekTo(arg);
	}

	private void startTimeRunnable() {
		// Removing before posting keeps a single tick chain; two chains would report progress and
		// save history twice a second.
		mHandler.removeCallbacks(timeRunnable);
		mHandler.post(timeRunnable);
	}

	private void stopTimeRunnable() {
		mHandler.removeCallbacks(timeRunnable);
	}

	/**
	 * Reports position and duration, saves history, then schedules itself one second later, until
	 * stopTimeRunnable removes it.
	 */
	private Runnable timeRunnable = new Runnable() {
		public void run() {
			for (OnPlayStateListener listener : mListeners) {
				if (listener != null && mPlayer != null)
					listener.playProgressChanged(mPlayer.getCurrentPosition(), mPlayer.getDuration());
			}
			savePlayHistory(mBook);
			mHandler.postDelayed(timeRunnable, 1000);
		}
	};


	public List<OnPlayStateListener> getListeners() {
		return mListeners;
	}

	public List<ModelRadiolPlayBill> getPlayBills() {
		return mPlayBills;
	}

	public ModelBook getBook() {
		return mBook;
	}

	public PlayState getState() {
		return mPlayState;
	}

	public ModelRadiolPlayBill getPlayingBill() {
		return mPlayingBill;
	}

	public void setPlayingBill(ModelRadiolPlayBill mPlayingBill) {
		this.mPlayingBill = mPlayingBill;
	}

	public ModelChapter getChapter() {
		return mChapter;
	}

	public Bitmap getBookCoverDrawable() {
		return mBookCoverDrawable;
	}

	public PlayType getPlayType() {
		return mPlayType;
	}

	/**
	 * 保存播放历史
	 */
	private void savePlayHistory(ModelBook book) {
		if (book != null && mPlayer != null && mPlayer.isPlaying()) {
			boolean isHistory = false;
			/*
			 * 1.判断是否已经在"播放历史"中，两种情况1.在：更新数据库中的信息，然后移到最前面
			 * 					   2.不在：添加到最前面
			 */
			for(ModelBook temp : GlobalDataManager.getInstance().getHistoryBookList()) {
				if(temp.getId() == book.getId()) {
					isHistory = true;
					break;
				}
			}
			
			// The in-memory book takes the current chapter number, position in milliseconds, title
			// and URL, so its history entry can resume at that point.
			book.setLastPlayChapterNum(mChapter.getNumber());// 保存收听的章节
			book.setLastPlayPos(mPlayer.getCurrentPosition());// 音频播放的毫秒数
			book.setLastPlayChapterTitle(mChapter.getTitle());
			book.setLastPlayChapterUrl(mChapter.getAudioURL());

			if (isHistory) {//在
				ContentValues value = new ContentValues();
				value.put("time", System.currentTimeMillis());
				value.put("lastPlayChapterNum", mChapter.getNumber());// 保存收听的章节
				value.put("lastPlayPos", mPlayer.getCurrentPosition());// 音频播放的毫秒数
				value.put("lastPlayChapterTitle", book.getLastPlayChapterTitle());
				value.put("lastPlayChapterUrl", book.getLastPlayChapterUrl());
				mDadabaseHistory.UpdateHistoryBook("bookId=" + book.getId(), value);
				
				// The loop breaks right after remove and add, so the list is never iterated again
				// after it has changed.
				for(ModelBook temp : GlobalDataManager.getInstance().getHistoryBookList()) {
					if(temp.getId() == book.getId()) {
						GlobalDataManager.getInstance().getHistoryBookList().remove(temp);
						GlobalDataManager.getInstance().getHistoryBookList().add(0, book);
						break;
					}
				}
			} else {
				mDadabaseHistory.InsertHistoryBook(book);
				GlobalDataManager.getInstance().getHistoryBookList().add(0, book);
			}
			
			// Since timeRunnable calls this once a second while playing, "PlayTime" grows by about
			// one for each second of playback, plus one for each release made during play.
			int playTime = PreferencesUtil.getInstance(MyApp.mInstance).getInt("PlayTime");
			PreferencesUtil.getInstance(MyApp.mInstance).putInt("PlayTime", ++playTime);
		}
	}

	/**
	 * 保存章节点击率
	 */
	private void savePlayChpterCount() {
		List<ModelChapterPlayCount> chapterPlayCountList = mDatabaseChapterPlayCount.GetChapterPlayCount(" AND bookId=" + mBook.getId() + " AND number=" + mChapter.getNumber());
		if (chapterPlayCountList.size() == 0) {
			ModelChapterPlayCount object = new ModelChapterPlayCount();
			object.setBookId(mBook.getId());
			object.setNumber(mChapter.getNumber());
			object.setCount(1);
			mDatabaseChapterPlayCount.InsertChapterPlayCount(object);
		} else {
			ModelChapterPlayCount temp = chapterPlayCountList.get(0);
			ContentValues values = new ContentValues();
			values.put("count", temp.getCount() + 1);
			mDatabaseChapterPlayCount.UpdateChapterPlayCount("bookId=" + mBook.getId() + " AND number=" + mChapter.getNumber(), values);
		}
	}

	/**
	 * 保存收听记录
	 */
	public void saveLastPlayRecordBeforeExitApp() {
		if (mBook != null) {
			// Stores the enum name through string concatenation, for example "BOOK" or "RADIO".
			String playType=mPlayType+"";
			PreferencesUtil.getInstance(MyApp.mInstance).putLong("lastPlayBookId", mBook.getId());
			PreferencesUtil.getInstance(MyApp.mInstance).putString("lastPlayType", playType);
		}
	}

	/**
	 * 改变书籍列表中点击播放按钮的状态
	 */
	private void changeGoPlayerButtonState() {
		List<Button> btnPlayers = GlobalDataManager.getInstance().getGoPlayers();
		for (Button button : btnPlayers) {
			Drawable ob = button.getBackground();
			AnimationDrawable anim = (AnimationDrawable) ob;
			anim.stop();
			if (mPlayState == PlayState.PLAYING) {
				anim.start();
			}
		}
	}

	/**
	 * 显示Notification
	 */
	public void showNotification() {
		if (mBook != null && mChapter != null) {
			if (notification == null) {
				if (Build.VERSION.SDK_INT >= 16) {
					Notification.Builder mNotifyBuilder = new Notification.Builder(MyApp.mInstance);
					notification = mNotifyBuilder.setSmallIcon(R.drawable.icon_logo_small).build();
				} else {
					notification = new Notification(R.drawable.icon_logo_small, MyApp.mInstance.getText(R.string.app_name), System.currentTimeMillis());
				}
			}
			Intent i = new Intent(MyApp.mInstance, ActivityBookPlayer.class);
			if (mPlayType == PlayType.RADIO)
				i = new Intent(MyApp.mInstance, ActivityRadioPlayer.class);
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent.getActivity(MyApp.mInstance, R.string.app_name, i, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.contentIntent = contentIntent;

			// SDK 16 and up set both the expanded and normal layouts, 11 to 15 only the normal
			// one, and older versions the plain text form.
			if (Build.VERSION.SDK_INT >= 16) {
				setNotificationBig(notification);
				setNotificationSmall(notification);
			} else if (Build.VERSION.SDK_INT >= 11) {
				setNotificationSmall(notification);
			} else {
				if (mPlayType == PlayType.RADIO) {
					notification.setLatestEventInfo(MyApp.mInstance, MyApp.mInstance.getText(R.string.app_name), "\u6b63\u5728\u64ad\u653e:" + mBook.getName(), contentIntent);
				} else {
					notification.setLatestEventInfo(MyApp.mInstance, MyApp.mInstance.getText(R.string.app_name), "\u6b63\u5728\u64ad\u653e:" + mBook.getName() + mChapter.getTitle(), contentIntent);
				}
			}
			if (PlayService.mInstance != null) {
				PlayService.mInstance.startForeground(START_PLAY_NOTIFICATION_ID, notification);
			} else {
				MethodsUtil.startPlayService();
			}
		}
	}

	/**
	 * Set the expanded Notification layout
	 */
	private void setNotificationBig(Notification notification) {
		String detail;
		if (mPlayType == PlayType.RADIO) {
			detail = "\u6b63\u5728\u64ad\u653e:" + mBook.getName();
		} else {
			detail = "\u6b63\u5728\u64ad\u653e:" + mBook.getName() + mChapter.getTitle();
		}
		if (bigContentView == null) {
			bigContentView = new RemoteViews(MyApp.mInstance.getPackageName(), R.layout.view_notification_big);
			Intent intent = new Intent("notificationClickPause");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApp.mInstance, 0, intent, 0);
			bigContentView.setOnClickPendingIntent(R.id.btnPause, pendingIntent);

			intent = new Intent("notificationClickPlay");
			pendingIntent = PendingIntent.getBroadcast(MyApp.mInstance, 0, intent, 0);
			bigContentView.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);

			intent = new Intent("notificationClickNext");
			pendingIntent = PendingIntent.getBroadcast(MyApp.mInstance, 0, intent, 0);
			bigContentView.setOnClickPendingIntent(R.id.btnPlayNext, pendingIntent);

			intent = new Intent("notificationClickPre");
			pendingIntent = PendingIntent.getBroadcast(MyApp.mInstance, 0, intent, 0);
			bigContentView.setOnClickPendingIntent(R.id.btnPlayPre, pendingIntent);

			intent = new Intent("notificationClickClose");
			pendingIntent = PendingIntent.getBroadcast(MyApp.mInstance, 0, intent, 0);
			bigContentView.setOnClickPendingIntent(R.id.btnClose, pendingIntent);
		}
		bigContentView.setTextViewText(R.id.text, detail);
		bigContentView.setTextViewText(R.id.title, MyApp.mInstance.getText(R.string.app_name));
		if (mPlayState == PlayState.PLAYING) {
			bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
			bigContentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
			bigContentView.setViewVisibility(R.id.progressBarLoading, View.GONE);
			bigContentView.setViewVisibility(R.id.btnPlayNext, View.VISIBLE);
			bigContentView.setViewVisibility(R.id.btnPlayPre, View.VISIBLE);
		} else if (mPlayState == PlayState.PAUSED) {
			bigContentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
			bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
			bigContentView.setViewVisibility(R.id.progressBarLoading, View.GONE);
			bigContentView.setViewVisibility(R.id.btnPlayNext, View.VISIBLE);
			bigContentView.setViewVisibility(R.id.btnPlayPre, View.VISIBLE);
		} else if (mPlayState == PlayState.GETTING_DATA || mPlayState == PlayState.PREPARING) {
			bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
			bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
			bigContentView.setViewVisibility(R.id.progressBarLoading, View.VISIBLE);
		} else {
			bigContentView.setViewVisibility(R.id.btnPlay, View.GONE);
			bigContentView.setViewVisibility(R.id.btnPause, View.GONE);
			bigContentView.setViewVisibility(R.id.progressBarLoading, View.GONE);
		}
		if(mPlayType==PlayType.RADIO){
			bigContentView.setViewVisibility(R.id.btnPlayNext, View.GONE);
			bigContentView.setViewVisibility(R.id.btnPlayPre, View.GONE);
		}
		notification.bigContentView = bigContentView;
	}

	/**
	 * Set the normal Notification layout
	 */
	private void setNotificationSmall(Notification notification) {
		String detail;
		if (mPlayType == PlayType.RADIO) {
			detail = "\u6b63\u5728\u64ad\u653e:" + mBook.getName();
		} else {
			detail = "\u6b63\u5728\u64ad\u653e:" + mBook.getName() + mChapter.getTitle();
		}
		if (contentView == null) {
			contentView = new RemoteViews(MyApp.mInstance.getPackageName(), R.layout.view_notification);
			Intent intent = new Intent("notificationClickPause");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApp.mInstance, 0, intent, 0);
			contentView.setOnClickPendingIntent(R.id.btnPause, pendingIntent);

			intent = new Intent("notificationClickPlay");
			pendingIntent = PendingIntent.getBroadcast(MyApp.mInstance, 0, intent, 0);
			contentView.setOnClickPendingIntent(R.id.btnPlay, pendingIntent);
		}
		contentView.setTextViewText(R.id.text, detail);
		contentView.setTextViewText(R.id.title, MyApp.mInstance.getText(R.string.app_name));
		if (mPlayState == PlayState.PLAYING) {
			contentView.setViewVisibility(R.id.btnPlay, View.GONE);
			contentView.setViewVisibility(R.id.btnPause, View.VISIBLE);
			contentView.setViewVisibility(R.id.progressBarLoading, View.GONE);
		} else if (mPlayState == PlayState.PAUSED) {
			contentView.setViewVisibility(R.id.btnPlay, View.VISIBLE);
			contentView.setViewVisibility(R.id.btnPause, View.GONE);
			contentView.setViewVisibility(R.id.progressBarLoading, View.GONE);
		} else if (mPlayState == PlayState.GETTING_DATA || mPlayState == PlayState.PREPARING) {
			contentView.setViewVisibility(R.id.btnPlay, View.GONE);
			contentView.setViewVisibility(R.id.btnPause, View.GONE);
			contentView.setViewVisibility(R.id.progressBarLoading, View.VISIBLE);
		} else {
			contentView.setViewVisibility(R.id.btnPlay, View.GONE);
			contentView.setViewVisibility(R.id.btnPause, View.GONE);
			contentView.setViewVisibility(R.id.progressBarLoading, View.GONE);
		}
		notification.contentView = contentView;
	}

	/**
	 * stopForeground(true) also removes the notification; without a running service this does
	 * nothing.
	 */
	public void cancelNotification() {
		if (PlayService.mInstance != null) {
			PlayService.mInstance.stopForeground(true);
		}
	}

	/**
	 * Reacts to focus changes. isAudioFocusPause marks a pause caused by focus loss, so only such
	 * a pause is resumed when focus returns and a pause made by the user stays in place.
	 */
	private class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
		private AudioManager mAudioManager;
		private boolean isAudioFocusPause = false;

		public AudioFocusHelper(Context ctx) {
			mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		}

		/**
		 * Registers the media receiver, then asks for lasting music-stream focus; the result tells
		 * whether focus was granted, though doPlay and goOnPlay do not use it.
		 */
		public boolean requestFocus() {
			GlobalDataManager.getInstance().registerMediaReceiver();
			return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}

		public boolean abandonFocus() {
			return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == mAudioManager.abandonAudioFocus(this);
		}

		@Override
		public void onAudioFocusChange(int focusChange) {
			// A transient loss pauses only if the player is currently playing, which is why the
			// flag is set only in that case.
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				if (mPlayer != null && mPlayer.isPlaying()) {
					isAudioFocusPause = true;
					pause();
				}
			} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
				if (mPlayer != null && isAudioFocusPause) {
					isAudioFocusPause = false;
					goOnPlay();
				}
			}
		}
	}

	/**
	 * Runs the background requests and their callbacks. Each request cancels the pending task of
	 * the same kind before starting a new one. Above SDK 10 the tasks go to THREAD_POOL_EXECUTOR,
	 * so chapter, bill, book and image requests run in parallel rather than one after another.
	 */
	private class NetworkHelper {

		private GetChapterByPageTask mGetChapterTask;
		private GetRadioPlayBillTask mGetRadioPlayBillTask;
		private GetBookByBookIdTask mGetBookByBookIdTask;
		private ImageDownloadTask mImageDownloadTask;

		private NetworkHelper() {
			NetworkManager.getInstance(MyApp.mInstance).setNetworkChangeListener(new NetworkManager.NetworkChangeListener() {
				
				@Override
				public void onChange(NetworkManager.NetworkState state) {
				}
			});
		}

		private void requestGetChapterByPage(long bookId, int pageSize, int pageIndex) {
			if (mGetChapterTask != null) {
				mGetChapterTask.cancel(true);
			}
			mGetChapterTask = new GetChapterByPageTask(MyApp.mInstance, true);
			mGetChapterTask.setRequestResponse(chapterListResponse);
			if (Build.VERSION.SDK_INT > 10)
				mGetChapterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookId, pageSize, pageIndex);
			else
				mGetChapterTask.execute(bookId, pageSize, pageIndex);
		}

		/**
		 * Shares mGetChapterTask with requestGetChapterByPage, so starting either kind of chapter
		 * fetch cancels a pending fetch of the other kind.
		 */
		private void requestGetChapterByPageNotAutoPlay(long bookId, int pageSize, int pageIndex) {
			if (mGetChapterTask != null) {
				mGetChapterTask.cancel(true);
			}
			mGetChapterTask = new GetChapterByPageTask(MyApp.mInstance, true);
			mGetChapterTask.setRequestResponse(justChapterListResponse);
			if (Build.VERSION.SDK_INT > 10)
				mGetChapterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookId, pageSize, pageIndex);
			else
				mGetChapterTask.execute(bookId, pageSize, pageIndex);
		}

		private void requestBookSimpleInfo(long bookId) {
			if (mGetBookByBookIdTask != null) {
				mGetBookByBookIdTask.cancel(true);
			}
			mGetBookByBookIdTask = new GetBookByBookIdTask(MyApp.mInstance);
			mGetBookByBookIdTask.setRequestResponse(getBookSimpleInfo);
			if (Build.VERSION.SDK_INT > 10)
				mGetBookByBookIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookId);
			else
				mGetBookByBookIdTask.execute(bookId);
		}

		private void requestGetRadioPlayBill(long bookId) {
			if (mGetRadioPlayBillTask != null) {
				mGetRadioPlayBillTask.cancel(true);
			}
			mGetRadioPlayBillTask = new GetRadioPlayBillTask(MyApp.mInstance);
			mGetRadioPlayBillTask.setRequestResponse(playBillListResponse);
			if (Build.VERSION.SDK_INT > 10)
				mGetRadioPlayBillTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookId);
			else
				mGetRadioPlayBillTask.execute(bookId);
		}

		/**
		 * Picks the first chapter by default and switches to the one numbered mChapterNum when
		 * found. Playback then starts through getInstance(), passing mSeekTo.
		 */
		private OnRequestResponse<List<ModelChapter>> chapterListResponse = new OnRequestResponse<List<ModelChapter>>() {
			@Override
			public void responseSuccess(List<ModelChapter> chapterList) {
				mBook.setChapters(chapterList);
				if (chapterList == null || chapterList.size() == 0) {
					MethodsUtil.showToast("\u6ca1\u6709\u53ef\u64ad\u653e\u7684\u8d44\u6e90");
				} else {
					mChapter = chapterList.get(0);// 默认第一章
					if (mChapterNum != -1) {// 如果开始指定了章节号
						for (ModelChapter modelChapter : chapterList) {
							if (modelChapter.getNumber() == mChapterNum) {
								mChapter = modelChapter;
								break;
							}
						}
					}
					mBook.setChapters(chapterList);
					getInstance().startPlay(mBook, mChapter, mPlayType, mSeekTo);
				}
			}

			@Override
			public void responseFailure(Exception e) {
				MethodsUtil.showToast("\u83b7\u53d6\u7ae0\u8282\u5217\u8868\u5931\u8d25");

			}

		};
		/**
		 * 只获取章节表
		 */
		private OnRequestResponse<List<ModelChapter>> justChapterListResponse = new OnRequestResponse<List<ModelChapter>>() {
			// A null list is ignored; otherwise chapterCount is set to the size received, so
			// startPlay stops asking for more.
			@Override
			public void responseSuccess(List<ModelChapter> chapterList) {
				if (chapterList == null)
					return;
				mBook.setChapters(chapterList);
				mBook.setChapterCount(chapterList.size());
			}

			@Override
			public void responseFailure(Exception e) {

			}

		};

		private OnRequestResponse<ModelBook> getBookSimpleInfo = new OnRequestResponse<ModelBook>() {
			@Override
			public void responseSuccess(ModelBook t) {
				// The id check drops responses that arrive after playback has moved to another
				// book.
				if (t != null && t.getId() == mBook.getId()) {
					mBook.setAuthor(t.getAuthor());
					mBook.setName(t.getName());
					mBook.setOverview(t.getOverview());
					mBook.setCoverImage(t.getCoverImage());
					mBook.setPlayCount(t.getPlayCount());
					mBook.setCommentCount(t.getCommentCount());
					mBook.setFavoriteCount(t.getFavoriteCount());
					// Notifying here rebuilds the notification so it shows the book name that was
					// just fetched.
					notifyPlayStateChanged();
					mHelper.downloadImage(mBook);
				}
			}

			@Override
			public void responseFailure(Exception e) {

			}
		};

		private OnRequestResponse<List<ModelRadiolPlayBill>> playBillListResponse = new OnRequestResponse<List<ModelRadiolPlayBill>>() {
			@Override
			public void responseSuccess(List<ModelRadiolPlayBill> bills) {
				// Appends to the list cleared in startPlay, then reads the server time from the
				// finished task and picks the current program.
				if (bills != null)
					mPlayBills.addAll(bills);
				mSystemTime = mGetRadioPlayBillTask.getSystemTime();
				try {
					analyzePlayingItem();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void responseFailure(Exception e) {
				MethodsUtil.showToast("\u83b7\u53d6\u8282\u76ee\u5355\u5931\u8d25");
			}

		};

		/**
		 * 分析当前播放电台状态
		 * 
		 * @throws ParseException
		 */
		private void analyzePlayingItem() throws ParseException {
			if (mSystemTime == null)
				return;
			// The pattern's Z expects a numeric zone offset; a server time in another form throws
			// ParseException, which the caller catches.
			DateFormat formatDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
			Date date = formatDate.parse(mSystemTime);
			Date date1 = formatDate.parse(mSystemTime);
			Date date2 = formatDate.parse(mSystemTime);
			int PlayHour;
			int PlayMinute;
			for (int i = 0; i < mPlayBills.size() - 1; i++) {
				String[] strs = mPlayBills.get(i).getPlayTime().split(":");
				PlayHour = Integer.valueOf(strs[0].trim());
				PlayMinute = Integer.valueOf(strs[1].trim());
				date1.setHours(PlayHour);
				date1.setMinutes(PlayMinute);

				strs = mPlayBills.get(i + 1).getPlayTime().split(":");
				PlayHour = Integer.valueOf(strs[0].trim());
				PlayMinute = Integer.valueOf(strs[1].trim());
				// date2 is reset to the server instant on every pass, because the previous pass
				// may have moved it forward a day.
				date2.setTime(date.getTime());
				date2.setHours(PlayHour);
				date2.setMinutes(PlayMinute);

				// 跨天处理
				if (date2.before(date1)) {
					long tempDateInt = date2.getTime() + 24 * 60 * 60 * 1000;
					date2 = new Date(tempDateInt);
				}
				if (date.after(date1) && date.before(date2)) {
					setPlayingBill(mPlayBills.get(i));
					break;
				}
			}

			// 没有匹配到则取最后一场节目
			if (mPlayingBill == null && mPlayBills.size() > 0)
				setPlayingBill(mPlayBills.get(mPlayBills.size() - 1));
		}

		/**
		 * Returns without a request when the cover URL is empty; otherwise it replaces any pending
		 * download, and the result goes to downloadImageResponse.
		 */
		public void downloadImage(ModelBook book) {
			if (book.getCoverImage() == null || book.getCoverImage().length() == 0)
				return;
			if (mImageDownloadTask != null) {
				mImageDownloadTask.cancel(true);
			}
			mImageDownloadTask = new ImageDownloadTask(MyApp.mInstance);
			mImageDownloadTask.setRequestResponse(downloadImageResponse);

			if (Build.VERSION.SDK_INT > 10)
				mImageDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, book.getCoverImage());
			else
				mImageDownloadTask.execute(book.getCoverImage());
		}

		private OnRequestResponse<Bitmap> downloadImageResponse = new OnRequestResponse<Bitmap>() {

			@Override
			public void responseFailure(Exception e) {
				mBookCoverDrawable = null;
				notifyBookCoverChanged();
			}

			@Override
			public void responseSuccess(Bitmap bitmap) {
				mBookCoverDrawable = bitmap;
				notifyBookCoverChanged();
			}
		};

		/**
		 * 显示网络提示Dialog
		 * 
		 * @param pause
		 *            点击确定时是否为暂停后继续播放
		 */
		private void showNetworkMobileDialog(final boolean pause) {
			LogUtil.writeLog("test ", "36");
			AlertDialog.Builder dialog = new AlertDialog.Builder(MyApp.mInstance);
			dialog.setTitle("\u63d0\u793a");
			dialog.setMessage("\u5f53\u524d\u7f51\u7edc\u4e3a\u624b\u673a\u7f51\u7edc\uff0c\u5982\u679c\u7ee7\u7eed\u542c\u4e66\u5c06\u4f1a\u9020\u6210\u6d41\u91cf\u8d39\u7528\uff0c\u662f\u5426\u7ee7\u7eed\uff1f");
			dialog.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (pause) {
						goOnPlay();
					} else {
						doPlay(mChapter.getAudioURL());
					}
				}
			});
			
			dialog.setNeutralButton("\u786e\u5b9a,\u4e0d\u518d\u63d0\u793a", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					notPromptMobileNetwork = true;
					if (pause) {
						goOnPlay();
					} else {
						doPlay(mChapter.getAudioURL());
					}
				}
			});
			dialog.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					releasePlayer();
				}
			});
			android.app.AlertDialog _dialog = dialog.create();
			_dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			_dialog.show();
		}

		/**
		 * 显示网络提示
		 */
		private void showNetworkNullDialog() {
			AlertDialog.Builder dialog = new AlertDialog.Builder(MyApp.mInstance);
			dialog.setTitle("\u63d0\u793a");
			dialog.setMessage("\u5f53\u524d\u7f51\u8def\u5df2\u7ecf\u65ad\u5f00\uff0c\u6682\u65e0\u53ef\u7528\u7f51\u7edc\uff0c\u65e0\u6cd5\u5728\u7ebf\u542c\u4e66\uff0c\u8bf7\u542c\u5df2\u7ecf\u4e0b\u8f7d\u597d\u7684\u4e66\u7c4d");
			dialog.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					releasePlayer();
				}
			});
			android.app.AlertDialog _dialog = dialog.create();
			_dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			_dialog.show();

			_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialogInter, int keyCode, KeyEvent keyEvent) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						releasePlayer();
					}
					return false;
				}
			});
		}

	}

	public boolean isReversePlayback() {
		return isReversePlayback;
	}

	public void setReversePlayback(boolean isReversePlayback) {
		this.isReversePlayback = isReversePlayback;
	}

	/**
	 * Null before the first doPlay, after releasePlayer, and after a playback error.
	 */
	public Player getPlayer() {
		return mPlayer;
	}
}
