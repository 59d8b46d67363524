package app.throwable

import app.throwable.platform.SuppressionStrategy

/**
 * Holds the suppressor instance in use.
 */
object SuppressorHolder {

    /**
     * One shared SuppressionStrategy, created when SuppressorHolder is first accessed.
     */
    @JvmField
    val strategy: SuppressionStrategy = SuppressionStrategy()
}
