package com.renmevia.nearshare.license

/**
 * Result of a licence API call: Success with the decoded data and the server clock, or Failure.
 */
sealed class ApiResult
