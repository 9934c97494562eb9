package R;

import com.renmevia.nearshare.license.LicenseManager;

import coroutines.restricted.ContinuationImpl;

import coroutines.Continuation;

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
        // The top bit of label is set, then login is re-entered with null for the three middle
        // arguments and this object.
        label |= 0x80000000;
        return LicenseManager.login(license, null, null, null, this);
    }
}
