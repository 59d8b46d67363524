package app.random

import app.platform.PlatformRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

/**
 * JVM implementation of [PlatformRandom], backed by a [ThreadLocalRandom].
 */
class ThreadLocalRandomSource internal constructor() : PlatformRandom() {
  override fun createRandom(): Random = ThreadLocalRandom.current()
}
