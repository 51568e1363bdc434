/*
 * Runs one HTTP GET on a new thread and reports the outcome to an OnResponseLisenter. Either start
 * method first calls dealWithNetWork; only if it returns true is requestThread started. The worker
 * stores the body in mResponse and posts a message to mHandler, which calls
 * onSuccessResponse(mResponse) or onFailResponse(null). The foreground variant also shows a
 * ProgressDialog, which the worker closes in its finally block.
 */
package com.dallazo.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dallazo.R;
import com.dallazo.util.UtilNetWork;

import i88.utility.http.HttpUtil;
import i88.utility.http.HttpUtilException;
import i88.utility.http.HttpUtilModel;

import org.apache.http.client.HttpClient;

public class BookHttpGet {
	protected static final int HANDLER_REQUEST_SUCCESS = 1;
	protected static final int HANDLER_EXCEPTION = 2;

	public static HttpClient HttpClient;

	private Context mContext;
	private String mRequestUrl;
	private boolean mIsShowNotNetwork = true;
	private String mResponse = null;

	private OnResponseLisenter mResponseListener;

	private ProgressDialog mProgressDialog;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so the
	 * listener callbacks run on that thread. Constructing the object on a thread without a Looper
	 * throws.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REQUEST_SUCCESS:
				if (mResponseListener != null) {
					mResponseListener.onSuccessResponse(mResponse);
				}
				break;
			case HANDLER_EXCEPTION:
				if (mResponseListener != null) {
					// Failures carry no detail: the listener always receives null.
					mResponseListener.onFailResponse(null);
				}
				break;
			}
		};
	};

	public BookHttpGet(Context context, String requestUrl,
			OnResponseLisenter responseLisenter) {
		mContext = context;
		mRequestUrl = requestUrl;

		mResponseListener = responseLisenter;
	}

	/**
	 * 是否未检测到网络可设置，默认显示
	 * 
	 * @param tag
	 */
	public void isShowNotNetworkDialog(boolean tag) {
		mIsShowNotNetwork = tag;
	}

	/**
	 * 后台请求
	 */
	public void startBackgroundRequest() {
		if (dealWithNetWork()) {
			new Thread(requestThread).start();
		}
	}

	/**
	 * 前台请求
	 */
	public void startForegroundRequest() {
		if (dealWithNetWork()) {
			showProgressDialog(R.string.util_network_request_waiting, null);
			new Thread(requestThread).start();
		}
	}

	/**
	 * 显示进度条
	 * 
	 * @param pMessageResID
	 * @param pListener
	 */
	public void showProgressDialog(int pMessageResID,
			DialogInterface.OnCancelListener pListener) {
		// The dialog is shown only for an Activity that is not finishing. For any other context no
		// dialog appears, but the request still starts.
		if (mContext != null && mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			if (activity != null && !activity.isFinishing()) {
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setMessage(mContext.getText(pMessageResID));
				mProgressDialog.setOnCancelListener(pListener);
				mProgressDialog.show();
			}
		}
	}

	/**
	 * 关闭进度条
	 */
	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * 处理网络
	 * 
	 * @return
	 */
	private boolean dealWithNetWork() {
		// Blocks the request only when the network is unavailable and the prompt is enabled. With
		// isShowNotNetworkDialog(false), an offline request still proceeds and fails inside
		// HttpUtil.
		if (!UtilNetWork.getInstance(mContext).checkNetworkAvailable()
				&& mIsShowNotNetwork) {
			dealWithNoNetWork();
			return false;
		}
		return true;
	}

	/**
	 * 无网络处理
	 */
	private void dealWithNoNetWork() {
		// The cast requires mContext to be an Activity. A plain Context here throws
		// ClassCastException.
		UtilNetWork.promptSetNetwork((Activity) mContext, null);
	}

	/**
	 * 请求线程
	 */
	Runnable requestThread = new Runnable() {
		@Override
		public void run() {
			HttpUtilModel _model = new HttpUtilModel(mRequestUrl);
			_model.getHttpHead().put("Accept", "application/json");
			HttpUtil _httpUtil = new HttpUtil(_model);
			try {
				// mResponse is written before the success message is sent, so the handler reads
				// the finished body. Only HttpUtilException is turned into a failure message;
				// other exceptions reach neither listener method, though finally still runs.
				mResponse = _httpUtil.ExecuteGet();
				sendRequestHandlerMessage(HANDLER_REQUEST_SUCCESS, null);
			} catch (HttpUtilException e) {
				sendRequestHandlerMessage(HANDLER_EXCEPTION, null);
				e.printStackTrace();
			} finally {
				dismissProgressDialog();
			}
		}
	};

	/**
	 * send handler msg
	 * 
	 * @param pMsgWhat
	 * @param pData
	 */
	protected void sendRequestHandlerMessage(int pMsgWhat, Bundle pData) {
		Message msg = mHandler.obtainMessage();
		msg.what = pMsgWhat;
		if (pData != null) {
			msg.setData(pData);
		}
		mHandler.sendMessage(msg);
	}

	public interface OnResponseLisenter {
		public void onSuccessResponse(String response);

		public void onFailResponse(String response);
	}

}
