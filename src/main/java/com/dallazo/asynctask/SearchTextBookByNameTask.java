/*
 * Searches a text-book service by name and returns the matching books as a list of ModelTextBook.
 * getUrl URL-encodes the name from params[0] into the request path. onPostExecute replaces the
 * base handling: it parses the "books" field of the response with Gson and reports to mListener.
 */
package com.dallazo.asynctask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallazo.model.ModelTextBook;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchTextBookByNameTask  extends HttpRequestBaseTask<List<ModelTextBook>>{
    @Override
    protected String getUrl() {
        String bookName = (String) params[0];
        try {
            // UTF-8 encoding lets names with spaces or non-ASCII characters sit in a path segment;
            // URLEncoder turns a space into "+".
            bookName = URLEncoder.encode(bookName,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "http://wap.textbook.example/cmbooks/http_search/"+bookName+"/1/100/YOUR_PARTNER_ID";
    }

    @Override
    protected void parseJson(JSONObject jsonObject) throws JSONException {

    }

    @Override
    protected void onPostExecute(Object result) {
        if (result instanceof Exception){
            if (mListener == null) return;
            mListener.responseFailure((Exception) result);
        }else{
            try {
                JSONObject mData = new JSONObject((String)result);
                String ret = mData.getString("books");
                Type type = new TypeToken<List<ModelTextBook>>(){}.getType();
                Gson gson = new Gson();
                List<ModelTextBook> books = gson.fromJson(ret,type);
                // The listener check comes after parsing, so a malformed response is still parsed
                // and its stack trace printed even when no one listens.
                if (mListener ==null) return;
                mListener.responseSuccess(books);
            } catch (JSONException e) {
                e.printStackTrace();
                if (mListener ==null) return;
                mListener.responseFailure(e);
            }
        }
    }


}
