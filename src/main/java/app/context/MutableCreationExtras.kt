/*
 * Holds extras that can be changed after creation, starting from a copy of another extras' map, so
 * later set calls do not touch that source's map.
 */
package app.context

class MutableCreationExtras internal constructor(initialExtras: CreationExtras = Empty) :
    CreationExtras() {
  init {
    map.putAll(initialExtras.map)
  }

  override fun <T> get(key: Key<T>): T? {
    @Suppress("UNCHECKED_CAST")
    return map[key] as T?
  }

  operator fun <T> set(key: Key<T>, instance: T) {
    map[key] = instance
  }
}
