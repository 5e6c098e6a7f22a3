/*
 * Runs each backend GET on a new thread and delivers one callback per request. That callback is a
 * success with the response body, or a failure that wraps the thrown error under the VerifyErr the
 * caller chose. requestPolicy also stores the text in PolicyStore before passing it on. fetchToken
 * hands the body through untouched.
 */
package com.mob.secverify.core;

import android.os.Handler;
import android.os.Message;

import com.mob.secverify.cache.PolicyStore;
import com.mob.secverify.exception.VerifyErr;
import com.mob.secverify.exception.VerifyException;
import com.mob.tools.utils.UIHandler;

/**
 * Fetches the privacy-policy text and the backend's verification token off the main thread. With
 * uiThread the answer is handed on the main thread, otherwise on the thread that fetched it.
 */
public class PolicyRequester {

    /**
     * The policy text, also kept in PolicyStore.
     */
    public void requestPolicy(boolean uiThread, final InternalCallback<String> callback) {
        request("policy", uiThread, VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_CONFIG_ERR, new InternalCallback<String>() {
            @Override
            public void onSuccess(String policy) {
                // Stored before the callback is called, so it is kept whatever the callback does.
                // A failed fetch leaves the stored text unchanged.
                PolicyStore.setPolicyData(policy);
                callback.onSuccess(policy);
            }

            @Override
            public void onFailure(VerifyException exception) {
                callback.onFailure(exception);
            }
        });
    }

    public void fetchToken(boolean uiThread, InternalCallback<String> callback) {
        // The token body is handed over unparsed and is not stored.
        request("token", uiThread, VerifyErr.C_ONE_KEY_OBTAIN_OPERATOR_ACCESS_TOKEN_ERR, callback);
    }

    private void request(final String path, final boolean uiThread, final VerifyErr err,
                         final InternalCallback<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Copied into effectively final locals so that deliver can capture them, even when
                // it runs later on another thread.
                String answer = null;
                Throwable error = null;
                try {
                    // A GET, since the body is null. It throws on a non-200 status or an I/O
                    // error.
                    answer = SecVerifyCore.request(path, null);
                } catch (Throwable t) {
                    error = t;
                }
                final String result = answer;
                final Throwable failure = error;
                Handler.Callback deliver = new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        if (failure == null) {
                            callback.onSuccess(result);
                        } else {
                            // Keeps the chosen code, with the original error as its cause. For
                            // example, an HTTP 500 on "token" becomes code 6119003.
                            callback.onFailure(new VerifyException(err, failure));
                        }
                        return false;
                    }
                };
                if (uiThread) {
                    UIHandler.sendEmptyMessage(0, deliver);
                } else {
                    // deliver ignores its Message, so null is passed and it runs right here on the
                    // fetching thread.
                    deliver.handleMessage(null);
                }
            }
        }).start();
    }
}
