/*
 * Translates an internal VerifyException into a new VerifyException with a fixed public code, one
 * method for the pre-fetch step and one for the token step. Both resolve the operator first from
 * SecVerifyCore and, when that is empty, from NetworkUtils, then branch on the incoming code.
 * Access-code errors (and, for tokens, access-token errors) get a per-operator code. Config,
 * no-SIM, cellular-disabled and unsupported-operator errors get a shared code whose message names
 * the error, and anything else falls into a catch-all. Text comes from
 * NetworkUtils.getOneKeyLoginText with an English fallback, and either method can return null.
 */
package com.mob.secverify.pure.b;

import android.text.TextUtils;

import com.mob.secverify.cache.NetworkUtils;
import com.mob.secverify.core.SecVerifyCore;
import com.mob.secverify.exception.VerifyErr;
import com.mob.secverify.pure.exception.VerifyException;

/**
 *  Exception 映射类
 */
public class VerifyExceptionMapper {

    /**
     * Returns null when the input is null, when an access-code error comes with an operator other
     * than the three checked strings, or when the input has neither cause nor message. In every
     * branch a non-null cause wins: it is passed on and the input's own message is dropped. Only
     * when there is no cause is the message appended to the text.
     */
    public static VerifyException mapPreVerifyException(VerifyException verifyException){
        VerifyException result = null;
        String operator = SecVerifyCore.getInstance().getOperator();
        // Falls back to the network-reported operator name when the core has none; the value is
        // only consulted in the access-code branch below.
        if (TextUtils.isEmpty(operator)) {
            operator = NetworkUtils.getOperatorName();
        }
        if (verifyException != null){
            // Only access-code errors are split by operator; 6119127, 6119128 and 6119129 go to
            // the three operator strings in the order they are tested.
            if(verifyException.getCode() == VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_CODE_ERR.getCode()) {
                if(TextUtils.equals(operator, "CMCC")){
                    ///移动取号请求错误
                    if (verifyException.getCause() != null){
                        result = new VerifyException(6119127, NetworkUtils.getOneKeyLoginText("cmcc_pre_err", "cmcc pre err"), verifyException.getCause());
                    }else {
                        // The message is joined directly to the text with no separator, e.g. a
                        // message "timeout" yields the looked-up text immediately followed by
                        // "timeout".
                        if (verifyException.getMessage() != null){
                            result = new VerifyException(6119127, NetworkUtils.getOneKeyLoginText("cmcc_pre_err", "cmcc pre err") + verifyException.getMessage());
                        }
                    }
                }else if(TextUtils.equals(operator, "CUCC")){
                    ///联通取号请求错误
                    if (verifyException.getCause() != null){
                        result = new VerifyException(6119128, NetworkUtils.getOneKeyLoginText("cucc_pre_err", "cucc pre err"), verifyException.getCause());
                    }else {
                        if (verifyException.getMessage() != null){
                            result = new VerifyException(6119128, NetworkUtils.getOneKeyLoginText("cucc_pre_err", "cucc pre err") + verifyException.getMessage());
                        }
                    }
                }else if(TextUtils.equals(operator, "CTCC")){
                    ///电信取号请求错误
                    if (verifyException.getCause() != null){
                        result = new VerifyException(6119129, NetworkUtils.getOneKeyLoginText("ctcc_pre_err", "ctcc pre err"), verifyException.getCause());
                    }else {
                        if (verifyException.getMessage() != null){
                            result = new VerifyException(6119129, NetworkUtils.getOneKeyLoginText("ctcc_pre_err", "ctcc pre err") + verifyException.getMessage());
                        }
                    }
                }
            } else if(verifyException.getCode() == VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR.getCode()){
                ///配置错误 ， 映射为 6119125
                if (verifyException.getCause() != null){
                    // Config, no-SIM, cellular-disabled and unsupported-operator errors add a
                    // space and the VerifyErr's own message after the text; config maps to
                    // 6119125, while the next three all map to 6119165.
                    result = new VerifyException(6119125, NetworkUtils.getOneKeyLoginText("pre_err", "pre err") + " " + VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR.getMessage(), verifyException.getCause());
                }else {
                    if (verifyException.getMessage() != null){
                        // Without a cause, the input message follows the VerifyErr message
                        // directly, with no space between them.
                        result = new VerifyException(6119125, NetworkUtils.getOneKeyLoginText("pre_err", "pre err")+ " " + VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR.getMessage() + verifyException.getMessage());
                    }
                }
            } else if(verifyException.getCode() == VerifyErr.C_NO_SIM.getCode()){
                if (verifyException.getCause() != null){
                    result = new VerifyException(6119165, NetworkUtils.getOneKeyLoginText("pre_err", "pre err") + " " + VerifyErr.C_NO_SIM.getMessage(), verifyException.getCause());
                }else {
                    if (verifyException.getMessage() != null){
                        result = new VerifyException(6119165, NetworkUtils.getOneKeyLoginText("pre_err", "pre err")+ " " + VerifyErr.C_NO_SIM.getMessage() + verifyException.getMessage());
                    }
                }
            } else if(verifyException.getCode() == VerifyErr.C_CELLULAR_DISABLED.getCode()){
                if (verifyException.getCause() != null){
                    result = new VerifyException(6119165, NetworkUtils.getOneKeyLoginText("pre_err", "pre err") + " " + VerifyErr.C_CELLULAR_DISABLED.getMessage(), verifyException.getCause());
                }else {
                    if (verifyException.getMessage() != null){
                        result = new VerifyException(6119165, NetworkUtils.getOneKeyLoginText("pre_err", "pre err")+ " " + VerifyErr.C_CELLULAR_DISABLED.getMessage() + verifyException.getMessage());
                    }
                }
            } else if(verifyException.getCode() == VerifyErr.C_UNSUPPORTED_OPERATOR.getCode()){
                if (verifyException.getCause() != null){
                    result = new VerifyException(6119165, NetworkUtils.getOneKeyLoginText("pre_err", "pre err") + " " + VerifyErr.C_UNSUPPORTED_OPERATOR.getMessage(), verifyException.getCause());
                }else {
                    if (verifyException.getMessage() != null){
                        result = new VerifyException(6119165, NetworkUtils.getOneKeyLoginText("pre_err", "pre err")+ " " + VerifyErr.C_UNSUPPORTED_OPERATOR.getMessage() + verifyException.getMessage());
                    }
                }
            } else {
                ///其他错误也映射为 ，运营商 预取号 请求错误
                if (verifyException.getCause() != null){
                    // The catch-all reuses 6119125, the same code as the config branch, but with
                    // no VerifyErr message in the text.
                    result = new VerifyException(6119125, NetworkUtils.getOneKeyLoginText("pre_err", "pre err"), verifyException.getCause());
                }else {
                    if (verifyException.getMessage() != null){
                        result = new VerifyException(6119125, NetworkUtils.getOneKeyLoginText("pre_err", "pre err") + verifyException.getMessage());
                    }
                }
            }
        }
        // Stays null if no branch assigned a result.
        return result;
    }

    /**
     * Same shape as mapPreVerifyException, but both access-token and access-code errors take the
     * per-operator path, with 6119167, 6119168 and 6119169 for the three operator strings in
     * order. Every other case, including config errors and the catch-all, maps to 6119165, so
     * unlike the pre-fetch mapping the config error is not distinguished by code.
     */
    public static VerifyException mapTokenVerifyException(VerifyException verifyException){
        VerifyException result = null;
        // Resolved on every call before the null check, so the operator lookup runs even when the
        // input is null.
        String operator = SecVerifyCore.getInstance().getOperator();
        if (TextUtils.isEmpty(operator)){
            operator = NetworkUtils.getOperatorName();
        }

        if (verifyException != null){
            // Because the access-code code is listed here too, an access-code error seen during
            // token retrieval is reported as a token error rather than a pre-fetch error.
            if (verifyException.getCode() == VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR.getCode() ||
                    verifyException.getCode() == VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_CODE_ERR.getCode()) {
                // An operator string outside these three leaves result null for this branch.
                if(TextUtils.equals(operator, "CMCC")){
                    ///移动获取token请求错误
                    if (verifyException.getCause() != null){
                        result = new VerifyException(6119167, NetworkUtils.getOneKeyLoginText("cmcc_get_token_err", "cmcc get token err"), verifyException.getCause());
                    }else {
                        if (verifyException.getMessage() != null){
                            result = new VerifyException(6119167, NetworkUtils.getOneKeyLoginText("cmcc_get_token_err", "cmcc get token err") + verifyException.getMessage());
                        }
                    }
                }else if(TextUtils.equals(operator, "CUCC")){
                    ///联通获取token请求错误
                    if (verifyException.getCause() != null){
                        result = new VerifyException(6119168, NetworkUtils.getOneKeyLoginText("cucc_get_token_err", "cucc get token err"), verifyException.getCause());
                    }else {
                        if (verifyException.getMessage() != null){
                            result = new VerifyException(6119168, NetworkUtils.getOneKeyLoginText("cucc_get_token_err", "cucc get token err") + verifyException.getMessage());
                        }
                    }
                }else if(TextUtils.equals(operator, "CTCC")){
                    ///电信获取token请求错误
                    if (verifyException.getCause() != null){
                        result = new VerifyException(6119169, NetworkUtils.getOneKeyLoginText("ctcc_get_token_err", "ctcc get token err"), verifyException.getCause());
                    }else {
                        if (verifyException.getMessage() != null){
                            result = new VerifyException(6119169, NetworkUtils.getOneKeyLoginText("ctcc_get_token_err", "ctcc get token err") + verifyException.getMessage());
                        }
                    }
                }
            } else if(verifyException.getCode() == VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR.getCode()){
                ///配置错误 ， 映射为 6119165
                if (verifyException.getCause() != null){
                    // Text is the token-error string, a space, then the VerifyErr message; the
                    // cause, when present, is carried over.
                    result = new VerifyException(6119165, NetworkUtils.getOneKeyLoginText("get_token_err", "get token err") + " " + VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR.getMessage(), verifyException.getCause());
                }else {
                    if (verifyException.getMessage() != null){
                        result = new VerifyException(6119165, NetworkUtils.getOneKeyLoginText("get_token_err", "get token err")+ " " + VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR.getMessage() + verifyException.getMessage());
                    }
                }
            } else if(verifyException.getCode() == VerifyErr.C_NO_SIM.getCode()){
                if (verifyException.getCause() != null){
                    result = new VerifyException(6119165, NetworkUtils.getOneKeyLoginText("get_token_err", "get token err") + " " + VerifyErr.C_NO_SIM.getMessage(), verifyException.getCause());
                }else {
                    if (verifyException.getMessage() != null){
                        result = new VerifyException(6119165, NetworkUtils.getOneKeyLoginText("get_token_err", "get token err")+ " " + VerifyErr.C_NO_SIM.getMessage() + verifyException.getMessage());
                    }
                }
            } else if(verifyException.getCode() == VerifyErr.C_CELLULAR_DISABLED.getCode()){
                if (verifyException.getCause() != null){
                    result = new VerifyException(6119165, NetworkUtils.getOneKeyLoginText("get_token_err", "get token err") + " " + VerifyErr.C_CELLULAR_DISABLED.getMessage(), verifyException.getCause());
                }else {
                    if (verifyException.getMessage() != null){
                        result = new VerifyException(6119165, NetworkUtils.getOneKeyLoginText("get_token_err", "get token err")+ " " + VerifyErr.C_CELLULAR_DISABLED.getMessage() + verifyException.getMessage());
                    }
                }
            } else if(verifyException.getCode() == VerifyErr.C_UNSUPPORTED_OPERATOR.getCode()){
                if (verifyException.getCause() != null){
                    result = new VerifyException(6119165, NetworkUtils.getOneKeyLoginText("get_token_err", "get token err") + " " + VerifyErr.C_UNSUPPORTED_OPERATOR.getMessage(), verifyException.getCause());
                }else {
                    if (verifyException.getMessage() != null){
                        result = new VerifyException(6119165, NetworkUtils.getOneKeyLoginText("get_token_err", "get token err")+ " " + VerifyErr.C_UNSUPPORTED_OPERATOR.getMessage() + verifyException.getMessage());
                    }
                }
            } else {
                // Unmatched codes get 6119165 and only the generic token-error text, with the
                // input message appended directly when there is no cause.
                if (verifyException.getCause() != null){
                    result = new VerifyException(6119165, NetworkUtils.getOneKeyLoginText("get_token_err", "get token err"), verifyException.getCause());
                }else {
                    if (verifyException.getMessage() != null){
                        result = new VerifyException(6119165, NetworkUtils.getOneKeyLoginText("get_token_err", "get token err") + verifyException.getMessage());
                    }
                }
            }
        }
        // Null for null input, an unknown operator in the first branch, or an input with neither
        // cause nor message.
        return result;
    }

}
