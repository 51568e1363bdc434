/*
 * Fetches a URL with a JSON Accept header on a new worker thread and hands the body to an
 * OnResponseLisenter on the thread that built the object. The worker stores the body in mResponse
 * and then posts a message kind to mHandler, which calls onSuccessResponse or onFailResponse. To
 * show a progress dialog, call showProgressDialog before startBackgroundRequest; the worker's
 * finally block dismisses it whatever the outcome.
 */
package com.belradex.joke;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import i88.utility.http.HttpUtil;
import i88.utility.http.HttpUtilException;
import i88.utility.http.HttpUtilModel;

import org.apache.http.client.HttpClient;

public class BookHttpGet {
	
	public interface OnResponseLisenter {

		public void onSuccessResponse(String result);
		
		public void onFailResponse(String message);
		
	}
	
	
	private ProgressDialog mProgressDialog;
	private Context mContext;
	private String mRequestUrl;
	private OnResponseLisenter mResponseListener;
	private boolean mIsShowNotNetwork = true;

	private String mResponse = null;
	protected static final int HANDLER_REQUEST_SUCCESS = 0x01;
	protected static final int HANDLER_EXCEPTION = 0x02;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, so
	 * construction must happen on a Looper thread, usually the main one, and both callbacks run
	 * there.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case HANDLER_REQUEST_SUCCESS:
				if (mResponseListener != null) {
					// The worker assigned mResponse before sending this message, so it already
					// holds this request's body.
					mResponseListener.onSuccessResponse(mResponse);
				}
				
				break;
			case HANDLER_EXCEPTION:
				if (mResponseListener != null) {
					// Failures always pass null; the exception detail goes only to the stack
					// trace.
					mResponseListener.onFailResponse(null);
				}
				break;
			}
		}
	};
	
	public static HttpClient HttpClient;
	Runnable requestThread = new Runnable() {

		public void run() {
			HttpUtilModel _model = new HttpUtilModel(mRequestUrl);
			_model.getHttpHead().put("Accept", "application/json");
			HttpUtil _httpUtil = new HttpUtil(_model);
			try {
				mResponse = _httpUtil.ExecuteGet();
				sendRequestHandlerMessage(HANDLER_REQUEST_SUCCESS, null);

			} catch (HttpUtilException e) {
				sendRequestHandlerMessage(HANDLER_EXCEPTION, null);
				e.printStackTrace();
			} finally {
				// Runs after either message is queued, so the dialog closes on success and failure
				// alike.
				dismissProgressDialog();
			}
		}
	};

	public BookHttpGet(Context pContext, String pRequestUrl, OnResponseLisenter pResponseLisenter){
		mContext = pContext;
		mRequestUrl = pRequestUrl;
		this.mResponseListener = pResponseLisenter;
	}
	
	public void isShowNotNetworkDialog(boolean tag) {
		mIsShowNotNetwork = tag;
	}
	
	
	public void startBackgroundRequest() {
		if (dealWithNetWork()) {
			// Each call starts another thread that reuses this Runnable and writes the same
			// mResponse field.
			new Thread(requestThread).start();
		}

	}

	public void startForegroundRequest() {
	}

	/**
	 * 显示进度条
	 * 
	 * @param pMessageResID
	 *            信息文本ID
	 * @param pListener
	 *            取消显示的事件
	 */
	public void showProgressDialog(int pMessageResID,
			DialogInterface.OnCancelListener pListener) {
		/** 确保是Activity的引用,不要传入ApplicationContext进来 **/
		if (null != mContext && mContext instanceof Activity) {
			Activity _activity = (Activity) mContext;
			// A finishing Activity cannot host a dialog, so nothing is shown and mProgressDialog
			// keeps its previous value.
			if (_activity != null && !_activity.isFinishing()) {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setMessage(mContext.getText(pMessageResID));
				mProgressDialog.setOnCancelListener(pListener);
				mProgressDialog.show();
			}
		}

	}

	/**
	 * 销毁进度条
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Nulling the field makes a repeated call a no-op.
			mProgressDialog = null;
		}
	}

	private boolean dealWithNetWork() {
		return true;
	}

	private void dealWithNoNetWork() {
	}

	/**
	 * 发送请求消息
	 * 
	 * @param pMsgWhat
	 *            消息Id
	 * @param pData
	 *            Bundle
	 */
	protected void sendRequestHandlerMessage(int pMsgWhat, Bundle pData) {
		// obtainMessage takes a pooled Message already targeted at mHandler.
		Message _msg = mHandler.obtainMessage();
		_msg.what = pMsgWhat;
		if (pData != null) {
			_msg.setData(pData);
		}
		mHandler.sendMessage(_msg);
	}

}
