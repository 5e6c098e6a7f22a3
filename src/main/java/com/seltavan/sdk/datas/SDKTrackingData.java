/*
 * Holds a single app key for tracking settings.
 */
package com.seltavan.sdk.datas;

public class SDKTrackingData {

    public String appKey;
}
