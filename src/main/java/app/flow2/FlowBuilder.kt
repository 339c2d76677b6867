/*
 * Sealed message type; TransformFlow carries a receiver-scoped transform, a deferred
 * acknowledgement, an optional owner and the caller's coroutine context.
 */
package app.flow2

import kotlinx.coroutines.CompletableDeferred
import kotlin.coroutines.CoroutineContext

sealed class FlowBuilder {

    class TransformFlow<R, T>(
        val transform: R.(value: T) -> Unit,
        val ack: CompletableDeferred<T>,
        val owner: FlowOwner?,
        val callerContext: CoroutineContext,
    ) : FlowBuilder()

}
