package app.heap

import o6.r0_2

public interface HeapItem {
    public fun setOwner(heap: r0_2.c_2?)

    public fun setHeapIndex(heapIndex: Int)
}
