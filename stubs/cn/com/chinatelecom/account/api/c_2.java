/*
 * Stand-in for the CT carrier SDK's pre-fetch callback (cn.com.chinatelecom.account.api.c_2): gets
 * the answer's JSON.
 */
package cn.com.chinatelecom.account.api;

public interface c_2 {

    void a(String result);
}
