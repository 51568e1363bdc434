/*
 * Signs a user in through a third-party account, given an auth type, user id and screen name, and
 * reports the result to an OnRequestResponse<ModelSubscriber> listener. onPreExecute shows a
 * waiting dialog. The IBook call in doInBackground returns the response string or the caught
 * HttpUtilException, and onPostExecute dismisses the dialog and dispatches the result. A
 * server-side rejection is not a failure here: parseJson delivers a ModelSubscriber through
 * responseSuccess in both cases, holding either the subscriber info or the ErrorInfo, so listeners
 * must check which one is set.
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

import i88.utility.http.HttpUtilException;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationByThirdTask extends BaseTask {
    private ProgressDialog mProgressDialog;
    private Context mContext;
    private OnRequestResponse<ModelSubscriber> requestResponse;

    public AuthenticationByThirdTask(Context context) {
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
        // Params must be three Strings in order: auth type, uid and screen name.
        String tdtdAuthType = (String) params[0];
        String tdUid = (String) params[1];
        String tdScreenName = (String) params[2];
        Object result = null;
        IBook book = new BookImp(mContext);
        try {
            result = book.authenticationByThirdParty(tdtdAuthType, tdUid, tdScreenName);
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
        // On success the token, uid and nickName keys are all required; if any is missing,
        // JSONException is thrown and the listener gets responseFailure instead.
        if (obj.getString("result").equals("SUCCEED")) {
            SubscriberInfo subInfo = new SubscriberInfo();
            subInfo.setToken(obj.getString("token"));
            subInfo.setUid(obj.getString("uid"));
            subInfo.setName(obj.getString("nickName"));
            model.setSubscriber(subInfo);
            requestResponse.responseSuccess(model);
        } else {
            JSONObject errorJson = obj.getJSONObject("error");
            ErrorInfo errInfo = getErrorInfo(errorJson.toString());
            model.setErrorInfo(errInfo);
            // Error replies also go through responseSuccess; the model carries errorInfo and no
            // subscriber.
            requestResponse.responseSuccess(model);
        }
    }
}
