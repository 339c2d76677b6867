/*
 * Lets the subclass's process finish at most once across callers by checking completion both
 * before and after taking the mutex. awaitChannel suspends until that run completes.
 */
package app.flow2

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

abstract class SerialProducer {

    protected val mutex = Mutex()
    protected val channel = CompletableDeferred<Unit>()

    protected abstract suspend fun process()

    suspend fun awaitChannel() {
        channel.await()
    }

    suspend fun runLocked() {
        if (channel.isCompleted) {
            return
        }
        mutex.withLock {
            // Another caller may have finished while this one waited for the lock
            if (!channel.isCompleted) {

                // If process throws, the deferred stays incomplete and a later call retries.
                process()
                channel.complete(Unit)
            }
        }
    }
}
