package com.ixlebex.fixed_assets

import com.ixlebex.fixed_assets.shell.Host
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app the way the launcher does; tests drive it with the launcher's commands. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected lateinit var host: Host

    /** The device the app starts on, set before the start (e.g. ShadowBuild's manufacturer). */
    protected open fun device() {}

    @Before
    fun startApp() {
        device()
        host = Host(null)
        host.start()
    }

    @After
    fun stopApp() {
        host.stop()
    }

    /** Lets the app run, in real time with the main looper, until done() holds ([millis] at most). */
    protected fun waitUntil(millis: Long = 30000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + millis
        while (!done() && System.currentTimeMillis() < end) host.waitFor(20)
    }

    /** Runs the commands and gives the last line printed with the prefix. */
    protected fun run(vararg commands: String, expect: String): String {
        commands.forEach { host.exec(it) }
        return assertNotNull("no line starting '$expect' in ${host.lines()}", host.last(expect)).let { host.last(expect)!! }
    }
}
