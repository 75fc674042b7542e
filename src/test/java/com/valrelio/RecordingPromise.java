/*
 * Records how a Promise was settled so tests can check it after the call. resolve stores the
 * value, and every reject overload ends in reject(code, message), which stores only the code and
 * drops messages and throwables. Overloads without a code record the empty string.
 */
package com.valrelio;

import com.facebook.react.bridge.Promise;

/** A Promise that keeps how JavaScript's promise was settled. */
public class RecordingPromise implements Promise {
    public boolean settled;
    public Object value;
    public String rejectCode;

    @Override
    public void resolve(Object value) {
        settled = true;
        this.value = value;
    }

    @Override
    public void reject(String code, String message) {
        settled = true;
        rejectCode = code;
    }

    @Override
    public void reject(String code, Throwable e) {
        reject(code, e.getMessage());
    }

    @Override
    public void reject(String code, String message, Throwable e) {
        reject(code, message);
    }

    @Override
    public void reject(String message) {
        reject("", message);
    }

    @Override
    public void reject(Throwable reason) {
        reject("", reason.getMessage());
    }
}
