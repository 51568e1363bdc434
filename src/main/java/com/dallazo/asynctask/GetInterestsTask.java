/*
 * Fetches the default interest categories in the background through BookImp.getDefaultInterests
 * and turns the JSON reply into a list of ModelInterestType for the listener given to
 * setRequestResponse. doInBackground returns either the reply string or the caught
 * HttpUtilException. onPostExecute, on the UI thread, sends an exception to responseFailure and
 * sends a string through parseJson. parseJson checks the "result" field, then getInterestTypeList
 * and getInterest turn "interestType" and each "interests" value, which may be one object or an
 * array, into lists. showProgressDialog and dismissProgressDialog are separate calls for the
 * caller to make.
 */
package com.dallazo.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.dallazo.business.BookImp;
import com.dallazo.business.IBook;
import com.dallazo.model.ErrorInfo;
import com.dallazo.model.ModelInterestType;
import com.dallazo.model.ModelInterests;
import com.dallazo.util.UtilErrorCode;

import i88.utility.http.HttpUtilException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 得到兴趣分类列表
 * 
 */
public class GetInterestsTask extends BaseTask {

	/**
	 * Used to build BookImp, to create the progress dialog and to show server error messages.
	 */
	private Context mContext;
	private OnRequestResponse<List<ModelInterestType>> requestResponse;
	private ProgressDialog mProgressDialog;
	
    public GetInterestsTask(Context context) {
    	mContext = context; 
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
    
    /**
	 * Show Progress Dialog
	 * @param pMessageResID
	 * @param pListener
	 */
	public void showProgressDialog(int pMessageResID,DialogInterface.OnCancelListener pListener) {
		// A dialog is created only for an Activity that is not finishing; for any other context
		// nothing is shown and mProgressDialog keeps its earlier value.
		if (mContext != null && mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			if(activity!=null&&!activity.isFinishing()){
				mProgressDialog = new ProgressDialog(mContext);
				mProgressDialog.setMessage(mContext.getText(pMessageResID));
				mProgressDialog.setOnCancelListener(pListener);
				mProgressDialog.show();
			}
		}
	}
	
	/**
	 * Dismiss Progress Dialog
	 */
	public void dismissProgressDialog() {
		// Setting the field to null makes a second call a no-op.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

    @Override
    protected Object doInBackground(Object... params) {
    	IBook book = new BookImp(mContext);
		Object result = "";
		try {
			result = book.getDefaultInterests();
		} catch (HttpUtilException e) {
			// The exception is returned as the result so that onPostExecute can tell a failure
			// from a reply string.
			result = e;
			e.printStackTrace();
		}
        return result;
    }
    
    @Override
    protected void onPostExecute(Object result) {
		// With no listener set, the result is dropped and super.onPostExecute is not reached
		// either.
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

	public void setRequestResponse(
			OnRequestResponse<List<ModelInterestType>> requestResponse) {
		this.requestResponse = requestResponse;
	}

	@Override
	public void parseJson(String jsonStr) throws JSONException {
		JSONObject jsonObj = new JSONObject(jsonStr);
		// Only the exact value "SUCCEED" counts as success. A missing "result" key makes getString
		// throw JSONException, which onPostExecute reports through responseFailure.
		if (jsonObj.getString("result").equals("SUCCEED")) {			
			List<ModelInterestType> interestTyleList = getInterestTypeList(jsonStr);
			if(interestTyleList!=null){
				requestResponse.responseSuccess(interestTyleList);
			}
		}else{
			// The listener is told of the failure with a null exception before the "error" object
			// is read. If "error" is missing, the JSONException then makes onPostExecute call
			// responseFailure a second time.
			requestResponse.responseFailure(null);
			ErrorInfo errorInfo = getErrorInfo(jsonObj.getJSONObject("error").toString());
			UtilErrorCode.ShowErrorSompMsg(mContext, errorInfo);
		}
	}
	
	private List<ModelInterestType> getInterestTypeList(String json) {
		List<ModelInterestType> interestTypeList = new ArrayList<ModelInterestType>();

		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonElement jsonEle = parser.parse(json);
		
		// "interestType" may hold a single object or an array of objects; both cases end up as a
		// list.
		jsonEle = jsonEle.getAsJsonObject().get("interestType");
		
		// For a single object, Gson fills the type, but "interests" is read again through
		// getInterest because it may itself be an object or an array. Array items are built field
		// by field: "id" as int, "name" and "interests".
		if(jsonEle.isJsonObject()){			
			ModelInterestType interestType = gson.fromJson(jsonEle, ModelInterestType.class);
			String interestStr = jsonEle.getAsJsonObject().get("interests").toString();
			interestType.setInterests(getInterest(interestStr));
			interestTypeList.add(interestType);
		}else{
			for (int i = 0; i < jsonEle.getAsJsonArray().size(); i++) {
				JsonElement ele = jsonEle.getAsJsonArray().get(i);
				ModelInterestType interestType = new ModelInterestType();
				interestType.setId(ele.getAsJsonObject().get("id").getAsInt());
				interestType.setName(ele.getAsJsonObject().get("name")
						.getAsString());
				interestType.setInterests(getInterest(ele.getAsJsonObject().get("interests").toString()));
				interestTypeList.add(interestType);
			}
		}
		return interestTypeList;
	}
	
	private List<ModelInterests> getInterest(String interests){
		List<ModelInterests> interestList = new ArrayList<ModelInterests>();
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonElement jsonEle = parser.parse(interests);
		// A lone object becomes a one-item list. Otherwise the text is read as a list through the
		// TypeToken, and that list replaces the empty one.
		if(jsonEle.isJsonObject()){
			ModelInterests interest = gson.fromJson(jsonEle, ModelInterests.class);
			interestList.add(interest);
		}else{
			Type listType =new  TypeToken<List<ModelInterests>>(){}.getType();
			interestList = gson.fromJson(interests, listType);
		}
		return interestList;
	}
}
