/*
 * Generic reply wrapper holding a success flag, message, status code and typed body.
 */
package com.seltavan.sdk.clientserverapi.clientrequest;

import java.io.Serializable;

public class ClientResponseOutput<T> implements Serializable {

    /**
     * A boxed Boolean, so it stays null when never set, while code defaults to 0.
     */
    public Boolean isSuccess;
    public String message;
    public T body;
    public int code;
}
