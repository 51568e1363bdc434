/*
 * Fetches a radio station's programme schedule through RadioImp.getRadioPlayBill and delivers it
 * as a list of ModelRadiolPlayBill. The server's "systemTime" is kept for getSystemTime.
 * onPostExecute sends an exception to responseFailure and a reply string through parseJson. For a
 * reply that is not "SUCCEED", the error is shown but the listener is not called.
 */
package com.dallazo.asynctask;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dallazo.business.IRadio;
import com.dallazo.business.RadioImp;
import com.dallazo.model.ErrorInfo;
import com.dallazo.model.ModelRadiolPlayBill;
import com.dallazo.util.MethodsUtil;
import com.dallazo.util.UtilErrorCode;

import i88.utility.http.HttpUtilException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据电台id得到电台节目单
 * 
 */
public class GetRadioPlayBillTask extends BaseTask {

	private Context mContext;
	private OnRequestResponse<List<ModelRadiolPlayBill>> requestResponse;
	/**
	 * Null until a successful parse reads "systemTime" or setSystemTime is called. A reply without
	 * the key keeps the previous value.
	 */
	private String systemTime;

	public GetRadioPlayBillTask(Context context) {
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Object doInBackground(Object... params) {
		// String.valueOf accepts a station id of any type; a null param becomes the text "null".
		String radioId = String.valueOf(params[0]);
		IRadio book = new RadioImp(mContext, true);
		Object result = "";
		try {
			result = book.getRadioPlayBill(radioId);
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
			List<ModelRadiolPlayBill> playBillList ; 
			// If anything in this block throws, the fallback below reads "playMenu" as a single
			// object. When systemTime is missing, it keeps its previous value.
			try{
				MethodsUtil.replaceSingleJSONObjectToJSONArray(jsonObj, "playMenu");				
				JSONArray bookJson = jsonObj.getJSONArray("playMenu");
				playBillList = getPlayBillListJson(bookJson.toString());
				systemTime = jsonObj.optString("systemTime", systemTime);
			} catch (JSONException e) {
				playBillList = new ArrayList<ModelRadiolPlayBill>();
				// If "playMenu" is missing here too, getString throws out of parseJson, and
				// onPostExecute reports it through responseFailure.
				String json = jsonObj.getString("playMenu");
				Gson gson = new Gson();
				ModelRadiolPlayBill bill = gson.fromJson(json, ModelRadiolPlayBill.class);
				// Gson returns null for empty input, so the check keeps a null entry out of the
				// list.
				if(bill!=null){
					playBillList.add(bill);
				}
				e.printStackTrace();
			}
			// The listener gets the list even when it is empty.
			requestResponse.responseSuccess(playBillList);
		} else {
			ErrorInfo errorInfo = getErrorInfo(jsonObj.getJSONObject("error")
			.toString());
			UtilErrorCode.ShowErrorSompMsg(mContext, errorInfo);
		}
	}

	public void setRequestResponse(OnRequestResponse<List<ModelRadiolPlayBill>> requestResponse) {
		this.requestResponse = requestResponse;
	}

	/**
	 * Maps the JSON array text to a list with Gson, through a TypeToken that keeps the element
	 * type.
	 */
	private List<ModelRadiolPlayBill> getPlayBillListJson(String json) {
		Gson gson = new Gson();
		Type listType = new TypeToken<List<ModelRadiolPlayBill>>() {
		}.getType();
		List<ModelRadiolPlayBill> list = gson.fromJson(json, listType);
		return list;
	}

	public String getSystemTime() {
		return systemTime;
	}

	public void setSystemTime(String systemTime) {
		this.systemTime = systemTime;
	}
}
