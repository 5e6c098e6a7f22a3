/*
 * Stand-in for the CT carrier SDK's token listener (cn.com.chinatelecom.account.sdk.ResultListener):
 * gets the answer's JSON.
 */
package cn.com.chinatelecom.account.sdk;

public interface ResultListener {

    void onResult(String result);
}
