/*
 * Builds and shows AlertDialogs on a given Activity with a title, message, cancelable flag and
 * one, two or three buttons. The overloads differ only in whether the title, message and button
 * labels are string resources or literal strings. Overloads that take a message resource id
 * resolve it with getString and delegate to the matching String-message overload, so the layout is
 * built in one place for each case. Button slots are fixed: one button is positive; two are
 * positive then negative; three are positive, neutral, negative. Clicking any button also
 * dismisses the dialog. When the flag is false, the back key cannot dismiss it.
 */
package com.dallazo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class DialogUtil
{
  /**
   * Resolves the message from resources, then delegates to the next overload.
   */
  public static void showOneButtonDialog(Activity activity, int titleResId, int msgResId, int buttonResId, DialogInterface.OnClickListener onClickListener, boolean iscancelable)
  {
    String msg = activity.getString(msgResId);
    showOneButtonDialog(activity, titleResId, msg, buttonResId, onClickListener, iscancelable);
  }

  /**
   * Single positive button with a resource title and label and a literal message; a null listener
   * just lets the click close the dialog.
   */
  public static void showOneButtonDialog(Activity activity, int titleResId, String msg, int buttonResId, DialogInterface.OnClickListener onClickListener, boolean iscancelable)
  {
    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle(titleResId);
    dialog.setMessage(msg);
    dialog.setCancelable(iscancelable);
    dialog.setPositiveButton(buttonResId, onClickListener);
    dialog.show();
  }

  /**
   * Same single-button layout, but with a literal title and a resource label.
   */
  public static void showOneButtonDialog(Activity activity, String title, String msg, int buttonResId, DialogInterface.OnClickListener onClickListener, boolean iscancelable)
  {
    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle(title);
    dialog.setMessage(msg);
    dialog.setCancelable(iscancelable);
    dialog.setPositiveButton(buttonResId, onClickListener);
    dialog.show();
  }

  /**
   * All-literal version of the single-button dialog.
   */
  public static void showOneButtonDialog(Activity activity, String title, String msg, String buttonRes, DialogInterface.OnClickListener onClickListener, boolean iscancelable)
  {
    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle(title);
    dialog.setMessage(msg);
    dialog.setCancelable(iscancelable);
    dialog.setPositiveButton(buttonRes, onClickListener);
    dialog.show();
  }

  /**
   * Resolves the message resource, then delegates; the first button becomes positive and the
   * second negative.
   */
  public static void showTwoButtonDialog(Activity activity, int titleResId, int msgResId, int button1Res, DialogInterface.OnClickListener onClickListener1, int button2Res, DialogInterface.OnClickListener onClickListener2, boolean iscancelable)
  {
    String msg = activity.getString(msgResId);
    showTwoButtonDialog(activity, titleResId, msg, button1Res, onClickListener1, button2Res, onClickListener2, iscancelable);
  }

  /**
   * Resource title and resource labels, literal message; button 1 is positive, button 2 negative.
   */
  public static void showTwoButtonDialog(Activity activity, int titleResId, String msg, int button1Res, DialogInterface.OnClickListener onClickListener1, int button2Res, DialogInterface.OnClickListener onClickListener2, boolean iscancelable)
  {
    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle(titleResId);
    dialog.setMessage(msg);
    dialog.setCancelable(iscancelable);
    dialog.setPositiveButton(button1Res, onClickListener1);
    dialog.setNegativeButton(button2Res, onClickListener2);
    dialog.show();
  }

  /**
   * Mixed labels: the positive label is a resource id and the negative label is a literal string.
   */
  public static void showTwoButtonDialog(Activity activity, int titleResId, String msg, int button1Res, DialogInterface.OnClickListener onClickListener1, String button2Res, DialogInterface.OnClickListener onClickListener2, boolean iscancelable)
  {
    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle(titleResId);
    dialog.setMessage(msg);
    dialog.setCancelable(iscancelable);
    dialog.setPositiveButton(button1Res, onClickListener1);
    dialog.setNegativeButton(button2Res, onClickListener2);
    dialog.show();
  }

  /**
   * Resource title with literal labels for both buttons.
   */
  public static void showTwoButtonDialog(Activity activity, int titleResId, String msg, String button1Res, DialogInterface.OnClickListener onClickListener1, String button2Res, DialogInterface.OnClickListener onClickListener2, boolean iscancelable)
  {
    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle(titleResId);
    dialog.setMessage(msg);
    dialog.setCancelable(iscancelable);
    dialog.setPositiveButton(button1Res, onClickListener1);
    dialog.setNegativeButton(button2Res, onClickListener2);
    dialog.show();
  }

  /**
   * Resolves the message resource, then delegates; the buttons map to positive, neutral and
   * negative in that order.
   */
  public static void showThreeButtonDialog(Activity activity, int titleResId, int msgResId, int button1Res, DialogInterface.OnClickListener onClickListener1, int button2Res, DialogInterface.OnClickListener onClickListener2, int button3Res, DialogInterface.OnClickListener onClickListener3, boolean iscancelable)
  {
    String msg = activity.getString(msgResId);
    showThreeButtonDialog(activity, titleResId, msg, button1Res, onClickListener1, button2Res, onClickListener2, button3Res, onClickListener3, iscancelable);
  }

  /**
   * With three buttons the middle argument fills the neutral slot, so the platform places it
   * between the other two.
   */
  public static void showThreeButtonDialog(Activity activity, int titleResId, String msg, int button1Res, DialogInterface.OnClickListener onClickListener1, int button2Res, DialogInterface.OnClickListener onClickListener2, int button3Res, DialogInterface.OnClickListener onClickListener3, boolean iscancelable)
  {
    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle(titleResId);
    dialog.setMessage(msg);
    dialog.setCancelable(iscancelable);
    dialog.setPositiveButton(button1Res, onClickListener1);
    dialog.setNeutralButton(button2Res, onClickListener2);
    dialog.setNegativeButton(button3Res, onClickListener3);
    dialog.show();
  }

  /**
   * All-literal version of the three-button dialog, with the same positive, neutral, negative
   * order.
   */
  public static void showThreeButtonDialog(Activity activity, String title, String msg, String button1Res, DialogInterface.OnClickListener onClickListener1, String button2Res, DialogInterface.OnClickListener onClickListener2, String button3Res, DialogInterface.OnClickListener onClickListener3, boolean iscancelable)
  {
    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle(title);
    dialog.setMessage(msg);
    dialog.setCancelable(iscancelable);
    dialog.setPositiveButton(button1Res, onClickListener1);
    dialog.setNeutralButton(button2Res, onClickListener2);
    dialog.setNegativeButton(button3Res, onClickListener3);
    dialog.show();
  }

  /**
   * All-literal two-button dialog; it differs from the resource-title overload only in taking a
   * String title.
   */
  public static void showTwoButtonDialog(Activity activity, String title, String msg, String button1Res, DialogInterface.OnClickListener onClickListener1, String button2Res, DialogInterface.OnClickListener onClickListener2, boolean iscancelable)
  {
    AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
    dialog.setTitle(title);
    dialog.setMessage(msg);
    dialog.setCancelable(iscancelable);
    dialog.setPositiveButton(button1Res, onClickListener1);
    dialog.setNegativeButton(button2Res, onClickListener2);
    dialog.show();
  }
}
