package app.ranges

public open class IntProgression(start: Int, endInclusive: Int, public val step: Int) : Iterable<Int> {
  public val first: Int = start
  public val last: Int = endInclusive

  override fun iterator(): IntIterator = IntProgressionIterator(first, last, step)

  public open fun isEmpty(): Boolean = if (step > 0) first > last else first < last
}
