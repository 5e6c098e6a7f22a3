package com.mob.secverify.datatype;

import com.mob.secverify.cache.SimInfo;

/**
 * A carrier's pre-fetch answer: the masked number, the raw answer, when the code expires (ms since
 * the epoch) and the ICCID of the data SIM it was fetched for.
 */
public abstract class AccessCode {
    protected boolean success;
    protected String securityPhone;
    protected String resp;
    protected long expireAt;
    private final String iccid = SimInfo.getIccid();

    public boolean isSuccess() {
        return success;
    }

    public String getSecurityPhone() {
        return securityPhone;
    }

    public String getResp() {
        return resp;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public String getIccid() {
        return iccid;
    }
}
