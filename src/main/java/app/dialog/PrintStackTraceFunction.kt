/*
 * A stateless function object that prints the stack trace of any throwable it receives.
 */
package app.dialog

internal object PrintStackTraceFunction : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
