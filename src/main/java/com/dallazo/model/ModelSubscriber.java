/*
 * Pairs an ErrorInfo with an untyped subscriber value, which callers must cast after reading it.
 */
package com.dallazo.model;

public class ModelSubscriber {
    private ErrorInfo errorInfo;
    private Object subscriber;

    public Object getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(Object subscriber) {
        this.subscriber = subscriber;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(ErrorInfo errorInfo) {
        this.errorInfo = errorInfo;
    }
}
