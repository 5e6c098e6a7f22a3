/*
 * Stand-in for the CU carrier SDK's answer callback: gets the answer's JSON.
 */
package cn.com.chinaunicom.account;

public interface CuListener {

    void onResult(String result);
}
