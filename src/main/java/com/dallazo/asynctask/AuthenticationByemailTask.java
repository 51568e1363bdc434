/*
 * Signs a user in with email and password and reports the result to an
 * OnRequestResponse<ModelSubscriber> listener. onPreExecute shows a waiting dialog. doInBackground
 * calls IBook.authenticationByEmail and returns the response string or the caught
 * HttpUtilException. onPostExecute dismisses the dialog and routes exceptions to responseFailure
 * and strings to parseJson. A server error is shown as a toast through UtilErrorCode and is also
 * delivered to the listener through responseSuccess inside the ModelSubscriber, so listeners tell
 * the outcomes apart by whether the model holds a subscriber or an ErrorInfo.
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
import com.dallazo.model.ModelSubscriber;
import com.dallazo.model.SubscriberInfo;
import com.dallazo.util.UtilErrorCode;

import i88.utility.http.HttpUtilException;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationByemailTask extends BaseTask {
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private OnRequestResponse<ModelSubscriber> requestResponse;

    public AuthenticationByemailTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        showProgressDialog(R.string.str_request_waiting, null);
    }

    /**
     * Shows nothing unless the context is an Activity that is not finishing, leaving
     * mProgressDialog null.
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
        // Params must be the email String followed by the password String.
        String email = (String) params[0];
        String password = (String) params[1];
        Object result = null;
        IBook book = new BookImp(mContext);
        try {
            result = book.authenticationByEmail(email, password);
        } catch (HttpUtilException e) {
            result = e;
            e.printStackTrace();
        }
        return result;
    }

    @Override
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
            super.onPostExecute(result);
        }
    }

    public void setRequestResponse(OnRequestResponse<ModelSubscriber> requestResponse) {
        this.requestResponse = requestResponse;
    }

    @Override
    public void parseJson(String jsonStr) throws JSONException {
        ModelSubscriber model = new ModelSubscriber();
        JSONObject obj = new JSONObject(jsonStr);
        // Token, uid and userProperty are required here; if any is missing, JSONException is
        // thrown and ends up in responseFailure.
        if (obj.getString("result").equals("SUCCEED")) {
            SubscriberInfo subInfo = new SubscriberInfo();
            subInfo.setToken(obj.getString("token"));
            subInfo.setUid(obj.getString("uid"));
            subInfo.setUserProperty(obj.getString("userProperty"));
            // Unlike the other keys, a missing nickName is swallowed, which leaves the name unset
            // while the login still succeeds.
            try {
                subInfo.setName(obj.getString("nickName"));
            } catch (Exception e) {
                //昵称可能缺失，忽略该异常
            }
            model.setSubscriber(subInfo);
            requestResponse.responseSuccess(model);
        } else {
            JSONObject errorJson = obj.getJSONObject("error");
            ErrorInfo errInfo = getErrorInfo(errorJson.toString());
            // The toast is shown in addition to the listener call, not instead of it.
            UtilErrorCode.showErrorSompMsgToast(mContext, errInfo);
            model.setErrorInfo(errInfo);
            // Errors are reported through responseSuccess, not responseFailure.
            requestResponse.responseSuccess(model);
        }
    }
}
