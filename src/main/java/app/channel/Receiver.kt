/*
 * Declares an empty receiver type that is covariant in its element type.
 */
package app.channel

public interface Receiver<out E> {

}
