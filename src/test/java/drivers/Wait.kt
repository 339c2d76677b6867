package drivers

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until done() holds (drivers report from worker threads through handlers). */
fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10)) // also moves the clock SystemClock-timed loops read
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}
