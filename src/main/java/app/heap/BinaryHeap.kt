/*
 * Keeps items in a binary min-heap stored in a growable array, where index i has children at 2i+1
 * and 2i+2 and its parent at (i-1)/2. add appends at the end and sifts up. removeAt fills the hole
 * with the last element and sifts it whichever way restores order. Both go through swap, so every
 * moved item is told its new index, and items learn their owner on add and lose owner and index
 * (-1) on removal.
 */
package app.heap

import java.util.concurrent.atomic.AtomicIntegerFieldUpdater

/** Binary min-heap whose items keep track of their own index in the backing array. */
public class BinaryHeap<T> where T : HeapItem, T : Comparable<T> {
    /**
     * Element count, read and written only through SIZE_UPDATER, which requires this field to be a
     * volatile Int named exactly _size.
     */
    @Volatile
    private var _size = 0

    /**
     * Backing array, created on the first add with capacity 4; slots at or past the size hold
     * null.
     */
    @JvmField
    public var items: Array<T?>? = null

    public fun add(item: T) {
        item.setOwner(this)
        var a = items
        if (a == null) {
            a = arrayOfNulls<HeapItem?>(4) as Array<T?>
            items = a
        } else if (SIZE_UPDATER.get(this) >= a.size) {
            // A full array is doubled, e.g. from 4 to 8 slots when the fifth item arrives.
            a = a.copyOf(SIZE_UPDATER.get(this) * 2)
            items = a
        }
        val index = SIZE_UPDATER.get(this)
        SIZE_UPDATER.set(this, index + 1)
        a[index] = item
        item.setHeapIndex(index)
        siftUp(index)
    }

    /**
     * Expects items to exist and index to be below the current size. Example: with size 5,
     * removing index 1 drops the size to 4, moves the item from slot 4 into slot 1, and leaves the
     * removed item in slot 4, where it is read back and returned.
     */
    public fun removeAt(index: Int): T {
        var index = index
        val a = items!!
        val size = SIZE_UPDATER.get(this) - 1
        SIZE_UPDATER.set(this, size)
        var removed = false
        if (index < SIZE_UPDATER.get(this)) {
            // Move the last element into the freed slot, then restore the heap order
            swap(index, size)
            if (index > 0) {
                // Sift up if the moved element is smaller than its parent
                val parentIndex = (index - 1) / 2
                // A moved element needs only one direction: if it is smaller than its parent it
                // sifts up, otherwise it may have to sink.
                if (a[index]!!.compareTo(a[parentIndex]!!) < 0) {
                    swap(index, parentIndex)
                    siftUp(parentIndex)
                    removed = true
                }
            }
            if (!removed) {
                // Otherwise sift it down
                while (true) {
                    val leftIndex = index * 2 + 1
                    if (leftIndex >= SIZE_UPDATER.get(this)) break
                    val child = items!!
                    val rightIndex = leftIndex + 1
                    var minChildIndex: Int
                    // Pick the smaller child; on a tie the left child is chosen.
                    if (rightIndex < SIZE_UPDATER.get(this) && child[rightIndex]!!.compareTo(child[leftIndex]!!) < 0) {
                        minChildIndex = rightIndex
                    } else {
                        minChildIndex = leftIndex
                    }
                    if (child[index]!!.compareTo(child[minChildIndex]!!) > 0) {
                        swap(index, minChildIndex)
                        index = minChildIndex
                    } else {
                        break
                    }
                }
            }
        }
        // Whether or not any sifting ran, the removed element now sits in the old last slot, whose
        // index equals the new size; removing the last index itself skips the swap.
        val removedElement = a[SIZE_UPDATER.get(this)]!!
        removedElement.setOwner(null)
        removedElement.setHeapIndex(-1)
        a.set(SIZE_UPDATER.get(this), null) // Clear old reference
        return removedElement
    }

    public fun siftUp(i: Int) {
        if (i <= 0) return
        val a = items!!
        val parent: Int = (i - 1) / 2
        // Equal keys stop the climb, so an item never passes an equal parent.
        if (a[parent]!!.compareTo(a[i]!!) <= 0) return
        swap(i, parent)
        siftUp(parent)
    }

    public fun swap(i: Int, j: Int) {
        val a = items!!
        val h2 = a[j]!!
        val h1 = a[i]!!
        a[i] = h2
        a[j] = h1
        h2.setHeapIndex(i)
        h1.setHeapIndex(j)
    }

    public companion object {
        @JvmField
        public val SIZE_UPDATER: AtomicIntegerFieldUpdater<BinaryHeap<*>> = AtomicIntegerFieldUpdater.newUpdater(
            BinaryHeap::class.java,
            "_size"
        )
    }
}
