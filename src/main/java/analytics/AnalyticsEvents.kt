/*
 * Shared tracking event definitions, each tagged with module_code print, plus a mutable base URL
 * and a tracking switch read through isEnabled and changed through setEnabled.
 */
package analytics

object AnalyticsEvents {
    val view102 = TrackingEvent("view", "102", mutableMapOf("module_code" to "print"))
    val view100 = TrackingEvent("view", "100", mutableMapOf("module_code" to "print"))
    val click100001001 = TrackingEvent("click", "100_001_001", mutableMapOf("module_code" to "print"))

    val view101 = TrackingEvent("view", "101", mutableMapOf("module_code" to "print"))
    val view103 = TrackingEvent("view", "103", mutableMapOf("module_code" to "print"))

    var baseUrl: String = "https://staging.service.example/"

    /**
     * Starts true, so tracking stays on until setEnabled(false) is called.
     */
    private var enabled: Boolean = true

    fun isEnabled(): Boolean = enabled

    fun setEnabled(value: Boolean) {
        enabled = value
    }
}
