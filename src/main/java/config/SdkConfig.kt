package config

import com.melbebex.www.jcprintersdk.log.PrintLog

/**
 * The app's SDK settings, applied once at start: debug logging of the printer SDK, and the
 * listeners told when they are in force.
 */
class SdkConfig private constructor() {

    interface Listener {
        fun onStarted(debug: Boolean)
    }

    private var debug = false
    private val listeners = mutableListOf<Listener>()

    fun setDebug(debug: Boolean): SdkConfig {
        this.debug = debug
        return this
    }

    fun addListener(listener: Listener): SdkConfig {
        listeners.add(listener)
        return this
    }

    fun start() {
        if (debug) PrintLog.enableDebug() else PrintLog.disableDebug()
        listeners.forEach { it.onStarted(debug) }
    }

    companion object {
        private val config = SdkConfig()

        fun getInstance(): SdkConfig = config
    }
}
