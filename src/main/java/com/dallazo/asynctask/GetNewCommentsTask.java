/*
 * Fetches the newest comments of one book through BookImp.getNewCommentsByBook and delivers them
 * as a list of ModelComment. The task is executed with bookId as a Long, then number, pageSize and
 * pageIndex as Integers. onPostExecute sends an exception to responseFailure and a reply string to
 * parseJson. On "SUCCEED", parseJson builds the list with getComments. On any other result it
 * shows the server error and reports failure.
 */
package com.dallazo.asynctask;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;
import com.dallazo.model.ErrorInfo;
import com.dallazo.model.ModelComment;
import com.dallazo.util.UtilErrorCode;

import i88.utility.http.HttpUtilException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据bookId获得最新评论
 * 
 */
public class GetNewCommentsTask extends BaseTask {
	private Context mContext;
	private OnRequestResponse<List<ModelComment>> requestResponse;
	
    public GetNewCommentsTask(Context context) {
    	mContext = context; 
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
    	// bookId must be boxed as a Long; an Integer here throws ClassCastException, because
    	// Integer cannot be cast to Long.
    	long bookId = (Long)params[0];
    	int number = (Integer)params[1];
    	int pageSize = (Integer)params[2];
    	int pageIndex = (Integer)params[3];
    	IBook book = new BookImp(mContext);
		Object result = "";
		try {
			result = book.getNewCommentsByBook(bookId,number,pageSize,pageIndex);
		} catch (HttpUtilException e) {
			result = e;
			e.printStackTrace();
		}
        return result;
    }
    
    @Override
    protected void onPostExecute(Object result) {
		// If no listener is set, the result is ignored entirely.
		if (requestResponse != null) {
			if (result instanceof Exception) {
				requestResponse.responseFailure(((Exception) result));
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

	@Override
	public void parseJson(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		if (jsonObj.getString("result").equals("SUCCEED")) {
			// getComments parses the reply text again, and any JSONException it throws reaches the
			// catch in onPostExecute.
			requestResponse.responseSuccess(getComments(jsonObj.toString()));
		}else{	
			// On a server error the message is shown and the listener gets responseFailure.
			ErrorInfo errorInfo = getErrorInfo(jsonObj.getJSONObject("error").toString());
			UtilErrorCode.ShowErrorSompMsg(mContext, errorInfo);
			// The failure carries an Exception whose message is the result value that was not
			// "SUCCEED".
			requestResponse.responseFailure(new Exception(jsonObj.getString("result")));
		}
	}
	
	public void setRequestResponse(
			OnRequestResponse<List<ModelComment>> requestResponse) {
		this.requestResponse = requestResponse;
	}
	
	private List<ModelComment> getComments(String json) throws JSONException{
		JSONObject jsonObj = new JSONObject(json);
		Gson gson = new Gson();
		List<ModelComment> commentsList = new ArrayList<ModelComment>();
		// A missing "commentCount" throws JSONException. A count of 0 returns an empty list
		// without looking at "comment".
		int commentCount = jsonObj.getInt("commentCount");
		if(commentCount==0){
			return commentsList;
		}else{
			JsonParser parser = new JsonParser();
			JsonElement ele = parser.parse(json);
			JsonObject obj = ele.getAsJsonObject();
			// With a non-zero count but no "comment" key, the empty list is returned.
			if(obj.has("comment")){
				JsonElement ele1 = obj.get("comment");
				// One comment comes as an object and several as an array. Any other kind, such as
				// JSON null, leaves the list empty. For an array, the list built by Gson replaces
				// the empty one.
				if(ele1.isJsonObject()){
					commentsList.add(gson.fromJson(ele1, ModelComment.class));
				}else if(ele1.isJsonArray()){
					Type listType =new  TypeToken<List<ModelComment>>(){}.getType();
					commentsList = gson.fromJson(ele1, listType);
				}
				return commentsList;
			}else{
				return commentsList;
			}
		}
	}
	
}
