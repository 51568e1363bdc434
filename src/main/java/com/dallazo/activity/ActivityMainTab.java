/*
 * Builds the app's main screen as a tab host whose tabs each run a child activity. On the first
 * launch, or when on Wi-Fi, it opens on tab 1 or tab 2 at random; otherwise it opens on tab 0. On
 * SmartBar devices the tab widget is hidden and ActionBar tabs stand in for it by clicking the
 * hidden indicators, so every tab switch goes through the same click handlers and currentIndex.
 * Launch intents and new intents may carry extras that ask to resume a downloaded book, refresh
 * liked books or open the player. Each such extra is honoured only within five seconds of its time
 * stamp. Startup also restores the logged-in subscriber, uploads statistics and, after a delay,
 * shows the welcome and update dialogs.
 */
package com.dallazo.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.app.MyApp;
import com.dallazo.download.DownloadFile;
import com.dallazo.download.DownloadManager;
import com.dallazo.manager.ChapterPlayCountManager;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.manager.NetworkManager;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelGetLatestApp;
import com.dallazo.model.SubscriberInfo;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.BusinessUtil;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.PackageUtil;
import com.dallazo.util.PreferencesUtil;
import com.dallazo.util.SmartBarUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class ActivityMainTab extends TabActivity {
	/**
	 * Set in onCreate to the most recently created instance; nothing in this class clears it.
	 */
	public static ActivityMainTab mInstance;
	private TabHost mHost;
	/**
	 * Tab index the click handlers compare against to tell a re-tap from a switch; every place
	 * that sets the current tab updates it too.
	 */
	private int currentIndex = 0;
	/**
	 * Indexed by tab position in parallel with mTabTitles; on SmartBar devices entry 3 is
	 * overwritten with entry 4, so the first four entries match the four tabs.
	 */
	private int[] tabs_icon_normal = { R.drawable.btm_nav4,
			R.drawable.btm_nav1, R.drawable.btm_nav2, R.drawable.btm_nav3,
			R.drawable.btm_nav5 };
	private int[] tabs_icon_pressed = { R.drawable.btm_nav4_pressed,
			R.drawable.btm_nav1_pressed, R.drawable.btm_nav2_pressed,
			R.drawable.btm_nav3_pressed, R.drawable.btm_nav5_pressed };
	/**
	 * Used both as the tab spec tags and as the indicator text that refreshTabBar writes by
	 * position.
	 */
	String[] mTabTitles = {"我的爱听", "今日推荐", "去发现", "全球电台", "更多"};
	/**
	 * Created on the UI thread, so the delayed startup work it posts runs on that thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate and setContentView so that getActionBar
		// later returns a bar to add tabs to.
		if (MethodsUtil.hasSmartBar()) {
			setTheme(android.R.style.Theme_WithActionBar);
		}
		super.onCreate(savedInstanceState);
		mInstance = this;
		setContentView(R.layout.activity_main);
		MethodsUtil.startPlayService();
		
		boolean gotoTodayRecommend = false;
		boolean gotoDiscovery = false;
		
		// Stays true until one of the random branches at the end of onCreate writes false.
		boolean first = PreferencesUtil.getInstance(this).getBoolean("FIRST_MY_LOVE", true);
		if(first || NetworkManager.getInstance(MyApp.mInstance).networkState == NetworkManager.NetworkState.WIFI){
			Random random = new Random();
			// nextInt(2) yields 0 or 1, an even split between tab 1 and tab 2; the stored position
			// equals the tab that will be opened, and 0 matches the default first tab.
			if(random.nextInt(2) == 0){
				gotoTodayRecommend = true;
				GlobalDataManager.getInstance().setLastPlayViewPosition(1);
			}else{
				gotoDiscovery = true;
				GlobalDataManager.getInstance().setLastPlayViewPosition(2);
			}
		}else{
			GlobalDataManager.getInstance().setLastPlayViewPosition(0);
		}

		mHost = getTabHost();

		LayoutInflater inflater = LayoutInflater.from(this);
		if (MethodsUtil.hasSmartBar()) {
			// SmartBar 下不显示电台页，第 4 个位置改用“更多”的图标和标题
			tabs_icon_normal[3] = tabs_icon_normal[4];
			tabs_icon_pressed[3] = tabs_icon_pressed[4];
			mTabTitles[3] = mTabTitles[4];

			Intent intent;
			TabHost.TabSpec tab;
			tab = mHost.newTabSpec(mTabTitles[0]);
			tab.setIndicator(inflater.inflate(R.layout.tab_indicator, null));
			intent = new Intent(this, FragmentActivityMyLove.class);
			tab.setContent(intent);
			mHost.addTab(tab);
			
			tab = mHost.newTabSpec(mTabTitles[1]);
			tab.setIndicator(inflater.inflate(R.layout.tab_indicator, null));
			intent = new Intent(this, FragmentActivityTodayRecommend.class);
			tab.setContent(intent);
			mHost.addTab(tab);

			tab = mHost.newTabSpec(mTabTitles[2]);
			tab.setIndicator(inflater.inflate(R.layout.tab_indicator, null));
			intent = new Intent(this, FragmentActivityDiscovery.class);
			tab.setContent(intent);
			mHost.addTab(tab);

			tab = mHost.newTabSpec(mTabTitles[3]);
			tab.setIndicator(inflater.inflate(R.layout.tab_indicator, null));
			intent = new Intent(this, FragmentActivityMore.class);
			tab.setContent(intent);
			mHost.addTab(tab);
			
			// Adds one icon-only ActionBar tab per hosted tab; selecting or reselecting it clicks
			// the hidden indicator at the same index, so the listeners from setTabOnClick do the
			// real switching.
			ActionBar actionBar = getActionBar();
			for (int i = 0; i < 4; i++) {
				// A final copy of the loop index, so each listener keeps its own tab position.
				final int temp = i;
				View view = LayoutInflater.from(this).inflate(R.layout.action_tab_indicator, null);
				ImageView iv = (ImageView) view.findViewById(R.id.icon);
				iv.setImageResource(tabs_icon_normal[i]);

				ActionBar.Tab tab1 = actionBar.newTab();
				tab1.setCustomView(view);
				tab1.setTabListener(new ActionBar.TabListener() {

					@Override
					public void onTabUnselected(ActionBar.Tab arg0,
							FragmentTransaction arg1) {

					}

					@Override
					public void onTabSelected(ActionBar.Tab arg0,
							FragmentTransaction arg1) {
						mHost.getTabWidget().getChildAt(temp).performClick();
					}

					@Override
					public void onTabReselected(ActionBar.Tab tab,
							FragmentTransaction ft) {
						mHost.getTabWidget().getChildAt(temp).performClick();
					}
				});
				actionBar.addTab(tab1);
			}
			// Display options of 0 drop the title and home views, leaving only the tabs; the tab
			// widget is hidden, but its indicators still exist to receive performClick.
			SmartBarUtils.setActionBarViewCollapsable(getActionBar(), true);
			SmartBarUtils.setActionBarTabsShowAtBottom(getActionBar(), true);
			getActionBar().setDisplayOptions(0);
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			getTabWidget().setVisibility(View.GONE);
		} else {
			// Tab order must match the icon and title arrays, because refreshTabBar indexes them
			// by indicator position.
			Intent intent;
			TabHost.TabSpec tab;
			tab = mHost.newTabSpec(mTabTitles[0]);
			tab.setIndicator(inflater.inflate(R.layout.tab_indicator, null));
			intent = new Intent(this, FragmentActivityMyLove.class);
			tab.setContent(intent);
			mHost.addTab(tab);

			tab = mHost.newTabSpec(mTabTitles[1]);
			tab.setIndicator(inflater.inflate(R.layout.tab_indicator, null));
			intent = new Intent(this, FragmentActivityTodayRecommend.class);
			tab.setContent(intent);
			mHost.addTab(tab);

			tab = mHost.newTabSpec(mTabTitles[2]);
			tab.setIndicator(inflater.inflate(R.layout.tab_indicator, null));
			intent = new Intent(this, FragmentActivityDiscovery.class);
			tab.setContent(intent);
			mHost.addTab(tab);

			tab = mHost.newTabSpec(mTabTitles[3]);
			tab.setIndicator(inflater.inflate(R.layout.tab_indicator, null));
			intent = new Intent(this, FragmentActivityRadio.class);
			tab.setContent(intent);
			mHost.addTab(tab);

			tab = mHost.newTabSpec(mTabTitles[4]);
			tab.setIndicator(inflater.inflate(R.layout.tab_indicator, null));
			intent = new Intent(this, FragmentActivityMore.class);
			tab.setContent(intent);
			mHost.addTab(tab);
		}

		// Adding the first tab already made it current before this listener existed, so
		// refreshTabBar is also called once directly below.
		mHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				refreshTabBar();
			}
		});
		refreshTabBar();
		// Must run after every tab is added, because it walks the indicator children that exist at
		// that point.
		setTabOnClick();
		
		// Runs before uploadPlayTime, which reads the token from the subscriber info set here.
		initSubscriber();
		
		NetworkManager.getInstance(this).registerNetworkState();
		//上传章节听次数
		if(NetworkManager.getInstance(this).networkState == NetworkManager.NetworkState.WIFI){
			new ChapterPlayCountManager(this).startUpload();
		}
		
		// After 2000 ms it shows the welcome dialog, checks for an app update and checks the CPU
		// type.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showWelcomeDialog();
				checkUpdate(ActivityMainTab.this);
				BusinessUtil.checkCpuType();
			}
		}, 2000);
		
		GlobalDataManager.getInstance().getLikeBookUpdate();
		uploadPlayTime();
		
		BusinessUtil.updateUmengOnlineConfig(this);
		
		// currentIndex is set before switching, so a later tap on this tab counts as a re-tap; the
		// first-launch flag is cleared only when a random start was chosen.
		if(gotoTodayRecommend){
			PreferencesUtil.getInstance(this).putBoolean("FIRST_MY_LOVE", false);
			currentIndex = 1;
			mHost.setCurrentTab(1);
		}else if(gotoDiscovery){
			PreferencesUtil.getInstance(this).putBoolean("FIRST_MY_LOVE", false);
			currentIndex = 2;
			mHost.setCurrentTab(2);
		}
		
		checkIfPlayDownloadBook(getIntent());
		checkBookshelfActivity(getIntent());
		//检查是否需要跳转到播放页
		if(getIntent().getBooleanExtra("gotoPlayer", false)){
			long timeStamp = getIntent().getLongExtra("timeStamp", 0);
			long curTime = System.currentTimeMillis();
			if(curTime - timeStamp <= 5000 && curTime - timeStamp > 0){
				MethodsUtil.gotoPlayer(this);
			}
		}
	}
	
	private void checkBookshelfActivity(Intent intent) {
	}

	/**
	 * Resumes a downloaded book when the intent asks for it inside the five-second window. It
	 * finds the book's last chapter and position in the play history, then plays that chapter from
	 * that position if it is among the finished downloads. Otherwise it starts the first finished
	 * file from 0.
	 */
	private void checkIfPlayDownloadBook(Intent intent) {
		boolean alramPlayDownloadBook = intent.getBooleanExtra("alramPlayDownloadBook", false);
		if(alramPlayDownloadBook){
			long timeStamp = intent.getLongExtra("timeStamp", 0);
			long curTime = System.currentTimeMillis();
			if(curTime - timeStamp <= 5000 && curTime - timeStamp > 0){
				ModelBook book = (ModelBook) intent.getSerializableExtra("book");
				List<DownloadFile> files = DownloadManager.getInstance().getBookFinishFiles(book);
				// With no finished downloads nothing is played.
				if(files == null || files.size() == 0){
				}else{
					int lastChapterId = -1;
					long dur = -1;
					List<ModelBook> bookList = GlobalDataManager.getInstance().getHistoryBookList();
					// The first history entry with the same id is used.
					for(ModelBook temp : bookList){
						if(temp.getId() == book.getId()){
							lastChapterId = temp.getLastPlayChapterNum();
							dur = temp.getLastPlayPos();
							break;
						}
					}
					
					// The -1 values remain when the book has no history entry; a negative saved
					// position also restarts at the first file.
					if(lastChapterId == -1 || dur < 0){
						PlayerManager.getInstance().startPlay(book, files.get(0).getChapter(), PlayerManager.PlayType.DOWNLOAD_BOOK, 0);
					}else{
						// The return skips the fallback below. Example: history says chapter 7 at
						// 120000, but only chapters 1 to 5 are downloaded, so no file matches and
						// the first file plays from 0.
						for(DownloadFile downloadFile : files){
							if(downloadFile.getChapter().getNumber() == lastChapterId){
								PlayerManager.getInstance().startPlay(book, downloadFile.getChapter(), PlayerManager.PlayType.DOWNLOAD_BOOK, dur);
								return;
							}
						}
						PlayerManager.getInstance().startPlay(book, files.get(0).getChapter(), PlayerManager.PlayType.DOWNLOAD_BOOK, 0);
					}
				}
			}
		}
	}

	/**
	 * Uploads the stored play time only when a subscriber with a token is loaded and some network
	 * is present; the stored int is widened to long.
	 */
	private void uploadPlayTime() {
		if(GlobalDataManager.getInstance().getSubscriberInfo() != null && GlobalDataManager.getInstance().getSubscriberInfo().getToken() != null && NetworkManager.getInstance(MyApp.mInstance).networkState != NetworkManager.NetworkState.NULL){
			long playTime = PreferencesUtil.getInstance(MyApp.mInstance).getInt("PlayTime");
			BusinessUtil.uploadIntegrationEvent(BusinessUtil.eventType_PlayAudio, 0, 0, "", "", playTime, "");
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		checkIfPlayDownloadBook(intent);
		checkBookshelfActivity(intent);
		// updateBook takes precedence; gotoPlayer is only checked when updateBook is absent or
		// false.
		boolean updateBook = intent.getBooleanExtra("updateBook", false);
		if(updateBook){
			long timeStamp = intent.getLongExtra("timeStamp", 0);
			long curTime = System.currentTimeMillis();
			if(curTime - timeStamp <= 5000 && curTime - timeStamp > 0){
				GlobalDataManager.getInstance().getLikeBookUpdate();
				// Both branches end by clicking indicator 0 while currentIndex is 0, so the click
				// handler treats it as a re-tap and pops every fragment in the first tab's
				// activity.
				if (currentIndex != 0) {
					currentIndex = 0;
					mHost.setCurrentTab(0);
					mHost.getTabWidget().getChildAt(0).performClick();
				} else {
					mHost.getTabWidget().getChildAt(0).performClick();
				}
			}
		}else{
			boolean gotoPlayer = intent.getBooleanExtra("gotoPlayer", false);
			if(gotoPlayer){
				long timeStamp = intent.getLongExtra("timeStamp", 0);
				long curTime = System.currentTimeMillis();
				if(curTime - timeStamp <= 5000 && curTime - timeStamp > 0){
					intent.removeExtra("gotoPlayer");
					MethodsUtil.gotoPlayer(this);
				}
			}
		}
	}

	/**
	 * Skipped entirely when the channel id equals "k-gp". The library's own popup is turned off,
	 * so the listener decides whether to show the custom dialog. The first log line may name a
	 * package. If it starts with "com.", the dialog appears only when that package is this app or
	 * is not installed, and that line is removed from the log first.
	 */
	private void checkUpdate(final Activity activity) {
		if(!GlobalDataManager.getInstance().getChannelId().equals("k-gp")){
			UmengUpdateAgent.setUpdateOnlyWifi(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
				@Override
				public void onUpdateReturned(int updateStatus,
						UpdateResponse updateResponse) {
					if (updateResponse != null && updateResponse.hasUpdate) {
						String updateLog = updateResponse.updateLog;
						// A log made only of separators splits to an empty array and reaches the
						// last branch, which shows the log unchanged.
						String[] strs = updateLog.split("\r\n");
						if(strs.length > 0){
							String packageName = strs[0];
							if(packageName.startsWith("com.")){
								if(packageName.equals(PackageUtil.getPackageName(activity))
										|| !MethodsUtil.checkAppInstalled(activity, packageName)){
									// Example: "com.example.app\r\nFixes" becomes "Fixes".
									updateLog = updateLog.replace(packageName+"\r\n", "");
									updateResponse.updateLog = updateLog;
									showUpdateDialog(activity, updateResponse);
								}
							}else{
								showUpdateDialog(activity, updateResponse);
							}
						}else{
							showUpdateDialog(activity, updateResponse);
						}
					}
				}
			});
			// With auto popup off, the listener set above is what shows any dialog when update
			// runs.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.update(this);
		}
	}
	
	private void getLatestAppInfo() {
	}

	/**
	 * Rebuilds the subscriber from preferences only when a token is stored; the other fields may
	 * still be null.
	 */
	private void initSubscriber() {
		String token = PreferencesUtil.getInstance(this).getString("tokenKey", null);
		if(token != null){
			String uid = PreferencesUtil.getInstance(this).getString("uidKey", null);
			String name = PreferencesUtil.getInstance(this).getString("nickNameKey", null);
			String platform = PreferencesUtil.getInstance(this).getString("loginTypeKey", null);
			String imageUrl = PreferencesUtil.getInstance(this).getString("headIconImageUrl", null);
			SubscriberInfo subscriberInfo = new SubscriberInfo();
			subscriberInfo.setName(name);
			subscriberInfo.setPlatform(platform);
			subscriberInfo.setToken(token);
			subscriberInfo.setUid(uid);
			subscriberInfo.setImageUrl(imageUrl);
			GlobalDataManager.getInstance().setSubscriberInfo(subscriberInfo);
		}
	}

	/**
	 * Restyles every indicator by comparing its index with the current tab. On SmartBar devices it
	 * also swaps the ActionBar tab icon at the same index, which relies on both sets having four
	 * tabs.
	 */
	private void refreshTabBar() { // 刷新Tab
		int mTabSize = mHost.getTabWidget().getChildCount();
		int curTab = mHost.getCurrentTab();

		boolean hasSmartBar = MethodsUtil.hasSmartBar();
		for (int i = 0; i < mTabSize; i++) {
			RelativeLayout view = (RelativeLayout) mHost.getTabWidget()
					.getChildAt(i);
			final TextView tv = (TextView) view.findViewById(R.id.title);
			ImageView iv = (ImageView) view.findViewById(R.id.icon);
			tv.setText(mTabTitles[i]);
			if (i == curTab) { // 选中
				tv.setTextColor(this.getResources().getColor(R.color.color_FFFFFF));
				iv.setBackgroundResource(tabs_icon_pressed[i]);
				view.setBackgroundResource(R.drawable.btm_pressed);
				if(hasSmartBar){
					ActionBar actionBar = this.getActionBar();
					ImageView imageView = (ImageView) actionBar.getTabAt(i)
							.getCustomView().findViewById(R.id.icon);
					imageView.setImageResource(tabs_icon_pressed[i]);
				}
			} else { // 不选中
				tv.setTextColor(this.getResources().getColor(R.color.color_526353));
				iv.setBackgroundResource(tabs_icon_normal[i]);
				view.setBackgroundResource(android.R.color.transparent);
				if(hasSmartBar){
					ActionBar actionBar = this.getActionBar();
					ImageView imageView = (ImageView) actionBar.getTabAt(i)
							.getCustomView().findViewById(R.id.icon);
					imageView.setImageResource(tabs_icon_normal[i]);
				}
			}
		}
	}

	/**
	 * Tapping the tab already shown pops all fragments of its child activity, which must be a
	 * FragmentActivity for the cast to hold; tapping another tab switches to it and records the
	 * index.
	 */
	private void setTabOnClick() {
		for (int i = 0; i < mHost.getTabWidget().getChildCount(); i++) {
			final int temp = i;
			android.view.View view = mHost.getTabWidget().getChildAt(i);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (currentIndex == temp) {
						FragmentActivity activity = (FragmentActivity) getCurrentActivity();
						MethodsUtil.popActivityAllFragment(activity);
					} else {
						currentIndex = temp;
						mHost.setCurrentTab(temp);
					}
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * The process is killed right after super.onDestroy, so singleton state ends with this
	 * activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * A back key press is forwarded to the child activity of the current tab, and false is
	 * returned; key releases and other keys take the normal path.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Activity activity = getCurrentActivity();
			if (activity != null) {
				activity.onBackPressed();
			}
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	private void showUpdateDialog(final ModelGetLatestApp modelGetLatestApp) {
	}

	/**
	 * Shows version, size and update log in a custom dialog; the OK button hands the response back
	 * to the update library to download.
	 */
	private void showUpdateDialog(final Activity activity,final UpdateResponse updateResponse) {
		final Dialog dialog = new Dialog(activity, R.style.dialog_1);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View viewView = inflater.inflate(R.layout.umeng_update_dialog, null);
		dialog.addContentView(viewView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		TextView umeng_update_content = (TextView) viewView.findViewById(R.id.umeng_update_content);
		// The target size in bytes is shown in megabytes with two decimals, e.g. 5242880 / 1024.0
		// / 1024.0 gives "5.00M".
		String size = String.format("%.2fM", Long.valueOf(updateResponse.target_size)/ 1024.0 / 1024.0);
		umeng_update_content.setText("最新版本:" + updateResponse.version + "\n新版本大小:" + size + "\n\n更新内容\n"+ updateResponse.updateLog);

		Button umeng_update_id_ok = (Button) viewView.findViewById(R.id.umeng_update_id_ok);
		Button umeng_update_id_cancle = (Button) viewView.findViewById(R.id.umeng_update_id_cancel);
		ImageView umeng_update_wifi_indicator = (ImageView) viewView.findViewById(R.id.umeng_update_wifi_indicator);
		// The indicator stays visible only when not on Wi-Fi.
		if(NetworkManager.getInstance(this).networkState == NetworkManager.NetworkState.WIFI){
			umeng_update_wifi_indicator.setVisibility(View.GONE);
		}
		
		umeng_update_id_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		umeng_update_id_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengUpdateAgent.startDownload(activity, updateResponse);
				dialog.dismiss();
			}
		});
		// Touches outside the dialog do not dismiss it; the buttons close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * Shown at most once: the flag is written before the dialog is built, so dismissing it or
	 * never tapping a button still prevents a second showing. OK opens the help screen.
	 */
	private void showWelcomeDialog() {
		boolean showWelcomeDialog = PreferencesUtil.getInstance(MyApp.mInstance).getBoolean("showWelcomeDialog", false);
		if(!showWelcomeDialog){
			PreferencesUtil.getInstance(MyApp.mInstance).putBoolean("showWelcomeDialog", true);
			final Dialog dialog = new Dialog(this, R.style.dialog_1);
			LayoutInflater inflater = (LayoutInflater) getSystemService(this.LAYOUT_INFLATER_SERVICE);
			View viewView = inflater.inflate(R.layout.umeng_update_dialog_2, null);
			dialog.addContentView(viewView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			
			TextView umeng_update_content = (TextView) viewView.findViewById(R.id.umeng_update_content);
			umeng_update_content.setText("\n欢迎您来到爱听360，愿爱听360伴您天天好心情。\n\n先去看看使用小技巧吧？\n");
			TextView tvTitle = (TextView) viewView.findViewById(R.id.tvTitle);
			tvTitle.setText("爱听360欢迎您");
			
			Button umeng_update_id_ok_1 = (Button) viewView.findViewById(R.id.umeng_update_id_ok_1);
			// The layout's other OK button is hidden, leaving just OK and cancel.
			umeng_update_id_ok_1.setVisibility(View.GONE);
			Button umeng_update_id_ok = (Button) viewView.findViewById(R.id.umeng_update_id_ok);
			umeng_update_id_ok.setText("好的");
			Button umeng_update_id_cancle = (Button) viewView.findViewById(R.id.umeng_update_id_cancel);
			umeng_update_id_cancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			umeng_update_id_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(ActivityMainTab.this, ActivityHelp.class));
					dialog.dismiss();
				}
			});
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
	}
}
