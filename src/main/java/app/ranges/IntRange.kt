/*
 * Defines IntRange as an IntProgression whose equality and hash depend only on first and last, and
 * that is empty when first exceeds last.
 */
package app.ranges

public class IntRange(start: Int, endInclusive: Int, step: Int) :
  IntProgression(start = start, endInclusive = endInclusive, step = step) {
  override fun equals(other: Any?): Boolean = when {
    other !is IntRange -> false
    // Any two empty ranges are equal, so 5..1 equals 3..0.
    isEmpty() && other.isEmpty() -> true
    else -> first == other.first && last == other.last
  }

  /**
   * Every empty range hashes to -1, which matches equals treating them all as equal.
   */
  override fun hashCode(): Int =
    if (isEmpty()) -1 else (31 * first + last)

  override fun isEmpty(): Boolean = first > last

  override fun toString(): String = "$first..$last"

  public companion object {
    /** An empty range of values of type Int. */
    public val EMPTY: IntRange = IntRange(start = 1, endInclusive = 0, step = 1)
  }
}
