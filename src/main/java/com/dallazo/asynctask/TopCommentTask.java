/*
 * Calls IBook.topTheComments for one comment id on a background thread and reports the outcome
 * through OnRequestResponse<String>. doInBackground returns the response string or the caught
 * HttpUtilException. onPostExecute routes an exception to responseFailure and a string to
 * parseJson, which signals success with an empty string.
 */
package com.dallazo.asynctask;

import android.content.Context;

import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;
import com.dallazo.model.ErrorInfo;
import com.dallazo.util.UtilErrorCode;

import i88.utility.http.HttpUtilException;

import org.json.JSONException;
import org.json.JSONObject;

public class TopCommentTask extends BaseTask {

    private Context mContext;
    private OnRequestResponse<String> requestResponse;

    public TopCommentTask(Context context) {
        mContext = context;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object result = null;
        // params[0] must be a Long; any other type fails the cast before the request is made.
        long commendId = (long)params[0];
        IBook book = new BookImp(mContext);
        try {
            result = book.topTheComments(commendId);

        } catch (HttpUtilException e) {
            e.printStackTrace();
            result = e;
        }
        return result;


    }

    @Override
    protected void onPostExecute(Object result) {
        // With no listener the result is dropped, and super.onPostExecute is not called.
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
        if (jsonObj.getString("result").equals("SUCCEED")) {
            requestResponse.responseSuccess("");
        }else{
            // Failure shows the error message to the user and then reports it to the listener; a
            // missing "error" key throws JSONException, which does reach responseFailure.
            ErrorInfo error = getErrorInfo(jsonObj.getJSONObject("error").toString());
            UtilErrorCode.ShowErrorSompMsg(mContext, error);
            // The exception message holds only the "result" value, not the whole response as in
            // RemoveFavoriteBookTask.
            requestResponse.responseFailure(new Exception(jsonObj.getString("result")));
        }
    }



}
