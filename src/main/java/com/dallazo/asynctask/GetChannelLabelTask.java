/*
 * Fetches the labels of one channel and delivers them as a ModelChannelLabel list to an
 * OnRequestResponse listener. doInBackground asks BookImp for the labels and returns the response
 * text or the caught HttpUtilException. onPostExecute reports an exception as failure and
 * otherwise runs parseJson. parseJson checks "result" with org.json and then hands the same text
 * to getChannelLabel, which reads it again with Gson. Callers may use showProgressDialog and
 * dismissProgressDialog, which share mProgressDialog.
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
import com.dallazo.model.ModelChannelLabel;
import com.dallazo.util.UtilErrorCode;

import i88.utility.http.HttpUtilException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: GetChannelLabelTask
 * @Description: Get the channel labels from the HTTP API.
 * 
 */
public class GetChannelLabelTask extends BaseTask {

	private OnRequestResponse<List<ModelChannelLabel>> requestResponse;
	private ProgressDialog mProgressDialog;
	private Context mContext;

	public GetChannelLabelTask(Context ctx) {
		mContext = ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public void showProgressDialog(int pMessageResID,
			DialogInterface.OnCancelListener pListener) {
		// A dialog is shown only when the context is an Activity that is not finishing; otherwise
		// the method returns and mProgressDialog keeps whatever it held before.
		if (mContext == null || !(mContext instanceof Activity)) {
			return;
		}

		Activity parent = (Activity) mContext;
		if (parent == null || parent.isFinishing()) {
			return;
		}
		// Each call creates a new dialog and overwrites mProgressDialog, so only the latest dialog
		// can be dismissed through dismissProgressDialog.
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage(mContext.getText(pMessageResID));
		mProgressDialog.setOnCancelListener(pListener);
		mProgressDialog.show();
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Clearing the field makes a second dismiss call do nothing.
			mProgressDialog = null;
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object result = null;

		IBook bookDbService = new BookImp(mContext, true);
		try {
			// params[0] is the channel id and must be boxed as a Long.
			result = bookDbService.getChannelLabel((Long) params[0]);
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

	public void setRequestResponse(
			OnRequestResponse<List<ModelChannelLabel>> requestResponse) {
		this.requestResponse = requestResponse;
	}

	@Override
	public void parseJson(String jsonStr) throws JSONException {
		JSONObject reader = new JSONObject(jsonStr);
		String result = reader.getString("result");

		if (result.equals("SUCCEED")) {
			// getChannelLabel parses the whole response again rather than reusing reader.
			List<ModelChannelLabel> channelLabelList = this
					.getChannelLabel(jsonStr);
			requestResponse.responseSuccess(channelLabelList);
		} else {
			// Failure is reported with a null exception before the error object is read, so the
			// listener hears about it even if reading "error" then throws.
			requestResponse.responseFailure(null);
			JSONObject error = reader.getJSONObject("error");
			ErrorInfo errorInfo = this.getErrorInfo(error.toString());
			UtilErrorCode.ShowErrorSompMsg(mContext, errorInfo);
		}
	}

	private List<ModelChannelLabel> getChannelLabel(String json) {
		List<ModelChannelLabel> channelLabelList = new ArrayList<ModelChannelLabel>();
		Gson gson = new Gson();

		JsonParser parser = new JsonParser();
		JsonElement jsonEle = parser.parse(json);
		// A response without "label" yields an empty list.
		jsonEle = jsonEle.getAsJsonObject().get("label");
		if (jsonEle == null) {
			return channelLabelList;
		}

		// A single label comes as an object instead of an array
		if (jsonEle.isJsonObject()) {
			ModelChannelLabel channelLabel = gson.fromJson(jsonEle,
					ModelChannelLabel.class);
			channelLabelList.add(channelLabel);
		} else {
			// An array replaces the empty list with Gson's result; for a JSON array of two labels
			// the returned list holds two elements.
			Type type = new TypeToken<List<ModelChannelLabel>>() {
			}.getType();
			channelLabelList = gson.fromJson(jsonEle, type);

		}

		return channelLabelList;
	}
}
