/*
 * Keeps at most one running Flow collection per Consumer, handing every emitted value, null
 * included, to that consumer on a dispatcher built from the given Executor until stopCollecting
 * cancels it. The consumer-to-Job map is read and written only under the one lock, so starts and
 * stops from different threads are serialized.
 */
package app.flow

import androidx.core.util.Consumer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import java.util.concurrent.Executor
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class ConsumerFlowRegistry {
    private val lock = ReentrantLock()
    private val consumerJobs = mutableMapOf<Consumer<*>, Job>()

    @Suppress("UNCHECKED_CAST")
    fun <T : Any> startCollecting(
        executor: Executor,
        consumer: Consumer<in T?>,
        flow: Flow<T?>
    ) {
        lock.withLock {
            // A consumer already present keeps its first job; a repeat call, even with another
            // flow, does nothing.
            if (consumerJobs[consumer] == null) {
                val coroutineScope = CoroutineScope(executor.asCoroutineDispatcher())
                val job = coroutineScope.launch {
                    flow.collect { value ->
                        (consumer as Consumer<T?>).accept(value)
                    }
                }
                consumerJobs[consumer as Consumer<Any?>] = job
            }
        }
    }

    fun stopCollecting(consumer: Consumer<in Any>) {
        lock.withLock {
            val job = consumerJobs[consumer]
            job?.cancel()
            consumerJobs.remove(consumer)
        }
    }
}
