/*
 * Declares an empty send channel type that accepts elements through Sender.
 */
package app.channel

public interface SendChannel<in E> : Sender<E> {

}
