/*
 * Request payload carrying device and network identifiers, which several other requests extend
 * instead of the plain base.
 */
package com.seltavan.sdk.clientserverapi.clientrequest;

import java.util.HashMap;

public class ClientRequestDeviceBase {
    public static class RequestData extends ClientRequestBase.RequestData {
        public String deviceId = "to get device id";
        public String androidid;
        public String imei ="to get imei";
        public String oaid;
        public String mac;
        public String ip ="to get ip";
        public String ipv6 ="to get ipv6";
        public String ryos;
        public String rydevicetype;
        public String who;
        public String tz;
        /**
         * A raw HashMap: keys and values are unchecked Object, so readers must cast each entry
         * they take out.
         */
        public HashMap context;
    }

    /**
     * Unlike RequestData, this does not extend the base response type.
     */
    public static class ResponseData {

    }
}
