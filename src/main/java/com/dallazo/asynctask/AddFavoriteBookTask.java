/*
 * Adds one book or a list of books to the user's favorites on the server and reports the outcome
 * to an OnRequestResponse<String> listener. doInBackground picks the IBook.addFavoriteBook
 * overload by the runtime type of params[0] and returns the response string or the caught
 * HttpUtilException. onPostExecute sends exceptions to responseFailure and strings to parseJson.
 * No dialog is shown during the call, because onPreExecute only calls super, although
 * showProgressDialog and dismissProgressDialog are available to callers.
 */
package com.dallazo.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;

import i88.utility.http.HttpUtilException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddFavoriteBookTask extends BaseTask {
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private OnRequestResponse<String> requestResponse;

    public AddFavoriteBookTask(Context context) {
        this.mContext = context;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Shows nothing unless the context is an Activity that is not finishing.
     */
    public void showProgressDialog(int pMessageResID, DialogInterface.OnCancelListener pListener) {
        if (mContext != null && mContext instanceof Activity) {
            Activity activity = (Activity) mContext;
            if (activity != null && !activity.isFinishing()) {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setMessage(mContext.getText(pMessageResID));
                mProgressDialog.setOnCancelListener(pListener);
                mProgressDialog.show();
            }
        }
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    protected Object doInBackground(Object... params) {
        Object result = null;
        // A Long selects the single-book call; anything else is cast to List<Long>, so a value
        // that is not a list throws ClassCastException here.
        if (params[0] instanceof Long) {
            long bookId = (Long) params[0];
            IBook book = new BookImp(mContext, true);
            try {
                result = book.addFavoriteBook(bookId);
            } catch (HttpUtilException e) {
                result = e;
                e.printStackTrace();
            }

        } else {
            List<Long> bookIds = (List<Long>) params[0];
            IBook book = new BookImp(mContext, true);
            try {
                result = book.addFavoriteBook(bookIds);
            } catch (HttpUtilException e) {
                result = e;
                e.printStackTrace();
            }

        }
        return result;
    }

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

    public void setRequestResponse(OnRequestResponse<String> requestResponse) {
        this.requestResponse = requestResponse;
    }

    @Override
    public void parseJson(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);
        // Only the exact string SUCCEED counts as success; a missing result key throws
        // JSONException, which onPostExecute passes to responseFailure.
        if (jsonObj.getString("result").equals("SUCCEED")) {
            requestResponse.responseSuccess("");
        } else {
            // Failure is reported with a null exception, so the listener must handle a null
            // argument.
            requestResponse.responseFailure(null);
        }
    }
}
