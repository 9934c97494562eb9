/*
 * Resumption state for LicenseManager.refreshEntitlement. invokeSuspend stores the resumed value
 * in result, sets the top bit of label, and calls refreshEntitlement again with this object;
 * savedLicense is not read or written here.
 */
package com.renmevia.nearshare.license;

import com.renmevia.nearshare.license.LicenseManager;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class RefreshEntitlementContinuation extends ContinuationImpl {
    public final LicenseManager license;
    public Object result;
    public int label;
    public LicenseManager savedLicense;

    public RefreshEntitlementContinuation(LicenseManager license, Continuation completion) {
        super(completion);
        this.license = license;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return license.refreshEntitlement(this);
    }
}
