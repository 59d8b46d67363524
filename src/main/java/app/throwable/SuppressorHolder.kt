package app.throwable


/**
 * Holds the suppressor instance in use.
 */
object SuppressorHolder {

    /**
     * One shared SuppressionStrategy, created when SuppressorHolder is first accessed.
     */
    @JvmField
    val strategy: ThrowableSuppressor = ThrowableSuppressor()
}
