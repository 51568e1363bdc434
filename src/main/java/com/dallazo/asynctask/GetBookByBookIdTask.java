/*
 * Fetches one book by id without showing a dialog and hands it to an OnRequestResponse<ModelBook>
 * listener. doInBackground returns the response string or the caught HttpUtilException.
 * onPostExecute routes exceptions to responseFailure and strings to parseJson, which maps the
 * audioBook value onto ModelBook with Gson.
 */
package com.dallazo.asynctask;

import android.content.Context;

import com.google.gson.Gson;
import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;
import com.dallazo.model.ModelBook;

import i88.utility.http.HttpUtilException;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBookByBookIdTask extends BaseTask {
    private Context mContext;
    private OnRequestResponse<ModelBook> requestResponse;

    public GetBookByBookIdTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // The single param must be a Long book id.
        long bookId = (Long) params[0];
        Object result = null;
        IBook book = new BookImp(mContext, true);
        try {
            result = book.getBook(bookId);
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
        JSONObject obj = new JSONObject(jsonStr);
        if (obj.getString("result").equals("SUCCEED")) {
            // getString returns the audioBook value as text, so a nested object arrives as its
            // JSON string, which Gson then parses into ModelBook.
            String audioBook = obj.getString("audioBook");
            Gson gson = new Gson();
            ModelBook modelBook = gson.fromJson(audioBook, ModelBook.class);
            requestResponse.responseSuccess(modelBook);
        } else {
            // Any result other than SUCCEED gives responseFailure with a null exception.
            requestResponse.responseFailure(null);
        }
    }

    public void setRequestResponse(OnRequestResponse<ModelBook> requestResponse) {
        this.requestResponse = requestResponse;
    }
}
