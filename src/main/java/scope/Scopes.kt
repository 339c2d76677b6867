package scope

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlin.coroutines.CoroutineContext

/** Coroutine scopes for the print flows: main-thread work whose failures don't cancel siblings. */
object ScopeFactory {
    /** A scope that is cancelled when the lifecycle is destroyed. */
    fun create(lifecycle: Lifecycle): CoroutineScope {
        val scope = CoroutineScope(scopeContext())
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) scope.cancel()
        })
        return scope
    }
}

/** A scope not tied to a screen: it lives as long as its work. */
fun createAppScope(context: CoroutineContext): CoroutineScope = CoroutineScope(context)

fun scopeContext(): CoroutineContext = SupervisorJob() + Dispatchers.Main
