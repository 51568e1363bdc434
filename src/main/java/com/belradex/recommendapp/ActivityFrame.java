/*
 * Base activity that runs a fixed startup order for its subclasses. onCreate hides the window
 * title and locks portrait, then lets pleaseFinish stop the screen before anything is built.
 * Otherwise it calls the abstract hooks in turn: layout, values, title-bar lookup, views, view
 * values, listeners, adapters and initOver. It also routes Handler messages to the overridable
 * handleMyMessage and holds one progress dialog reference that subclasses show and dismiss.
 */
package com.belradex.recommendapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class ActivityFrame extends Activity{
		
	/** 本类的上下文引用 */
	protected ActivityFrame mActivityFrame;
	
	/**
	 * 负责处理本Activity所拥有的数据
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Every message sent through sendHandlerMessage or sendDelayHandlerMessage ends here,
			// so subclasses react by overriding handleMyMessage.
			handleMyMessage(msg);
		}
	};
	
	/**
	 * 标题栏
	 */
	protected LinearLayout mLlTitle;
	protected Button btnBack;
	/**
	 * Assigned nowhere in this class; the startup check attaches a listener only if a subclass set
	 * it during initViews.
	 */
	protected Button btnPlayer;	
	protected Button btnSearch;
	protected TextView tvTitle;
	
	/**
	 * 设置布局
	 */
	protected abstract void setMyContentView();
	
	/**
	 * 填充变量，用于初始化必要的资源
	 */
	protected abstract void initValues();
	
	/**
	 * 把布局文件里需要的控件都在此找出来，并赋值给相应的控件变量
	 */
	protected abstract void initViews();
	
	/**
	 * 给控件赋值
	 */
	protected abstract void setValuesForViews();
	
	/**
	 * 为控件增加相应的监听器
	 */
	protected abstract void setListeners();
	
	/**
	 * 为相应的ListView容器设置适配器
	 */
	protected abstract void setAdapters();
	
	/**
	 * 初始化流程结束时调用
	 */
	protected abstract void initOver();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before any content is set, so it runs ahead of
		// setMyContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getPackageName();
		super.onCreate(savedInstanceState);
		// pleaseFinish returns false here; a subclass that returns true finishes the activity
		// before any layout or hook runs.
		if (pleaseFinish()) {
			finish();
		} else {
			mActivityFrame = this;
			setMyContentView();
			initValues();
			// Looked up after setMyContentView so the ids exist, and before initViews so
			// subclasses can use btnBack, btnSearch and tvTitle there; each stays null if the
			// layout lacks it.
			btnBack = (Button) findViewById(R.id.btnBack);
			btnSearch = (Button) findViewById(R.id.btnSearch);
			tvTitle = (TextView) findViewById(R.id.tvTitle);
			initViews();
			setValuesForViews();
			if (btnBack != null) {
				btnBack.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View view) {
						finish();
					}
				});
			}
			if(btnPlayer != null) {
				btnPlayer.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
					}
				});
			}
			
			
			// Listeners and adapters come after all views are assigned, and initOver runs last,
			// once the screen is fully built.
			setListeners();
			setAdapters();
			initOver();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 告诉本Activity发消息给Handler的函数
	 * @param messageType
	 * @param data
	 */
	protected void sendHandlerMessage(int messageType, Bundle data){
		
		// obtainMessage takes a message bound to mHandler; the Bundle is attached only when given.
		Message msg = mHandler.obtainMessage();//创建一条message对象
		msg.what = messageType;//传递将要处理的消息的类型进去
		if(data != null){
			msg.setData(data);
		}
		mHandler.sendMessage(msg);//通过sendMessage()方法把这个信息发送给Handler
		
	}
	
	/**
	 * 处理本Activity所需要的事件，是Handler收到消息后的回调函数
	 * @param msg
	 */
	protected void handleMyMessage(Message msg){
		//子类需要重写这个函数
	}
	
	/**
	 * 告诉本Activity延迟发消息给Handler的函数
	 * @param messageType
	 * @param data
	 */
	protected void sendDelayHandlerMessage(int messageType, Bundle data, int delay){
		
		Message msg = mHandler.obtainMessage();//创建一条message对象
		msg.what = messageType;//传递将要处理的消息的类型进去
		if(data != null){
			msg.setData(data);
		}
		// The delay is in milliseconds, and handleMyMessage runs once it elapses.
		mHandler.sendMessageDelayed(msg, delay);//通过sendMessageDelayed()方法把这个信息发送给Handler
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	/** 进度条 */
	protected ProgressDialog mProgressDialog;
	
	/**
	 * 显示提示框 Content
	 */
	public void showProgressDialog(int pMessageResID, DialogInterface.OnCancelListener pListener) {
		// Each call creates a new dialog and overwrites the field, so dismissProgressDialog closes
		// only the most recent one.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getText(pMessageResID));
		mProgressDialog.setOnCancelListener(pListener);
		mProgressDialog.show();
	}

	/**
	 * 显示提示框 Content
	 */
	public void showProgressDialog(String message, DialogInterface.OnCancelListener pListener) {
		mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(message);
		mProgressDialog.setOnCancelListener(pListener);
		mProgressDialog.show();
	}
	
	/**
	 * 关闭提示框
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the field makes repeated dismiss calls do nothing.
			mProgressDialog = null;
		}
	}
	
	/** 返回上一层画面时进行重载的函数：当用户登录成功时的响应 */
	public void loginSuccess() {
	}

	/** 返回上一层画面时进行重载的函数：当用户登录失败时的响应 */
	public void loginFailed() {
	}

	/** 返回上一层画面时进行重载的函数：当用户登出成功时的响应 */
	public void logoutSuccess() {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/** 判断是否需要马上退出本Activity */
	protected boolean pleaseFinish(){
		return false;
	}
	
	/**
	 * @see android.app.Activity#onSaveInstanceState(Bundle)
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * @see android.app.Activity#onRestoreInstanceState(Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
}
