package R;

import com.renmevia.nearshare.license.LicenseManager;

import coroutines.restricted.SuspendLambda;

import functions.Function2;

import coroutines.Continuation;

import concurrent.CoroutineScope;

import concurrent.CoroutineLauncher;

import core.Unit;

public final class LicenseRefreshJob extends SuspendLambda implements Function2 {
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
        com.google.crypto.tink.shaded.protobuf.g_2.R(result);
        LicenseManager license = this.license;
        // getClass() is called only so that a null license throws NullPointerException before
        // anything is launched.
        license.getClass();
        // Clearing is handed to a separately launched ClearCredentialsCall. This job returns Unit
        // right after the launch call.
        CoroutineLauncher.launch(new ClearCredentialsCall(license, null));
        return Unit.INSTANCE;
    }
}
