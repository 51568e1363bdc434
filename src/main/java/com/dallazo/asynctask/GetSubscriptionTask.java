/*
 * Fetches a page of subscription updates through BookImp.getSubscription and delivers the
 * "newChapter" entries as a list of ModelBookUpdate. The reply's "lastDate" is also stored in
 * preferences. The task is executed with pageSize first and index second, both as Integers.
 */
package com.dallazo.asynctask;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallazo.app.MyApp;
import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;
import com.dallazo.model.ModelBookUpdate;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.PreferencesUtil;

import i88.utility.http.HttpUtilException;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户对应的书一系列信息
 * 
 */
public class GetSubscriptionTask extends BaseTask {

	private Context mContext;
	private OnRequestResponse<List<ModelBookUpdate>> requestResponse;

	public GetSubscriptionTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		int pageSize = (Integer) params[0];
		int index = (Integer) params[1];
		IBook book = new BookImp(mContext, true);
		Object result = null;
		try {
			result = book.getSubscription(index, pageSize);
		} catch (HttpUtilException e) {
			result = e;
			e.printStackTrace();
		}
		return result;

	}

	@Override
	protected void onPostExecute(Object result) {
		// The check is on the result, not the listener. requestResponse must be set before the
		// task runs, because it is called without a null check.
		if (result != null) {
			if (result instanceof Exception) {
				requestResponse.responseFailure(((Exception) result));
			} else {
				try {
					parseJson((String) result);
				} catch (JSONException e) {
					// A JSONException is only logged, so the listener gets no call at all.
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}
	}

	public void setRequestResponse(
			OnRequestResponse<List<ModelBookUpdate>> requestResponse) {
		this.requestResponse = requestResponse;
	}

	@Override
	public void parseJson(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		if (jsonObj.getString("result").equals("SUCCEED")) {
			// A missing "lastDate" is swallowed and parsing goes on. The value is stored under the
			// key "lastDate" through MyApp.mInstance rather than mContext.
			try {
				String lastDate = jsonObj.getString("lastDate");
				PreferencesUtil.getInstance(MyApp.mInstance).putString(
						"lastDate", lastDate);
			} catch (Exception e) {

			}
			MethodsUtil.replaceSingleJSONObjectToJSONArray(jsonObj, "newChapter");
			String newChapter = jsonObj.getString("newChapter");
			Gson gson = new Gson();
			Type listType = new TypeToken<List<ModelBookUpdate>>() {
			}.getType();
			List<ModelBookUpdate> items = gson.fromJson(newChapter, listType);
			// When "result" is not "SUCCEED", neither success nor failure is reported.
			requestResponse.responseSuccess(items);
		}

	}

}
