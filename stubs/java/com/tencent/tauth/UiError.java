package com.tencent.tauth;

/** Stand-in for the QQ SDK's UiError, which no registry serves: the error text a failed call answers. */
public class UiError {

    public String errorDetail;

    /**
     * Tencent's UiError is built from errorCode, errorMessage and errorDetail.
     */
    public UiError(String errorDetail) {
        this.errorDetail = errorDetail;
    }
}
