/*
 * Read-only error object with a code and a message; only getters exist, so nothing in this class
 * ever sets either field.
 */
package com.dallazo.model;

import java.io.Serializable;

/**
 * Server error object, the "error" key of a failed response.
 */
public class ErrorInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String code;//错误码，见RequestErrorEnum
    private String message;//错误说明

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
