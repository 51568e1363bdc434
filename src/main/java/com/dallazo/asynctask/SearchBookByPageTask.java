/*
 * Runs a paged book search in the background and delivers a ModelSearchResult. doInBackground
 * passes the name, page size, page index and filter to IBook.findBooksByPage, and returns the
 * response string or the caught HttpUtilException. onPostExecute reports exceptions as failures
 * and passes strings to parseJson, which maps the whole response object onto ModelSearchResult
 * with Gson.
 */
package com.dallazo.asynctask;

import android.content.Context;

import com.google.gson.Gson;
import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;
import com.dallazo.model.ModelSearchResult;
import com.dallazo.util.MethodsUtil;

import i88.utility.http.HttpUtilException;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchBookByPageTask extends BaseTask {

    private Context mContext;
    private OnRequestResponse<ModelSearchResult> requestResponse;

    public SearchBookByPageTask(Context context) {
        mContext = context;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
        Object result = null;
        // params must be, in order, name (String), pageSize and pageIndex (Integer), then filter
        // (String); a mismatch fails the cast before any request is made.
        String name = (String)params[0];
        int pageSize = (int)params[1];
        int pageIndex = (int)params[2];
        String filter = (String)params[3];
        IBook book = new BookImp(mContext);
        try {
            result = book.findBooksByPage(name,pageSize,pageIndex,filter);
        } catch (HttpUtilException e) {
            e.printStackTrace();
            result = e;
        }
        return result;


    }

    @Override
    protected void onPostExecute(Object result) {
        // Without a listener nothing is reported and super.onPostExecute is not called.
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

    @Override
    public void parseJson(String jsonStr) throws JSONException {
        JSONObject jsonObj = new JSONObject(jsonStr);
        if (jsonObj.getString("result").equals("SUCCEED")) {
            // This runs on jsonObj before toString serializes it again, so any change it makes to
            // the "book" field is part of what Gson maps.
            MethodsUtil.replaceSingleJSONObjectToJSONArray(jsonObj,"book");
            Gson gson = new Gson();
            ModelSearchResult searchResult = gson.fromJson(jsonObj.toString(),ModelSearchResult.class);
            requestResponse.responseSuccess(searchResult);
        }else{
            // A result other than SUCCEED is reported as a success with null, not as a failure, so
            // listeners must check for null.
            requestResponse.responseSuccess(null);
        }
    }
    public void setRequestResponse(OnRequestResponse<ModelSearchResult> requestResponse){
        this.requestResponse = requestResponse;
    }


}
