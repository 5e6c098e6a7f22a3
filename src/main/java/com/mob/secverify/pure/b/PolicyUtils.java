/*
 * Converts the consent status reported by MobSDK.isAuth() into the three-valued result documented
 * on checkPrivacyPolicy, logging each status at debug level.
 */
package com.mob.secverify.pure.b;

import com.mob.MobSDK;
import com.mob.secverify.log.VerifyLog;

public class PolicyUtils {

    /**
     * 0 表示用户已同意隐私协议或不需要同意
     * 1 表示同意状态未知
     * 2 表示用户未同意隐私协议
     */
    public static int checkPrivacyPolicy(){
        // Defaults to 0, so if isAuth() throws, the warning is logged and the caller sees the same
        // value as for accepted consent.
        int result = 0;

        try {
            int privacyRes = MobSDK.isAuth();
            switch (privacyRes) {
                // isAuth() 0 becomes 1, and 1 or 2 become 0; any other value, e.g. -1 or 3, falls
                // to default and becomes 2.
                case 0:
                    VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "PolicyUtils","privacy service"," unknow status");
                    result = 1;
                    break;
                case 1:
                    VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "PolicyUtils","privacy service"," accepted");
                    break;
                case 2:
                    VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "PolicyUtils","privacy service"," dont need be accepted");
                    break;
                default:
                    VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "PolicyUtils","privacy service"," not accepted");
                    result = 2;
                    break;
            }
        }catch (Throwable t){
            VerifyLog.getInstance().w(t,"[SecVerify][%s][%s] ==>%s", "PolicyUtils","privacy service",t.getMessage());
        }

        return result;
    }


}
