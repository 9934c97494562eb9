/*
 * Field-less AppFailure singleton; share INSTANCE instead of constructing new ones.
 */
package com.renmevia.nearshare.license;


public final class UnknownFailure extends AppFailure {
    public static final UnknownFailure INSTANCE = new UnknownFailure();
}
