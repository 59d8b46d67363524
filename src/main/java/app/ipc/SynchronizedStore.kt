package app.ipc

import java.util.Collections
import java.util.LinkedHashMap
import java.util.concurrent.locks.ReentrantReadWriteLock

abstract class SynchronizedStore {
    val values: Map<String, Any?>

    init {
        createComponent()
        // created and dropped right away; only the synchronized map is kept
        LinkedHashMap<Any, Any>()
        ReentrantReadWriteLock()
        ThreadLocal<Any>()
        values = Collections.synchronizedMap(LinkedHashMap<String, Any?>())
        LinkedHashMap<Any, Any>()
    }

    abstract fun createComponent(): StoreComponent
}
