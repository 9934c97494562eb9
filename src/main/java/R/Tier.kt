package R

/**
 * Membership tier that a Verdict grants.
 */
enum class Tier { FREE, TRIAL, FULL }
