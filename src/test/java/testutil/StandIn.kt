package testutil

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiStandIn

/** Test helper: the API stand-in on a free 127.0.0.1 port, and a bounded wait that idles the main looper. */
object StandIn {
    /** Starts the stand-in and points the app at it (ant_vpn_sp/sp_base_url); call before the first request. */
    fun start(): ApiStandIn = ApiStandIn().start().also {
        RuntimeEnvironment.getApplication().getSharedPreferences("ant_vpn_sp", Context.MODE_PRIVATE)
            .edit().putString("sp_base_url", it.baseUrl).commit()
    }

    /** Idles the main looper and sleeps briefly until [cond] holds; fails after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 20_000, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met within $timeoutMs ms")
            Thread.sleep(20)
        }
    }
}
