/*
 * Declares a cancellable send channel that also maps an input to its result.
 */
package app.channel

interface MutableChannel<E, R> : SendChannel<R>, (E) -> R {
    fun cancel()
}
