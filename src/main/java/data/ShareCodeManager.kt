/*
 * Supplies the invite code and its QR image to the share page and carries out the page's actions.
 * A private MutableStateFlow holds the code. Collecting shareCode runs loadCode, which first
 * publishes the stored code, then replaces it with the one parsed from the user/home response and
 * saves that response. qrCodeBitmap encodes a 512-pixel QR image whenever the code changes, and
 * saveQrCode encodes again from the current value.
 */
package data

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.widget.Toast
import app.network.ApiRepository
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.lorrolia.app.data.model.HomePageData
import com.lorrolia.app.ui.invite.InviteRecordActivity
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import live.qelky.chilvi.R
import preferences.PreferenceStore

/**
 * The user's invite (aff) code for the share page: the stored one first, then the one `user/home`
 * returns, its QR code, and the page's copy / save / invite-record actions.
 */
class ShareCodeManager @Inject constructor(
    private val apiRepository: ApiRepository,
    private val userPreferences: PreferenceStore
) {
    /**
     * Read on each access from the repository's request builder rather than stored here; every
     * toast, clipboard call and activity start uses it.
     */
    private val context: Context get() = apiRepository.requestBuilder.context

    private val code = MutableStateFlow<String?>(null)

    /** Collecting it loads the code (the stored one, then the server's); null until one is known. */
    val shareCode: Flow<String?> = channelFlow {
        // Each new collector launches its own load, so two collectors make two requests. The
        // launch is cancelled together with its collector.
        launch { loadCode() }
        code.collect { send(it) }
    }

    /**
     * A null code gives a null bitmap. A StateFlow skips a value equal to the previous one, so the
     * same code is not encoded twice in a row.
     */
    val qrCodeBitmap: Flow<Bitmap?> = code.map { it?.let { c -> encodeQr(c) } }

    private suspend fun loadCode() {
        userPreferences.get(PreferenceStore.affCodeKey, "").takeIf { it.isNotEmpty() }?.let { code.value = it }
        val result = apiRepository.execute(apiRepository.buildModuleParams("user", "home"))
        // The code stays as it is when the request fails, returns empty data or parses to null. An
        // empty affCode in the response also leaves the earlier code in place.
        val home = result.data?.takeIf { result.success && it.isNotEmpty() }
            ?.let { apiRepository.fromJson(HomePageData::class.java, it) } ?: return
        userPreferences.saveHomePageData(home)
        home.data?.home?.data?.affCode?.takeIf { it.isNotEmpty() }?.let { code.value = it }
    }

    private fun encodeQr(text: String, size: Int = 512): Bitmap {
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, mapOf(EncodeHintType.MARGIN to 1))
        // Index i maps to column i % size and row i / size, filling row by row as createBitmap
        // expects. For size 512, index 513 is column 1 of row 1.
        val pixels = IntArray(size * size) { if (matrix.get(it % size, it / size)) Color.BLACK else Color.WHITE }
        return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
    }

    fun copyToClipboard(shareCode: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText("aff_code", shareCode))
        Toast.makeText(context, R.string.invite_copied, Toast.LENGTH_SHORT).show()
    }

    /** Writes the QR code as a PNG into the app's Pictures folder and names the file in a toast. */
    fun saveQrCode() {
        val current = code.value
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        // If there is no code yet or no external files directory, the failure toast is shown and
        // nothing is written.
        if (current == null || dir == null) {
            Toast.makeText(context, R.string.invite_qr_save_failed, Toast.LENGTH_SHORT).show()
            return
        }
        // The code is part of the file name, so saving the same code again overwrites the earlier
        // file.
        val file = File(dir, "invite_qr_$current.png")
        try {
            dir.mkdirs()
            FileOutputStream(file).use { encodeQr(current).compress(Bitmap.CompressFormat.PNG, 100, it) }
            Toast.makeText(context, context.getString(R.string.invite_qr_saved, file.absolutePath), Toast.LENGTH_LONG).show()
        } catch (e: Exception) {
            timber.log.Timber.e(e, "Saving the QR code failed")
            Toast.makeText(context, R.string.invite_qr_save_failed, Toast.LENGTH_SHORT).show()
        }
    }

    fun showInviteRecord() {
        // An activity started from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK,
        // which is added here.
        context.startActivity(Intent(context, InviteRecordActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }
}
