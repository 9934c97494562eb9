/*
 * Field-less BaseState singleton; share INSTANCE instead of constructing new ones.
 */
package com.renmevia.nearshare.license;


public final class InvalidLicenseResult extends BaseState {
    public static final InvalidLicenseResult INSTANCE = new InvalidLicenseResult();
}
