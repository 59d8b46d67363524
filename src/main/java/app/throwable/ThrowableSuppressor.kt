package app.throwable

import java.lang.reflect.Method

/**
 * Reflection-based suppressor: calls Throwable.addSuppressed looked up at runtime.
 */
open class ThrowableSuppressor {

    /**
     * As a nested object, the reflective lookup runs once, on first use, rather than when
     * ThrowableSuppressor loads.
     */
    object AddSuppressedMethodHolder {
        @JvmField
        val addSuppressedMethod: Method?

        init {
            val methods = Throwable::class.java.methods
            addSuppressedMethod = methods.firstOrNull {
                it.name == "addSuppressed" && it.parameterTypes.singleOrNull() == Throwable::class.java
            }
            // Looked up, but the result is not kept
            methods.firstOrNull { it.name == "getSuppressed" }
        }
    }

    /**
     * Does nothing when no addSuppressed(Throwable) method was found.
     */
    open fun addSuppressedSafely(cause: Throwable, exception: Throwable) {
        AddSuppressedMethodHolder.addSuppressedMethod?.invoke(cause, exception)
    }
}
