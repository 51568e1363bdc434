/*
 * Reports a play count for one numbered item of a book to the server without showing a dialog, and
 * tells an optional OnRequestResponse<String> listener whether the server answered SUCCEED.
 * doInBackground returns the response string or the caught HttpUtilException. onPostExecute routes
 * exceptions to responseFailure and strings to parseJson. With no listener set, the request still
 * runs and its outcome is ignored.
 */
package com.dallazo.asynctask;

import android.content.Context;

import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;

import i88.utility.http.HttpUtilException;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectChapterPlayCountTask extends BaseTask {
    private Context mContext;
    private OnRequestResponse<String> requestResponse;

    public CollectChapterPlayCountTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        // Params must be a Long book id followed by two Integers, the number and the count.
        long bookId = (Long) params[0];
        int number = (Integer) params[1];
        int count = (Integer) params[2];
        Object result = null;
        IBook book = new BookImp(mContext, true);
        try {
            result = book.collectChapterPlayCount(bookId, number, count);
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
            requestResponse.responseSuccess("");
        } else {
            // Failure is reported with a null exception, so listeners must accept a null argument.
            requestResponse.responseFailure(null);
        }
    }

    public void setRequestResponse(OnRequestResponse<String> requestResponse) {
        this.requestResponse = requestResponse;
    }
}
