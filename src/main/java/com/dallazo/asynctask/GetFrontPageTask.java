/*
 * Fetches a page of front-page entries for a channel and delivers them as a ModelFrontPage list to
 * an OnRequestResponse listener. doInBackground returns the response text or the caught
 * HttpUtilException. onPostExecute reports an exception as failure or parses the text, and does
 * nothing if no listener was set.
 */
package com.dallazo.asynctask;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;
import com.dallazo.model.ModelFrontPage;
import com.dallazo.util.MethodsUtil;

import i88.utility.http.HttpUtilException;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: GetFrontPageTask
 * @Description: Get the front page using channel id,page size and page index.
 * 
 */
public class GetFrontPageTask extends BaseTask {

	private OnRequestResponse<List<ModelFrontPage>> requestResponse;
	private Context mContext;

	public GetFrontPageTask(Context ctx) {
		mContext = ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The expected parameters are channel id (Long), page size (Integer) and page index
		// (Integer); any other boxed type fails the cast.
		long channelId = (Long) params[0];
		int pageSize = (Integer) params[1];
		int pageIndex = (Integer) params[2];
		Object result = null;
		IBook bookDbService = new BookImp(mContext);
		try {
			result = bookDbService.getFrontPage(channelId, pageSize, pageIndex);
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
			// The replaceSingleJSONObjectToJSONArray call on "frontPage" runs before Gson reads
			// that value as a List.
			MethodsUtil.replaceSingleJSONObjectToJSONArray(reader,
					"frontPage");
			Gson gson = new Gson();
			Type type = new TypeToken<List<ModelFrontPage>>() {
			}.getType();
			// getString hands Gson the JSON text of the "frontPage" value, and a missing key
			// throws JSONException, which onPostExecute reports as failure.
			List<ModelFrontPage> frontPageList = gson.fromJson(
					reader.getString("frontPage"), type);
			requestResponse.responseSuccess(frontPageList);
		} else {
			// Any result other than "SUCCEED" reports failure with a null exception and does not
			// read an error object.
			requestResponse.responseFailure(null);
		}
	}

	public void setRequestResponse(
			OnRequestResponse<List<ModelFrontPage>> requestResponse) {
		this.requestResponse = requestResponse;
	}
}
