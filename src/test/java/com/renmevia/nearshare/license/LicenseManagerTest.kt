/*
 * Runs LicenseManager over real HTTP against a LoopbackServer, which answers every call with one
 * status and body and records request bodies by path. The manager gets a fresh SessionStore and an
 * IO-dispatcher scope. Tests sign in by saving a MAIN session, then call the manager and check the
 * stored session, the static LicenseEvents flag, the verdict tier and HttpLicenseClient's static
 * clock fields. The server URL travels through the nearshare.license.url system property, so it
 * persists between tests.
 */
package com.renmevia.nearshare.license

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.ServerSocket

class LicenseManagerTest {
    private val store = SessionStore(null)
    private val manager = LicenseManager(HttpV2DataSource(HttpLicenseClient()), store, CoroutineScope(Dispatchers.IO), { null }, { "{}" })

    private fun signIn() = manager.saveSession(SessionData("tok", "u1", "a@b.c"), SessionType.MAIN)

    private fun fields(body: String?): Map<String, String> =
        Json.parseToJsonElement(body!!).jsonObject.mapValues { it.value.jsonPrimitive.content }

    @Test
    fun checkErrorsClearSessionsOnlyFor401And403() = runBlocking {
        // status, reply -> sessions cleared, session-invalidated flag
        val cases = listOf(
            Triple(401, "", true to true),
            Triple(403, "", true to false),
            Triple(500, "", false to false),
            Triple(200, """{"code":"session_invalid","msg":"x"}""", true to true),
            Triple(400, """{"code":"account_disabled","msg":"x"}""", true to false),
            Triple(400, """{"code":"other","msg":"x"}""", false to false),
        )
        LoopbackServer(0, "").use { server ->
            for ((status, reply, expected) in cases) {
                server.status = status
                server.reply = reply
                signIn()
                // The flag is static, so it is reset before each case; otherwise a true left over
                // from an earlier case would satisfy a case that expects false.
                LicenseEvents.sessionInvalidated = false
                manager.refreshEntitlement()
                // A null session means refreshEntitlement cleared it: 401, 403, session_invalid
                // and account_disabled clear it, while 500 and an unknown business code keep it.
                assertEquals("$status $reply", expected.first, manager.loadSession(SessionType.MAIN) == null)
                assertEquals("$status $reply", expected.second, LicenseEvents.sessionInvalidated)
                assertEquals(Tier.FREE, manager.verdict.tier)
            }
        }
    }

    @Test
    fun unreachableServerIsAFailureAndKeepsTheSession() = runBlocking {
        // Binding port 0 and closing the socket yields a port with no listener, so the connection
        // is refused rather than answered.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty("nearshare.license.url", "http://127.0.0.1:$port")
        signIn()
        manager.refreshEntitlement()
        assertNotNull(manager.loadSession(SessionType.MAIN))
        // A network failure keeps the session, unlike a 401, but still comes back from
        // fetchDevices as Failure.
        assertTrue(manager.fetchDevices() is Failure)
    }

    @Test
    fun requestsCarryTheirFieldsUnderTheRightNames() = runBlocking {
        LoopbackServer(403, """{"code":"refused","msg":"no"}""").use { server ->
            signIn()
            // forceRefresh sends the check even though a session was just saved. The 403 reply
            // clears the session, which is why signIn is repeated before removeDevice.
            manager.refreshIfStale(forceRefresh = true)
            assertEquals(mapOf("app_id" to "APP001", "session_token" to "tok"), fields(server.bodies["/api/v2/check"]))
            signIn()
            manager.removeDevice("dev1")
            assertEquals(
                mapOf("app_id" to "APP001", "device_id" to "dev1", "session_token" to "tok"),
                fields(server.bodies["/api/v2/devices/remove"]),
            )
            val result = RegisterCall(manager, "a@b.c", "pw").run()
            // The code and msg from the JSON body are carried into the Business failure even
            // though the status is 403.
            assertEquals(Failure(Business("refused", "no")), result)
            assertEquals(
                mapOf("app_id" to "APP001", "email" to "a@b.c", "password" to "pw"),
                fields(server.bodies["/api/v2/account/register"]),
            )
        }
    }

    @Test
    fun aProductListReplyIsDecodedAndSetsTheServerClock() = runBlocking {
        // The server clock is one hour ahead, so the derived offset should be about 3600 s. The
        // 3590..3610 window absorbs request time and whole-second rounding.
        val serverTime = System.currentTimeMillis() / 1000 + 3600
        LoopbackServer(200, """{"data":{"products":[{"product_id":"p1","sort_order":2}]},"server_time":$serverTime}""").use {
            val result = manager.fetchMarketProducts() as Success
            assertEquals(listOf("p1"), (result.data as List<*>).map { (it as ProductDto).productId })
            assertTrue(HttpLicenseClient.serverTimeSynced)
            assertTrue(HttpLicenseClient.serverTimeOffset in 3590..3610)
        }
    }

    @Test
    fun aStoredSessionWhoseSignatureDoesNotMatchIsNotUsed() {
        signIn()
        assertEquals("tok", manager.loadSession(SessionType.MAIN)?.sessionToken)
        val (plaintext, _) = store.load(SessionType.MAIN)!!
        // Only the plaintext changes, from tok to forged, while the second stored element is
        // reused unchanged. loadSession must then refuse the pair and return null.
        store.save(SessionType.MAIN, plaintext.replace("tok", "forged"), store.load(SessionType.MAIN)!!.second)
        assertNull(manager.loadSession(SessionType.MAIN))
    }
}
