/*
 * Fetches a page of the user's favorite books and delivers them as a ModelBook list to an
 * OnRequestResponse listener. doInBackground returns the response text or the caught
 * HttpUtilException, and onPostExecute reports an exception as failure or runs parseJson, but only
 * when a listener was set.
 */
package com.dallazo.asynctask;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;
import com.dallazo.model.ModelBook;
import com.dallazo.util.MethodsUtil;

import i88.utility.http.HttpUtilException;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: GetFavoriteBookTask
 * @Description: Get user favorite book from the HTTP API.
 * 
 */
public class GetFavoriteBookTask extends BaseTask {
	private OnRequestResponse<List<ModelBook>> requestResponse;
	private Context mContext;

	public GetFavoriteBookTask(Context ctx) {
		mContext = ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The order here is page index first and then page size, both as Integer, which differs
		// from the other page tasks.
		int pageIndex = (Integer) params[0];
		int pageSize = (Integer) params[1];
		Object result = null;
		// BookImp gets true as its second argument here.
		IBook bookDbService = new BookImp(mContext, true);
		try {
			result = bookDbService.getFavoriteBook(pageIndex, pageSize);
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

	public void setRequestResponse(
			OnRequestResponse<List<ModelBook>> requestResponse) {
		this.requestResponse = requestResponse;
	}

	@Override
	public void parseJson(String jsonStr) throws JSONException {
		JSONObject reader = new JSONObject(jsonStr);
		String result = reader.getString("result");

		if (result.equals("SUCCEED")) {
			MethodsUtil.replaceSingleJSONObjectToJSONArray(reader, "book");
			Gson gson = new Gson();
			Type type = new TypeToken<List<ModelBook>>() {
			}.getType();

			// Gson reads "book" as a list, so its value must be a JSON array by this point;
			// getString returns the array's JSON text for Gson to read.
			List<ModelBook> books = gson.fromJson(reader.getString("book"),
					type);
			requestResponse.responseSuccess(books);
		} else {
			// Failure is reported with a null exception, and no error message is shown.
			requestResponse.responseFailure(null);
		}

	}
}
