package com.lorrolia.app.ui.main

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps each integer status of [source] to `true` when it equals 1, `false` otherwise.
 */
class MappedFlow(val source: Flow<Int>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(FlowCollector { value ->
            collector.emit(value == 1)
        })
    }
}
