/*
 * Fetches a page of recommended books for a list of interest ids through BookImp.guessULike and
 * hands them to an OnRequestResponse listener as ModelBook objects. doInBackground returns either
 * the raw JSON string or the caught HttpUtilException. onPostExecute uses the type of that result
 * to choose between the failure callback and parseJson. Nothing is delivered, and
 * super.onPostExecute is not called, unless setRequestResponse was called before the task
 * finishes.
 */
package com.dallazo.asynctask;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;
import com.dallazo.model.ModelBook;

import i88.utility.http.HttpUtilException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 猜你喜欢
 */
public class GuessULikeTask extends BaseTask {

	private Context mContext;

	private OnRequestResponse<List<ModelBook>> requestResponse;

	public GuessULikeTask(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {

		// Callers must pass three params in this order: the interest id list, the page size, then
		// the page index.
		List<Integer> interestIdList = (List<Integer>) params[0];
		int pageSize = (Integer) params[1];
		int pageIndex = (Integer) params[2];

		IBook book = new BookImp(mContext);
		Object result = null;

		try {
			result = book.guessULike(interestIdList, pageSize, pageIndex);

		} catch (HttpUtilException e) {
			// The exception is returned rather than thrown, so the UI thread can report it through
			// the listener.
			result = e;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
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

	@Override
	public void parseJson(String jsonStr) throws JSONException {
		List<ModelBook> bookList;
		JSONObject jsonObj = new JSONObject(jsonStr);
		String resultStr = jsonObj.getString("result");

		// Any other result value reports failure with a null exception.
		if (resultStr.equals("SUCCEED")) {
			try {
				JSONArray bookJson = jsonObj.getJSONArray("book");
				bookList = getBookListJson(bookJson.toString());
			} catch (JSONException e) {
				// a single book comes as an object instead of an array
				bookList = new ArrayList<ModelBook>();
				// If "book" is missing altogether, getJSONObject throws here, and onPostExecute
				// turns that into responseFailure.
				JSONObject bookJson = jsonObj.getJSONObject("book");
				Gson gson = new Gson();
				bookList.add(gson.fromJson(bookJson.toString(), ModelBook.class));
			}
			requestResponse.responseSuccess(bookList);
		} else {
			requestResponse.responseFailure(null);
		}

	}

	public void setRequestResponse(OnRequestResponse<List<ModelBook>> requestResponse) {
		this.requestResponse = requestResponse;
	}

	private List<ModelBook> getBookListJson(String json) {
		Gson gson = new Gson();
		Type listType = new TypeToken<List<ModelBook>>() {
		}.getType();
		List<ModelBook> bookBookList = gson.fromJson(json, listType);
		return bookBookList;
	}
}
