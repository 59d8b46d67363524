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
    private var api: ApiStandIn? = null

    private val component get() =
        (RuntimeEnvironment.getApplication() as GeneratedComponentManagerHolder).generatedComponent() as SingletonComponentImpl
    private val repo get() = component.provideApiRepositoryProvider.get()

    @After fun stop() { api?.close(); Timber.uprootAll() }

    @Test fun signedEncryptedRequestComesBackDecrypted() = runBlocking {
        val api = StandIn.start().also { api = it }
        val result = repo.fetchHomePage()

        assertTrue(result.success)
        val home = repo.fromJson(HomePageData::class.java, result.data!!)!!.data!!
        assertEquals("127.0.0.1", home.servers!![0].ip)
        // the stand-in decrypted it and checked its sign; the body carries the device id the app keeps
        val seen = api.requests.single()
        assertEquals("index" to "homePage", seen.mod to seen.code)
        val uuid = RuntimeEnvironment.getApplication().getSharedPreferences("ant_vpn_sp", Context.MODE_PRIVATE)
            .getString("sp_uuid", null)
        assertEquals(uuid, seen.json["oauth_id"].asString)
        assertEquals(home.home!!.data!!.oauthId, uuid)
        // unpaid until someone pays
        assertTrue(home.home!!.data!!.expiredAt < System.currentTimeMillis() / 1000)
    }

    @Test fun serverRejectionsAnswerErrorWithoutLeavingTheDomain() = runBlocking {
        val api = StandIn.start().also { api = it }
        val repo = repo

        val wrongCode = repo.validateSmsCode("86", "13800000000", 10, "000000", "")
        assertEquals(false to ApiStandIn.ERR_INPUT, wrongCode.success to wrongCode.errcode)
        assertEquals(null, wrongCode.errorMsg)

        val params = repo.buildModuleParams("user", "home")
        val badSign = repo.execute(params + ("sign" to "0".repeat(32)))
        assertEquals(false to ApiStandIn.ERR_SIGN, badSign.success to badSign.errcode)

        val ts = params.getValue("timestamp")
        val garbage = repo.execute(params + mapOf("data" to "plain text",
            "sign" to com.lorrolia.app.crypto.SignHelper.sign("plain text", ts)))
        assertEquals(false to ApiStandIn.ERR_DATA, garbage.success to garbage.errcode)

        val unknown = repo.execute(repo.buildModuleParams("user", "no_such_request"))
        assertEquals(ApiStandIn.ERR_UNKNOWN, unknown.errcode)

        assertEquals(api.baseUrl, component.provideDomainManagerProvider.get().currentBaseUrl)
        // only the two well-signed, decryptable requests (wrong code and unknown) reached the dispatcher
        assertEquals(listOf("validateCode", "no_such_request"), api.requests.map { it.code })
    }

    @Test fun unreachableServerFailsOverAndEndsInNetworkError() = runBlocking {
        val closedPort = ServerSocket(0).use { it.localPort }
        RuntimeEnvironment.getApplication().getSharedPreferences("ant_vpn_sp", Context.MODE_PRIVATE)
            .edit().putString("sp_base_url", "http://127.0.0.1:$closedPort/").commit()
        val tried = mutableListOf<String>()
        Timber.plant(object : Timber.Tree() { override fun log(p: Int, t: String?, m: String, e: Throwable?) { if (m.startsWith("API request to")) tried += m } })

        val result = repo.fetchHomePage()

        assertFalse(result.success)
        assertEquals(-1, result.errcode)
        assertTrue(result.errorMsg!!.isNotEmpty())
        val domains = component.provideDomainManagerProvider.get()
        assertEquals(domains.domains.last(), domains.currentBaseUrl)
        assertEquals(4, tried.size) // the kept base URL, then each further domain once
        assertTrue(domains.domains.all { it.endsWith(".example") })
    }

    @Test fun fileUploadReachesServerWithItsImagePart() = runBlocking {
        val api = StandIn.start().also { api = it }
        val image = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 13, 10, 0, -1)
        val file = File(RuntimeEnvironment.getApplication().cacheDir, "shot.png").apply { writeBytes(image) }
        val params = repo.requestBuilder.submitTicket("me@local", "3", "it does not connect", "brand", "model", "15")

        val result = repo.executeWithFile(params, file)

        assertTrue(result.success)
        assertTrue(repo.fromJson(CommonDataResult::class.java, result.data!!)!!.data!!.isSuccess())
        val ticket = api.tickets.single()
        assertEquals("shot.png", ticket.imageName)
        assertArrayEquals(image, ticket.imageBytes)
        assertEquals("it does not connect" to "me@local", ticket.content to ticket.title)
    }
}
