package com.dallazo.asynctask;

/**
 * 请求返回监听
 *
 * @param <T>
 */
public interface OnRequestResponse<T> {
    /**
     * 请求成功
     */
    public void responseSuccess(T result);
    /**请求失败 */
    public void responseFailure(Exception e);
}
