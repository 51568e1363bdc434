/*
 * Callback with one method for each button of a three-button popup.
 */
package com.dallazo.business;

public interface OnPopupClickResponseListener {

	public void onClickOneButon();

	public void onClickTwoButton();

	public void onClickThreeButton();

}
