/*
 * Stand-in for the CT carrier SDK's request settings (cn.com.chinatelecom.account.api.CtSetting);
 * the in-process gateway has nothing to set, so it holds nothing.
 */
package cn.com.chinatelecom.account.api;

public class CtSetting {
}
