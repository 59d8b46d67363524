package app.context

/**
 * A map of [Key]s to extra values.
 */
abstract class CreationExtras internal constructor() {

  /**
   * Key for the key-value pair.
   */
  interface Key<T>

  internal val map: MutableMap<Key<*>, Any?> = mutableMapOf()

  /**
   * Returns the value for given [key].
   *
   * A value can be `null` if it was set to null explicitly.
   *
   * @return the value, which can be null or an instance of `T`. Or `null` if there is
   * no mapping for a given [key].
   */
  abstract operator fun <T> get(key: Key<T>): T?

  /**
   * Returns an extras that is empty and has no mappings.
   */
  object Empty : CreationExtras() {
    override fun <T> get(key: Key<T>): T? = null
  }
}
