package com.lorrolia.app.ui.invite

import android.content.Context
import android.os.Bundle
import app.listeners.ScreenClickListener
import app.network.ApiRepository
import com.google.gson.Gson
import com.lorrolia.app.util.LocaleHelper
import dagger.hilt.android.AndroidEntryPoint
import databinding.ActivityGiftCodeBinding
import invite.GiftCodeBaseActivity
import javax.inject.Inject
import live.qelky.chilvi.R

/**
 * Redeems a gift code (`user/exchange_vip`), or, opened with `extra_type` 2, another user's invite
 * code (`user/exchangeAFF`). The submit button runs ScreenClickListener 2 -> RedeemCodeTask.
 */
@AndroidEntryPoint
class GiftCodeActivity : GiftCodeBaseActivity() {

    @Inject
    lateinit var apiRepository: ApiRepository

    @Inject
    lateinit var gson: Gson

    lateinit var binding: ActivityGiftCodeBinding

    /** `extra_type` of the intent: [TYPE_INVITE] for an invite code, anything else for a gift code. */
    var type = 0

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHelper.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityGiftCodeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        type = intent.getIntExtra("extra_type", 0)
        if (type == TYPE_INVITE) {
            binding.tvTitle.setText(R.string.invite_code_title)
            binding.codeInput.setHint(R.string.invite_code_hint)
        }
        binding.ivBack.setOnClickListener { onBackPressed() }
        binding.submitButton.setOnClickListener(ScreenClickListener(2, this))
    }

    companion object {
        const val TYPE_INVITE = 2
    }
}
