/*
 * Removes one favorite book or several on a background thread and reports the outcome to an
 * OnRequestResponse<String>. doInBackground chooses the single form or the list form of
 * IBook.removeFavoriteBook by the type of its first argument, and returns the response string or
 * the caught HttpUtilException. onPostExecute sends exceptions to responseFailure and strings to
 * parseJson. Success is signalled with an empty string, so listeners learn only that the call
 * completed. The task itself never calls the progress-dialog methods.
 */
package com.dallazo.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;
import com.dallazo.model.ErrorInfo;
import com.dallazo.util.UtilErrorCode;

import i88.utility.http.HttpUtilException;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoveFavoriteBookTask extends BaseTask {

    private Context mContext;
    private OnRequestResponse<String> requestResponse;

    public RemoveFavoriteBookTask(Context context) {
        mContext = context;
    }

    private ProgressDialog mProgressDialog;

    public void showProgressDialog(int pMessageResID, DialogInterface.OnCancelListener pListener) {
        // Only an Activity that is not finishing gets a dialog; for any other context the call
        // does nothing.
        if(mContext != null && mContext instanceof Activity) {
            Activity activity = (Activity)mContext;
            if(activity != null && !activity.isFinishing()) {
                mProgressDialog = new ProgressDialog(mContext);
                mProgressDialog.setMessage(mContext.getText(pMessageResID));
                mProgressDialog.setOnCancelListener(pListener);
                mProgressDialog.show();
            }
        }
    }

    /**
     * Nulling the field after dismiss makes repeated calls harmless.
     */
    public void dismissProgressDialog() {
        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object result = null;
        // A Long selects the single-book call, and anything else is cast to List<Long>. For
        // example, an Integer such as 42 would land in the list branch and fail the cast.
        if (params[0] instanceof Long){
            long bookId = (long) params[0];
            IBook book = new BookImp(mContext, true);
            try {
                result = book.removeFavoriteBook(bookId);//params[0]代表bookId
            } catch (HttpUtilException e) {
                e.printStackTrace();
                result = e;
            }
        }else{
            List<Long> bookIds = (List<Long>) params[0];
            IBook book = new BookImp(mContext, true);
            try {
                result = book.removeFavoriteBook(bookIds);//params[0]代表bookId列表
            } catch (HttpUtilException e) {
                e.printStackTrace();
                result = e;
            }
        }
        return result;


    }

    @Override
    protected void onPostExecute(Object result) {
        // With no listener set, the result is dropped and super.onPostExecute is skipped.
        if (requestResponse==null) return;
        if(result instanceof Exception){
            requestResponse.responseFailure((Exception) result);
        }else{
            try {
                parseJson((String)result);
            } catch (JSONException e) {
                requestResponse.responseFailure(e);
                e.printStackTrace();
            }
        }
        super.onPostExecute(result);
    }

    public void setRequestResponse(OnRequestResponse<String> requestResponse){
        this.requestResponse = requestResponse;
    }

    @Override
    public void parseJson(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);
        // getString throws JSONException when "result" is missing, and onPostExecute reports that
        // as a failure.
        if (jsonObj.getString("result").equals("SUCCEED")) {
            requestResponse.responseSuccess("");
        }else{
            // On failure the error is shown to the user and the listener gets responseFailure.
            // A missing "error" object throws JSONException, which also reaches responseFailure.
            ErrorInfo errorInfo = getErrorInfo(jsonObj.getJSONObject("error").toString());
            UtilErrorCode.ShowErrorSompMsg(mContext, errorInfo);
            // The exception message carries the whole raw response text.
            requestResponse.responseFailure(new Exception(jsonStr));
        }
    }


}
