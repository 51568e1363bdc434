/*
 * Runs one server GET off the UI thread and reports the outcome to an OnHttpRequestListener on the
 * UI thread, with an optional file cache keyed by the URL's hashCode. doInBackground passes the
 * URL from the subclass's getUrl to getHttpData. That method returns a cached file, an empty
 * string when NetworkManager reports no network, or the HttpUtil2 reply. onPostExecute then
 * accepts only JSON whose result field equals SUCCEED, optionally saves it, and hands it to
 * parseJson.
 */
package com.belradex.recommendapp;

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

	private static final String APP_KEY = "appKey";

	private static final String TOKEN = "token";

	private static final String VER = "ver";

	public interface OnHttpRequestListener<T> {
		void responseFailure(Exception e);

		void responseSuccess(T t);
	}

	/**
	 * 是否是后台请求
	 */
	protected boolean isBackgroundRequest;

	/**
	 * 是否存储数据
	 */
	protected boolean isNeedSaveData;

	/**
	 * 是否采用本地数据
	 */
	protected boolean isUseLocalData;

	protected Context mContext;

	protected OnHttpRequestListener<T> mListener;

	protected Object[] params;

	public HttpRequestBaseTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPostExecute(Object res) {
		// doInBackground returns an HttpUtilException as its result instead of throwing it, so
		// failure is recognised here by type.
		if (res instanceof Exception) {
			if (mListener != null) {
				mListener.responseFailure((Exception) res);
			}
		} else {
			try {
				// The empty string returned when offline is not valid JSON, so it reaches the
				// JSONException branch and responseFailure.
				JSONObject json = new JSONObject((String) res);
				String result = json.getString("result");
				if (result.equals("SUCCEED")) {
					if (isNeedSaveData()) {
						// getUrl is called again here, so it must return the same string as during
						// doInBackground for getHttpData to find this file later.
						String path = mContext.getDir("httpData", Context.MODE_PRIVATE).getAbsolutePath() + "/" + getUrl().hashCode() + ".txt";
						FileUtil.writeToFile(path, (String) res, false);
					}
					parseJson(json);
				} else if (mListener != null) {
					mListener.responseFailure(new Exception(result));
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				if (mListener != null) {
					mListener.responseFailure(e1);
				}
			}
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Saved before getUrl runs, so subclasses can build the URL from the execute arguments.
		this.params = params;
		String url = getUrl();
		Object res = null;
		try {
			res = getHttpData(url);
		} catch (HttpUtilException e) {
			res = e;
		}
		return res;
	}

	protected String getHttpData(String url) throws HttpUtilException {
		String jsonData = "";
		if (isUseLocalData()) {
			// 先从缓存中获取数据源
			String path = mContext.getDir("httpData", Context.MODE_PRIVATE)
					.getAbsolutePath() + "/" + url.hashCode() + ".txt";
			File f = new File(path);
			if (f.exists()) {
				// 当需要采用缓存数据源时，执行此段代码
				return FileUtil.readFile(path);
			}
		}
		// 无网络时返回空字符串
		if (NetworkManager.getInstance(mContext).networkState != NetworkManager.NetworkState.NULL) {
			HttpUtilModel hum = new HttpUtilModel(url);
			hum.getHttpHead().put("Accept", "application/json");
			HttpUtil2 _httpUtil = new HttpUtil2(hum);
			jsonData = _httpUtil.ExecuteGet();
		}
		return jsonData;
	}

	protected abstract String getUrl();

	protected abstract void parseJson(JSONObject json) throws JSONException;

	public void executeOnExecutor(Object... params) {
		// Above API 10 the task goes to the shared thread pool, so several tasks run in parallel;
		// older levels use execute.
		if (Build.VERSION.SDK_INT > 10) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			this.execute(params);
		}
	}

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

	public void setListener(OnHttpRequestListener<T> mListener) {
		this.mListener = mListener;
	}
}
