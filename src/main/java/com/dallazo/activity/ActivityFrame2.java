/*
 * Abstract base activity that drives a fixed setup order in onCreate: setMyContentView,
 * initValues, lookup of the shared title-bar views, initViews, setValuesForViews, default back and
 * player handlers, setListeners, setAdapters, and finally initOver. Every instance that gets past
 * pleaseFinish adds itself to GlobalDataManager's activity list, and onDestroy removes it again.
 * While the activity is resumed, its player button sits in the global go-players list, and its
 * animation is started or stopped to match PlayerManager's state. A Handler passes messages to
 * handleMyMessage, so subclasses can queue work on the UI thread through the two send helpers.
 */
package com.dallazo.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallazo.R;
import com.dallazo.download.DownloadManager;
import com.dallazo.manager.GlobalDataManager;
import com.dallazo.player.PlayerManager;
import com.dallazo.util.MethodsUtil;
import com.umeng.analytics.MobclickAgent;

public abstract class ActivityFrame2 extends Activity {

	protected Button btnBack;// 返回按钮
	protected Button btnSearch;// 搜索按钮
	protected Button btnPlayer;// 播放场景按钮
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds the activity, which is
	 * the main thread, so handleMyMessage runs on the UI thread.
	 */
	protected Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			handleMyMessage(msg);
		}
	};

	/**
	 * By default messages are ignored; subclasses override this to act on the what codes they send
	 * themselves.
	 */
	protected void handleMyMessage(Message msg) {
	};

	// 子类必须实现的接口
	protected abstract void setMyContentView();// 设置当前的ContentView

	protected abstract void initValues();// 初始化本地变量等

	protected abstract void initViews();// 初始化视图

	protected abstract void setValuesForViews();// 绑定数据

	protected abstract void setListeners();// 设置监听事件

	protected abstract void setAdapters();// 设置适配器

	protected abstract void initOver();

	/**
	 * 当前Activity上下文
	 */
	protected ActivityFrame2 mActivityFrame;
	/**
	 * Mask screen
	 */
	protected ProgressDialog mProgressDialog;
	/**
	 * Title Layout
	 */
	protected LinearLayout mLlTitle;
	/**
	 * Title text
	 */
	protected TextView tvTitle;

	protected DownloadManager.OnDownloadListener onDownloadListener;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The play service is started before the pleaseFinish check, so it starts even for an
		// activity that closes at once.
		MethodsUtil.startPlayService();
		super.onCreate(savedInstanceState);
		// The early return skips every setup hook, so in a finished-early activity the shared
		// button fields stay null and no subclass hook runs.
		if (pleaseFinish()) {
			finish();
			return;
		}
		mActivityFrame = this;
		GlobalDataManager.getInstance().getActivitys().add(this);

		// The content view has to be set before the findViewById calls below, or they would all
		// return null.
		setMyContentView();// 设置当前的ContentView
		initValues();// 首先初始化变量值

		/*
		 * 初始化按钮和TextView等
		 */
		btnBack = (Button) this.findViewById(R.id.btnBack);
		// Each of these can be null when the subclass layout lacks that id, which is why the later
		// uses check for null first.
		btnSearch = (Button) this.findViewById(R.id.btnSearch);
		btnPlayer = (Button) this.findViewById(R.id.btnPlayer);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		/*
		 * 初始化视图
		 */
		initViews();
		/*
		 * 设置数据
		 */
		setValuesForViews();
		// 返回按钮
		if (btnBack != null) {
			// The default back handler is set after setValuesForViews but before setListeners, so
			// a subclass can replace it in setListeners.
			btnBack.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
		// 播放场景按钮
		if (btnPlayer != null) {
			btnPlayer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// mActivityFrame is used because this inside the listener refers to the
					// anonymous listener, not the activity.
					MethodsUtil.gotoPlayer(mActivityFrame);
				}
			});
		}

		/*
		 * 设置监听事件
		 */
		setListeners();
		/*
		 * 设置适配器
		 */
		setAdapters();

		initOver();

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		if (btnPlayer != null) {
			// The button is registered only between onResume and onPause, so the global list holds
			// buttons of resumed activities only.
			GlobalDataManager.getInstance().getGoPlayers().add(btnPlayer);
			Drawable ob = btnPlayer.getBackground();
			// The player button's background must be an AnimationDrawable, otherwise this cast
			// throws.
			AnimationDrawable anim = (AnimationDrawable) ob;
			// Stopping first and restarting only while PLAYING makes the animation match the
			// current player state each time the screen comes back.
			anim.stop();
			PlayerManager.PlayState state = PlayerManager.getInstance().getState();
			if (state == PlayerManager.PlayState.PLAYING) {
				anim.start();
			}
		}
	}

	protected void sendHandlerMessage(int messageType, Bundle data) {
		// obtainMessage takes a pooled Message that already targets mHandler; the Bundle is
		// attached only when one is given.
		Message msg = mHandler.obtainMessage();
		msg.what = messageType;
		if (data != null) {
			msg.setData(data);
		}
		mHandler.sendMessage(msg);
	}

	protected void sendDelayHandlerMessage(int messageType, Bundle data, int delay) {
		Message msg = mHandler.obtainMessage();
		msg.what = messageType;
		if (data != null) {
			msg.setData(data);
		}
		// delay is in milliseconds, counted from this call.
		mHandler.sendMessageDelayed(msg, delay);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		if (btnPlayer != null) {
			GlobalDataManager.getInstance().getGoPlayers().remove(btnPlayer);
		}
	}

	public void showProgressDialog(int pMessageResID, DialogInterface.OnCancelListener pListener) {
		// Each call makes a new dialog and overwrites the field, so dismissProgressDialog closes
		// only the one most recently shown.
		this.mProgressDialog = new ProgressDialog(this);
		this.mProgressDialog.setMessage(this.getText(pMessageResID));
		this.mProgressDialog.setOnCancelListener(pListener);
		this.mProgressDialog.show();
	}

	public void showProgressDialog(String string, DialogInterface.OnCancelListener pListener) {
		this.mProgressDialog = new ProgressDialog(this);
		this.mProgressDialog.setMessage(string);
		this.mProgressDialog.setOnCancelListener(pListener);
		this.mProgressDialog.show();
	}

	public void dismissProgressDialog() {
		if (this.mProgressDialog != null) {
			this.mProgressDialog.dismiss();
			// Clearing the field turns further dismiss calls into no-ops until a new dialog is
			// shown.
			this.mProgressDialog = null;
		}
	}

	public void loginSuccess() {
	}

	public void loginFailed() {

	}

	public void logoutSuccess() {

	}

	@Override
	protected void onDestroy() {
		GlobalDataManager.getInstance().getActivitys().remove(this);
		super.onDestroy();
	}

	/**
	 * 重写并返回true，Activity会立即销毁
	 * 
	 * @return
	 */
	protected boolean pleaseFinish() {
		return false;
	}

	public DownloadManager.OnDownloadListener getOnDownloadListener() {
		return onDownloadListener;
	}

	public void setOnDownloadListener(DownloadManager.OnDownloadListener onDownloadListener) {
		this.onDownloadListener = onDownloadListener;
	}
}
