/*
 * Resumption state for LicenseManager.fetchMarketProducts. invokeSuspend stores the resumed value
 * in result, sets the top bit of label, and calls fetchMarketProducts again with this same object
 * as its continuation.
 */
package com.renmevia.nearshare.license;

import com.renmevia.nearshare.license.LicenseManager;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlin.coroutines.Continuation;

public final class FetchMarketProductsContinuation extends ContinuationImpl {
    public final LicenseManager license;
    public Object result;
    public int label;

    public FetchMarketProductsContinuation(LicenseManager license, Continuation completion) {
        super(completion);
        this.license = license;
    }

    @Override
    public Object invokeSuspend(Object result) {
        this.result = result;
        label |= 0x80000000;
        return license.fetchMarketProducts(this);
    }
}
