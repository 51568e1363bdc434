/*
 * Result callback for an asynchronous request; ImageDownloadTask passes null to responseFailure
 * when no image is produced.
 */
package com.belradex.recommendapp;

public interface OnRequestResponse<T> {

	public void responseFailure(Exception e);
	
	public void responseSuccess(T t);
}
