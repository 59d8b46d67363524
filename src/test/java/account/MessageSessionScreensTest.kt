/*
 * Robolectric tests that follow customer service into my messages and one message's detail, and
 * that check the empty list and the logged-in sessions screen in edit mode. All run against api as
 * the user me. State changes are confirmed both on screen and in api's stored tickets and
 * sessions.
 */
package account

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrolia.app.ui.feedback.CustomerServiceActivity
import com.lorrolia.app.ui.message.MessageActivity
import com.lorrolia.app.ui.message.MessageDetailActivity
import com.lorrolia.app.ui.session.SessionActivity
import live.qelky.chilvi.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.api.ApiStandIn

/** Issue 11: customer service -> my messages -> one message marked; logged-in sessions. */
@RunWith(RobolectricTestRunner::class)
class MessageSessionScreensTest : AccountTestBase() {

    @Test fun customerServiceToMessagesThenDetailMarkedRead() {
        // Two tickets owned by me, created 3600 seconds apart; the later one must head the list.
        api.tickets.add(ApiStandIn.Ticket("7", me.uid, "Payment issue", "3", "Paid, still free", null, null, null, 1_700_000_000))
        api.tickets.add(ApiStandIn.Ticket("8", me.uid, "Slow line", "3", "Evenings", null, null, null, 1_700_003_600))
        val cs = Robolectric.buildActivity(CustomerServiceActivity::class.java).setup().get()
        cs.findViewById<View>(R.id.btn_messages).performClick()
        val toList = shadowOf(cs).nextStartedActivity
        assertEquals(MessageActivity::class.java.name, toList.component!!.className)
        // Back finishes CustomerServiceActivity after its intent to the list has been taken.
        cs.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(cs.isFinishing)

        val m = Robolectric.buildActivity(MessageActivity::class.java, toList).setup().get()
        val list = m.findViewById<RecyclerView>(R.id.recycler_view)
        await { list.childCount == 2 }
        // Rows are newest first. Each date uses the local yyyy-MM-dd HH:mm form that timeText also
        // gives for unix seconds.
        assertEquals(listOf("Slow line" to date(1_700_003_600), "Payment issue" to date(1_700_000_000)), rows(list))
        // Child 1 is the older ticket, id 7, which the detail screen must receive as messageId.
        list.getChildAt(1).performClick()

        val d = Robolectric.buildActivity(MessageDetailActivity::class.java, shadowOf(m).nextStartedActivity).setup().get()
        assertEquals("7", d.messageId)
        assertEquals("Paid, still free", d.findViewById<TextView>(R.id.tv_msg_content).text.toString())
        // Marking sends status "1" for ticket 7. The wait ends when a successful reply disables
        // the button, and the toast then reads message_marked.
        d.markButton.performClick()
        await { !d.markButton.isEnabled }
        assertEquals("1", api.tickets.first { it.id == "7" }.status)
        assertEquals(d.getString(R.string.message_marked), toast())
        d.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(d.isFinishing)
        m.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(m.isFinishing)
    }

    @Test fun noMessagesShowsEmptyState() {
        // With no tickets, the empty text turns visible once the list request answers, and the
        // adapter holds no rows.
        val m = Robolectric.buildActivity(MessageActivity::class.java).setup().get()
        await { m.findViewById<View>(R.id.empty_text).visibility == View.VISIBLE }
        assertEquals(0, m.messageAdapter.itemCount)
    }

    @Test fun sessionsListEditToggleAndLogOutOneInEditMode() {
        // A second session for me with its OS, app version, IP and time. The row subtitle must be
        // session_row formatted from these.
        api.sessions.add(ApiStandIn.Session("s9", me.uid, "old-phone", "Android 13", "2.7.0", "10.0.0.2", 1_700_000_000, 1_700_000_000))
        val s = Robolectric.buildActivity(SessionActivity::class.java).setup().get()
        val list = s.binding.recyclerView
        await { list.childCount == 2 }                           // this device and the old phone
        assertTrue(rows(list).contains("Android 13" to s.getString(R.string.session_row, "2.7.0", "10.0.0.2", date(1_700_000_000))))
        // Finds the row by title on each call, since order and recycled children can change
        // between layouts.
        fun old() = list.getChildAt(rows(list).indexOfFirst { it.first == "Android 13" })

        old().performClick()                                     // not in edit mode: nothing is sent
        // Outside edit mode, a tap sends no session_del request.
        assertFalse(api.requests.any { it.code == "session_del" })

        s.binding.editToggle.performClick()
        assertEquals(s.getString(R.string.act_session_done), s.binding.editToggle.text.toString())
        // Edit mode shows each row's action view once a layout pass has run.
        await { old().findViewById<View>(R.id.tv_row_action).visibility == View.VISIBLE }
        old().performClick()
        // In edit mode, a tap deletes the session: the adapter drops to one row and api no longer
        // holds s9.
        await { s.sessionAdapter.itemCount == 1 }
        assertTrue(api.sessions.none { it.id == "s9" })

        s.binding.editToggle.performClick()
        assertEquals(s.getString(R.string.act_session_edit), s.binding.editToggle.text.toString())
        s.binding.ivBack.performClick()
        assertTrue(s.isFinishing)
    }
}
