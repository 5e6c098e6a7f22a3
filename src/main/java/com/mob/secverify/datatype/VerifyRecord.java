/*
 * Plain bean for one SDK call's outcome: the function, its steps, the success, ended and error
 * flags, timings, and the public and inner codes and messages. Only some fields have getters. Gson
 * serialises the private fields directly, so whatever the setters wrote is what gets sent.
 */
package com.mob.secverify.datatype;

import com.mob.secverify.cache.NetworkUtils;

/**
 * One SDK call as VerifyTracker records it and CoreReporter sends it to the backend's log.
 */
public class VerifyRecord {
    /**
     * Decides which default code getDefaultCode answers.
     */
    private String functionName;
    private String steps;
    private boolean success;
    private boolean ended;
    private boolean error;
    private long duration;
    private long cost;
    private int code;
    private int innerCode;
    private String message;
    private String innerMessage;

    public String getFunctionName() {
        return functionName;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public String getSteps() {
        return steps;
    }

    public void setSteps(String steps) {
        this.steps = steps;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setCost(long cost) {
        this.cost = cost;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setInnerCode(int innerCode) {
        this.innerCode = innerCode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getInnerMessage() {
        return innerMessage;
    }

    public void setInnerMessage(String innerMessage) {
        this.innerMessage = innerMessage;
    }

    /**
     * The step's generic failure code, as PureVerifyImpl and VerifyExceptionMapper give it.
     */
    public int getDefaultCode() {
        // The choice rests on functionName alone, matched exactly. "init" gives 6119101,
        // "preVerify" gives 6119125 and "authPageOpend" gives 6119145. Any other name, null
        // included, falls through to 6119165.
        if ("init".equals(functionName)) {
            return 6119101;
        } else if ("preVerify".equals(functionName)) {
            return 6119125;
        } else if ("authPageOpend".equals(functionName)) {
            return 6119145;
        }
        return 6119165;
    }

    public String getDefaultMessage() {
        // The same text for every function, looked up under "network_exception" with " network
        // exception" as the fallback.
        return NetworkUtils.getOneKeyLoginText("network_exception", " network exception");
    }
}
