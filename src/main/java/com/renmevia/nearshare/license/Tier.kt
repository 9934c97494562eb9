package com.renmevia.nearshare.license

/**
 * Membership tier that a Verdict grants.
 */
enum class Tier { FREE, TRIAL, FULL }
