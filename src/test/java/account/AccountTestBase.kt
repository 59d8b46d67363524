package account

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import live.qelky.chilvi.R
import org.junit.After
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.api.ApiStandIn
import testutil.StandIn

/** The stand-in with this device as the user `me` (a fixed oauth id), for the account screens. */
abstract class AccountTestBase {
    lateinit var api: ApiStandIn
    lateinit var me: ApiStandIn.User
    val app get() = RuntimeEnvironment.getApplication()

    @Before fun startStandIn() {
        api = StandIn.start()
        app.getSharedPreferences("ant_vpn_sp", 0).edit().putString("sp_uuid", "me-device").commit()
        me = api.userFor("me-device")
    }

    @After fun stopStandIn() = api.close()

    /** Moves the main looper's clock on (layout frames, toasts) until [cond] holds. */
    fun await(cond: () -> Boolean) = StandIn.waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); cond() }

    fun date(s: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(s * 1000))

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Title and second line of each laid-out row of the screen's list. */
    fun rows(list: RecyclerView): List<Pair<String, String>> = (0 until list.childCount).map { i ->
        val row: View = list.getChildAt(i)
        row.findViewById<TextView>(R.id.tv_row_title).text.toString() to row.findViewById<TextView>(R.id.tv_row_sub).text.toString()
    }
}
