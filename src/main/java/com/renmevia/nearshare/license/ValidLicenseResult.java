/*
 * Field-less BaseState singleton; share INSTANCE instead of constructing new ones.
 */
package com.renmevia.nearshare.license;


public final class ValidLicenseResult extends BaseState {
    public static final ValidLicenseResult INSTANCE = new ValidLicenseResult();
}
