/*
 * Suspend wrapper that returns LicenseManager.fetchMarketProducts's result unchanged.
 */
package app.membership

import com.renmevia.nearshare.license.LicenseManager

suspend fun licenseRefreshCoroutine(license: LicenseManager) = license.fetchMarketProducts()
