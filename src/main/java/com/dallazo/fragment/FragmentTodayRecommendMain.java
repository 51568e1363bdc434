/*
 * Builds the recommendation home screen: an auto-rotating image carousel in the list header, a
 * list of channels, a search box in the list footer and a prompt to resume the last playback.
 * startGetHttpData asks GetFrontPageDataManager for channels; the first channel's front-page items
 * become carousel pages and dots, and the remaining channels fill the list adapter. mHandler,
 * mAdRunnable and currentPagerIndex are shared by the carousel timer, the page listener and the
 * dot updater. setListeners and the data callback use the collections created in initValues and
 * the views looked up in initViews, so those two must have run first.
 */
package com.dallazo.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.dallazo.R;
import com.dallazo.activity.ActivityNetworkException;
import com.dallazo.adapter.TodayRecommendLeftChannelListAdapter;
import com.dallazo.app.MyApp;
import com.dallazo.control.PullToRefreshView;
import com.dallazo.control.PullToRefreshView.OnHeaderRefreshListener;
import com.dallazo.manager.GetFrontPageDataManager;
import com.dallazo.manager.GetFrontPageDataManager.OnGetFrontPageDataListener;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.manager.NetworkManager.NetworkState;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChannel;
import com.dallazo.model.ModelChapter;
import com.dallazo.model.ModelFrontPage;
import com.dallazo.player.PlayerManager;
import com.dallazo.player.PlayerManager.PlayType;
import com.dallazo.util.ConstantsUtil;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.PreferencesUtil;
import com.dallazo.util.StringUtil;
import com.belradex.joke.ViewPagerUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页（爱听推荐）
 * 
 */
public class FragmentTodayRecommendMain extends FragmentBase {
	private PullToRefreshView mPullToRefreshView;
	private ProgressBar pbLoadingLib;
	private ViewPager vpPager;
	private LinearLayout llDot;
	private View llPlayRecord;
	private Button btnPlay;
	private Button btnClose;
	private TextView tvText;
	private ViewPagerUtil pagerUtil;
	/**
	 * Front-page items of the first channel with every "AD" entry removed, so index i here matches
	 * carousel view i and dot i.
	 */
	private List<ModelFrontPage> mAdList;
	/**
	 * 广告视图集合
	 */
	private List<View> mAdvertisementViews;
	/**
	 * 左面的频道列表
	 */
	private List<ModelChannel> mLeftChannelList;
	/**
	 * 左边的频道列表适配器
	 */
	private TodayRecommendLeftChannelListAdapter mLeftChannelListAdapter;
	/**
	 * 频道列表
	 */
	private ListView lvChannel;
	private View header;
	private View footer;
	private EditText etSearch;
	private ImageView ivSearchIcon;
	private ImageView ivClear;
	private LinearLayout llKongBai;
	/**
	 * 当前广告pager位置
	 */
	private int currentPagerIndex = 0;
	/**
	 * Posts mAdRunnable for carousel auto-advance; onDestroy removes any pending post.
	 */
	private Handler mHandler;
	private Runnable mAdRunnable;

	@Override
	protected int getMainLayoutResId() {
		return R.layout.fragment_main_today_recommend;
	}

	@Override
	protected void initValues() {
		mAdvertisementViews = new ArrayList<View>();
		mLeftChannelList = new ArrayList<ModelChannel>();
		mLeftChannelListAdapter = new TodayRecommendLeftChannelListAdapter(mLeftChannelList, mActivity, this);
		mAdList = new ArrayList<ModelFrontPage>();
		mHandler = new Handler();
		// Moves one page forward and wraps to 0 after the last page, e.g. with 3 views: 0→1→2→0;
		// with no views size()-1 is -1, so it sets page 0. It never re-posts itself; the next run
		// is scheduled only from onPageSelected.
		mAdRunnable = new Runnable() {
			@Override
			public void run() {
				if (currentPagerIndex < mAdvertisementViews.size() - 1) {
					currentPagerIndex++;
					pagerUtil.getViewPager().setCurrentItem(currentPagerIndex);
				} else {
					currentPagerIndex = 0;
					pagerUtil.getViewPager().setCurrentItem(currentPagerIndex);
				}
			}
		};
	}

	@Override
	protected void initViews() {
		mPullToRefreshView = (PullToRefreshView) mLayout.findViewById(R.id.main_pull_refresh_view);
		pbLoadingLib = (ProgressBar) mLayout.findViewById(R.id.pbLoadingLib);
		lvChannel = (ListView) mLayout.findViewById(R.id.lvChannel);
		// Header and footer are added to lvChannel here, apart from setAdapters; older Android
		// versions require headers and footers to be added before the adapter is set.
		header = LayoutInflater.from(mActivity).inflate(R.layout.view_today_recommend_header, null);
		lvChannel.addHeaderView(header);
		footer = LayoutInflater.from(mActivity).inflate(R.layout.view_today_recommend_footer, null);
		lvChannel.addFooterView(footer);
		// The pager and dot strip live in the header, the search widgets in the footer, and the
		// last-play prompt views in the main layout.
		vpPager = (ViewPager) header.findViewById(R.id.vpPager);
		llDot = (LinearLayout) header.findViewById(R.id.llDot);
		tvText = (TextView) mLayout.findViewById(R.id.tvText);
		btnPlay = (Button) mLayout.findViewById(R.id.btnPlay);
		btnClose = (Button) mLayout.findViewById(R.id.btnClose);
		llPlayRecord = mLayout.findViewById(R.id.llPlayRecord);

		etSearch = (EditText) footer.findViewById(R.id.etSearch);
		ivClear = (ImageView) footer.findViewById(R.id.ivClear);
		llKongBai = (LinearLayout) footer.findViewById(R.id.llKongBai);
		ivSearchIcon = (ImageView) footer.findViewById(R.id.ivSearchIcon);
	}

	@Override
	protected void setValuesForViews() {
		btnSearch.setVisibility(View.VISIBLE);
		tvTitle.setText("爱听推荐");
		// Only a header refresh listener is registered, so only pull-down refresh is used on this
		// screen.
		mPullToRefreshView.setNeedPullHighLoadMore(false);
	}

	/**
	 * 设置首页Pager提示工具
	 */
	private void setPagerUtil() {
		// Builds a new ViewPagerUtil over the current mAdvertisementViews list; startGetHttpData
		// calls this again after rebuilding the views so the pager shows the new set.
		pagerUtil = new ViewPagerUtil(vpPager, mAdvertisementViews, new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPagerIndex = position;
				updateViewPagerDot();
				// Resets the timer on each selection, automatic or manual, so the next
				// auto-advance comes 20 s after the latest page change; the first one after a load
				// is posted at 5 s instead.
				mHandler.removeCallbacks(mAdRunnable);
				mHandler.postDelayed(mAdRunnable, 20000);
				// Reloads the page image at the pager's current height; the size check skips
				// positions with no matching item.
				if (mAdList != null && mAdList.size() > position) {
					MethodsUtil.setImageViewImage(mAdList.get(position).getImageUrl(), (ImageView) mAdvertisementViews.get(position),
							vpPager.getHeight());
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// While the user drags the carousel, the list and the refresh container are told
				// not to intercept touches, so a horizontal swipe is not taken as a list scroll or
				// a pull-to-refresh.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					lvChannel.requestDisallowInterceptTouchEvent(true);
					mPullToRefreshView.requestDisallowInterceptTouchEvent(true);
				}
			}
		});
	}

	@Override
	protected void setListeners() {
		setPagerUtil();
		btnPlayer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 进入播放器界面
				MethodsUtil.gotoPlayer(mActivity);
			}
		});

		// The keyboard search action and the search icon run the same check; true is returned only
		// for the search action, so other editor actions keep their default handling.
		etSearch.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean result = false;
				if (EditorInfo.IME_ACTION_SEARCH == actionId) {
					String keyword = etSearch.getText().toString().trim();
					// A keyword made only of spaces trims to empty and shows a toast instead of
					// searching; on success the box is cleared and the keyboard hidden.
					if (keyword.length() > 0) {
						showFindBookList(keyword);
						etSearch.setText("");
						MethodsUtil.hideKeybord(mActivity);
					} else {
						MethodsUtil.showToast("请输入关键字");
					}
					result = true;
				}
				return result;
			}
		});
		ivSearchIcon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String keyword = etSearch.getText().toString().trim();
				if (keyword.length() > 0) {
					showFindBookList(keyword);
					etSearch.setText("");
					MethodsUtil.hideKeybord(mActivity);
				} else {
					MethodsUtil.showToast("请输入关键字");
				}
			}
		});
		mPullToRefreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				// Pull-to-refresh: foreground request, result cached, no local data first.
				startGetHttpData(false, true, false);
			}
		});
		ivClear.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				etSearch.setText("");
			}
		});
		// The clear icon shows only while the box has text; the setText("") after a search also
		// hides it through this watcher.
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (etSearch.getText().toString().length() == 0) {
					ivClear.setVisibility(View.GONE);
				} else {
					ivClear.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	@Override
	protected void setAdapters() {
		lvChannel.setAdapter(mLeftChannelListAdapter);
	}

	@Override
	protected void initOver() {
		// First load: foreground request, no caching, cached data first; the callback then chains
		// a background request.
		startGetHttpData(false, false, true);
		// The resume prompt is prepared only when the stored last play view position is 1.
		if (GlobalDataManager.getInstance().getLastPlayViewPosition() == 1) {
			checkLastPlay();
		}
		// After 30 s the prompt and its spacer are hidden, whether or not checkLastPlay showed
		// them.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				llPlayRecord.setVisibility(View.GONE);
				llKongBai.setVisibility(View.GONE);
			}
		}, 30000);
	}

	/**
	 * 请求网络数据
	 * 
	 * @param bgRequest
	 *            true-表示数据取后台
	 * @param needSaveData
	 *            true-表示数据需要缓存
	 * @param useLocalData
	 *            true-表示首先取本地缓存数据
	 */
	private void startGetHttpData(final boolean bgRequest, final boolean needSaveData, final boolean useLocalData) {
		// The three flags are passed on to the manager unchanged and are also read by the callback
		// below.
		GetFrontPageDataManager.getInstance().requestGetChannel(new OnGetFrontPageDataListener() {
			@Override
			public void onRequestOver(List<ModelChannel> channelList) {
				//如果是后台请求，但是后台又没返回数据，就直接返回
				if (!bgRequest || channelList.size() != 0) {
					pbLoadingLib.setVisibility(View.GONE);
					mPullToRefreshView.onHeaderRefreshComplete();
					// The carousel is rebuilt only when channels arrived, but the channel list
					// below is cleared and refilled in every applied result.
					if (channelList.size() > 0) {
						mAdvertisementViews.clear();
						llDot.removeAllViews();
						mAdList.clear();
						mAdList.addAll(channelList.get(0).getFrontPageList());
						// Removing at i and decrementing keeps the loop on the next element, e.g.
						// [WEB, AD, RADIO]: i=0 keeps WEB, i=1 removes AD and steps back so RADIO,
						// now at 1, is read next, giving 2 items, 2 views and 2 dots.
						for (int i = 0; i < mAdList.size(); i++) {
							final ModelFrontPage modelFrontPage = mAdList.get(i);
							String coverImageUrl = modelFrontPage.getImageUrl();
							//类型不是AD时添加轮播图片
							if (!"AD".equals(modelFrontPage.getType())) {
								ImageView imageView = (ImageView) LayoutInflater.from(mActivity).inflate(R.layout.view_ad, null);
								mAdvertisementViews.add(imageView);
								imageView.setTag(coverImageUrl);
								MethodsUtil.setImageViewImage(coverImageUrl, imageView, vpPager.getHeight());
								// modelFrontPage is a new final local each iteration, so every
								// image opens its own item.
								imageView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										MobclickAgent.onEvent(mActivity, "clickpaomadeng");
										playDefaultChapter(modelFrontPage);
									}
								});
							} else {
								// AD也移出列表、不加圆点，视图、圆点和数据按同一下标对应
								mAdList.remove(i--);
								continue;
							}
							// One dot per kept item, 10 px left margin; all start as point1 and
							// updateViewPagerDot then marks the current one.
							ImageView dot = new ImageView(mActivity);
							dot.setImageResource(R.drawable.point1);
							LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							par.setMargins(10, 0, 0, 0);
							llDot.addView(dot, par);
						}
						// Index, dots and pager are reset together after the rebuild so dot 0 and
						// page 0 agree.
						currentPagerIndex = 0;
						updateViewPagerDot();
						setPagerUtil();
						// The first auto-advance is scheduled only when at least one item was
						// kept.
						if (mAdList.size() > 0) {
							mHandler.postDelayed(mAdRunnable, 5000);
						}
					}
					mLeftChannelList.clear();
					// Channel 0 feeds only the carousel; channels from index 1 on fill the list.
					for (int j = 1; j < channelList.size(); j++) {
						mLeftChannelList.add(channelList.get(j));
					}
					mLeftChannelListAdapter.notifyDataSetChanged();
					// After showing cached data a background request is chained with useLocalData
					// false, so it cannot chain again.
					if (useLocalData) {
						startGetHttpData(true, true, false);
					}
				}
			}
		}, bgRequest, needSaveData, useLocalData);
	}

	/**
	 * 跳转搜索界面
	 * 
	 * @param keyword
	 */
	private void showFindBookList(String keyword) {
		// With no network the network error screen opens; otherwise FragmentSearchResult receives
		// the keyword under "keyword" and replaces the content in mReplaceLayoutId.
		if (NetworkManager.getInstance(mActivity).networkState == NetworkState.NULL) {
			Intent intent = new Intent(mActivity, ActivityNetworkException.class);
			mActivity.startActivity(intent);
		} else {
			FragmentSearchResult bookListFragment = new FragmentSearchResult();
			Bundle bundle = new Bundle();
			bundle.putString("keyword", keyword);
			bookListFragment.setArguments(bundle);
			FragmentTodayRecommendMain.this.showFragment(mReplaceLayoutId, bookListFragment);
		}
	}

	/**
	 * 显示上次播放记录的提示
	 */
	private void checkLastPlay() {
		if (GlobalDataManager.getInstance().getHistoryBookList() != null) {
			// The saved book id defaults to 0 when absent, and the book is matched by id in the
			// history list.
			long lastPlayBookId = PreferencesUtil.getInstance(MyApp.mInstance).getLong("lastPlayBookId", 0);
			String lastPlayType = PreferencesUtil.getInstance(MyApp.mInstance).getString("lastPlayType");
			ModelBook lastPlayBookTemp = null;
			for (ModelBook book : GlobalDataManager.getInstance().getHistoryBookList()) {
				if (book.getId() == lastPlayBookId) {
					lastPlayBookTemp = book;
					break;
				}
			}
			final ModelBook lastPlayBook = lastPlayBookTemp;
			// The prompt appears only for a found book with a chapter number of 0 or more and a
			// saved position above 0.
			if (lastPlayBook != null && lastPlayBook.getLastPlayChapterNum() >= 0 && lastPlayBook.getLastPlayPos() > 0) {
				llPlayRecord.setVisibility(View.VISIBLE);
				llKongBai.setVisibility(View.VISIBLE);
				btnClose.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						llPlayRecord.setVisibility(View.GONE);
						llKongBai.setVisibility(View.GONE);
					}
				});
				// The saved type is compared with the string form of each PlayType; a type
				// matching none shows the prompt with no play handler attached.
				if (lastPlayType.equals("" + PlayType.BOOK)) {
					String title = lastPlayBook.getLastPlayChapterTitle();
					// Without a saved chapter title the text falls back to "第N章" built from the
					// chapter number, e.g. 5 gives "第5章".
					if (title == null) {
						title = "第" + lastPlayBook.getLastPlayChapterNum() + "章";
					}
					tvText.setText("您上次收听到:" + lastPlayBook.getName() + title + StringUtil.formatSongTime(lastPlayBook.getLastPlayPos()));
					btnPlay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// A chapter is rebuilt from the saved number, URL and title, and play
							// resumes at the saved position.
							ModelChapter chapter = new ModelChapter();
							chapter.setNumber(lastPlayBook.getLastPlayChapterNum());
							chapter.setAudioURL(lastPlayBook.getLastPlayChapterUrl());
							chapter.setTitle(lastPlayBook.getLastPlayChapterTitle());
							PlayerManager.getInstance().startPlay(lastPlayBook, chapter, PlayType.BOOK, lastPlayBook.getLastPlayPos());
							llPlayRecord.setVisibility(View.GONE);
							llKongBai.setVisibility(View.GONE);
							MethodsUtil.gotoPlayer(mActivity);
						}
					});
				} else if (lastPlayType.equals("" + PlayType.RADIO)) {
					tvText.setText("您上次收听到:" + lastPlayBook.getName());
					btnPlay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Radio restarts live with position -1, and its prompt shows only the
							// book name.
							PlayerManager.getInstance().startPlay(lastPlayBook, PlayType.RADIO, -1);
							llPlayRecord.setVisibility(View.GONE);
							llKongBai.setVisibility(View.GONE);
							MethodsUtil.gotoPlayer(mActivity);
						}
					});
				} else if (lastPlayType.equals("" + PlayType.DOWNLOAD_BOOK)) {
					String title = lastPlayBook.getLastPlayChapterTitle();
					if (title == null) {
						title = "第" + lastPlayBook.getLastPlayChapterNum() + "章";
					}
					tvText.setText("您上次收听到:" + lastPlayBook.getName() + title + StringUtil.formatSongTime(lastPlayBook.getLastPlayPos()));
					btnPlay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							ModelChapter chapter = new ModelChapter();
							chapter.setNumber(lastPlayBook.getLastPlayChapterNum());
							chapter.setAudioURL(lastPlayBook.getLastPlayChapterUrl());
							chapter.setTitle(lastPlayBook.getLastPlayChapterTitle());
							PlayerManager.getInstance().startPlay(lastPlayBook, chapter, PlayType.DOWNLOAD_BOOK, lastPlayBook.getLastPlayPos());
							llPlayRecord.setVisibility(View.GONE);
							llKongBai.setVisibility(View.GONE);
							MethodsUtil.gotoPlayer(mActivity);
						}
					});
				} else if (lastPlayType.equals("" + PlayType.LOCAL_MUSIC_FILE)) {
					String title = lastPlayBook.getLastPlayChapterTitle();
					if (title == null) {
						title = "第" + lastPlayBook.getLastPlayChapterNum() + "章";
					}
					tvText.setText("您上次收听到:" + title + StringUtil.formatSongTime(lastPlayBook.getLastPlayPos()));
					btnPlay.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// For a local file the saved chapter URL is a file path; a book is
							// rebuilt from every audio file in that file's folder, with its id
							// taken from the folder path's hashCode.
							String url = lastPlayBook.getLastPlayChapterUrl();
							File file = new File(url);
							if (file.exists()) {
								File parentFile = file.getParentFile();
								ModelBook book = new ModelBook();
								book.setName(parentFile.getName());
								book.setId(parentFile.getAbsolutePath().hashCode());
								book.setAuthor("本地文件");
								book.setBookType(4);
								File[] files = parentFile.listFiles(new FileFilter() {
									//判断是否是音频文件
									@Override
									public boolean accept(File pathname) {
										boolean result = false;
										if (!pathname.isDirectory()) {
											String name = pathname.getName();
											String ext = "";
											int pos = name.lastIndexOf(".");
											if (pos >= 0) {
												ext = name.substring(pos + 1);
												ext = ext.toUpperCase();
												if (ConstantsUtil.musicExt.contains(ext)) {
													result = true;
												}
											}
										}
										return result;
									}
								});
								ModelChapter curChapter = null;
								//文件转换
								List<ModelChapter> chapters = new ArrayList<ModelChapter>();
								for (File f : files) {
									ModelChapter chapter = new ModelChapter();
									chapter.setAudioURL(f.getAbsolutePath());
									chapter.setTitle(f.getName());
									//获取上次听到的文件
									if (chapter.getAudioURL().equals(url)) {
										curChapter = chapter;
									}
									chapters.add(chapter);
								}
								book.setOverview(parentFile.getAbsolutePath() + "目录下的所有音频文件");
								book.setChapters(chapters);
								PlayerManager.getInstance().startPlay(book, curChapter, PlayType.LOCAL_MUSIC_FILE, lastPlayBook.getLastPlayPos());
								MethodsUtil.gotoPlayer(mActivity);
							} else {
								// A deleted file hides the prompt and shows a toast instead of
								// playing.
								llPlayRecord.setVisibility(View.GONE);
								llKongBai.setVisibility(View.GONE);
								MethodsUtil.showToast("文件不存在，或许已经被删除");
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Opens a front-page item by its type; network state is read through the application context,
	 * and with no network the error screen is started from that context, which needs
	 * FLAG_ACTIVITY_NEW_TASK.
	 */
	public void playDefaultChapter(final ModelFrontPage frontPage) {
		if (NetworkManager.getInstance(MyApp.mInstance).networkState == NetworkState.NULL) {
			Intent intent = new Intent(MyApp.mInstance, ActivityNetworkException.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			MyApp.mInstance.startActivity(intent);
		} else {
			// Types are matched exactly; a type matching none of these branches does nothing.
			if (frontPage.getType().equals("AUDIOBOOK")) {// 播放有声书
				// An audiobook starts at the book's default chapter number.
				PlayerManager.getInstance().startPlay(frontPage.getBook(), PlayType.BOOK, frontPage.getBook().getDefaultChapterNum());
				MethodsUtil.gotoPlayer(mActivity);
			} else if (frontPage.getType().equals("RADIO")) {//广播
				PlayerManager.getInstance().startPlay(frontPage.getBook(), PlayType.RADIO, -1);
				MethodsUtil.gotoPlayer(mActivity);
			} else if (frontPage.getType().equals("VIDEO")) {//视频
				try {
					// A video goes to an external player as video/mp4; the in-app player pauses
					// only after startActivity returns, and a failure, such as no app to handle
					// it, shows a toast.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uri = Uri.parse(frontPage.getWebUrl());
					intent.setDataAndType(uri, "video/mp4");
					mActivity.startActivity(intent);
					PlayerManager.getInstance().pause();
				} catch (Exception e) {
					MethodsUtil.showToast("没找到打开需要的程序");
				}
			} else if (frontPage.getType().equals("IMAGE")) {//图片
				try {
					Intent i = new Intent("android.intent.action.VIEW");
					i.setData(Uri.parse(frontPage.getWebUrl()));
					mActivity.startActivity(i);
				} catch (Exception e) {
					MethodsUtil.showToast("没找到打开需要的程序");
				}
			} else if (frontPage.getType().equals("WEB")) {// 跳转html页面
				try {
					Intent i = new Intent("android.intent.action.VIEW");
					i.setData(Uri.parse(frontPage.getWebUrl()));
					mActivity.startActivity(i);
				} catch (Exception e) {
					MethodsUtil.showToast("没找到打开需要的程序");
				}
			} else if (frontPage.getType().equals("APP")) {// 仅在SDK版本低于9时打开链接
				// An APP item opens its link only below SDK 9; on newer versions it does nothing.
				if (Build.VERSION.SDK_INT < 9) {
					try {
						Intent i = new Intent("android.intent.action.VIEW");
						i.setData(Uri.parse(frontPage.getWebUrl()));
						mActivity.startActivity(i);
					} catch (Exception e) {
						MethodsUtil.showToast("没找到打开需要的程序");
					}
				}
			}
		}
	}

	private void updateViewPagerDot() {
		// Dot count comes from llDot's children, so it must match the views rebuilt in
		// startGetHttpData; the current dot gets point1 and the rest point2.
		int count = llDot.getChildCount();
		for (int i = 0; i < count; i++) {
			if (currentPagerIndex == i) {
				((ImageView) llDot.getChildAt(i)).setImageResource(R.drawable.point1);
			} else {
				((ImageView) llDot.getChildAt(i)).setImageResource(R.drawable.point2);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Drops any pending auto-advance so the runnable cannot touch the pager after the fragment
		// is destroyed.
		if (mHandler != null && mAdRunnable != null) {
			mHandler.removeCallbacks(mAdRunnable);
		}
		super.onDestroy();
	}

	/**
	 * 跳转更多书籍界面
	 * 
	 * @param channel
	 */
	public void showBookList(ModelChannel channel) {
		FragmentTodayRecommendMore bookListFragment = new FragmentTodayRecommendMore();
		Bundle bundle = new Bundle();
		bundle.putSerializable("channel", channel);
		bookListFragment.setArguments(bundle);
		FragmentTodayRecommendMain.this.showFragment(mReplaceLayoutId, bookListFragment);
	}
}
