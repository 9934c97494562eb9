/*
 * Field-less BaseState singleton; share INSTANCE instead of constructing new ones.
 */
package com.renmevia.nearshare.license;


public final class NoLicenseResult extends BaseState {
    public static final NoLicenseResult INSTANCE = new NoLicenseResult();
}
