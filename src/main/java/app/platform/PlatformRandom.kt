/*
 * Subclasses decide how a java.util.Random is created; nothing is shared here.
 */
package app.platform

abstract class PlatformRandom {
  abstract fun createRandom(): java.util.Random
}
