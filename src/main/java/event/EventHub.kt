package event

import org.greenrobot.eventbus.EventBus

/**
 * App-wide events (such as "disconnect"), posted on greenrobot's default EventBus that the
 * screens subscribe to.
 */
class EventHub private constructor() {

    fun send(event: Any) {
        EventBus.getDefault().post(event)
    }

    companion object {
        private val hub = EventHub()

        fun instance(): EventHub = hub
    }
}
