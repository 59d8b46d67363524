/*
 * Gives Java callers static access to coroutine launching and to the lifecycle and ViewModel
 * scopes. It also has a byte-size formatter, with a matching Long extension.
 */
package util

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import java.util.Locale
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Launches coroutines for Java callers (the named form of `BuildersKt.launch$default`). */
object CoroutineLauncher {
    /**
     * A null context or start falls back to EmptyCoroutineContext or CoroutineStart.DEFAULT, the
     * values launch takes when none are given.
     */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, start: CoroutineStart?, block: suspend CoroutineScope.() -> Unit, flags: Int): Job =
        scope.launch(context ?: EmptyCoroutineContext, start ?: CoroutineStart.DEFAULT, block)

    @JvmStatic
    fun lifecycleScope(owner: LifecycleOwner): CoroutineScope = owner.lifecycleScope

    @JvmStatic
    fun viewModelScope(vm: ViewModel): CoroutineScope = vm.viewModelScope

    /** Byte count as text: "512 B", "1.50 KB", "2.00 MB", "1.25 GB". */
    @JvmStatic
    fun formatBytes(bytes: Long): String {
        // Zero and negative counts take this branch too, so -5 prints "-5 B".
        if (bytes < 1024) return "$bytes B"
        val units = arrayOf("KB", "MB", "GB", "TB")
        var value = bytes / 1024.0
        var unit = 0
        // Divides once per unit and stops at TB. For example, 1536 gives "1.50 KB", and 3 × 1024⁵
        // gives "3072.00 TB".
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // Locale.US keeps the decimal separator a dot on every device locale.
        return String.format(Locale.US, "%.2f %s", value, units[unit])
    }
}

fun Long.formatBytes(): String = CoroutineLauncher.formatBytes(this)
