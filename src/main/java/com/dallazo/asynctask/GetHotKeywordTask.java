/*
 * Fetches the hot search keywords and delivers them as a SearchHotKeyword list to an
 * OnRequestResponse listener. The request takes no parameters, and doInBackground returns the
 * response text or the caught HttpUtilException. onPostExecute reports an exception as failure or
 * runs parseJson, and only when a listener was set.
 */
package com.dallazo.asynctask;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;
import com.dallazo.model.ErrorInfo;
import com.dallazo.model.SearchHotKeyword;
import com.dallazo.util.UtilErrorCode;

import i88.utility.http.HttpUtilException;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: GetHotKeywordTask
 * @Description: Get the hot search keywords from the HTTP API.
 * 
 */
public class GetHotKeywordTask extends BaseTask {

	private OnRequestResponse<List<SearchHotKeyword>> requestResponse;
	private Context mContext;

	public GetHotKeywordTask(Context ctx) {
		mContext = ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;

		// BookImp gets true as its second argument here.
		IBook bookDbService = new BookImp(mContext, true);
		try {
			result = bookDbService.getHotKeyword();
		} catch (HttpUtilException e) {
			result = e;
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {

		if (requestResponse != null) {
			if (result instanceof Exception) {
				requestResponse.responseFailure((Exception) result);
			} else {
				try {
					parseJson((String) result);
				} catch (JSONException e) {
					requestResponse.responseFailure(e);
					e.printStackTrace();
				}
			}

			super.onPostExecute(result);
		}
	}

	@Override
	public void parseJson(String jsonStr) throws JSONException {
		JSONObject reader = new JSONObject(jsonStr);
		String result = reader.getString("result");

		if (result.equals("SUCCEED")) {
			JSONArray keywordJsonArray;
			try {
				// Only an array is accepted for "keyword"; a single object or a missing key throws
				// here and is reported as failure inside this method, so onPostExecute's catch
				// never sees it.
				keywordJsonArray = reader.getJSONArray("keyword");
				List<SearchHotKeyword> keywordList = this
						.parseHotkeyword(keywordJsonArray.toString());
				// The listener is called inside the try, after the list has been parsed.
				requestResponse.responseSuccess(keywordList);
			} catch (JSONException e) {
				requestResponse.responseFailure(e);
			}

		} else {
			// A non-"SUCCEED" result shows the error object through UtilErrorCode and does not
			// call the listener, while a missing "error" throws and is reported by onPostExecute.
			JSONObject error = reader.getJSONObject("error");
			ErrorInfo errorInfo = this.getErrorInfo(error.toString());
			UtilErrorCode.ShowErrorSompMsg(mContext, errorInfo);
		}
	}

	private List<SearchHotKeyword> parseHotkeyword(String json) {
		Gson gson = new Gson();
		Type type = new TypeToken<List<SearchHotKeyword>>() {
		}.getType();
		List<SearchHotKeyword> searchHotKeyword = gson.fromJson(json, type);
		return searchHotKeyword;
	}

	public void setRequestResponse(
			OnRequestResponse<List<SearchHotKeyword>> requestResponse) {
		this.requestResponse = requestResponse;
	}

}
