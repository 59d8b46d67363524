/*
 * Adds step and until helpers that build progressions and half-open ranges.
 */
package app.ranges

public fun IntRange.step(step: Int): IntProgression {
  require(step > 0) { "Step must be positive, was: $step." }
  return IntProgression(first, last, if (this.step > 0) step else -step)
}

public infix fun Int.until(to: Int): IntRange {
  // At Int.MIN_VALUE, subtracting one would overflow, so EMPTY is returned instead.
  return if (to <= Int.MIN_VALUE) IntRange.EMPTY else IntRange(this, to - 1, 1)
}
