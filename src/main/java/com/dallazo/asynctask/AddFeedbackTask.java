/*
 * Sends a feedback message and a contact email to the server, showing a waiting dialog while the
 * call runs. doInBackground returns the response string or the caught HttpUtilException.
 * onPostExecute dismisses the dialog, then routes exceptions to responseFailure and strings to
 * parseJson. When the result is not success, parseJson shows the server error through
 * UtilErrorCode and does not call the listener, so callers hear only about success, transport
 * errors and malformed JSON.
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

public class AddFeedbackTask extends BaseTask {
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private OnRequestResponse<String> requestResponse;

    public AddFeedbackTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog(R.string.str_request_waiting, null);
    }

    /**
     * Shows nothing unless the context is an Activity that is not finishing, in which case
     * mProgressDialog stays null.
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
        // Params must be the message String followed by the email String.
        String message = (String) params[0];
        String email = (String) params[1];
        Object result = null;
        IBook book = new BookImp(mContext);
        try {
            result = book.addFeedback(message, email);
        } catch (HttpUtilException e) {
            result = e;
            e.printStackTrace();
        }
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        // The dialog is dismissed first, so it closes even when no listener is set.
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
            // A reply that is not success must carry an error object; if it is absent,
            // getJSONObject throws and onPostExecute reports a JSONException failure.
            JSONObject errorJson = obj.getJSONObject("error");
            ErrorInfo errInfo = getErrorInfo(errorJson.toString());
            // The listener gets no callback on this path.
            UtilErrorCode.ShowErrorSompMsg(mContext, errInfo);
        }
    }
}
