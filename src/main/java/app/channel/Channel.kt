/*
 * Declares a channel type that is both a sender and a function over its element type.
 */
package app.channel

public interface Channel<E> : Sender<E>, Function<E>
