/*
 * Activity base class that adds toast shortcuts, one tracked progress dialog, resource-string
 * formatting and intent-launch helpers for subclasses. Each ShowProgressDialog call builds a new
 * dialog and stores it in m_ProgressDialog, which DismissProgressDialog later closes and clears.
 * The four overloads without a listener argument reset isDialogCancel and send cancellation to
 * progressDialogCancle. That method raises the flag and notifies the subclass if it implements
 * OnProgressDialogListener. The two overloads that take a listener bypass both.
 */
package i88.utility.baseclass;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public class ActivityBase extends Activity {

	/**
	 * Duration used by the two ShowToastMsg overloads that take no show time.
	 */
	private final int m_Long = Toast.LENGTH_LONG;
	private ProgressDialog m_ProgressDialog;

	/**
	 * Public so code outside the activity can read it; true only after the user cancels a dialog
	 * opened by a listener-less overload.
	 */
	public boolean isDialogCancel = false;

	protected void ShowToastMsg(String p_Msg) {
		Toast.makeText(this, p_Msg, m_Long).show();
	}

	protected void ShowToastMsg(int p_ResID) {
		Toast.makeText(this, p_ResID, m_Long).show();
	}

	protected void ShowToastMsg(int p_ResID, int p_ShowTime) {
		Toast.makeText(this, p_ResID, p_ShowTime).show();
	}

	protected void ShowToastMsg(String p_Msg, int p_showTime) {
		Toast.makeText(this, p_Msg, p_showTime).show();
	}

	/**
	 * Both ids are resolved with getString before the dialog is shown, so an unknown id throws
	 * Resources.NotFoundException here.
	 */
	protected void ShowProgressDialog(int p_TitleResID, int p_MessageResID) {
		isDialogCancel = false;

		m_ProgressDialog = new ProgressDialog(this);
		m_ProgressDialog.setTitle(getString(p_TitleResID));
		m_ProgressDialog.setMessage(getString(p_MessageResID));
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialogCancle();
			}
		});
		m_ProgressDialog.show();
	}

	protected void ShowProgressDialog(int pMessageResID) {
		isDialogCancel = false;

		m_ProgressDialog = new ProgressDialog(this);
		m_ProgressDialog.setMessage(getString(pMessageResID));
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialogCancle();
			}
		});
		m_ProgressDialog.show();
	}

	protected void ShowProgressDialog(String pTitle, String pMsg) {
		isDialogCancel = false;

		m_ProgressDialog = new ProgressDialog(this);
		m_ProgressDialog.setTitle(pTitle);
		m_ProgressDialog.setMessage(pMsg);
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialogCancle();
			}
		});
		m_ProgressDialog.show();
	}

	protected void ShowProgressDialog(String pMsg) {
		isDialogCancel = false;

		m_ProgressDialog = new ProgressDialog(this);
		m_ProgressDialog.setMessage(pMsg);
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				progressDialogCancle();
			}
		});
		m_ProgressDialog.show();
	}

	/**
	 * The flag is set before the callback runs, so onProgressDialogCancle already sees it as true;
	 * the instanceof test on this lets a subclass opt in just by implementing the interface.
	 */
	private void progressDialogCancle() {
		isDialogCancel = true;
		if (this instanceof OnProgressDialogListener) {
			OnProgressDialogListener _listener = (OnProgressDialogListener) this;
			_listener.onProgressDialogCancle();
		}
	}

	/**
	 * The field is nulled after dismissal, so a second call does nothing.
	 */
	public void DismissProgressDialog() {
		if (m_ProgressDialog != null) {
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}
	}

	/**
	 * Even without arguments the text goes through String.format, so "%%" becomes "%" and a lone
	 * "%s" throws MissingFormatArgumentException.
	 */
	protected String FormatResString(int p_ResID) {
		String _Message = getResources().getString(p_ResID);
		return String.format(_Message);
	}

	/**
	 * The array is spread as varargs; "Page %1$d of %2$d" with {2, 5} gives "Page 2 of 5".
	 */
	protected String FormatResString(int p_ResID, Object[] p_Object) {
		String _Message = getResources().getString(p_ResID);
		return String.format(_Message, p_Object);
	}

	/**
	 * Implicit intent; if no activity handles the action, startActivity throws
	 * ActivityNotFoundException.
	 */
	protected void OpenActivity(String p_Action) {
		Intent _Intent = new Intent(p_Action);
		startActivity(_Intent);
	}

	protected void OpenActivity(Class<?> p_Class) {
		Intent _Intent = new Intent();
		_Intent.setClass(this, p_Class);
		startActivity(_Intent);
	}

	protected void OpenActivity(String p_Action, Uri p_Uri) {
		Intent _Intent = new Intent(p_Action, p_Uri);
		startActivity(_Intent);
	}

	/**
	 * The result comes back through onActivityResult tagged with p_RequestCode.
	 */
	protected void OpenActivityForResult(String p_Action, int p_RequestCode) {
		Intent _Intent = new Intent(p_Action);
		startActivityForResult(_Intent, p_RequestCode);
	}

	protected void OpenActivityForResult(Class<?> p_Class, int p_RequestCode) {
		Intent _Intent = new Intent();
		_Intent.setClass(this, p_Class);
		startActivityForResult(_Intent, p_RequestCode);
	}

	/**
	 * Unlike the overloads above, isDialogCancel is not reset and pListener replaces the routing,
	 * so OnProgressDialogListener is not notified.
	 */
	public void ShowProgressDialog(int pMessageResID, DialogInterface.OnCancelListener pListener) {
		m_ProgressDialog = new ProgressDialog(this);
		m_ProgressDialog.setMessage(getString(pMessageResID));
		m_ProgressDialog.setOnCancelListener(pListener);
		m_ProgressDialog.show();
	}

	public void ShowProgressDialog(String pMessage, DialogInterface.OnCancelListener pListener) {
		m_ProgressDialog = new ProgressDialog(this);
		m_ProgressDialog.setMessage(pMessage);
		m_ProgressDialog.setOnCancelListener(pListener);
		m_ProgressDialog.show();
	}

	/**
	 * Null before any dialog is shown and after DismissProgressDialog.
	 */
	public ProgressDialog getProgressDialog() {
		return m_ProgressDialog;
	}

	/**
	 * Must be implemented by the ActivityBase subclass itself, since progressDialogCancle only
	 * checks this.
	 */
	public interface OnProgressDialogListener {

		void onProgressDialogCancle();
	}

}
