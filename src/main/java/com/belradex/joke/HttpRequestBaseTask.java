/*
 * Abstract AsyncTask that fetches a subclass-built URL in the background and reports through
 * OnHttpRequestListener on the UI thread. doInBackground saves the call arguments in params and
 * asks getUrl for the address. getHttpData then returns a cached file or performs a GET, and an
 * HttpUtilException becomes the result object. onPostExecute routes exceptions to responseFailure
 * and parses strings as JSON for parseJson. The flags and listener must be set before execution,
 * since the worker reads them.
 */
package com.belradex.joke;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import i88.utility.http.HttpUtilException;
import i88.utility.http.HttpUtilModel;

import com.dallazo.util.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequestBaseTask<T> extends AsyncTask<Object, Object, Object> {
	protected Object[] params;
	protected Context mContext;
	
	
	protected boolean isBackgroundRequest;
	protected boolean isNeedSaveData;
	protected boolean isUseLocalData;
	
	
	public HttpRequestBaseTask(Context context) {
		mContext = context;
	}
	
	public interface OnHttpRequestListener<T> {
		void responseSuccess(T data);

		void responseFailure(Exception e);
	}
	
	protected OnHttpRequestListener<T> mListener;
	
	@Override
	protected Object doInBackground(Object... params) {
		// Must come before getUrl, which reads the subclass arguments from this field.
		this.params = params;
		String url = getUrl();
		Object result = null;
		try {
			result = getHttpData(url);
		} catch (HttpUtilException e) {
			// Returning the exception instead of throwing lets onPostExecute report it on the UI
			// thread.
			result = e;
		}
		return result;
	}

	protected String getHttpData(String url) throws HttpUtilException {
		String result = null;
		
		if (isUseLocalData()) {
			// The file name is the URL's hashCode and may be negative, such as "-12345.txt";
			// identical URLs share one file.
			String path = mContext.getDir("httpData", Context.MODE_PRIVATE).getAbsolutePath() + "/" + url.hashCode() + ".txt";
			File file = new File(path);
			if (file.exists()) {
				return FileUtil.readFile(path);
			}
		}
		
		// With no network the result is an empty string; new JSONObject("") throws, so the
		// listener receives a JSONException.
		if (NetworkManager.getInstance(mContext).networkState == NetworkManager.NetworkState.NULL) {
			if (isBackgroundRequest()) {
				result = "";
			} else {
				result = "";
			}
		} else {
			HttpUtilModel _model = new HttpUtilModel(url);
			_model.getHttpHead().put("Accept", "application/json");
			HttpUtil2 _httpUtil = new HttpUtil2(_model);
			result = _httpUtil.ExecuteGet();
		}
		return result;
	}
	
	protected abstract String getUrl();

	@Override
	protected void onPostExecute(Object ret) {
		if (ret instanceof Exception) {
			if (mListener != null) {
				mListener.responseFailure((Exception) ret);
			}
		} else {
			try {
				JSONObject result = new JSONObject((String)ret);
				// The base protocol needs "result" to equal "SUCCEED"; any other value becomes an
				// Exception whose message is that value.
				if (result.getString("result").equals("SUCCEED")) {
					if (isNeedSaveData()) {

					}
					parseJson(result);
				} else if (mListener != null) {
					mListener.responseFailure(new Exception(result.getString("result")));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (mListener != null) {
					mListener.responseFailure(e);
				}
			}
		}
	}
	
	public void executeOnExecutor(Object... params) {
	    // executeOnExecutor exists from API 11, where plain execute runs tasks one at a time; the
	    // thread pool lets requests overlap. The Object[] argument selects AsyncTask's overload,
	    // not this method again.
	    if (Build.VERSION.SDK_INT > 10) {
	        this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	    } else {
	        this.execute(params);
	    }
	    
	}

	protected abstract void parseJson(JSONObject result) throws JSONException;
	
	public boolean isBackgroundRequest() {
		return isBackgroundRequest;
	}

	public void setBackgroundRequest(boolean isBackgroundRequest) {
		this.isBackgroundRequest = isBackgroundRequest;
	}
	
	public boolean isNeedSaveData() {
		return isNeedSaveData;
	}

	public void setNeedSaveData(boolean isNeedSaveData) {
		this.isNeedSaveData = isNeedSaveData;
	}
	
	public boolean isUseLocalData() {
		return isUseLocalData;
	}

	public void setUseLocalData(boolean isUseLocalData) {
		this.isUseLocalData = isUseLocalData;
	}
	
	public OnHttpRequestListener<T> getListener() {
		return mListener;
	}

	public void setListener(OnHttpRequestListener<T> pListener) {
		this.mListener = pListener;
	}
	
	
	// **********************************header**********************************//
	private static final String APP_KEY = "appKey";
	private static final String VER = "ver";
	private static final String TOKEN = "token";

}
