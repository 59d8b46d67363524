/*
 * Walks a progression from first by step and stops after it returns end, which is compared for
 * exact equality.
 */
package app.ranges

import java.util.NoSuchElementException

class IntProgressionIterator internal constructor(first: Int, last: Int, val step: Int) :
  IntIterator() {
  val end: Int = if (step > 0) last else last
  private var hasNextItem = if (step > 0) first <= end else first >= end
  private var next = if (hasNextItem) first else end

  override fun hasNext(): Boolean = hasNextItem

  override fun nextInt(): Int {
    val next = next
    // For example, first 1, last 5, step 2 returns 1, 3, 5, then hasNext is false.
    if (next == end) {
      if (!hasNextItem) throw NoSuchElementException()
      hasNextItem = false
    } else {
      this.next += step
    }
    return next
  }
}
