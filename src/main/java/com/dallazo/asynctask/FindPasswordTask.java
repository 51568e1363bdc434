/*
 * Asks the server to start password recovery for an email address, showing a waiting dialog while
 * the request runs. doInBackground calls IBook.findPassword with the single String param and
 * returns the response string or the caught HttpUtilException. onPostExecute dismisses the dialog,
 * then sends exceptions to responseFailure and strings to parseJson. Only SUCCEED reaches the
 * listener as success; other server results are shown as a toast through UtilErrorCode, with no
 * listener callback.
 */
package com.dallazo.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dallazo.R;
import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;
import com.dallazo.model.ErrorInfo;
import com.dallazo.util.UtilErrorCode;

import i88.utility.http.HttpUtilException;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordTask extends BaseTask {
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private OnRequestResponse<String> requestResponse;

    public FindPasswordTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog(R.string.str_request_waiting, null);
    }

    /**
     * No dialog is shown unless the context is an Activity that is not finishing; otherwise
     * mProgressDialog stays null and dismissing is a no-op.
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

    @Override
    protected Object doInBackground(Object... params) {
        String email = (String) params[0];
        Object result = null;
        IBook book = new BookImp(mContext);
        try {
            result = book.findPassword(email);
        } catch (HttpUtilException e) {
            result = e;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        dismissProgressDialog();
        // Without a listener the dialog is still dismissed, but the result is dropped.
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
        JSONObject obj = new JSONObject(jsonStr);
        if (obj.getString("result").equals("SUCCEED")) {
            requestResponse.responseSuccess("");
        } else {
            // The error object is required on failure; without it, JSONException reaches
            // responseFailure.
            JSONObject errorJson = obj.getJSONObject("error");
            ErrorInfo errInfo = getErrorInfo(errorJson.toString());
            // The listener is not called on this path, so a caller waiting for a callback gets
            // none.
            UtilErrorCode.showErrorSompMsgToast(mContext, errInfo);
        }
    }
}
