/*
 * Loads one page of the user's liked data through BookImp.getMyLoveData and hands the raw reply
 * string to the listener without parsing it. The caller executes the task with pageSize first and
 * index second. The two-argument constructor passes isBackgroundRequest on to BookImp; the default
 * is true. onPostExecute does not call parseJson.
 */
package com.dallazo.asynctask;

import android.content.Context;

import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;
import com.dallazo.model.ErrorInfo;
import com.dallazo.model.ModelSubscriber;
import com.dallazo.util.UtilErrorCode;

import i88.utility.http.HttpUtilException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分页获取我喜欢的数据(参数:pageSize, index)。
 */
public class GetMyLoveDataTask extends BaseTask{
	private Context mContext;
	private OnRequestResponse<String> requestResponse;
	private boolean isBackgroundRequest = true;
	
    public GetMyLoveDataTask(Context context) {
    	mContext = context; 
    }
    
    public GetMyLoveDataTask(Context context,boolean isBackgroundRequest) {
    	mContext = context; 
    	this.isBackgroundRequest = isBackgroundRequest;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Object doInBackground(Object... params) {
    	// params are read as pageSize then index, while getMyLoveData takes index first. Each
    	// value must be an Integer or the cast throws.
    	int pageSize = (Integer)params[0];
    	int index = (Integer)params[1];
    	IBook book = new BookImp(mContext,isBackgroundRequest);
		Object result = "";
		try {
			result = book.getMyLoveData(index,pageSize);
		} catch (HttpUtilException e) {
			result = e;
			e.printStackTrace();
		}
        return result;
    }
    
    @Override
    protected void onPostExecute(Object result) {
		if (requestResponse != null) {
			if (result instanceof Exception) {
				requestResponse.responseFailure(((Exception) result));
			} else {
				// The string is passed on unparsed, so a reply whose "result" is not "SUCCEED"
				// still arrives here as a success.
				requestResponse.responseSuccess((String) result);
			}
			super.onPostExecute(result);
		}
    }

	public void setRequestResponse(OnRequestResponse<String> requestResponse) {
		this.requestResponse = requestResponse;
	}

	@Override
	public void parseJson(String jsonStr) throws JSONException {
		ModelSubscriber subscriber = new ModelSubscriber();
		JSONObject jsonObj = new JSONObject(jsonStr);
		if (jsonObj.getString("result").equals("SUCCEED")) {
			// On success the listener receives an empty string. Otherwise a toast shows the error
			// and the listener is not called.
			requestResponse.responseSuccess("");
		}else{	
			ErrorInfo errorInfo = getErrorInfo(jsonObj.getJSONObject("error").toString());
			UtilErrorCode.showErrorSompMsgToast
			(mContext, errorInfo);
			subscriber.setErrorInfo(errorInfo);
		}
	}
}
