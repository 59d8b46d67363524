/*
 * Screen for signing in by phone and for swapping, upgrading or changing the account phone, chosen
 * by the integer "type" extra. A click calls the LoginViewModel method picked by that type and by
 * the code-or-password mode flag. Coroutines tied to the lifecycle collect the view model's
 * codeSent, error and success flows. A sent code starts a 60-second countdown that locks the code
 * button, and any success emission closes the screen. The mode flag and the visible rows must
 * change together, so every toggle is followed by updateLoginModeViews.
 */
package com.lorrolia.app.ui.auth

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import com.lorrolia.app.util.LocaleHelper
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityLoginBinding
import kotlinx.coroutines.launch
import live.qelky.chilvi.R
import retrieve.RetrieveActivity

@AndroidEntryPoint
class LoginActivity : RetrieveActivity() {

    companion object {
        const val NO_TYPE = 0
    }

    /**
     * viewModels() scopes this to the activity, so it survives configuration changes while the
     * activity is recreated.
     */
    private val viewModel: LoginViewModel by viewModels()
    /**
     * Assigned in onCreate before any listener is set; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var binding: ActivityLoginBinding

    /**
     * Kept so onDestroy can cancel the running countdown; stays null until the first code is sent.
     */
    private var countDownTimer: CountDownTimer? = null
    /** true = 验证码登录模式（默认）；false = 密码登录模式 */
    private var useVerifyCodeLogin = true

    /**
     * This default holds only until onCreate reads the "type" extra.
     */
    private var loginType = StaticVal.LOGIN_START_TYPE

    private val countryCode = "+86"

    override fun attachBaseContext(newBase: Context) {
        // The context returned by LocaleHelper.wrap becomes the base context, so resources resolve through
        // it.
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // 内容延伸到系统栏下方，状态栏透明
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        // false makes the status bar icons light-colored over the transparent bar.
        WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = false

        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra falls back to LOGIN_START_TYPE, so a plain launch opens sign-in.
        loginType = intent.getIntExtra("type", StaticVal.LOGIN_START_TYPE)

        binding.toolbar.setNavigationOnClickListener { finish() }

        // Any type other than the three named here gets the change_title and change_btn labels.
        when (loginType) {
            StaticVal.LOGIN_START_TYPE -> {
                binding.tvTitle.text = getString(R.string.login_title)
                binding.btnLogin.text = getString(R.string.login_title)
            }
            StaticVal.LOGIN_EXCHANGE_TYPE -> {
                binding.tvTitle.text = getString(R.string.exchange_phone)
                binding.btnLogin.text = getString(R.string.exchange_phone)
            }
            StaticVal.LOGIN_MODIFY_TYPE -> {
                binding.tvTitle.text = getString(R.string.up_level_title)
                binding.btnLogin.text = getString(R.string.act_exchange_acc_sure)
            }
            else -> {
                binding.tvTitle.text = getString(R.string.change_title)
                binding.btnLogin.text = getString(R.string.change_btn)
            }
        }

        updateLoginModeViews()

        // Checks run before any request: code mode needs a non-blank code, and password mode needs
        // a phone number and a password. A failed check shows an error and returns without calling
        // the view model.
        binding.btnLogin.setOnClickListener {
            if (useVerifyCodeLogin) {
                val code = binding.etVerifyCode.text.toString()
                if (code.isBlank()) {
                    showError("请输入验证码")
                    return@setOnClickListener
                }
                // Only the four named types lead to a request; for any other type the click does
                // nothing after the checks.
                when(loginType) {
                    StaticVal.LOGIN_START_TYPE -> {
                        viewModel.mobileLoginWithCode(code)
                    }
                    StaticVal.LOGIN_EXCHANGE_TYPE -> {
                        viewModel.replaceMobileWithCode(code)
                    }
                    StaticVal.LOGIN_MODIFY_TYPE -> {
                        viewModel.upgradeMobileWithCode(code)
                    }
                    StaticVal.LOGIN_UPONE_TYPE -> {
                        viewModel.replaceMobileWithCode("", true)
                    }
                }
            } else {
                // The username field holds the phone number in both modes; the code button reads
                // it as well.
                val username = binding.etUsername.text.toString()
                val password = binding.etPassword.text.toString()
                if (username.isBlank()) {
                    showError("请输入手机号")
                    return@setOnClickListener
                }
                if (password.isBlank()) {
                    showError("请输入密码")
                    return@setOnClickListener
                }
                when(loginType) {
                    StaticVal.LOGIN_START_TYPE -> {
                        viewModel.mobileLoginWithPassword(username, password)
                    }
                    StaticVal.LOGIN_EXCHANGE_TYPE -> {
                        viewModel.replaceMobileWithPassword(username, password)
                    }
                    StaticVal.LOGIN_MODIFY_TYPE -> {
                        viewModel.upgradeMobileWithPassword(username, password)
                    }
                    StaticVal.LOGIN_UPONE_TYPE -> {
                        viewModel.replaceMobileWithPassword(username, "", true)
                    }
                }
            }
        }

        // 注册按钮
        binding.btnRegister.setOnClickListener {
            // The register button makes no request: if an invitation code is stored, it shows the
            // code and switches to password mode; otherwise it shows an error that starts with the
            // wx_login text.
            val weChatLogin = getString(R.string.wx_login)
            val sp = getSharedPreferences("ant_vpn_prefs", MODE_PRIVATE)
            val rcode = sp.getString(StaticVal.RCODE_IN, "")
            // isNullOrEmpty treats a missing key and a stored empty string the same way.
            if (!rcode.isNullOrEmpty()) {
                showSuccess("邀请码：$rcode")
                this.useVerifyCodeLogin = false
                this.updateLoginModeViews()
            } else {
                showError("$weChatLogin,请填写邀请码")
            }
        }

        // 获取验证码按钮
        binding.btnGetCode.setOnClickListener {
            val username = binding.etUsername.text.toString()
            // A blank number returns before getVerifyCode, so no code is requested and no
            // countdown starts.
            if (username.isBlank()) {
                showError("请输入手机号")
                return@setOnClickListener
            }
            viewModel.getVerifyCode(username)
        }

        // 切换登录模式（验证码 ↔ 密码）
        binding.tvSwitchMode.setOnClickListener {
            // This only flips the flag; the next call is what brings the rows in line with it.
            this.useVerifyCodeLogin = useVerifyCodeLogin.not()
            updateLoginModeViews()
        }

        // Because the decor no longer fits the system windows, the root is padded by the bar
        // insets so no content sits under the bars. The insets are returned unconsumed, so child
        // views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // 聚焦变色
        val focusListener = View.OnFocusChangeListener { v, hasFocus ->
            when (v) {
                // All three fields share one listener, matched by view identity: focus tints the
                // underline with ant_primary, and losing focus sets the tint to null to clear it.
                binding.etUsername -> {
                    binding.etUsername.backgroundTintList = if (!hasFocus) null else android.content.res.ColorStateList.valueOf(
                        getColor(R.color.ant_primary)
                    )
                }
                binding.etVerifyCode -> {
                    binding.etVerifyCode.backgroundTintList = if (!hasFocus) null else android.content.res.ColorStateList.valueOf(
                        getColor(R.color.ant_primary)
                    )
                }
                binding.etPassword -> {
                    binding.etPassword.backgroundTintList = if (!hasFocus) null else android.content.res.ColorStateList.valueOf(
                        getColor(R.color.ant_primary)
                    )
                }
            }
        }
        binding.etUsername.onFocusChangeListener = focusListener
        binding.etPassword.onFocusChangeListener = focusListener
        binding.etVerifyCode.onFocusChangeListener = focusListener

        // 验证码发送成功后开始倒计时
        lifecycleScope.launch {
            // Only true starts the countdown; false emissions are ignored.
            viewModel.codeSent.collect { sent ->
                if (sent) startCountdown()
            }
        }
        // Each error emission is passed to showError as it arrives.
        lifecycleScope.launch { viewModel.error.collect { showError(it) } }
        // After a successful request the screen closes; the main screen reloads the user on resume.
        lifecycleScope.launch { viewModel.success.collect { finish() } }
    }

    /**
     * The views follow useVerifyCodeLogin: true shows the code row and country, false shows the
     * password row and hints. Call this after every change to the flag.
     */
    private fun updateLoginModeViews() {
        if (this.useVerifyCodeLogin) {
            // 验证码登录模式
            binding.llPassword.visibility = View.GONE
            binding.llVerifyCode.visibility = View.VISIBLE
            binding.tvCountry.visibility = View.VISIBLE
            binding.llHints.visibility = View.GONE
            binding.tvSwitchMode.visibility = View.VISIBLE
            binding.tvSwitchMode.text = "使用密码登录/注册>"
        } else {
            // 密码登录模式
            binding.llPassword.visibility = View.VISIBLE
            binding.llVerifyCode.visibility = View.GONE
            binding.tvCountry.visibility = View.GONE
            binding.llHints.visibility = View.VISIBLE
            binding.tvSwitchMode.visibility = View.VISIBLE
            binding.tvSwitchMode.text = "使用验证码登录/注册>"
        }
    }

    private fun startCountdown() {
        // The button is disabled before the timer starts, so no second code request can be made
        // during the countdown.
        binding.btnGetCode.isEnabled = false
        // Runs 60000 ms in 1000 ms ticks; onFinish enables the button again and restores its
        // label.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates to whole seconds: 59870 ms left shows "59s".
                binding.btnGetCode.text = "${millisUntilFinished / 1000}s"
            }
            override fun onFinish() {
                binding.btnGetCode.isEnabled = true
                binding.btnGetCode.text = "获取验证码"
            }
        }.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops further ticks from touching this screen's views after it is destroyed.
        countDownTimer?.cancel()
    }
}
