package com.renmevia.nearshare.license;

import com.renmevia.nearshare.license.LicenseManager;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class LoginContinuation extends ContinuationImpl {
    public final LicenseManager license;
    public Object result;
    public int label;
    public LicenseManager savedLicense;

    public LoginContinuation(LicenseManager license, Continuation completion) {
        super(completion);
        this.license = license;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        // The top bit of label is set, then login is re-entered with null for its three arguments
        // and this object.
        label |= 0x80000000;
        return license.login(null, null, null, this);
    }
}
