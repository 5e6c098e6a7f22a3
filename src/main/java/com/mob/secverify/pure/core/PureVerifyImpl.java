/*
 * Runs the pure verification flow: a pre-verify step that returns a security phone, and a verify
 * step that returns an operator result carrying a separately fetched token, each sent to an
 * OperationCallback. The constructor prepares logging and SDK config, reads the mob flag on a
 * background thread and initializes the CUCC helper. Each public call first checks the forbidden
 * flag and privacy consent. It then builds a fresh operator for the current SIM, blocking on a
 * config fetch, and hands the work to that operator. Results and errors go to the caller through
 * UIHandler, and every call feeds a VerifyTracker that records cost, duration and errors before
 * reporting.
 */
package com.mob.secverify.pure.core;

import android.os.Handler;
import android.os.Message;

import com.mob.MobSDK;
import com.mob.commons.ForbThrowable;
import com.mob.commons.dialog.PolicyThrowable;
import com.mob.secverify.cache.VerifyTracker;
import com.mob.secverify.core.PolicyRequester;
import com.mob.secverify.core.SecVerifyCore;
import com.mob.secverify.log.VerifyLog;
import com.mob.secverify.pure.OperationCallback;
import com.mob.secverify.pure.b.ErrorMessages;
import com.mob.secverify.pure.util.OperatorHolder;
import com.mob.secverify.pure.b.PolicyUtils;
import com.mob.secverify.pure.b.VerifyExceptionMapper;
import com.mob.secverify.pure.core.ope.BaseOperator;
import com.mob.secverify.pure.core.ope.InternalCallback;
import com.mob.secverify.pure.core.ope.cm.CmOperator;
import com.mob.secverify.pure.core.ope.ctcc.CtOperator;
import com.mob.secverify.pure.core.ope.cucc.CuOperator;
import com.mob.secverify.pure.core.ope.cucc.util.CuAuthHelper;
import com.mob.secverify.pure.entity.PreVerifyResult;
import com.mob.secverify.pure.entity.VerifyResult;
import com.mob.secverify.pure.exception.VerifyErr;
import com.mob.secverify.pure.exception.VerifyException;
import com.mob.tools.utils.UIHandler;

import java.util.HashMap;

/**
 * 纯验证操作实现类，执行预取号、获取token操作
 */
public class PureVerifyImpl {
    /**
     * Starts true and is overwritten by the constructor's background thread with MobSDK.isMob().
     * If that call throws, the previous value stays. Being static, each new instance rewrites it
     * for all instances.
     */
    public static boolean mobEnabled = true;

    /**
     * Supplies the extra token that verify sets on a successful operator result before notifying
     * the caller.
     */
    private PolicyRequester tokenFetcher;

    /**
     * initSdkConfig runs before the token fetcher is created and before the CUCC helper init. The
     * isMob check runs on its own thread, so the constructor returns without waiting for it.
     */
    public PureVerifyImpl() {
        VerifyLog.prepare();
        initSdkConfig();

        tokenFetcher = new PolicyRequester();

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mobEnabled = MobSDK.isMob();
                } catch (Throwable t) {
                    VerifyLog.getInstance().w(t, "[SecVerify][%s][%s] ==>%s",
                            "PureImpl", "isMob", "isMob exception" + t.getMessage());
                }
            }
        }).start();
        CuAuthHelper.getInstance(MobSDK.getContext()).init();
    }

    /**
     * 执行预取号操作
     */
    public void preVerify(final OperationCallback<PreVerifyResult> callback) {
        // A null callback ends the call silently. When checkAvailable fails it has already sent
        // the failure to the callback, so returning is all that is left.
        if (callback == null || !checkAvailable(callback)) {
            return;
        }
        // A new tracker is made per call and reported once on each path: no operator, operator
        // success or operator failure.
        final VerifyTracker tracker = new VerifyTracker();
        tracker.startPreVerify();
        // On null, createOperatorImpl has already sent the specific cause to the callback. Here
        // only the tracker is reported, under a generic network message.
        final BaseOperator operator = initOperator(callback);
        if (operator == null) {
            if (tracker != null) {
                tracker.recordCost()
                        .recordDuration()
                        .markEnded()
                        .recordErrorMessage(6119125, ErrorMessages.getString("network_exception", " network exception"))
                        .report();
            }
            return;
        }
        // The caller is notified before the tracker is reported. Failures pass through
        // mapPreVerifyException, so the caller sees the pre-verify form of the error while the
        // tracker records the unmapped exception.
        operator.preVerify(new InternalCallback<PreVerifyResult>() {
            @Override
            public void onSuccess(final PreVerifyResult result) {
                notifySuccess(callback, result);
                if (tracker != null) {
                    tracker.recordCost()
                            .recordDuration()
                            .markEnded()
                            .report();
                }
            }

            @Override
            public void onFailure(final VerifyException exception) {
                notifyFailure(callback, VerifyExceptionMapper.mapPreVerifyException(exception));
                if (tracker != null) {
                    tracker.recordCost()
                            .recordDuration()
                            .markEnded()
                            .recordPureVerifyError(exception)
                            .report();
                }
            }
        });
    }

    /**
     * 执行token验证操作
     */
    public void verify(final OperationCallback<VerifyResult> callback) {
        // Same guard as preVerify: a null callback or a failed availability check ends the call,
        // and the failure was already reported by checkAvailable.
        if (callback == null || !checkAvailable(callback)) {
            return;
        }
        final VerifyTracker tracker = new VerifyTracker();
        tracker.startVerify();
        final BaseOperator operator = initOperator(callback);
        if (operator == null) {
            if (tracker != null) {
                tracker.recordCost()
                        .recordDuration()
                        .markEnded()
                        .recordErrorMessage(6119145, ErrorMessages.getString("network_exception", " network exception"))
                        .report();
            }
            return;
        }
        // Operator failures go through mapTokenVerifyException. A success still needs the second
        // token before the caller hears anything.
        operator.verify(new InternalCallback<VerifyResult>() {
            @Override
            public void onSuccess(final VerifyResult result) {
                if (result != null) {
                    // fetchToken(false, ...) starts only after the operator succeeded. Its token
                    // is set on the same result object before notifySuccess. Its failure is
                    // wrapped from the core exception type into this package's VerifyException
                    // without any mapping.
                    tokenFetcher.fetchToken(false, new com.mob.secverify.core.InternalCallback<String>() {

                        @Override
                        public void onSuccess(String token) {
                            result.setToken(token);
                            notifySuccess(callback, result);
                        }

                        @Override
                        public void onFailure(com.mob.secverify.exception.VerifyException exception) {
                            notifyFailure(callback, new VerifyException(exception));
                        }
                    });
                    // The tracker is reported as soon as fetchToken returns, whether or not its
                    // callback has fired yet.
                    tracker.recordDuration()
                            .recordCost()
                            .markEnded()
                            .report();
                } else {
                    // A success callback carrying a null result is handled as a token error,
                    // mapped and tracked the same way as an operator failure.
                    VerifyException e = new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR);
                    notifyFailure(callback, VerifyExceptionMapper.mapTokenVerifyException(e));
                    tracker.recordDuration()
                            .recordCost()
                            .markEnded()
                            .recordPureVerifyError(e)
                            .report();
                }
            }

            @Override
            public void onFailure(VerifyException exception) {
                notifyFailure(callback, VerifyExceptionMapper.mapTokenVerifyException(exception));
                tracker.recordDuration()
                        .recordCost()
                        .markEnded()
                        .recordPureVerifyError(exception)
                        .report();
            }
        });
    }

    /**
     * 前置判断是否可进行操作，不可用时直接回调
     *
     * @return 不可用为FALSE 可用为TRUE
     */
    private boolean checkAvailable(OperationCallback callback) {
        // The forbidden state is checked first and takes precedence over the privacy check. Only
        // the privacy failure reports a tracker, and that tracker is started as a pre-verify one
        // even when verify is the caller.
        boolean available = true;
        if (MobSDK.isForb()) {
            notifyFailure(callback, new VerifyException(new ForbThrowable()));
            available = false;
        } else if (PolicyUtils.checkPrivacyPolicy() != 0) {
            notifyFailure(callback, new VerifyException(new PolicyThrowable()));
            available = false;
            VerifyTracker tracker = new VerifyTracker();
            tracker.startPreVerify();
            tracker.recordPrivacyNotAccepted()
                    .markEnded()
                    .report();
        }
        return available;
    }

    /**
     * 初始化SDK配置信息
     */
    private void initSdkConfig() {
        // The tracker is marked ended before init is called. The async callbacks then only add
        // cost, duration and any error before reporting.
        final VerifyTracker tracker = new VerifyTracker();
        tracker.startInit();
        tracker.markEnded();

        // Any nonzero privacy result skips SecVerifyCore init entirely, and only the missing
        // consent is reported.
        if (PolicyUtils.checkPrivacyPolicy() != 0) {
            //隐私协议未点击同意
            tracker.recordPrivacyNotAccepted().report();
            return;
        }
        SecVerifyCore.getInstance().init(new com.mob.secverify.core.InternalCallback<HashMap<String, Object>>() {
            @Override
            public void onSuccess(HashMap<String, Object> config) {
                if (tracker != null) {
                    tracker.recordDuration()
                            .recordCost()
                            .report();
                }
            }

            @Override
            public void onFailure(com.mob.secverify.exception.VerifyException exception) {
                if (tracker != null) {
                    tracker.recordCost()
                            .recordDuration()
                            .recordErrorWithDesc(6119101, exception)
                            .report();
                }
            }
        });
    }

    /**
     * A new operator is built on every call, and the call goes on with the one returned here. On
     * null, the callback has already been told why.
     */
    private BaseOperator initOperator(OperationCallback callback) {
        // The lock is on the class, not the instance, so all instances build operators one at a
        // time. Because createOperatorImpl blocks until the config answers, a second caller waits
        // through the first caller's whole config round trip.
        synchronized (PureVerifyImpl.class) {
            return createOperatorImpl(callback);
        }
    }

    /**
     * 获取基础运营商实例。失败会直接回调错误信息，返回null，注意判断返回值进行后续操作
     */
    private BaseOperator createOperatorImpl(OperationCallback callback) {
        VerifyLog.getInstance().d("[SecVerify][%s][%s] ==>%s", "PureImpl", "getOpeImpl", "Start check sim");
        // The values -1 (no SIM) and -2 (mobile data off) are handled first. Every other value
        // goes through the switch.
        int operator = ErrorMessages.getOperatorType();
        int[] ops = ErrorMessages.getOperatorSwitches();
        BaseOperator opeImpl = null;
        if (operator == -1) {
            //无SIM卡
            notifyFailure(callback, new VerifyException(VerifyErr.C_NO_SIM));
        } else if (operator == -2) {
            //数据开关关闭
            notifyFailure(callback, new VerifyException(VerifyErr.C_CELLULAR_DISABLED));
        } else {
            //支持的运营商
            String op = "UNKNOWN";
            // A known type becomes UNKNOWN when its switch entry is 1. Type 1 checks ops[2], type
            // 2 checks ops[1] and type 3 checks ops[0]. For example, type 3 with ops {1,0,0} gives
            // UNKNOWN. Types outside 1 to 3 also stay UNKNOWN and end as unsupported.
            switch (operator) {
                case 1:
                    op = "CMCC";
                    if (ops[2] == 1) {
                        op = "UNKNOWN";
                    }
                    break;
                case 2:
                    op = "CUCC";
                    if (ops[1] == 1) {
                        op = "UNKNOWN";
                    }
                    break;
                case 3:
                    op = "CTCC";
                    if (ops[0] == 1) {
                        op = "UNKNOWN";
                    }
                    break;
            }
            VerifyLog.getInstance().i("[SecVerify][%s][%s] ==>%s", "PureImpl", "getOpeImpl", ">>> Operator: " + operator + " " + op);
            // The name is stored in OperatorHolder even when it is UNKNOWN, before the support
            // check.
            OperatorHolder.getInstance().setOperator(op);
            if (!"UNKNOWN".equals(op)) {
                // The one-slot array carries the operator back from the config callback to this
                // thread. It also serves as the lock and wait object.
                final BaseOperator[] operators = new BaseOperator[1];

                Thread fetcher = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // getConfig runs on the fetcher thread. This thread waits on the array
                        // until one of the two callbacks wakes it.
                        SecVerifyCore.getInstance().getConfig(null, new com.mob.secverify.core.InternalCallback<HashMap<String, Object>>() {
                            @Override
                            public void onSuccess(HashMap<String, Object> config) {
                                //同步设置数据
                                synchronized (operators) {
                                    // Each outcome either fills operators[0] or sends the reason
                                    // to the callback, and then notifyAll wakes the waiting
                                    // thread. A missing entry for the operator leaves the slot
                                    // null after a config error is sent.
                                    if (config != null) {
                                        // The unchecked casts and the operator constructors are
                                        // inside the try. A config entry of another type, or a
                                        // constructor that throws, therefore becomes a config
                                        // error.
                                        try {
                                            switch (operator) {
                                                case 1:
                                                    HashMap<String, Object> cmcc = (HashMap<String, Object>) config.get("cmccLogin");
                                                    if (cmcc != null) {
                                                        operators[0] = new CmOperator(cmcc);
                                                    } else {
                                                        Throwable t = new Throwable("Can not get operator config, problem encountered during sdk initializing");
                                                        notifyFailure(callback, new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, t));
                                                    }
                                                    break;
                                                case 2:
                                                    HashMap<String, Object> cucc = (HashMap<String, Object>) config.get("cuccLogin");
                                                    if (cucc != null) {
                                                        operators[0] = new CuOperator(cucc);
                                                    } else {
                                                        Throwable t = new Throwable("Can not get operator config, problem encountered during sdk initializing");
                                                        notifyFailure(callback, new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, t));
                                                    }
                                                    break;
                                                case 3:
                                                    HashMap<String, Object> ctcc = (HashMap<String, Object>) config.get("ctccLogin");
                                                    if (ctcc != null) {
                                                        operators[0] = new CtOperator(ctcc);
                                                    } else {
                                                        Throwable t = new Throwable("Can not get operator config, problem encountered during sdk initializing");
                                                        notifyFailure(callback, new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, t));
                                                    }
                                                    break;
                                            }
                                        } catch (Throwable t) {
                                            notifyFailure(callback, new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, t));
                                        }
                                    } else {
                                        notifyFailure(callback, new VerifyException(VerifyErr.C_RESPONSE_DATA_ABNORMAL));
                                    }
                                    operators.notifyAll();
                                }
                            }

                            @Override
                            public void onFailure(com.mob.secverify.exception.VerifyException e) {
                                // Only the cause of the core exception is kept, wrapped in a
                                // config error. The slot stays null.
                                synchronized (operators) {
                                    notifyFailure(callback, new VerifyException(VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, e.getCause()));
                                    operators.notifyAll();
                                }
                            }
                        });
                    }
                });
                synchronized (operators) {
                    try {
                        fetcher.start(); // under the lock, so its notifyAll cannot come before the wait
                        // Blocks until a callback calls notifyAll. Waiting releases the lock,
                        // which lets the callback enter its synchronized block.
                        operators.wait();
                    } catch (Throwable t) {
                        VerifyLog.getInstance().d(t, "[SecVerify][%s][%s] ==>%s", "PureImpl", "Lock error");
                    }
                }
                // A null operator means the reason was already sent to the callback. preVerify and
                // verify rely on this and send nothing more.
                opeImpl = operators[0];
            } else {
                // This is reached for UNKNOWN, which covers both a disabled operator and an
                // unrecognised type.
                notifyFailure(callback, new VerifyException(VerifyErr.C_UNSUPPORTED_OPERATOR));
            }
        }
        return opeImpl;
    }


    /**
     * Posts through UIHandler.sendEmptyMessage with what 0 instead of calling the callback
     * directly. If posting throws, the throwable is logged and onComplete is not called.
     */
    private void notifySuccess(final OperationCallback callback, final Object result) {
        if (callback != null) {
            try {
                UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        callback.onComplete(result);
                        return false;
                    }
                });
            } catch (Throwable t) {
                VerifyLog.getInstance().d(t, "[SecVerify][%s][%s] ==>%s", "PureImpl", "doCompleteOnUiThread", "Callback on UI thread error.");
            }
        }
    }

    /**
     * Follows the same path as notifySuccess but calls onFailure. checkAvailable and operator
     * creation report their failures through it too.
     */
    private void notifyFailure(final OperationCallback callback, final VerifyException error) {
        if (callback != null) {
            try {
                UIHandler.sendEmptyMessage(0, new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        callback.onFailure(error);
                        return false;
                    }
                });
            } catch (Throwable t) {
                VerifyLog.getInstance().d(t, "[SecVerify][%s][%s] ==>%s", "PureImpl", "doCompleteOnUiThread", "Callback on UI thread error.");
            }
        }
    }
}
