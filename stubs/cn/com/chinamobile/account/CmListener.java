/*
 * Stand-in for the CM carrier SDK's answer callback: gets the answer's JSON.
 */
package cn.com.chinamobile.account;

public interface CmListener {

    void onResult(String result);
}
