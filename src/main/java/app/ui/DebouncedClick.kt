package app.ui

import android.view.View

/** A click that passes only when [interval] ms have gone by since the last click. */
fun View.setDebouncedClick(interval: Long = 500, block: View.() -> Unit) = setThrottledClickWithInterval(interval, block)
