/*
 * Builds one VerifyRecord for a single SDK step and hands it to CoreReporter. A start method must
 * run first: it replaces the record, resets the start time, names the step and marks it not yet
 * successful. When there is no network, the start method also fills in the network error fields
 * and reports at once. Chained calls then annotate the same record, and report() sends it. Every
 * annotating method does nothing while no start method has run. The step name set at start decides
 * which error codes the error methods assign.
 */
package com.mob.secverify.cache;

import android.text.TextUtils;

import com.mob.MobSDK;
import com.mob.secverify.core.CoreReporter;
import com.mob.secverify.core.SecVerifyCore;
import com.mob.secverify.datatype.VerifyRecord;
import com.mob.secverify.exception.VerifyErr;
import com.mob.secverify.exception.VerifyException;
import com.mob.secverify.log.VerifyLog;
import com.mob.secverify.pure.b.ErrorMessages;

import org.json.JSONObject;

public class VerifyTracker {
    /**
     * The baseline for duration and cost, set by each start method. Both values are measured from
     * it at the moment they are recorded.
     */
    private long startTime;
    /**
     * Null until a start method runs. Each start method replaces it, so a record that was not
     * reported is dropped.
     */
    private VerifyRecord record;

    public VerifyTracker() {
    }

    /**
     * report() does not clear the record, so after an early report for a missing network, the
     * returned tracker still holds the same record, already marked as an error.
     */
    public VerifyTracker startInit() {
        record = new VerifyRecord();
        startTime = System.currentTimeMillis();
        record.setFunctionName("init");
        record.setSteps("init");
        record.setSuccess(false);
        record.setEnded(false);
        record.setError(false);
        if (!NetworkUtils.isNetworkAvailable(MobSDK.getContext())) {
            recordNetworkUnavailable();
            report();
        }
        return this;
    }

    public VerifyTracker startPreVerify() {
        record = new VerifyRecord();
        startTime = System.currentTimeMillis();
        record.setFunctionName("preVerify");
        record.setSteps("preVerify");
        record.setSuccess(false);
        record.setEnded(false);
        record.setError(false);
        if (!NetworkUtils.isNetworkAvailable(MobSDK.getContext())) {
            recordNetworkUnavailable();
            report();
        }
        return this;
    }

    /**
     * The name "authPageOpend" must match exactly the strings tested in applyCarrierErrorCodes,
     * recordNetworkUnavailable and recordPrivacyNotAccepted, or those methods leave the code
     * unchanged.
     */
    public VerifyTracker startAuthPage() {
        record = new VerifyRecord();
        startTime = System.currentTimeMillis();
        record.setFunctionName("authPageOpend");
        record.setSteps("authPageOpend");
        record.setSuccess(false);
        record.setEnded(false);
        record.setError(false);
        if (!NetworkUtils.isNetworkAvailable(MobSDK.getContext())) {
            recordNetworkUnavailable();
            report();
        }
        return this;
    }

    /**
     * The name "verify" selects the verify codes in applyCarrierErrorCodes and
     * recordNetworkUnavailable. recordPrivacyNotAccepted has no verify case.
     */
    public VerifyTracker startVerify() {
        record = new VerifyRecord();
        startTime = System.currentTimeMillis();
        record.setFunctionName("verify");
        record.setSteps("verify");
        record.setSuccess(false);
        record.setEnded(false);
        record.setError(false);
        if (!NetworkUtils.isNetworkAvailable(MobSDK.getContext())) {
            recordNetworkUnavailable();
            report();
        }
        return this;
    }


    public VerifyTracker markEnded() {
        if (record != null) {
            record.setEnded(true);
        }
        return this;
    }

    public VerifyTracker markSucceeded() {
        if (record != null) {
            record.setSuccess(true);
        }
        return this;
    }

    /**
     * Duration and cost use the same baseline but are stored separately. Calling one later than
     * the other gives it a larger value.
     */
    public VerifyTracker recordDuration() {
        if (record != null) {
            record.setDuration(System.currentTimeMillis() - startTime);
        }
        return this;
    }

    public VerifyTracker recordCost() {
        if (record != null) {
            record.setCost(System.currentTimeMillis() - startTime);
        }
        return this;
    }

    /**
     * Builds a comma-separated trail on top of the name set at start. For example, "verify"
     * followed by appendStep("token") gives "verify,token".
     */
    public void appendStep(String step) {
        if (record != null) {
            record.setSteps(record.getSteps() + "," + step);
        }
    }

    /**
     * Sets the operator-specific code and message first, then takes the inner code from the cause
     * message when it parses as JSON. Synchronized on the tracker; the nested call to the
     * synchronized applyCarrierErrorCodes re-enters the same lock.
     */
    public synchronized VerifyTracker recordVerifyError(VerifyException e) {
        if (record != null) {
            record.setError(true);
            applyCarrierErrorCodes();
            if (e != null) {
                if (e.getCause() != null && !TextUtils.isEmpty(e.getCause().getMessage())) {
                    String linkedMessage = e.getCause().getMessage();
                    try {
                        JSONObject jsonObject = new JSONObject(linkedMessage);
                        // A cause message containing "reqId" uses "result" directly. For example,
                        // {"reqId":"a","result":5} gives inner code 5.
                        if (jsonObject.has("reqId")) {
                            int innerCode = jsonObject.getInt("result");
                            record.setInnerCode(innerCode);
                        } else if (jsonObject.has("seq")) {
                            int innerCode = jsonObject.getInt("code");
                            int innerStatus = jsonObject.getInt("status");
                            // A cause message containing "seq" uses "code", unless the code is 1,
                            // in which case "status" is used. For example,
                            // {"seq":"a","code":1,"status":7} gives 7.
                            if (innerCode != 1) {
                                record.setInnerCode(innerCode);
                            } else {
                                record.setInnerCode(innerStatus);
                            }
                        } else {
                            int innerCode = jsonObject.getInt("result");
                            // A result of -1 sends the lookup into the nested object. For example,
                            // {"result":-1,"jsonObject":{"resultCode":"42"}} gives 42.
                            if (innerCode != -1) {
                                record.setInnerCode(innerCode);
                            } else {
                                String result = jsonObject.getJSONObject("jsonObject").getString("resultCode");
                                record.setInnerCode(Integer.parseInt(result));
                            }
                        }
                    } catch (Throwable throwable) {
                        VerifyLog.getInstance().w(throwable, "[SecVerify] ==>%s", throwable.toString());
                        record.setInnerCode(record.getCode());
                    }
                    record.setInnerMessage(linkedMessage);
                    if (TextUtils.isEmpty(record.getInnerMessage())) {
                        record.setCode(record.getDefaultCode());
                        record.setMessage(record.getDefaultMessage());
                    }
                } else {
                    // Without a cause message, the inner code mirrors the outer code, and the
                    // inner message comes from the exception itself.
                    record.setInnerCode(record.getCode());
                    record.setInnerMessage(NetworkUtils.getExceptionMessage(e));
                }
            }
        }
        return this;
    }

    /**
     * Applies the same JSON rules as recordVerifyError to the other VerifyException type. Only the
     * message lookup for the no-cause branch differs.
     */
    public synchronized VerifyTracker recordPureVerifyError(com.mob.secverify.pure.exception.VerifyException e){
        if (record != null) {
            record.setError(true);
            applyCarrierErrorCodes();
            if (e != null) {
                if (e.getCause() != null && !TextUtils.isEmpty(e.getCause().getMessage())) {
                    String linkedMessage = e.getCause().getMessage();
                    try {
                        JSONObject jsonObject = new JSONObject(linkedMessage);
                        if (jsonObject.has("reqId")) {
                            int innerCode = jsonObject.getInt("result");
                            record.setInnerCode(innerCode);
                        } else if (jsonObject.has("seq")) {
                            int innerCode = jsonObject.getInt("code");
                            int innerStatus = jsonObject.getInt("status");
                            if (innerCode != 1) {
                                record.setInnerCode(innerCode);
                            } else {
                                record.setInnerCode(innerStatus);
                            }
                        } else {
                            int innerCode = jsonObject.getInt("result");
                            if (innerCode != -1) {
                                record.setInnerCode(innerCode);
                            } else {
                                String result = jsonObject.getJSONObject("jsonObject").getString("resultCode");
                                record.setInnerCode(Integer.parseInt(result));
                            }
                        }
                    } catch (Throwable throwable) {
                        VerifyLog.getInstance().w(throwable, "[SecVerify] ==>%s", throwable.toString());
                        record.setInnerCode(record.getCode());
                    }
                    record.setInnerMessage(e.getCause().getMessage());
                    if (TextUtils.isEmpty(record.getInnerMessage())) {
                        record.setCode(record.getDefaultCode());
                        record.setMessage(record.getDefaultMessage());
                    }
                } else {
                    record.setInnerCode(record.getCode());
                    record.setInnerMessage(ErrorMessages.getExceptionMessage(e));
                }
            }
        }
        return this;
    }

    /**
     * Chooses the code and localized text by operator and step name. "init", unknown step names,
     * and any operator other than the three listed leave the code and message as they were.
     */
    public synchronized VerifyTracker applyCarrierErrorCodes() {
        if (record != null) {
            String operator = SecVerifyCore.getInstance().getOperator();
            if ("CMCC".equals(operator)) {
                if (TextUtils.equals(record.getFunctionName(), "preVerify")) {
                    record.setCode(6119127);
                    record.setMessage(NetworkUtils.getOneKeyLoginText("cmcc_pre_err", "cmcc pre err"));
                } else if (TextUtils.equals(record.getFunctionName(), "authPageOpend")) {
                    record.setCode(6119147);
                    record.setMessage(NetworkUtils.getOneKeyLoginText("cmcc_pull_up_page_err", "cmcc pull up err"));
                } else if (TextUtils.equals(record.getFunctionName(), "verify")) {
                    record.setCode(6119167);
                    record.setMessage(NetworkUtils.getOneKeyLoginText("cmcc_get_token_err", "cmcc get token err"));
                }
            } else if ("CUCC".equals(operator)) {
                if (TextUtils.equals(record.getFunctionName(), "preVerify")) {
                    record.setCode(6119128);
                    record.setMessage(NetworkUtils.getOneKeyLoginText("cucc_pre_err", "cucc pre err"));
                } else if (TextUtils.equals(record.getFunctionName(), "authPageOpend")) {
                    record.setCode(6119148);
                    record.setMessage(NetworkUtils.getOneKeyLoginText("cucc_pull_up_page_err", "cucc pull up err"));
                } else if (TextUtils.equals(record.getFunctionName(), "verify")) {
                    record.setCode(6119168);
                    record.setMessage(NetworkUtils.getOneKeyLoginText("cmcc_get_token_err", "cucc get token err"));
                }
            } else if ("CTCC".equals(operator)) {
                if (TextUtils.equals(record.getFunctionName(), "preVerify")) {
                    record.setCode(6119129);
                    record.setMessage(NetworkUtils.getOneKeyLoginText("ctcc_pre_err", "ctcc pre err"));
                } else if (TextUtils.equals(record.getFunctionName(), "authPageOpend")) {
                    record.setCode(6119149);
                    record.setMessage(NetworkUtils.getOneKeyLoginText("ctcc_pull_up_page_err", "ctcc pull up err"));
                } else if (TextUtils.equals(record.getFunctionName(), "verify")) {
                    record.setCode(6119169);
                    record.setMessage(NetworkUtils.getOneKeyLoginText("cmcc_get_token_err", "ctcc get token err"));
                }
            }
        }
        return this;
    }

    /**
     * The outer message comes from the exception, and the inner message from its cause.
     */
    public VerifyTracker recordErrorCode(int code, VerifyException e) {
        if (record != null) {
            record.setError(true);
            record.setCode(code);
            record.setInnerCode(code);
            record.setMessage(NetworkUtils.getExceptionMessage(e));
            record.setInnerMessage(NetworkUtils.getCauseMessage(e));
        }
        return this;
    }

    /**
     * Unlike recordErrorCode, both messages come from the exception itself, not from its cause.
     */
    public VerifyTracker recordErrorWithDesc(int code, VerifyException e) {
        if (record != null) {
            record.setError(true);
            record.setCode(code);
            record.setInnerCode(code);
            record.setMessage(NetworkUtils.getExceptionMessage(e));
            record.setInnerMessage(NetworkUtils.getExceptionMessage(e));
        }
        return this;
    }

    /**
     * Sets the same code and the same text on both the outer and inner fields.
     */
    public VerifyTracker recordErrorMessage(int code, String message) {
        if (record != null) {
            record.setError(true);
            record.setCode(code);
            record.setInnerCode(code);
            record.setMessage(message);
            record.setInnerMessage(message);
        }
        return this;
    }

    /**
     * Does nothing until a start method has named the step. For an unrecognized name, the codes
     * stay unchanged but the message, timing and success flag are still set.
     */
    public VerifyTracker recordNetworkUnavailable() {
        if (record != null && !TextUtils.isEmpty(record.getFunctionName())) {
            record.setError(true);
            if (TextUtils.equals(record.getFunctionName(), "init")) {
                record.setCode(6119102);
                record.setInnerCode(6119102);
            } else if (TextUtils.equals(record.getFunctionName(), "preVerify")) {
                record.setCode(6119122);
                record.setInnerCode(6119122);
            } else if (TextUtils.equals(record.getFunctionName(), "authPageOpend")) {
                record.setCode(6119142);
                record.setInnerCode(6119142);
            } else if (TextUtils.equals(record.getFunctionName(), "verify")) {
                record.setCode(6119162);
                record.setInnerCode(6119162);
            }
            record.setMessage(NetworkUtils.getOneKeyLoginText("network_unexist", "network unexist"));
            record.setInnerMessage(NetworkUtils.getOneKeyLoginText("network_unexist", "network unexist"));
            record.setDuration(System.currentTimeMillis() - startTime);
            record.setCost(System.currentTimeMillis() - startTime);
            record.setSuccess(false);
        }
        return this;
    }

    /**
     * Has no verify case, so a verify record keeps its previous code but gets the privacy message.
     * Unlike the network case, the success flag is left as it was.
     */
    public VerifyTracker recordPrivacyNotAccepted() {
        if (record != null && !TextUtils.isEmpty(record.getFunctionName())) {
            record.setError(true);
            if (TextUtils.equals(record.getFunctionName(), "init")) {
                record.setCode(6119103);
                record.setInnerCode(6119103);
            } else if (TextUtils.equals(record.getFunctionName(), "preVerify")) {
                record.setCode(6119123);
                record.setInnerCode(6119123);
            } else if (TextUtils.equals(record.getFunctionName(), "authPageOpend")) {
                record.setCode(6119143);
                record.setInnerCode(6119143);
            }
            record.setMessage(VerifyErr.C_MOB_PRIVACY_NOT_ACCEPTED_ERROR.getMessage());
            record.setInnerMessage(VerifyErr.C_MOB_PRIVACY_NOT_ACCEPTED_ERROR.getMessage());
            record.setDuration(System.currentTimeMillis() - startTime);
            record.setCost(System.currentTimeMillis() - startTime);
        }
        return this;
    }

    /**
     * Does nothing if no start method has run. Calling it twice sends the same record object
     * twice.
     */
    public void report() {
        if (record != null) {
            CoreReporter.getInstance().report(record);
        }
    }
}
