/*
 * Declares an empty marker type that is contravariant in the element it sends.
 */
package app.channel

public interface Sender<in E> {

}
