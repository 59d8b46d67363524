/*
 * Robolectric tests of LoginActivity in each opening type, and of the auth RetrieveActivity, each
 * against a fresh api. The helpers work as follows. open starts the screen with a type extra, 10
 * unless given. getCode requests an SMS code and returns the one api issued. submit fills chosen
 * fields and presses the login button. Success means the screen finishes and the kept sp_uuid
 * equals the oauthId of api's account for that phone, so the device now uses that account.
 */
package com.lorrolia.app.ui.auth

import android.content.Intent
import android.os.Looper
import android.view.View
import java.time.Duration
import live.qelky.chilvi.R
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.api.ApiStandIn
import testutil.StandIn

/** Login, registration, phone change / upgrade and account recovery against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
class LoginScreenTest {
    lateinit var api: ApiStandIn
    val app get() = RuntimeEnvironment.getApplication()
    val toast: String? get() = ShadowToast.getTextOfLatestToast()
    /**
     * The device id the app keeps, compared with api accounts' oauthId to see which account is
     * current.
     */
    val uuid get() = app.getSharedPreferences("ant_vpn_sp", 0).getString("sp_uuid", "")

    @Before fun setUp() { api = StandIn.start() }
    @After fun tearDown() = api.close()

    fun open(type: Int = 10): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java,
        Intent(app, LoginActivity::class.java).putExtra("type", type)).setup().get()

    /** Asks for an SMS code (code mode is the default) and returns the one the stand-in issued. */
    fun LoginActivity.getCode(phone: String): String {
        binding.etUsername.setText(phone)
        binding.btnGetCode.performClick()
        // The button is disabled once the request succeeds, so this waits for the reply before
        // reading the issued code.
        StandIn.waitUntil { !binding.btnGetCode.isEnabled }
        return api.smsCodes.getValue(phone)
    }

    fun LoginActivity.submit(vararg fields: Pair<View, String>) {
        // Each pair must name an EditText. Only the given fields change, so a later submit keeps
        // earlier text.
        fields.forEach { (v, s) -> (v as android.widget.EditText).setText(s) }
        binding.btnLogin.performClick()
    }

    @Test fun smsCodeCountsDownAndNeedsPhone() {
        val a = open()
        assertEquals(View.VISIBLE, a.binding.llVerifyCode.visibility)
        // With no phone, no code is requested and the toast shows at once.
        a.binding.btnGetCode.performClick()
        assertEquals("请输入手机号", toast)
        a.getCode("13800000001")
        // 1.5 s after sending, the countdown reads 59s. After 60 more seconds the text resets and
        // the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        assertEquals("59s", a.binding.btnGetCode.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("获取验证码", a.binding.btnGetCode.text.toString())
        assertTrue(a.binding.btnGetCode.isEnabled)
    }

    @Test fun codeLoginKeepsAccountAndClosesWrongOrEmptyCodeShowsError() {
        val a = open()
        // An empty code is refused with a toast before any request.
        a.submit(a.binding.etVerifyCode to "")
        assertEquals("请输入验证码", toast)
        val code = a.getCode("13800000002")
        // A wrong code keeps the screen open with an error toast. The issued code closes it and
        // switches the device to that phone's account.
        a.submit(a.binding.etVerifyCode to "000000")
        StandIn.waitUntil { toast == "验证码错误或已过期" }
        a.submit(a.binding.etVerifyCode to code)
        StandIn.waitUntil { a.isFinishing }
        assertEquals(api.userByMobile("13800000002")!!.oauthId, uuid)
    }

    @Test fun passwordModeRegistersLogsInAndRejectsWrongPasswordOrEmptyFields() {
        val a = open()
        a.binding.tvSwitchMode.performClick()
        assertEquals(View.VISIBLE, a.binding.llPassword.visibility)
        assertEquals(View.GONE, a.binding.llVerifyCode.visibility)
        // Password mode checks the phone before the password, each with its own toast.
        a.submit(a.binding.etUsername to "", a.binding.etPassword to "pw1")
        assertEquals("请输入手机号", toast)
        a.submit(a.binding.etUsername to "13800000003", a.binding.etPassword to "")
        assertEquals("请输入密码", toast)
        // The username still holds 13800000003 from the previous submit, and a new phone with a
        // password registers and logs in.
        a.submit(a.binding.etPassword to "pw1")
        StandIn.waitUntil { a.isFinishing }
        assertEquals(api.userByMobile("13800000003")!!.oauthId, uuid)

        val b = open()
        b.binding.tvSwitchMode.performClick()
        // A second screen given a wrong password for that phone stays open with an error toast.
        // Switching mode again brings back the code row.
        b.submit(b.binding.etUsername to "13800000003", b.binding.etPassword to "wrong")
        StandIn.waitUntil { toast == "登录失败，请检查手机号和密码" }
        assertFalse(b.isFinishing)
        b.binding.tvSwitchMode.performClick()
        assertEquals(View.VISIBLE, b.binding.llVerifyCode.visibility)
    }

    @Test fun registerNeedsTheKeptInviteCode_theNewAccountIsInvitedByItsOwner() {
        val inviter = api.userFor("inviter-device")
        val a = open()
        // Register needs an invite code kept in ant_vpn_prefs under StaticVal.RCODE_IN; without
        // one, only a toast appears.
        a.binding.btnRegister.performClick()
        assertEquals(app.getString(R.string.wx_login) + ",请填写邀请码", toast)
        app.getSharedPreferences("ant_vpn_prefs", 0).edit().putString(StaticVal.RCODE_IN, inviter.aff).commit()
        a.binding.btnRegister.performClick()
        // With the code kept, register shows it, switches to the password form, and the new
        // account is stored as invited by the code's owner.
        assertEquals("邀请码：${inviter.aff}", toast)
        assertEquals(View.VISIBLE, a.binding.llPassword.visibility)
        a.submit(a.binding.etUsername to "13800000008", a.binding.etPassword to "pw8")
        StandIn.waitUntil { a.isFinishing }
        assertEquals(inviter.uid, api.userByMobile("13800000008")!!.invitedBy)
    }

    @Test fun toolbarBackControlClosesTheScreen() {
        val a = open()
        // The back control is found by its content description, and exactly one toolbar view may
        // carry the back string.
        val back = ArrayList<View>().also {
            a.binding.toolbar.findViewsWithText(it, app.getString(R.string.back), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        }.single()
        assertNotNull(a.binding.toolbar.navigationIcon)
        back.performClick()
        assertTrue(a.isFinishing)
    }

    @Test fun upgradeByCodeAndChangePhoneByPasswordActOnTheCurrentAccount() {
        // The modify type acts on the current device account: the new phone lands on api's user
        // keyed by the kept uuid.
        val a = open(StaticVal.LOGIN_MODIFY_TYPE)
        assertEquals(app.getString(R.string.up_level_title), a.binding.tvTitle.text.toString())
        a.submit(a.binding.etVerifyCode to a.getCode("13800000005"))
        StandIn.waitUntil { a.isFinishing }
        val device = api.users.getValue(uuid!!)
        assertEquals("13800000005", device.mobile)

        // The exchange type in password mode changes both phone and password of that same account,
        // and the kept uuid stays unchanged.
        val b = open(StaticVal.LOGIN_EXCHANGE_TYPE)
        assertEquals(app.getString(R.string.exchange_phone), b.binding.btnLogin.text.toString())
        b.binding.tvSwitchMode.performClick()
        b.submit(b.binding.etUsername to "13800000006", b.binding.etPassword to "pw6")
        StandIn.waitUntil { b.isFinishing }
        assertEquals("13800000006" to "pw6", device.mobile to device.password)
        assertEquals(device.oauthId, uuid)
    }

    @Test fun retrieveAccountWithSmsCode() {
        val r = Robolectric.buildActivity(RetrieveActivity::class.java).setup().get()
        // RetrieveActivity also refuses an empty phone. Once the code is sent, it disables its
        // code button.
        r.binding.getCodeButton.performClick()
        assertEquals("请输入手机号", toast)
        r.binding.phoneInput.setText("13800000007")
        r.binding.getCodeButton.performClick()
        StandIn.waitUntil { toast == "验证码已发送" }
        assertFalse(r.binding.getCodeButton.isEnabled)
        r.binding.codeInput.setText("000000")
        r.binding.submitButton.performClick()
        StandIn.waitUntil { toast == "验证失败" }
        // The issued code makes recovery succeed, close the screen and move the device to that
        // phone's account.
        r.binding.codeInput.setText(api.smsCodes.getValue("13800000007"))
        r.binding.submitButton.performClick()
        StandIn.waitUntil { r.isFinishing }
        assertEquals("验证成功", toast)
        assertEquals(api.userByMobile("13800000007")!!.oauthId, uuid)
    }
}
