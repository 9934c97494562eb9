package com.renmevia.nearshare.license

/**
 * The two stored session slots: the signed-in account and the one kept for a started trial.
 */
enum class SessionType { MAIN, TRIAL }
