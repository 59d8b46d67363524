/*
 * Lets the heap record its owner and current array index on each item.
 */
package app.heap

public interface HeapItem {
    public fun setOwner(heap: BinaryHeap<*>?)

    public fun setHeapIndex(heapIndex: Int)
}
