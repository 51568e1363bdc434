/*
 * Sends a post string, given as the first parameter, to BookImp.IntegrationEvent and passes the
 * returned "integration" value to an OnRequestResponse<Long> listener. An HttpUtilException is
 * returned as the background result and routed to responseFailure on the UI thread. A string
 * result goes through parseJson.
 */
package com.dallazo.asynctask;

import android.content.Context;

import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;

import i88.utility.http.HttpUtilException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分增加
 */
public class IntegrationEventTask extends BaseTask {

	private Context mContext;

	private OnRequestResponse<Long> requestResponse;

	public IntegrationEventTask(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {

		String postData = (String) params[0];
		IBook book = new BookImp(mContext, true);
		Object result = null;
		try {
			result = book.IntegrationEvent(postData);
		} catch (HttpUtilException e) {
			result = e;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Without a listener the result is dropped, and super.onPostExecute is skipped too.
		if (requestResponse != null) {
			if (result instanceof Exception) { // 有错误
				requestResponse.responseFailure((Exception) result);
			} else { // 成功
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

	public void setRequestResponse(OnRequestResponse<Long> requestResponse) {
		this.requestResponse = requestResponse;
	}

	@Override
	public void parseJson(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		String resultStr = jsonObj.getString("result");
		if (resultStr.equals("SUCCEED")) {
			// A "SUCCEED" reply without a numeric "integration" field throws here, and
			// onPostExecute reports it through responseFailure.
			long integration = jsonObj.getLong("integration");
			requestResponse.responseSuccess(integration);
		}
	}

}
