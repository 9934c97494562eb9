/*
 * Checks that a startup entitlement check refused by the server signs the user out to the free
 * tier. A loopback server answers with a 401 session_invalid body. A main session is stored first.
 * Then the refresh job runs on the licence scope, and the test waits for the job and every child
 * of the scope before checking the outcome.
 */
package app.async

import com.renmevia.nearshare.license.LicenseEvents
import com.renmevia.nearshare.license.LicenseRefreshJob
import com.renmevia.nearshare.license.SessionType
import com.renmevia.nearshare.license.Tier
import com.renmevia.nearshare.license.LoopbackServer
import com.renmevia.nearshare.license.SessionData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LicenseStartCheckTest {
    @Test
    fun startupCheckRefusedByTheServerSignsOutToTheFreeTier() = runBlocking {
        LoopbackServer(401, """{"code":"session_invalid","msg":"x"}""").use { server ->
            val license = LicenseProvider.getLicense(RuntimeEnvironment.getApplication())
            // Behind the refusal: the test stores the session as if sign-in had passed.
            license.saveSession(SessionData("tok", "u1", "a@b.c"), SessionType.MAIN)
            // Reset so that only this run's refusal can set the flag.
            LicenseEvents.sessionInvalidated = false
            // As MainActivity starts it: the Java job launches RefreshEntitlementCall on the licence scope.
            @Suppress("UNCHECKED_CAST")
            license.scope.launch(block = LicenseRefreshJob(license, null) as suspend CoroutineScope.() -> Unit).join()
            // The job's work may continue in other children of the scope, so each one is joined
            // before the assertions.
            license.scope.coroutineContext[Job]!!.children.forEach { it.join() }
            assertTrue(server.bodies.containsKey("/api/v2/check"))
            assertTrue(LicenseEvents.sessionInvalidated)
            assertNull(license.loadSession(SessionType.MAIN))
            assertEquals(Tier.FREE, license.verdict.tier)
            // 10_485_760 is 10 × 1024 × 1024 bytes, the single-file limit the free verdict
            // carries.
            assertEquals(10_485_760L, license.verdict.maxSingleFileBytes)
        }
    }
}
