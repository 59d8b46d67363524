/*
 * Drives the plan purchase screen, the payment web page and the payment problem report through
 * Robolectric. Network answers come either from the object returned by StandIn.start() or from a
 * local HttpServer built by scriptedServer. Both point the app at themselves through the
 * sp_base_url entry in the ant_vpn_sp preferences, so they must be set up before the activity
 * under test is built. Each test follows user actions in order and polls with StandIn.waitUntil,
 * because loading finishes off the main thread. laidOut and pullToRefresh let a test reach list
 * rows and trigger a refresh without touch events.
 */
package com.lorrolia.app.ui.recharge

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorrolia.app.crypto.CryptoHelper
import com.lorrolia.app.data.model.ProductItem
import com.lorrolia.app.ui.web.WebActivity
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.time.Duration
import live.qelky.chilvi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testutil.StandIn

@RunWith(RobolectricTestRunner::class)
class PlansFeedbackTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Measures with EXACTLY specs (1 shl 30 is the EXACTLY mode bit) at 1080 by 1920 and lays out,
     * so the RecyclerView binds its rows and getChildAt returns them; without this layout pass
     * there are no child views to click.
     */
    private fun RecyclerView.laidOut(): RecyclerView = apply {
        measure(1080 or (1 shl 30), 1920 or (1 shl 30)); layout(0, 0, 1080, 1920)
    }

    /**
     * Calls the OnRefreshListener held in the private mListener field, which is what a finished
     * swipe gesture does; setting isRefreshing alone would not run the listener.
     */
    private fun pullToRefresh(layout: SwipeRefreshLayout) =
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()

    /** A server answering each request with the next payload (encrypted JSON), or errcode 1 for null. */
    private fun scriptedServer(vararg payloads: String?): HttpServer {
        // Payloads are used strictly in order, one per request of any kind, so a test's script
        // must match the exact sequence of calls the screen makes.
        val queue = ArrayDeque(payloads.toList())
        // Port 0 lets the system pick a free port, which is read back from address.port below.
        return HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                ex.requestBody.readBytes()
                // The handler runs on server threads, hence the lock; once the script runs out,
                // removeFirstOrNull gives null and every later request gets the errcode 1 answer.
                val p = synchronized(queue) { queue.removeFirstOrNull() }
                val body = (if (p == null) """{"errcode":1,"timestamp":0,"data":"","sign":""}"""
                    else """{"errcode":0,"timestamp":0,"data":"${CryptoHelper.encrypt(p)}","sign":""}""").toByteArray()
                ex.sendResponseHeaders(200, body.size.toLong()); ex.responseBody.write(body); ex.close()
            }
            start()
            // commit writes synchronously, so the base URL is in place before the activity's first
            // request.
            app.getSharedPreferences("ant_vpn_sp", Context.MODE_PRIVATE).edit()
                .putString("sp_base_url", "http://127.0.0.1:${address.port}/").commit()
        }
    }

    @Test
    fun plansShowAsCards_refresh_empty_choosePlanOpensPaymentPage() {
        val standIn = StandIn.start()
        // setup runs the lifecycle up to resumed, which starts the first plan load.
        val activity = Robolectric.buildActivity(BuyFlowActivity::class.java).setup().get()
        val list = activity.binding.rvProducts
        // The wait also needs refreshing to be off, so the image check below runs only after the
        // load has settled on its two plans.
        StandIn.waitUntil { list.adapter!!.itemCount == 2 && !activity.binding.swipeRefresh.isRefreshing }
        list.laidOut()
        assertNotNull(list.getChildAt(0).findViewById<ImageView>(R.id.iv_product).drawable)

        // Adding a third plan and then refreshing shows that a pull fetches the list again rather
        // than reusing the first one.
        standIn.products = standIn.products + ProductItem(id = "3", price = "19.99", type = "3", imgUrl = "")
        pullToRefresh(activity.binding.swipeRefresh)
        StandIn.waitUntil { list.adapter!!.itemCount == 3 }

        standIn.products = emptyList()
        pullToRefresh(activity.binding.swipeRefresh)
        // An empty answer must both clear the adapter and show emptyText.
        StandIn.waitUntil { list.adapter!!.itemCount == 0 && activity.binding.emptyText.visibility == View.VISIBLE }

        standIn.products = listOf(ProductItem(id = "1", price = "9.99", type = "1", imgUrl = ""))
        pullToRefresh(activity.binding.swipeRefresh)
        StandIn.waitUntil { list.adapter!!.itemCount == 1 }
        // Clicking the only card places an order; the payment page opens only once that request
        // returns, hence the wait.
        list.laidOut().getChildAt(0).performClick()
        StandIn.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        // single also checks that the click created exactly one order.
        val order = standIn.orders.single()
        assertEquals("9.99" to "1", order.amount to order.orderType)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, intent.component!!.className)

        // The web page screen loads the payment page under its title; back closes it
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("支付", web.binding.tvTitle.text.toString())
        // The loaded URL is the base URL followed by pay/ and the order id.
        assertEquals("${standIn.baseUrl}pay/${order.id}", shadowOf(web.binding.webView).lastLoadedUrl)
        web.binding.ivBack.performClick()
        assertTrue(web.isFinishing)
        standIn.close()
    }

    @Test
    fun failures_listErrorShowsEmptyState_payErrorsToast() {
        val plans = """{"data":[{"product":[{"id":"1","price":"9.99","type":"1"}]}],"status":1}"""
        // Script for four requests in order: the initial list load fails, the pull-to-refresh gets
        // one plan, the first pay click fails with errcode 1, and the second pay click gets an
        // answer carrying msg.
        val server = scriptedServer(null, plans, null, """{"id":"7","msg":"余额不足"}""")
        val activity = Robolectric.buildActivity(BuyFlowActivity::class.java).setup().get()
        // A failed first load must end in the empty state with refreshing turned off.
        StandIn.waitUntil { activity.binding.emptyText.visibility == View.VISIBLE && !activity.binding.swipeRefresh.isRefreshing }
        assertEquals(0, activity.binding.rvProducts.adapter!!.itemCount)

        pullToRefresh(activity.binding.swipeRefresh)
        StandIn.waitUntil { activity.binding.rvProducts.adapter!!.itemCount == 1 }
        val card = activity.binding.rvProducts.laidOut().getChildAt(0)
        card.performClick()
        // errcode 1 yields a fixed failure toast, while the next answer's msg text becomes the
        // toast itself.
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "支付请求失败" }
        card.performClick()
        StandIn.waitUntil { ShadowToast.getTextOfLatestToast() == "余额不足" }
        // Neither failed click may open the payment page.
        assertNull(shadowOf(activity).nextStartedActivity)
        server.stop(0)
    }

    @Test
    fun paymentProblemReport_pickPreviewRemove_messages_submit_countdown() {
        val standIn = StandIn.start()
        val plans = Robolectric.buildActivity(BuyFlowActivity::class.java).setup().get()
        // The payment problem link opens the report screen, and the intent it started is reused to
        // build that screen.
        plans.binding.tvPayProblem.performClick()
        val opened = shadowOf(plans).nextStartedActivity
        assertEquals(RechargeFeedbackActivity::class.java.name, opened.component!!.className)

        val controller = Robolectric.buildActivity(RechargeFeedbackActivity::class.java, opened).setup()
        val activity = controller.get()
        val b = activity.binding
        // Validation order: an empty description is reported before a missing receipt.
        b.submitButton.performClick()
        assertEquals("请填写问题描述", ShadowToast.getTextOfLatestToast())
        b.descriptionInput.setText("扣款了但没有到账")
        b.submitButton.performClick()
        assertEquals("请上传付款凭证", ShadowToast.getTextOfLatestToast())

        // A real 4x4 PNG, so the preview can decode it and the sent bytes can be compared later.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        val uri = Uri.parse("content://feedback.test/receipt.png")
        fun pick() {
            // A registered stream can be read only once, so each pick registers a fresh one.
            shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(png))
            b.addImageView.performClick()
            val request = shadowOf(activity).nextStartedActivityForResult.intent
            // Answers the image-picker request with the content URI, as a picker would, then idles
            // the main looper so the preview is shown.
            shadowOf(activity).receiveResult(request, Activity.RESULT_OK, Intent().setData(uri))
            shadowOf(Looper.getMainLooper()).idle()
        }
        pick()
        assertEquals(View.VISIBLE, b.imagePreviewContainer.visibility)
        assertNotNull(b.imagePreview.drawable)
        // Removing must drop the chosen file as well as hide the preview; otherwise a later submit
        // could still send it.
        b.removeImage.performClick()
        assertNull(activity.selectedImageFile)
        assertEquals(View.GONE, b.imagePreviewContainer.visibility)
        assertEquals(View.VISIBLE, b.addImageView.visibility)
        pick()

        b.submitButton.performClick()
        // The button is disabled at once, before the upload returns, so a second tap cannot send
        // twice.
        assertFalse(b.submitButton.isEnabled)
        StandIn.waitUntil { activity.isFinishing }
        val ticket = standIn.tickets.single()
        // The description becomes the title, content stays empty and the type is 3.
        assertEquals(listOf("扣款了但没有到账", "", "3"), listOf(ticket.title, ticket.content, ticket.type))
        assertTrue(png.contentEquals(ticket.imageBytes))
        assertEquals("ok", ShadowToast.getTextOfLatestToast())

        // Reopened right after: the button counts down from the last submission, then is usable again
        val again = Robolectric.buildActivity(RechargeFeedbackActivity::class.java).setup().get()
        assertFalse(again.binding.submitButton.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Mid-countdown the label is a whole number followed by s.
        assertTrue(again.binding.submitButton.text.toString().matches(Regex("\\d+s")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // After 61 more seconds the countdown has ended and the usual label is back.
        assertTrue(again.binding.submitButton.isEnabled)
        assertEquals("提交", again.binding.submitButton.text.toString())
        again.binding.descriptionInput.setText("x")
        // clearText empties the description field.
        again.binding.clearText.performClick()
        assertEquals("", again.binding.descriptionInput.text.toString())
        standIn.close()
    }
}
