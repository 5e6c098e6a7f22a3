/*
 * Empty base payload types; request payload classes in this package extend RequestData to share
 * one type.
 */
package com.seltavan.sdk.clientserverapi.clientrequest;

public class ClientRequestBase {

    public static class RequestData {

    }

    public static class ResponseData {

    }
}
