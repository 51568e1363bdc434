/*
 * Sends a new nickname, given as the first parameter, through BookImp.modifyNickName while a
 * progress dialog is shown, then reports to an OnRequestResponse<String> listener. The dialog
 * opens in onPreExecute and closes at the start of onPostExecute. Server errors are shown as a
 * toast built from the reply's error object.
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
import com.dallazo.util.UtilErrorCode;

import i88.utility.http.HttpUtilException;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyNickNameTask extends BaseTask {

	private OnRequestResponse<String> requestResponse;

	private ProgressDialog mProgressDialog;

	private Context mContext;

	public ModifyNickNameTask(Context context) {
		super();
		this.mContext = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		showProgressDialog(R.string.str_request_waiting, null);
	}

	public void showProgressDialog(int pMessageResID, DialogInterface.OnCancelListener pListener) {
		// Only a live Activity can host the dialog. For other contexts, or an Activity that is
		// finishing, nothing is shown and mProgressDialog stays null, which dismissProgressDialog
		// allows for.
		if (mContext!=null&&mContext instanceof Activity) {
			Activity activity = (Activity) mContext;
			if (activity == null || activity.isFinishing()) {
				return;
			}
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mContext.getText(pMessageResID));
			// With the null listener passed from onPreExecute, cancelling the dialog notifies no
			// one.
			mProgressDialog.setOnCancelListener(pListener);
			mProgressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Cleared so that a second dismiss does nothing.
			mProgressDialog = null;
		}
	}

	@Override
	protected Object doInBackground(Object... params) {

		String nickName = (String) params[0];

		IBook book = new BookImp(mContext);
		Object result = null;

		try {
			result = book.modifyNickName(nickName);

		} catch (HttpUtilException e) {
			result = e;
			e.printStackTrace();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Dismissed before the listener check, so the dialog closes even when no listener was set.
		dismissProgressDialog();

		if (requestResponse != null) {
			if (result instanceof Exception) { // 有错误
				requestResponse.responseFailure((Exception) result);
			} else { // 成功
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

	public void setRequestResponse(OnRequestResponse<String> requestResponse) {
		this.requestResponse = requestResponse;
	}

	@Override
	public void parseJson(String jsonStr) throws JSONException {
		ModelSubscriber sub = new ModelSubscriber();
		JSONObject jsonObj = new JSONObject(jsonStr);
		String resultStr = jsonObj.getString("result");
		if (resultStr.equals("SUCCEED")) {
			// Success carries no data; the empty string only signals completion.
			requestResponse.responseSuccess("");
		} else {
			// The reply must hold an "error" object here; if it is absent, getJSONObject throws
			// and onPostExecute reports responseFailure.
			ErrorInfo errorInfo = getErrorInfo(jsonObj.getJSONObject("error").toString());
			UtilErrorCode.showErrorSompMsgToast(mContext, errorInfo);
			sub.setErrorInfo(errorInfo);
		}
	}

}
