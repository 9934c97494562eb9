/*
 * Suspend wrapper that returns LicenseManager.fetchDevices's result unchanged.
 */
package app.membership

import com.renmevia.nearshare.license.LicenseManager

suspend fun licenseStatusCoroutine(license: LicenseManager) = license.fetchDevices()
