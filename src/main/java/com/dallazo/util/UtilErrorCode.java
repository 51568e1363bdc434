/*
 * Turns an ErrorInfo code into a user message. The code is looked up in RequestErrorEnum, and the
 * mapped string is shown either in an OK dialog titled by R.string.util_errorcode_prompt or as a
 * toast.
 */
package com.dallazo.util;

import android.content.Context;
import android.content.DialogInterface;

import com.dallazo.R;
import com.dallazo.model.ErrorInfo;

public class UtilErrorCode {
	
	private static final String TAG = "ErrorCodeUtil";

	/**
	 * 显示错误信息
	 * @param context
	 * @param errorInfo
	 */
	public static void ShowErrorSompMsg(Context context,ErrorInfo errorInfo) {
		// A null listener makes UtilDialog use its plain variant, whose OK button only closes the
		// dialog.
		ShowErrorSompMsg(context, errorInfo,null);
	}
	
	/**
	 * 显示错误信息
	 * @param context
	 * @param errorInfo
	 * @param listener
	 */
	public static void ShowErrorSompMsg(Context context,ErrorInfo errorInfo,
			DialogInterface.OnClickListener listener) {
		int warnning = R.string.util_errorcode_prompt;
		// A null errorInfo, or a code with no matching constant, shows nothing at all.
		if(errorInfo != null){
			RequestErrorEnum error = RequestErrorEnum.fromValue(errorInfo.getCode());
			if(error != null){
				UtilDialog.showAlertDialog(context, warnning, error.getResId(),listener);
			}
		}
	}
	
	public static void showErrorSompMsgToast(Context context,ErrorInfo errorInfo){
		// errorInfo must not be null here. An unknown code falls back to the message text carried
		// in errorInfo.
		RequestErrorEnum error = RequestErrorEnum.fromValue(errorInfo.getCode());
		if(error == null){
			MethodsUtil.showToast(errorInfo.getMessage());
		}else{
			MethodsUtil.showToast(error.getResId());
		}
	}
	
}
