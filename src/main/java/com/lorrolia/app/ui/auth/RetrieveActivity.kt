/*
 * Reads the phone and code from the binding and refuses empty values after trimming. It then
 * launches the job classes in lifecycleScope, so a running job is cancelled when the activity is
 * destroyed. Each job receives the activity itself, whose public apiRepository, binding,
 * countryCode and countDownTimer are open to it.
 */
package com.lorrolia.app.ui.auth

import android.os.Bundle
import android.os.CountDownTimer
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.network.ApiRepository
import app.ui.retrieve.SendVerifyCodeJob
import app.ui.retrieve.SubmitCodeJob
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityRetrieveBinding
import javax.inject.Inject
import kotlinx.coroutines.launch
import retrieve.RetrieveBaseActivity

/**
 * Account recovery by phone: get an SMS code (SendVerifyCodeJob, 60 s countdown), submit it
 * (SubmitCodeJob); on success the recovered account is kept and the screen closes.
 */
@AndroidEntryPoint
class RetrieveActivity : RetrieveBaseActivity() {

    @Inject
    lateinit var apiRepository: ApiRepository

    lateinit var binding: ActivityRetrieveBinding

    /** Sent as the requests' country_code. */
    var countryCode: String = "+86"

    /**
     * Null until a countdown is assigned; onDestroy cancels whatever is held here.
     */
    var countDownTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRetrieveBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.getCodeButton.setOnClickListener {
            val phone = binding.phoneInput.text.toString().trim()
            // The input is trimmed, so a phone of only spaces is refused before any request.
            if (phone.isEmpty()) {
                Toast.makeText(this, "请输入手机号", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            lifecycleScope.launch { SendVerifyCodeJob(this@RetrieveActivity, phone).run() }
        }
        binding.submitButton.setOnClickListener {
            val phone = binding.phoneInput.text.toString().trim()
            val code = binding.codeInput.text.toString().trim()
            if (phone.isEmpty() || code.isEmpty()) {
                // Only one message is shown: a missing phone is reported before a missing code.
                Toast.makeText(this, if (phone.isEmpty()) "请输入手机号" else "请输入验证码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Both values are read at the moment of the tap; lifecycleScope drops the job if the
            // screen is destroyed mid-request.
            lifecycleScope.launch { SubmitCodeJob(this@RetrieveActivity, code, phone).run() }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The countdown must not tick into a destroyed screen.
        countDownTimer?.cancel()
    }
}
