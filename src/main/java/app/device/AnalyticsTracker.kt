package app.device

import com.ixlebex.fixed_assets.application.AssetApplication
import com.sensorsdata.analytics.android.sdk.PropertyBuilder
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

object AnalyticsTracker {

    /**
     * Sends eventName and viewName with properties converted to JSON through the shared
     * SensorsDataAPI instance.
     */
    fun trackEvent(eventName: String, viewName: String, properties: Map<String, Any>) {
        val build = PropertyBuilder.newInstance().append(properties).toJSONObject()
        SensorsDataAPI.sharedInstance(AssetApplication.appContext).track(
            eventName,
            viewName, build
        )
    }

}
