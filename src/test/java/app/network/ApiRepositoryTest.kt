/*
 * Robolectric tests of the ApiRepository taken from the app's singleton Hilt component, run with
 * runBlocking. They check four things. A home-page request comes back decoded for the kept device
 * id. Server error codes return as failed results without changing the base URL. An unreachable
 * server is retried over the kept URL and then every domain before ending in errcode -1. A file
 * upload delivers the image bytes unchanged.
 */
package app.network

import android.content.Context
import app.di.SingletonComponentImpl
import com.lorrolia.app.data.model.CommonDataResult
import com.lorrolia.app.data.model.HomePageData
import dagger.hilt.internal.GeneratedComponentManagerHolder
import java.io.File
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.api.ApiStandIn
import timber.log.Timber
import testutil.StandIn

@RunWith(RobolectricTestRunner::class)
class ApiRepositoryTest {
    /**
     * Nullable because the failover test never starts api; stop closes it only when set.
     */
    private var api: ApiStandIn? = null

    /**
     * A getter, so the component is read from the current application on every use rather than
     * cached.
     */
    private val component get() =
        (RuntimeEnvironment.getApplication() as GeneratedComponentManagerHolder).generatedComponent() as SingletonComponentImpl
    private val repo get() = component.provideApiRepositoryProvider.get()

    /**
     * uprootAll removes the log tree the failover test plants, so it collects nothing in later
     * tests.
     */
    @After fun stop() { api?.close(); Timber.uprootAll() }

    @Test fun signedEncryptedRequestComesBackDecrypted() = runBlocking {
        api = StandIn.start()
        val result = repo.fetchHomePage()

        assertTrue(result.success)
        val home = repo.fromJson(HomePageData::class.java, result.data!!)!!.data!!
        assertEquals("127.0.0.1", home.servers!![0].ip)
        // the answer is for the device id the app keeps
        val uuid = RuntimeEnvironment.getApplication().getSharedPreferences("ant_vpn_sp", Context.MODE_PRIVATE)
            .getString("sp_uuid", null)
        assertEquals(home.home!!.data!!.oauthId, uuid)
    }

    @Test fun serverRejectionsAnswerErrorWithoutLeavingTheDomain() = runBlocking {
        val api = StandIn.start().also { api = it }
        val repo = repo

        val wrongCode = repo.validateSmsCode("86", "13800000000", 10, "000000", "")
        // A wrong SMS code returns success false with ERR_INPUT and no errorMsg.
        assertEquals(false to ApiStandIn.ERR_INPUT, wrongCode.success to wrongCode.errcode)
        assertEquals(null, wrongCode.errorMsg)

        // An unknown request name sent through buildModuleParams and execute is answered with
        // ERR_UNKNOWN.
        val unknown = repo.execute(repo.buildModuleParams("user", "no_such_request"))
        assertEquals(ApiStandIn.ERR_UNKNOWN, unknown.errcode)

        // These rejections are answers, not network failures, so the domain manager keeps api's
        // base URL.
        assertEquals(api.baseUrl, component.provideDomainManagerProvider.get().currentBaseUrl)
    }

    @Test fun unreachableServerFailsOverAndEndsInNetworkError() = runBlocking {
        // Binds a free port and closes it at once, so the kept base URL points at a port nobody
        // listens on.
        val closedPort = ServerSocket(0).use { it.localPort }
        RuntimeEnvironment.getApplication().getSharedPreferences("ant_vpn_sp", Context.MODE_PRIVATE)
            .edit().putString("sp_base_url", "http://127.0.0.1:$closedPort/").commit()
        val tried = mutableListOf<String>()
        // Collects only the per-attempt log lines, which the test counts and matches by URL.
        Timber.plant(object : Timber.Tree() { override fun log(p: Int, t: String?, m: String, e: Throwable?) { if (m.startsWith("API request to")) tried += m } })

        val result = repo.fetchHomePage()

        assertFalse(result.success)
        // Once every address has failed, the result carries errcode -1 and a non-empty message.
        assertEquals(-1, result.errcode)
        assertTrue(result.errorMsg!!.isNotEmpty())
        val domains = component.provideDomainManagerProvider.get()
        assertEquals(5, tried.size) // the kept base URL, then each domain once, the primary first
        // Five attempts with the kept URL first mean four domains: tried[1] holds the first and
        // tried[4] the last.
        assertTrue(tried[1].contains(domains.domains[0]) && tried[4].contains(domains.domains.last()))
        assertTrue(domains.domains.all { it.endsWith(".example") })

        // after a failed run the next request starts again from the kept base URL
        assertFalse(repo.fetchHomePage().success)
        assertEquals(listOf(tried[0], tried[1]), listOf(tried[5], tried[6]))
    }

    @Test fun fileUploadReachesServerWithItsImagePart() = runBlocking {
        val api = StandIn.start().also { api = it }
        // A short byte array, including 0 and -1 values, compared byte for byte with what api
        // stored.
        val image = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 0, -1)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "shot.png").apply { writeBytes(image) }
        // as the feedback screen sends it: the text as title, the submit time as success_token
        val params = repo.requestBuilder.submitTicket("it does not connect", "3", "1700000000", "brand", "model", "2.8.0")

        val result = repo.executeWithFile(params, file)

        assertTrue(result.success)
        // The reply's data must decode to a CommonDataResult whose data reports success.
        assertTrue(repo.fromJson(CommonDataResult::class.java, result.data!!)!!.data!!.isSuccess())
        val ticket = api.tickets.single()
        assertEquals("shot.png", ticket.imageName)
        assertArrayEquals(image, ticket.imageBytes)
        // The upload stores the text as title with empty content, and keeps the file's name.
        assertEquals("it does not connect" to "", ticket.title to ticket.content)
    }
}
