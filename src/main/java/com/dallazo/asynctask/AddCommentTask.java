/*
 * Sends a comment for a book to the server and reports the outcome to an OnRequestResponse<String>
 * listener. onPreExecute shows a waiting dialog when the context is a live Activity.
 * doInBackground calls IBook.addComments with the three params and returns either the response
 * string or the caught HttpUtilException. onPostExecute dismisses the dialog, then passes an
 * exception to responseFailure or hands the string to parseJson. The listener must be set with
 * setRequestResponse before the result arrives; without it the outcome is dropped.
 */
package com.dallazo.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dallazo.R;
import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;

import i88.utility.http.HttpUtilException;

import org.json.JSONException;
import org.json.JSONObject;

public class AddCommentTask extends BaseTask {
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private OnRequestResponse<String> requestResponse;

    public AddCommentTask(Context context) {
        this.mContext = context;
    }

    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog(R.string.str_request_waiting, null);
    }

    /**
     * Shows the dialog only when the context is an Activity that is not finishing; otherwise
     * mProgressDialog stays null and dismissProgressDialog does nothing.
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
            // Clearing the field makes a second dismiss call a no-op.
            mProgressDialog = null;
        }
    }

    protected Object doInBackground(Object... params) {
        // Params must be, in order, a Long book id, an Integer and the comment String; other types
        // or fewer elements throw before the request is made.
        long bookId = (Long) params[0];
        int number = (Integer) params[1];
        String comments = (String) params[2];
        Object result = null;
        IBook book = new BookImp(mContext);
        try {
            result = book.addComments(bookId, number, comments);
        } catch (HttpUtilException e) {
            result = e;
            e.printStackTrace();
        }
        return result;
    }

    protected void onPostExecute(Object result) {
        dismissProgressDialog();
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
            // The base onPostExecute runs only when a listener is set.
            super.onPostExecute(result);
        }
    }

    public void setRequestResponse(OnRequestResponse<String> requestResponse) {
        this.requestResponse = requestResponse;
    }

    @Override
    public void parseJson(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);
        // Any result other than SUCCEED is reported as a failure. A missing "result" key throws
        // JSONException, which reaches the listener as a failure.
        if (jsonObj.getString("result").equals("SUCCEED")) {
            requestResponse.responseSuccess("");
        } else {
            // The failure exception carries the server's result value as its message.
            requestResponse.responseFailure(new Exception(jsonObj.getString("result")));
        }
    }
}
