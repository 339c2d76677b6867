/*
 * Event record whose toString prints the label CustomPair rather than TrackingEvent.
 */
package analytics

data class TrackingEvent(
    val eventName: String,
    val viewName: String,
    val properties: Map<String, String>,
) {
    override fun toString(): String =
        "CustomPair(eventName=$eventName, viewName=$viewName, properties=$properties)"
}
