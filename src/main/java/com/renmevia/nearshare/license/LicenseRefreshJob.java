/*
 * Coroutine body that starts an entitlement refresh for a captured LicenseManager. create copies
 * the manager into a new job for the given completion, and invoke runs that copy with Unit.
 * invokeSuspend rethrows a failed result, then wraps the manager in a RefreshEntitlementCall and
 * passes it to RefreshCallLauncher.launch.
 */
package com.renmevia.nearshare.license;

import com.renmevia.nearshare.license.LicenseManager;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.jvm.functions.Function2;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;


import kotlin.Unit;

public final class LicenseRefreshJob extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LicenseManager license;

    public LicenseRefreshJob(LicenseManager license, Continuation completion) {
        super(2, completion);
        this.license = license;
    }

    @Override
    public Continuation create(Object value, Continuation completion) {
        return new LicenseRefreshJob(license, completion);
    }

    @Override
    public Object invoke(Object p1, Object p2) {
        return ((LicenseRefreshJob) create((CoroutineScope) p1, (Continuation) p2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public Object invokeSuspend(Object result) {
        kotlin.ResultKt.throwOnFailure(result);
        LicenseManager license = this.license;
        // getClass() is called only so that a null manager throws NullPointerException before
        // anything is launched.
        license.getClass();
        // The refresh is handed to a separately launched RefreshEntitlementCall. This job returns Unit
        // right after the launch call.
        RefreshCallLauncher.launch(new RefreshEntitlementCall(license));
        return Unit.INSTANCE;
    }
}
