/*
 * Fetches one page of a book's chapters and delivers them as a ModelChapter list to an
 * OnRequestResponse listener. When setBook has supplied a book before the result arrives,
 * parseJson also copies the response's play, favorite, comment and chapter counts into it.
 * doInBackground returns the response text or the caught HttpUtilException, and onPostExecute
 * reports an exception or runs parseJson, but only when a listener was set.
 */
package com.dallazo.asynctask;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;
import com.dallazo.model.ModelBook;
import com.dallazo.model.ModelChapter;

import i88.utility.http.HttpUtilException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: GetChapterByPageTask
 * @Description: Get the chapter list using page size and page index.
 * 
 */
public class GetChapterByPageTask extends BaseTask {
	private OnRequestResponse<List<ModelChapter>> requestResponse;
	private ModelBook mBook;
	private boolean isBackgroundRequest;
	private Context mContext;

	/**
	 * isBackgroundRequest is stored and passed unchanged to BookImp.
	 */
	public GetChapterByPageTask(Context mContext, boolean isBackgroundRequest) {
		this.mContext = mContext;
		this.isBackgroundRequest = isBackgroundRequest;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The expected parameters are book id (Long), page size (Integer) and page index
		// (Integer).
		long bookId = (Long) params[0];
		int pageSize = (Integer) params[1];
		int pageIndex = (Integer) params[2];
		Object result = null;

		IBook bookDbService = new BookImp(mContext, isBackgroundRequest);
		try {
			result = bookDbService.getChapterByPage(bookId, pageSize, pageIndex);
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
			if (mBook != null) {
				// The counts are copied one by one, and getInt throws on a missing key, so a
				// response with playCount but no favoriteCount updates the play count, then
				// throws, and the listener receives failure instead of chapters.
				mBook.setPlayCount(reader.getInt("playCount"));
				mBook.setFavoriteCount(reader.getInt("favoriteCount"));
				mBook.setCommentCount(reader.getInt("commentCount"));
				mBook.setChapterCount(reader.getInt("chapterCount"));
			}

			List<ModelChapter> chapterList;
			JSONArray chapterJsonArray;
			try {
				// A non-array "chapter" makes getJSONArray throw and sends parsing to the
				// single-object branch; a missing "chapter" fails there too.
				chapterJsonArray = reader.getJSONArray("chapter");
				chapterList = this.getChapterListJson(chapterJsonArray
						.toString());
			} catch (JSONException e) {
				// A single chapter comes as an object instead of an array
				chapterList = new ArrayList<ModelChapter>();
				JSONObject bookJsonObject = reader.getJSONObject("chapter");
				Gson gson = new Gson();
				chapterList.add(gson.fromJson(bookJsonObject.toString(),
						ModelChapter.class));
			}

			requestResponse.responseSuccess(chapterList);
		} else {
			// Any non-"SUCCEED" result reports failure with a null exception and shows no error
			// message.
			requestResponse.responseFailure(null);
		}
	}

	public void setRequestResponse(
			OnRequestResponse<List<ModelChapter>> requestResponse) {
		this.requestResponse = requestResponse;
	}

	private List<ModelChapter> getChapterListJson(String bookJsonArray) {
		Gson gson = new Gson();
		Type type = new TypeToken<List<ModelChapter>>() {
		}.getType();
		List<ModelChapter> bookBookList = gson.fromJson(bookJsonArray, type);
		return bookBookList;
	}

	/**
	 * The same ModelBook instance that parseJson updates is returned, so callers see the new
	 * counts after a successful parse.
	 */
	public ModelBook getBook() {
		return mBook;
	}

	public void setBook(ModelBook mBook) {
		this.mBook = mBook;
	}
}
