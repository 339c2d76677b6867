/*
 * Click listeners that drop clicks arriving sooner than a set interval after the previous click,
 * keeping the interval and the last click time as view tags under two fixed keys.
 */
package app.ui

import android.view.View

/**
 * Sets no interval of its own, so it throttles only by whatever setClickInterval left on this
 * view.
 */
fun View.setThrottledClick(block: View.() -> Unit) {
    setOnClickListener {
        if (isClickAllowed()) {
            block(it)
        }
    }
}

fun View.setThrottledClickWithInterval(interval: Long = 500, block: View.() -> Unit) {
    setClickInterval(interval)
    setOnClickListener {
        if (isClickAllowed()) {
            block(it)
        }
    }
}

// View tag keys for the throttling state
private const val CLICK_INTERVAL_KEY = 1123461123
private const val LAST_CLICK_TIME_KEY = 1123460103

// Every click, allowed or not, restarts the interval
fun View.isClickAllowed(): Boolean {
    val currentTime = System.currentTimeMillis()
    val interval = getClickInterval()
    val lastClickTime = getLastClickTime()

    // With 500 ms, clicks at 1000, 1300, 1700 and 2200 give allowed, blocked, blocked, allowed,
    // since each gap is measured from the click just before it.
    val isAllowed = currentTime - lastClickTime >= interval
    setLastClickTime(currentTime)
    return isAllowed
}

// Without a stored interval every click passes
fun View.getClickInterval(): Long {
    if (getTag(CLICK_INTERVAL_KEY) != null) {
        return getTag(CLICK_INTERVAL_KEY) as Long
    }
    return -1L
}

fun View.getLastClickTime(): Long {
    if (getTag(LAST_CLICK_TIME_KEY) != null) {
        return getTag(LAST_CLICK_TIME_KEY) as Long
    }
    return 0L
}

fun View.setClickInterval(interval: Long) {
    setTag(CLICK_INTERVAL_KEY, interval)
}

fun View.setLastClickTime(time: Long) {
    setTag(LAST_CLICK_TIME_KEY, time)
}
