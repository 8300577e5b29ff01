/*
 * Runs a SafetyNet attestation for the app and turns the result into a VERIFY_STATUS for a
 * listener. sendSafetyNetRequest builds a fresh nonce and calls attest. On success, the JWS is
 * posted to the configured URL on a new thread. The server's JSON reply is checked in verify and
 * delivered on the main thread through OnApiResult. The _nonce field links the two halves: verify
 * compares the reply against the nonce of the most recent request. With no listener set, the final
 * result is discarded, though the failure toast still appears.
 */
package com.prilevel.androidtools.controller;

import android.app.Activity;
import android.widget.Toast;

import com.prilevel.androidtools.R;
import com.prilevel.androidtools.constants.EnumConstants.VERIFY_STATUS;
import com.prilevel.androidtools.tools.Functions;
import com.prilevel.androidtools.tools.JsonFunctions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.gson.JsonObject;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.Callable;

public class SafetyNetController {
    private byte[] _nonce;
    private OnSafetyNetResult _listener;
    private String _url, _apiKey;
    private int _timeout;
    private Activity _activity;
    /**
     * SecureRandom supplies the unpredictable part of each nonce.
     */
    private final Random _random = new SecureRandom();

    public interface OnSafetyNetResult {
        void onSuccess(VERIFY_STATUS status);
        void onFailure();
    }

    /**
     * Receives the attestation and passes its JWS string to execute for posting to _url.
     */
    private OnSuccessListener<SafetyNetApi.AttestationResponse> _successListener = new OnSuccessListener<SafetyNetApi.AttestationResponse>() {
        @Override
        public void onSuccess(SafetyNetApi.AttestationResponse response) {
            execute(_url, response.getJwsResult());
        }
    };
    /**
     * Builds a toast message, resolving the status code to its name for ApiException, then reports
     * onFailure if a listener is set.
     */
    private OnFailureListener _failureListener = new OnFailureListener() {
        @Override
        public void onFailure(Exception e) {
            String msg;
            if (e instanceof ApiException) {
                ApiException apiException = (ApiException) e;
                int errorCode = apiException.getStatusCode();
                msg = "Error: " + CommonStatusCodes.getStatusCodeString(errorCode) + ": " + apiException.getMessage();
            } else
                msg = "ERROR! " + e.getMessage();
            Toast.makeText(_activity, msg, Toast.LENGTH_LONG).show();
            if (_listener != null)
                _listener.onFailure();
        }
    };

    public void setListener(final OnSafetyNetResult _listener) {
        this._listener = _listener;
    }

    public SafetyNetController(Activity activity, String url, String apiKey) {
        _activity = activity;
        _url = url;
        _apiKey = apiKey;
        // The HTTP post timeout comes from a resource, so every request from this controller uses
        // the same limit.
        _timeout = activity.getResources().getInteger(R.integer.http_timeout);
    }

    public void sendSafetyNetRequest() {
        // The nonce is 24 random bytes followed by the device fingerprint concatenated with the
        // current time in milliseconds, encoded with the platform default charset.
        _nonce = getRequestNonce(Functions.getInstance().getFingerprint(_activity) + System.currentTimeMillis());
        SafetyNet.getClient(_activity).attest(_nonce, _apiKey)
                .addOnSuccessListener(_activity, _successListener)
                .addOnFailureListener(_activity, _failureListener);
    }

    private byte[] getRequestNonce(String data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] randomBytes = new byte[24];
        _random.nextBytes(randomBytes);
        try {
            bytes.write(randomBytes);
            bytes.write(data.getBytes());
        } catch (IOException e) {
            return null;
        }
        return bytes.toByteArray();
    }

    /**
     * Returns UNKNOWN when the reply does not parse as JSON, ERROR when the nonce or package does
     * not match, and otherwise a status taken from the reply.
     */
    private VERIFY_STATUS verify(String data) {
        JsonObject json = JsonFunctions.getJsonObject(data);
        VERIFY_STATUS result = VERIFY_STATUS.UNKNOWN;
        if (json != null) {
            String nonce = JsonFunctions.getString(json, "nonce");
            // The reply's nonce must equal the Arrays.toString form of the stored bytes, such as
            // "[12, -5, 7, ...]", and its package must equal this app's package name.
            if (nonce.equals(Arrays.toString(_nonce)) && JsonFunctions.getString(json, "package").equals(_activity.getPackageName())) {
                VERIFY_STATUS[] statuses = VERIFY_STATUS.values();
                // Server statuses are shifted by one into the enum order: -1 selects values()[0]
                // and 0 selects values()[1]. An index outside the enum, such as from -2, gives
                // ERROR.
                int index = JsonFunctions.getInt(json, "status") + 1;
                result = index >= 0 && index < statuses.length ? statuses[index] : VERIFY_STATUS.ERROR;
            } else
                result = VERIFY_STATUS.ERROR;
        }
        return result;
    }

    private void execute(final String url, final String data) {
        // defer makes the blocking post run when subscribed, on the new thread, rather than on the
        // calling thread. The result is then observed on the main thread.
        Single.defer(new Callable<SingleSource<String>>() {
            @Override
            public SingleSource<String> call() {
                return Single.just(Functions.getInstance().getHttpPost(url, data, _timeout));
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OnApiResult());
    }

    private class OnApiResult implements SingleObserver<String> {
        @Override
        public void onSubscribe(Disposable d) {}

        @Override
        public void onSuccess(String value) {
            if (_listener != null) {
                VERIFY_STATUS status = verify(value);
                // Only statuses whose value is above UNKNOWN's count as success; every other
                // status, including UNKNOWN itself, is reported as onFailure.
                if (status.getValue() > VERIFY_STATUS.UNKNOWN.getValue())
                    _listener.onSuccess(status);
                else
                    _listener.onFailure();
            }
        }

        @Override
        public void onError(Throwable e) {
            // Any exception thrown by the HTTP post ends here as a plain failure.
            if (_listener != null)
                _listener.onFailure();
        }
    }
}
