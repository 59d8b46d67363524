package app.ranges

public open class IntProgression(start: Int, endInclusive: Int, public val step: Int) : Iterable<Int> {
  public val first: Int = start
  // The last element actually reached from start in steps, so iteration ends on it.
  public val last: Int = when {
    step > 0 && start < endInclusive -> endInclusive - ((endInclusive.toLong() - start) % step).toInt()
    step < 0 && start > endInclusive -> endInclusive + ((start.toLong() - endInclusive) % -step.toLong()).toInt()
    else -> endInclusive
  }

  override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

  public open fun isEmpty(): Boolean = if (step > 0) first > last else first < last
}
