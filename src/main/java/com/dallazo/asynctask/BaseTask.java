/*
 * Base for the network AsyncTasks: parameters, progress and results are untyped Objects, and
 * subclasses turn the response text into models through parseJson.
 */
package com.dallazo.asynctask;

import android.os.AsyncTask;

import com.dallazo.model.ErrorInfo;
import com.google.gson.Gson;

import org.json.JSONException;

/**
 * 网络请求任务基类，子类自己实现 doInBackground/onPostExecute，并在 onPostExecute 中调用 parseJson 解析返回的数据。
 */
public abstract class BaseTask extends AsyncTask<Object, Object, Object> {

	public abstract void parseJson(String json) throws JSONException;

	/**
	 * 解析服务器返回的 "error" 对象，如 {"code":"HL.AUTH.0001","message":"..."}
	 */
	protected ErrorInfo getErrorInfo(String errorJson) {
		// A new Gson on each call; it fills ErrorInfo by matching its field names to the JSON
		// keys.
		return new Gson().fromJson(errorJson, ErrorInfo.class);
	}
}
