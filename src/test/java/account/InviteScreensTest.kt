/*
 * Robolectric tests of the invite screens, run against api with the device user me from
 * AccountTestBase. One test runs ShareCodeActivity through copy, save and the records list. The
 * others give GiftCodeActivity blank, unknown and valid gift codes, and an inviter's aff code in
 * its extra_type 2 form. The screens change only after their requests answer, so checks wait on
 * view state through await rather than asserting at once.
 */
package account

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lorrolia.app.ui.invite.GiftCodeActivity
import com.lorrolia.app.ui.invite.InviteRecordActivity
import com.lorrolia.app.ui.invite.ShareCodeActivity
import java.io.File
import live.qelky.chilvi.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Issue 10: my invite code and QR, copy, save, invite records; gift and invite code redemption. */
@RunWith(RobolectricTestRunner::class)
class InviteScreensTest : AccountTestBase() {

    @Test fun inviteCodeQrCopySaveAndInviteRecords() {
        val a = Robolectric.buildActivity(ShareCodeActivity::class.java).setup().get()
        // Copy and save are checked only once both the code text and the QR image are on screen.
        await { a.binding.tvAffCode.text.toString() == me.aff && a.binding.ivQrCode.drawable != null }

        a.binding.btnCopy.performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The copied clip must hold exactly the user's aff code.
        assertEquals(me.aff, clipboard.primaryClip!!.getItemAt(0).text.toString())

        a.binding.btnSave.performClick()
        // The saved QR is checked by name and size only: invite_qr_ plus the code, in the app's
        // external pictures directory, and longer than 0 bytes. The toast must quote its absolute
        // path.
        val png = File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "invite_qr_${me.aff}.png")
        assertTrue(png.length() > 0)
        assertEquals(a.getString(R.string.invite_qr_saved, png.absolutePath), toast())

        // repeat passes 0 and 1, so users friend0 and friend1 become invited by me.
        repeat(2) { api.userFor("friend$it").invitedBy = me.uid }
        a.binding.tvInviteRecord.performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(InviteRecordActivity::class.java.name, next.component!!.className)
        val r = Robolectric.buildActivity(InviteRecordActivity::class.java, next).setup().get()
        val list = r.findViewById<RecyclerView>(R.id.recycler_view)
        await { list.childCount == 2 }
        // The expected rows come from api's own users in ascending numeric uid ("9" before "10").
        // Each row must show the username and the creation date formatted by date.
        val friends = api.users.values.filter { it.invitedBy == me.uid }.sortedBy { it.uid.toInt() }
        assertEquals(friends.map { it.username to date(it.createdAt) }, rows(list))
        assertEquals(r.getString(R.string.invite_count, 2), r.findViewById<TextView>(R.id.tv_count).text.toString())
        // With records present, the empty text stays GONE and the count reads 2.
        assertEquals(View.GONE, r.findViewById<View>(R.id.empty_text).visibility)
        r.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(r.isFinishing)
    }

    @Test fun giftCodeEmptyUnknownThenRedeemed() {
        api.giftCodes.add("GIFT-1")
        val a = Robolectric.buildActivity(GiftCodeActivity::class.java).setup().get()
        // Whitespace-only input counts as empty. The toast is read without await, so the empty
        // check must happen before any request.
        a.binding.codeInput.setText("   ")
        a.binding.submitButton.performClick()
        assertEquals("兑换码不能为空", toast())

        a.binding.codeInput.setText("NOPE")
        a.binding.submitButton.performClick()
        // An unknown code shows the failure toast and keeps the screen open.
        await { toast() == a.getString(R.string.gift_redeem_failed) }
        assertFalse(a.isFinishing)

        // The spaces around the code must be trimmed: api records exactly "GIFT-1" as redeemed,
        // and the screen closes with the toast "ok".
        a.binding.codeInput.setText(" GIFT-1 ")
        a.binding.submitButton.performClick()
        await { a.isFinishing }
        assertEquals("ok", toast())
        assertArrayEquals(arrayOf("GIFT-1"), me.redeemed.toTypedArray())
    }

    @Test fun anotherUsersInviteCodeOpenedWithExtraType2() {
        val inviter = api.userFor("inviter-device")
        // extra_type 2 retitles the screen for invite codes, and the submit goes to
        // user/exchangeAFF instead of gift redemption.
        val intent = Intent(app, GiftCodeActivity::class.java).putExtra("extra_type", 2)
        val a = Robolectric.buildActivity(GiftCodeActivity::class.java, intent).setup().get()
        assertEquals(a.getString(R.string.invite_code_title), a.binding.tvTitle.text.toString())

        a.binding.codeInput.setText(inviter.aff)
        a.binding.submitButton.performClick()
        await { a.isFinishing }
        assertEquals("ok", toast())
        // Submitting another user's aff code makes that user my inviter.
        assertEquals(inviter.uid, me.invitedBy)
        assertEquals("user/exchangeAFF", api.requests.last().let { "${it.mod}/${it.code}" })
    }
}
