/*
 * Static helpers that build and show AlertDialogs with a title, a message and one to three
 * buttons, taking resource IDs or plain strings. Most overloads that take a message resource ID
 * resolve it through the activity, then hand off to the matching String overload, which does the
 * building. The showAlertDialog family always uses one OK button labelled R.string.util_dialog_ok.
 * When given a null listener, it falls back to a variant whose button only closes the dialog.
 * These variants cast the context to Activity and call show() only while that activity is not
 * finishing.
 */
package com.dallazo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dallazo.R;

public class UtilDialog {
	/**
	 * 带一个按钮的提示框
	 *@param pActivity 所在的Activity
	 *@param pTitleResId 提示框标题的资源ID
	 *@param pMsgResId 提示框内容的资源ID
	 *@param pButtonNameResId 按钮的名称
	 *@param pButtonClickListener 按键事件监听
	 *@param pCancelable key back时,是否会关闭dialog
	 */
	public static void showOneButtonDialog(final Activity pActivity,
			final int pTitleResId,
			final int pMsgResId, 
			final int pButtonNameResId,
			DialogInterface.OnClickListener pButtonClickListener, 
			boolean pCancelable) {
		// The message is resolved here before the hand-off, so pActivity must not be null. The
		// String overload below builds and shows the dialog.
		String msg=pActivity.getString(pMsgResId);
		showOneButtonDialog(pActivity, pTitleResId, msg, pButtonNameResId, pButtonClickListener, pCancelable);
	}

	/**
	 * 带一个按钮的提示框
	 * @param pActivity 所在的Activity
	 * @param pTitleResId 提示框标题的资源ID
	 * @param pMsg 提示框内容
	 * @param pButtonNameResId 按钮的名称
	 * @param pButtonClickListener 按键事件监听
	 * @param pCancelable key back时,是否会关闭dialog
	 */
	public static void showOneButtonDialog(final Activity pActivity,
			final int pTitleResId,
			String pMsg,
			final int pButtonNameResId,
			DialogInterface.OnClickListener pButtonClickListener,
			boolean pCancelable) {
		// The builder is created on the given Activity, so the dialog opens in that activity's
		// window. The title and button label stay as resource IDs, and the builder resolves them.
		AlertDialog.Builder dialog = new AlertDialog.Builder(pActivity);
		dialog.setTitle(pTitleResId);
		dialog.setMessage(pMsg);
		// With false, the back key does not close the dialog, and the button is the only way out.
		dialog.setCancelable(pCancelable);
		// The single button takes the positive slot. With a null listener the button still
		// appears, and a click simply closes the dialog, since AlertDialog buttons close it after
		// any click.
		dialog.setPositiveButton(pButtonNameResId,pButtonClickListener);
		// show() builds and displays the dialog in one step and nothing is kept. After this, only
		// the DialogInterface passed to the listener can reach the dialog.
		dialog.show();
	}
	
	/**
	 * 带两个按钮的提示框
	 * @param pActivity 所在的Activity
	 * @param pTitleResId 提示框标题的资源ID
	 * @param pMsgResId 提示框提示内容的资源ID
	 * @param pLeftButtonNameResId 左边按钮的名称
	 * @param pLeftButtonClickListener 左边按钮的按键事件监听
	 * @param pRightButtonNameResId 右边按钮的名称
	 * @param pRightButtonClickListener 右边按钮的按键事件监听
	 * @param pCancelable key back时,是否会关闭dialog
	 */
	public static void showTwoButtonDialog(Activity pActivity, 
			final int pTitleResId,
			final int pMsgResId,
			final int pLeftButtonNameResId, 
			DialogInterface.OnClickListener pLeftButtonClickListener,
			final int pRightButtonNameResId, 
			DialogInterface.OnClickListener pRightButtonClickListener, 
			boolean pCancelable) {
		// A null activity makes the whole call do nothing instead of failing in getString. The
		// one- and three-button resource overloads have no such guard.
		if(pActivity!=null){
			String msg=pActivity.getString(pMsgResId);
			showTwoButtonDialog(pActivity, pTitleResId, msg, 
					pLeftButtonNameResId, pLeftButtonClickListener,
					pRightButtonNameResId, pRightButtonClickListener, pCancelable);
		}
	}
	
	/**
	 * 带两个按钮的提示框
	 * @param pActivity 所在的Activity
	 * @param pTitleResId 提示框标题的资源ID
	 * @param pMsg 提示框提示内容
	 * @param pLeftButtonNameResId 左边按钮的名称
	 * @param pLeftButtonClickListener 左边按钮的按键事件监听
	 * @param pRightButtonNameResId 右边按钮的名称
	 * @param pRightButtonClickListener 右边按钮的按键事件监听
	 * @param pCancelable key back时,是否会关闭dialog
	 */
	public static void showTwoButtonDialog(Activity pActivity, 
			final int pTitleResId,
			String pMsg,
			final int pLeftButtonNameResId, 
			DialogInterface.OnClickListener pLeftButtonClickListener,
			final int pRightButtonNameResId, 
			DialogInterface.OnClickListener pRightButtonClickListener, 
			boolean pCancelable){
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(pActivity);
		dialog.setTitle(pTitleResId);
		dialog.setMessage(pMsg);
		dialog.setCancelable(pCancelable);
		// The left button takes the positive slot and the right button the negative slot. Where
		// each one appears on screen is set by the platform's dialog layout, not by these names.
		dialog.setPositiveButton(pLeftButtonNameResId, pLeftButtonClickListener);
		dialog.setNegativeButton(pRightButtonNameResId, pRightButtonClickListener);
		dialog.show();
	}
	/**
	 * 带三个按钮的提示框
	 *@param pActivity 所在的Activity
	 *@param pTitleResId 提示框标题的资源ID
	 *@param pMsgResId 提示框内容的资源ID
	 *@param pButtonNameResId1 按钮1的名称
	 *@param pButtonClickListener1 按键事件监听
	 *@param pButtonNameResId2 按钮2的名称
	 *@param pButtonClickListener2 按键事件监听
	 *@param pButtonNameResId3 按钮3的名称
	 *@param pButtonClickListener3 按键事件监听
	 *@param pCancelable key back时,是否会关闭dialog
	 */
	public static void showThreeButtonDialog(final Activity pActivity,
			final int pTitleResId,
			final int pMsgResId,
			final int pButtonNameResId1, 
			DialogInterface.OnClickListener pButtonClickListener1,
			final int pButtonNameResId2,
			DialogInterface.OnClickListener pButtonClickListener2,
			final int pButtonNameResId3, 
			DialogInterface.OnClickListener pButtonClickListener3,
			boolean pCancelable) {
		// This is the same resolve-then-hand-off step as in the one-button overload, and pActivity
		// must not be null.
		String msg=pActivity.getString(pMsgResId);
		showThreeButtonDialog(pActivity,pTitleResId,msg,
				pButtonNameResId1,
				pButtonClickListener1,
				pButtonNameResId2, 
				pButtonClickListener2,
				pButtonNameResId3, 
				pButtonClickListener3,
				pCancelable);
	}

	/**
	 * 带三个按钮的提示框
	 * @param pActivity 所在的Activity
	 * @param pTitleResId 提示框标题的资源ID
	 * @param pMsg 提示框内容
	 * @param pButtonNameResId1 按钮1的名称
	 * @param pButtonClickListener1 按键事件监听
	 * @param pButtonNameResId2 按钮2的名称
	 * @param pButtonClickListener2 按键事件监听
	 * @param pButtonNameResId3 按钮3的名称
	 * @param pButtonClickListener3 按键事件监听
	 * @param pCancelable key back时,是否会关闭dialog
	 */
	public static void showThreeButtonDialog(final Activity pActivity,
			final int pTitleResId,
			String pMsg,
			final int pButtonNameResId1, 
			DialogInterface.OnClickListener pButtonClickListener1,
			final int pButtonNameResId2,
			DialogInterface.OnClickListener pButtonClickListener2,
			final int pButtonNameResId3, 
			DialogInterface.OnClickListener pButtonClickListener3,
			boolean pCancelable) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(pActivity);
		dialog.setTitle(pTitleResId);
		dialog.setMessage(pMsg);
		dialog.setCancelable(pCancelable);
		// Buttons 1, 2 and 3 fill the positive, neutral and negative slots. A shared listener can
		// tell them apart by its which argument: BUTTON_POSITIVE, BUTTON_NEUTRAL or
		// BUTTON_NEGATIVE.
		dialog.setPositiveButton(pButtonNameResId1,pButtonClickListener1);
		dialog.setNeutralButton(pButtonNameResId2,pButtonClickListener2);
		dialog.setNegativeButton(pButtonNameResId3,pButtonClickListener3);
		dialog.show();
	}
	/**
	 * A two-button confirm built from ready strings. setCancelable is not called here, so the
	 * builder default applies and the back key closes the dialog.
	 */
	public static void showConfirmDialog(Context pContext, 
			String pTitle, 
			String pLeftButtonText,
			DialogInterface.OnClickListener pLeftButtonListener,  
			String pRightButtonText, 
			DialogInterface.OnClickListener pRightButtonListener,
			String pMsg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(pContext);
		dialog.setTitle(pTitle);
		dialog.setMessage(pMsg);
		dialog.setPositiveButton(pLeftButtonText, pLeftButtonListener);
		dialog.setNegativeButton(pRightButtonText, pRightButtonListener);
		dialog.show();
	}
	
	public static void showConfirmDialog(Context pContext, 
			int pTitleResId, 
			int pLeftButtonTextResId,
			DialogInterface.OnClickListener pLeftButtonListener,  
			int pRightButtonTextResId, 
			DialogInterface.OnClickListener pRightButtonListener,
			int pMsgResId) {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(pContext);
		// getText keeps any styling in the resource text, whereas getString would return plain
		// text.
		dialog.setTitle(pContext.getText(pTitleResId));
		dialog.setMessage(pContext.getText(pMsgResId));
		dialog.setPositiveButton(pContext.getText(pLeftButtonTextResId), 
				pLeftButtonListener);
		dialog.setNegativeButton(pContext.getText(pRightButtonTextResId), 
				pRightButtonListener);
		dialog.show();
	}
	
	/**
	 * The title and both labels come from resources, while the message is a string the caller has
	 * already built.
	 */
	public static void showConfirmDialog(Context pContext, 
			int pTitleResId, 
			int pLeftButtonTextResId,
			DialogInterface.OnClickListener pLeftButtonListener,  
			int pRightButtonTextResId, 
			DialogInterface.OnClickListener pRightButtonListener,
			String msg) {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(pContext);
		dialog.setTitle(pContext.getText(pTitleResId));
		dialog.setMessage(msg);
		dialog.setPositiveButton(pContext.getText(pLeftButtonTextResId), 
				pLeftButtonListener);
		dialog.setNegativeButton(pContext.getText(pRightButtonTextResId), 
				pRightButtonListener);
		dialog.show();
	}

	/**
	 * 带一个按钮的提示框
	 * @param pContext 上下文
	 * @param pTitleResId 提示框标题的资源ID
	 * @param pLeftButtonTextResId 按钮名称的资源ID
	 * @param pLeftButtonListener 按键事件监听
	 * @param msgResId 提示框内容的资源ID
	 * @param cancelable key back时,是否会关闭dialog
	 */
	public static void showConfirmDialog(Context pContext, 
			int pTitleResId,
			int pLeftButtonTextResId,
			DialogInterface.OnClickListener pLeftButtonListener,
			int msgResId,
			boolean cancelable) {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(pContext);
		dialog.setTitle(pContext.getText(pTitleResId));
		// This overload reads the message with getString, so styling in that resource is lost. The
		// other resource-message overloads use getText.
		dialog.setMessage(pContext.getString(msgResId));
		dialog.setPositiveButton(pContext.getText(pLeftButtonTextResId), 
				pLeftButtonListener);
		// Builder calls can come in any order, because show() reads whatever was set before it.
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/**
	 * 带两个按钮的提示框
	 * @param pContext
	 * @param pTitleResId
	 * @param pLeftButtonTextResId
	 * @param pLeftButtonListener
	 * @param pRightButtonTextResId
	 * @param pRightButtonListener
	 * @param msg
	 * @param cancelable
     */
	public static void showConfirmDialog(Context pContext, 
			int pTitleResId,
			int pLeftButtonTextResId,
			DialogInterface.OnClickListener pLeftButtonListener,
			int pRightButtonTextResId,
			DialogInterface.OnClickListener pRightButtonListener,
			String msg,
			boolean cancelable) {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(pContext);
		dialog.setTitle(pContext.getText(pTitleResId));
		dialog.setMessage(msg);
		dialog.setPositiveButton(pContext.getText(pLeftButtonTextResId), 
				pLeftButtonListener);
		dialog.setNegativeButton(pContext.getText(pRightButtonTextResId), 
				pRightButtonListener);
		dialog.setCancelable(cancelable);
		dialog.show();
	}

	/**
	 * 带两个按钮的提示框
	 * @param pContext
	 * @param pTitleResId
	 * @param pLeftButtonTextResId
	 * @param pLeftButtonListener
	 * @param pRightButtonTextResId
	 * @param pRightButtonListener
	 * @param msgResId
	 * @param cancelable
     */
	public static void showConfirmDialog(Context pContext,
			int pTitleResId,
			int pLeftButtonTextResId,
			DialogInterface.OnClickListener pLeftButtonListener,
			int pRightButtonTextResId,
			DialogInterface.OnClickListener pRightButtonListener,
			int msgResId,
			boolean cancelable) {
		
		AlertDialog.Builder dialog = new AlertDialog.Builder(pContext);
		dialog.setTitle(pContext.getText(pTitleResId));
		// This is the same as the String-message two-button version, except that the message
		// resource is resolved with getText.
		dialog.setMessage(pContext.getText(msgResId));
		dialog.setPositiveButton(pContext.getText(pLeftButtonTextResId),
				pLeftButtonListener);
		dialog.setNegativeButton(pContext.getText(pRightButtonTextResId),
				pRightButtonListener);
		dialog.setCancelable(cancelable);
		dialog.show();
	}
	
	/**
	 * A null context shows nothing. The button label always comes from R.string.util_dialog_ok.
	 */
	public static void showAlertDialog(Context context, int titleId, int messageId){
		if(context != null){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(titleId);
			alertDialog.setMessage(messageId);
			alertDialog.setPositiveButton(R.string.util_dialog_ok, 
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The button's only effect is to close the dialog.
							dialog.dismiss();
						}
					});
			// The cast requires the context to be an Activity. The isFinishing check keeps the
			// dialog from being attached to an activity that is closing.
			Activity activity = (Activity)context;
			if(activity != null && !activity.isFinishing()){
				alertDialog.show();
			}			
		}
	}
	
	public static void showAlertDialog(Context context, String title, String message){
		if (context != null) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(title);
			alertDialog.setMessage(message);
			alertDialog.setPositiveButton(R.string.util_dialog_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			Activity activity = (Activity)context;
			if(activity != null && !activity.isFinishing()){
				alertDialog.show();
			}
		}
	}
	
	public static void showAlertDialog(Context context, int titleId, int messageId,
			DialogInterface.OnClickListener onClickListener){
		// With no listener, the call goes to the plain variant above, whose OK button only closes
		// the dialog.
		if (onClickListener == null) {
			showAlertDialog(context, titleId, messageId);
		} else {
			// This path does its own work with no null check of its own, so context must be a
			// non-null Activity.
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(titleId);
			alertDialog.setMessage(messageId);
			alertDialog.setPositiveButton(R.string.util_dialog_ok,onClickListener);
			Activity activity = (Activity)context;
			if(activity != null && !activity.isFinishing()){
				alertDialog.show();
			}
		}
	}
	
	public static void showAlertDialog(Context context, int titleId, int messageId,
			DialogInterface.OnClickListener onClickListener, boolean cancelable){
		// On the null-listener path the cancelable argument is not applied. That dialog keeps the
		// builder default, and the back key closes it.
		if (onClickListener == null) {
			showAlertDialog(context, titleId, messageId);
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(titleId);
			alertDialog.setMessage(messageId);
			alertDialog.setPositiveButton(R.string.util_dialog_ok,onClickListener);
			alertDialog.setCancelable(cancelable);
			Activity activity = (Activity)context;
			if(activity != null && !activity.isFinishing()){
				alertDialog.show();
			}
		}
	}

	public static void showAlertDialog(Context context, int titleId, String message,
			DialogInterface.OnClickListener onClickListener, boolean cancelable){
		// A null listener goes to the (Context, int, String) variant below, again without applying
		// cancelable.
		if (onClickListener == null) {
			showAlertDialog(context, titleId, message);
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(titleId);
			alertDialog.setMessage(message);
			alertDialog.setPositiveButton(R.string.util_dialog_ok, onClickListener);
			alertDialog.setCancelable(cancelable);
			Activity activity = (Activity)context;
			if(activity != null && !activity.isFinishing()){
				alertDialog.show();
			}
		}
	}
	
	public static void showAlertDialog(Context context, String title, String message,
			DialogInterface.OnClickListener onClickListener){
		if (onClickListener == null) {
			showAlertDialog(context, title, message);
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(title);
			alertDialog.setMessage(message);
			alertDialog.setPositiveButton(R.string.util_dialog_ok,onClickListener);
			Activity activity = (Activity)context;
			if(activity != null && !activity.isFinishing()){
				alertDialog.show();
			}
		}
	}

	/**
	 * This variant uses context with no null check. Its OK handler is empty, so a click closes the
	 * dialog only through AlertDialog's default.
	 */
	public static void showAlertDialog(Context context, int title, String message) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		alertDialog.setPositiveButton(R.string.util_dialog_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		Activity activity = (Activity)context;
		if (activity != null && !activity.isFinishing()) {
			alertDialog.show();
		}
	}

	public static void showAlertDialog(Context context, int title, String message,
									   DialogInterface.OnClickListener clickListener) {
		// A null listener reuses the variant above and its empty OK handler.
		if (clickListener == null) {
			showAlertDialog(context, title, message);
		} else {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
			alertDialog.setTitle(title);
			alertDialog.setMessage(message);
			alertDialog.setPositiveButton(R.string.util_dialog_ok,clickListener);
			Activity activity = (Activity) context;
			if (activity != null && !activity.isFinishing()) {
				alertDialog.show();
			}
		}
	}

	/**
	 * A message-only dialog with no title. Its button label is fixed in code rather than taken
	 * from a resource, and show() runs with no isFinishing check.
	 */
	public static void showNotileDialog(final Context context, String msg) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setMessage(msg);
		dialog.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
		dialog.show();
	}
}
