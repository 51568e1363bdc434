/*
 * Fetches one page of a channel's books, narrowed by label ids and a sort value, and delivers it
 * to an OnRequestResponse listener as a ModelBook list. doInBackground passes the five positional
 * parameters to BookImp and returns the response text or the caught HttpUtilException.
 * onPostExecute reports an exception as failure and otherwise runs parseJson, whose JSONException
 * is also reported. If no listener was set, the result is dropped.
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
 * @ClassName: GetBookWithChannelLabelTask
 * @Description: Get the books of a channel by page, filtered by labels and sorted.
 * 
 */
public class GetBookWithChannelLabelTask extends BaseTask {

	private OnRequestResponse<List<ModelBook>> requestResponse;
	private Context mContext;

	public GetBookWithChannelLabelTask(Context ctx) {
		mContext = ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The expected order is channel id (Long), page size (Integer), page index (Integer),
		// label ids (List of Long) and sort (String); each cast fails with ClassCastException on a
		// mismatched type.
		long channelId = (Long) params[0];
		int pageSize = (Integer) params[1];
		int pageIndex = (Integer) params[2];
		// The cast to a List is unchecked, so the element type of the list is not verified here.
		List<Long> labelId = (List<Long>) params[3];
		String bookSort = (String) params[4];
		Object result = null;

		IBook bookDbService = new BookImp(mContext);
		try {
			result = bookDbService.getBooksByPage(channelId, pageSize,
					pageIndex, labelId, bookSort);
		} catch (HttpUtilException e) {
			result = e;
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPostExecute(Object result) {

		// onPostExecute does not call super here, so nothing runs after the listener call.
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
		}
	}

	@Override
	public void parseJson(String jsonStr) throws JSONException {
		JSONObject reader = new JSONObject(jsonStr);
		String result = reader.getString("result");
		if (result.equals("SUCCEED")) {
			List<ModelBook> bookList;
			JSONArray bookJsonArray;
			try {
				// When "book" is a single object, getJSONArray throws and the catch branch wraps
				// that object in a one-element list; a missing "book" makes that branch throw, and
				// the failure reaches the listener through onPostExecute.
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
			// Any result other than exactly "SUCCEED" shows the error and then reports it to the
			// listener.
			JSONObject error = reader.getJSONObject("error");
			ErrorInfo errorInfo = this.getErrorInfo(error.toString());
			UtilErrorCode.ShowErrorSompMsg(mContext, errorInfo);
			requestResponse.responseFailure(new Exception(reader.getString("result")));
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
