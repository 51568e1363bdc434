/*
 * Runs one HTTP GET on a background thread and reports back to a listener through a Handler.
 * startBackgroundRequest starts requestThread, which stores the body in mResponse and posts a
 * success or exception code. The handler then calls onSuccessResponse with the stored body or
 * onFailResponse with null. A progress dialog shown through showProgressDialog is dismissed when
 * the request thread finishes, whatever the outcome.
 */
package com.belradex.recommendapp;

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

/**
 * Description: 请求接口
 */
public class BookHttpGet {
	
	private Context                   mContext;
	private String                    mRequestUrl;
	private boolean                   mIsShowNotNetwork = true;
	/**
	 * Written by the request thread before the success message is posted, then read by the
	 * handler.
	 */
	private String                    mResponse = null;
	private OnResponseLisenter        mResponseListener;	
	/** Http数据请求返回类型：请求发生异常*/
	protected static final int HANDLER_EXCEPTION = 2;
	/** Http数据请求返回类型：请求成功*/
	protected static final int HANDLER_REQUEST_SUCCESS = 1;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch(msg.what)
			{
			case HANDLER_REQUEST_SUCCESS:
				// With no listener, the result is dropped.
				if( mResponseListener != null ) {
					mResponseListener.onSuccessResponse(mResponse);
				}
				break;
			case HANDLER_EXCEPTION:
				if( mResponseListener != null ) {
					mResponseListener.onFailResponse(null);
				}
				break;
			}
		}
	};
	
	/** Http请求客户端 */
	public static HttpClient HttpClient;
	
	public interface OnResponseLisenter {
		void onSuccessResponse(String result);
		void onFailResponse(String content);	
	}
	
	public BookHttpGet(Context pContext, String RequestUrl,  OnResponseLisenter responseLisenter) {
		mContext      = pContext;
		mRequestUrl   = RequestUrl;
		mResponseListener = responseLisenter;
	}
	
	public void isShowNotNetworkDialog(boolean tag){
		mIsShowNotNetwork = tag;
	}
	
	/**
	 * 接口请求数据
	 */
	public void startBackgroundRequest(){
		// dealWithNetWork always returns true, so the request thread is always started.
		boolean _network = dealWithNetWork();
		if(_network){
			new Thread(requestThread).start();
		}
	}
	
	public void startForegroundRequest(){
	}
	
	public void showProgressDialog(int pMessageResID, DialogInterface.OnCancelListener pListener) {
		// Only an Activity context that is not finishing can host the dialog; otherwise nothing is
		// shown.
		if (!(mContext instanceof Activity)) {
			return ;
		}
		Activity activity = (Activity)mContext;
		if (activity == null || activity.isFinishing()) {
			return ;
		}
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getText(pMessageResID));
		mProgressDialog.setOnCancelListener(pListener);
		mProgressDialog.show();
	}
	
	private ProgressDialog mProgressDialog;
	
	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	private boolean dealWithNetWork(){
		boolean _isNetOK = true;
		return _isNetOK;
	}
	
	private void dealWithNoNetWork(){
	}
	
	Runnable requestThread = new Runnable() {
		@Override
		public void run() {
			
				HttpUtilModel _model  = new HttpUtilModel( mRequestUrl );
				// Asks the server for a JSON response.
				_model.getHttpHead().put( "Accept", "application/json" );
				HttpUtil    _httpUtil = new HttpUtil(_model);
				try {
					mResponse =  _httpUtil.ExecuteGet();
					sendRequestHandlerMessage(HANDLER_REQUEST_SUCCESS, null);
					
				} catch (HttpUtilException e) {
					sendRequestHandlerMessage(HANDLER_EXCEPTION, null);
					e.printStackTrace();
				} finally {
					// Runs on both success and HttpUtilException.
					dismissProgressDialog();
				}
				
		}
	};
	
	
	/**
	 * 把请求结果发消息给Handler的函数
	 * @param pMsgWhat
	 * @param pData
	 */
	protected void sendRequestHandlerMessage(int pMsgWhat, Bundle pData){
		
		Message msg = mHandler.obtainMessage();//创建一条message对象
		msg.what = pMsgWhat;//传递将要处理的消息的类型进去
		if(pData != null){
			msg.setData(pData);
		}
		mHandler.sendMessage(msg);//通过sendMessage()方法把这个信息发送给Handler
		
	}
	
}
