package coroutine

import kotlinx.coroutines.CoroutineScope

/** The scope a print flow runs its server calls in: the calling screen's coroutine scope. */
typealias AppScope = CoroutineScope
