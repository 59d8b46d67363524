/*
 * Opens the stored group URL with an ACTION_VIEW intent. The preference is read inside a coroutine
 * on the activity's lifecycle scope.
 */
package app.ui.listeners

import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import preferences.PreferenceStore
import com.lorrolia.app.ui.main.MainActivity
import kotlinx.coroutines.launch

internal class FetchUrlAction internal constructor(private val activity: MainActivity) : () -> Unit {
    override fun invoke() {
        val scope = activity.lifecycleScope
        scope.launch {
            val url = activity.userPreferences.get(PreferenceStore.groupUrlKey, "")
            // Only a non-empty URL is opened. If starting the activity throws, a short toast is
            // shown instead.
            if (url.length > 0) {
                try {
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                } catch (e: Exception) {
                    Toast.makeText(activity, "\u65e0\u6cd5\u6253\u5f00\u94fe\u63a5", Toast.LENGTH_SHORT).show()
                }

            }
        }
    }
}
