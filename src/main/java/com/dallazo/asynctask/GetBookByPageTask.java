/*
 * Fetches one page of a channel's books and delivers it to an OnRequestResponse listener as a
 * ModelBook list. doInBackground returns either the response text from BookImp or the
 * HttpUtilException it caught, and onPostExecute uses that type to choose between reporting
 * failure and running parseJson. Any listener call, and the super call, happens only if
 * setRequestResponse was given a listener before onPostExecute runs.
 */
package com.dallazo.asynctask;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;
import com.dallazo.model.ErrorInfo;
import com.dallazo.model.ModelBook;
import com.dallazo.util.UtilErrorCode;

import i88.utility.http.HttpUtilException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: GetBookByPageTask
 * @Description: Get the book from HTTP API,using page size and page index.
 * 
 */
public class GetBookByPageTask extends BaseTask {
	private OnRequestResponse<List<ModelBook>> requestResponse;
	private Context mContext;

	public GetBookByPageTask(Context ctx) {
		mContext = ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// Parameters are read by position as channel id, page size and page index, boxed as Long,
		// Integer, Integer; an Integer 5 passed as the channel id fails this cast with
		// ClassCastException.
		long channelId = (Long) params[0];
		int pageSize = (Integer) params[1];
		int pageIndex = (Integer) params[2];
		Object result = null;

		IBook bookDbService = new BookImp(mContext);
		try {
			result = bookDbService.getBooksByPage(channelId, pageSize,
					pageIndex);
		} catch (HttpUtilException e) {
			// The exception is returned instead of a response so that onPostExecute can separate
			// the two cases with instanceof.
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
		// Only the exact text "SUCCEED" counts as success; any other result shows the error object
		// through UtilErrorCode and does not call the listener.
		if (result.equals("SUCCEED")) {
			List<ModelBook> bookList;
			JSONArray bookJsonArray;
			try {
				// getJSONArray throws when "book" is not an array, which moves parsing to the
				// single-object branch; if "book" is missing, getJSONObject there throws as well
				// and onPostExecute reports that as failure.
				bookJsonArray = reader.getJSONArray("book");
				bookList = this.getBookListJson(bookJsonArray.toString());
			} catch (JSONException e) {
				// A single book comes as an object instead of an array
				bookList = new ArrayList<ModelBook>();
				JSONObject bookJsonObject = reader.getJSONObject("book");
				Gson gson = new Gson();
				bookList.add(gson.fromJson(bookJsonObject.toString(),
						ModelBook.class));
			}

			requestResponse.responseSuccess(bookList);
		} else {
			JSONObject error = reader.getJSONObject("error");
			ErrorInfo errorInfo = this.getErrorInfo(error.toString());
			UtilErrorCode.ShowErrorSompMsg(mContext, errorInfo);
		}
	}

	public void setRequestResponse(
			OnRequestResponse<List<ModelBook>> requestResponse) {
		this.requestResponse = requestResponse;
	}

	private List<ModelBook> getBookListJson(String bookJsonArray) {
		Gson gson = new Gson();
		Type type = new TypeToken<List<ModelBook>>() {
		}.getType();
		List<ModelBook> bookBookList = gson.fromJson(bookJsonArray, type);
		return bookBookList;
	}

}
