/*
 * Adds a suppressed exception directly, except when the SDK level reads below 19; in that case the
 * base class's reflective call is used.
 */
package app.throwable.android

import app.throwable.ThrowableSuppressor

/**
 * Android implementation — uses addSuppressed() on API 19+.
 */
open class AndroidThrowableSuppressor : ThrowableSuppressor() {

    object SdkIntHolder {
        @JvmField
        val sdkInt: Int? = try {
            // Any failure here, or a non-positive value, leaves sdkInt null, which selects direct
            // addSuppressed.
            val versionClass = Class.forName("android.os.Build\$VERSION")
            versionClass.getField("SDK_INT").get(null) as? Int
        } catch (e: Throwable) {
            null
        }?.takeIf { it > 0 }
    }

    override fun addSuppressedSafely(cause: Throwable, exception: Throwable) = when {
        SdkIntHolder.sdkInt?.let { it < 19 } == true -> super.addSuppressedSafely(cause, exception)
        else -> cause.addSuppressed(exception)
    }
}
